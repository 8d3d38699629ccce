/*
 * Abstract equalizer controller that holds the band drawing and editing settings and maps gain
 * values to vertical positions from the base layout fields _bounds, _spaceHeight, _validHeight,
 * _maxY and _minY. Touch-down picks and focuses the first band under the point, calcY places each
 * band by its gain, and a changed channel can notify the listener with event 5.
 */
package com.beldero.hear.lib.view.audio.equalizer;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;

import com.beldero.hear.lib.audio.IBand;
import com.beldero.hear.lib.convert.Converter;

import java.math.BigDecimal;
import java.util.ArrayList;

abstract class Controller extends com.beldero.hear.lib.view.audio.Controller<IBand> {
  // 当前曲线通道
  int channel;
  // 是否使用曲线风格绘制频段
  boolean curveStyle;
  // 纵坐标精度（小数位数）
  int precision;
  // 获取精度缩放系数
  double precisionStep;
  // 是否显示声道均衡
  boolean dual;
  // 是否锁定横向移动频段
  boolean lockX;
  // 是否锁定纵向移动频段
  boolean lockY;
  float margin;
  // 每个频段的颜色
  private int[] itemColors;
  // 默认颜色
  int defaultColor;
  // 资源管理者
  Resources resources;
  // 焦点频段渲染风格
  int focusStyle;
  float tolerance;

  void setDefaultColor(int defaultColor) {
    this.defaultColor = defaultColor;
  }

  /**
   * Starts on channel 0, focus style 2, one decimal place and horizontal lock on; the radius is
   * the measured width of the text "000".
   */
  Controller(){
    channel = 0;
    resources = null;
    focusStyle = 2;
    tolerance = 0.1f;
    lockX = true;

    setPrecision(1);
    measure("000", _rect);
    _radius = _rect.width();

    itemColors = new int[] {
        Color.argb(255, 60, 114, 60),
        Color.argb(255, 77, 138, 79),
        Color.argb(255, 90, 163, 92),
        Color.argb(255, 104, 193, 106),
        Color.argb(255, 117, 217, 119),
    };

    defaultColor = Color.argb(165, 141, 183, 145);
  }

  // 按指定底数求对数
  protected static double log(int base, double value){
    // Uses change of base unless the base is 10: log(2, 8) = ln 8 / ln 2 = 3.
    return base == 10 ? Math.log10(value) : (Math.log(value) / Math.log(base));
  }

  // 纵坐标转数值
  double yToValue(float y){
    // Measured upward from the middle of the valid area: with top 0, valid height 240 and space
    // height 10, y 120 becomes 0 and y 0 becomes 12.
    return ((_bounds.top + _validHeight / 2.0f) - y) / _spaceHeight;
  }

  // 值转纵坐标
  float valueToY(double value){
    // Counts down from the _maxY row: with top 0, _maxY 12 and space height 10, value 12 lands at
    // 0 and value 0 at 120.
    value = getValidY(value);
    return _bounds.top + (float)_maxY * _spaceHeight - ((float) (value * _spaceHeight));
  }

  // 横坐标转频率
  protected int xToFreq(float x){
    // 由子实现
    return 0;
  }

  // 频率转横坐标
  protected float freqToX(double freq){
    // 由子实现
    return Float.NaN;
  }

  int getChannel(){
    return channel;
  }

  // 切换通道，notify 为 true 时通知回调
  void setChannel(int channel, boolean notify){
    // Setting the same channel again changes nothing and sends no event.
    if(this.channel == channel){
      return;
    }
    this.channel = channel;
    if(!notify){
      return;
    }
    if(_l == null){
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putInt("data", channel);
    _l.onEvent(this, 5, bundle, null);
  }

  void setResources(Resources res){
    resources = res;
  }

  void setConverter(Converter converter){

  }

  void setCurveStyle(boolean enabled){
    curveStyle = enabled;
  }

  void setItemColors(int[] colors){
    itemColors = colors;
  }

  void setFocusStyle(int style){
    focusStyle = style;
  }

  void setDual(boolean enabled){
    dual = enabled;
  }

  boolean isDual(){
    return dual;
  }

  void setPrecision(int precision){
    // Negative precision counts as 0; precision 2 gives a step of 0.01.
    this.precision = precision < 0 ? 0 : precision;
    precisionStep = Math.pow(10, -this.precision);
  }

  void setLockX(boolean enabled){
    lockX = enabled;
  }

  boolean isLockX(){
    return lockX;
  }

  void setLockY(boolean enabled){
    lockY = enabled;
  }

  @Override
  protected int getItemColor(int position){
    // A missing array or an out-of-range position falls back to defaultColor.
    return itemColors == null ? defaultColor :
        position < 0 || position >= itemColors.length
            ? defaultColor
            : itemColors[position];
  }

  @Override
  protected float calcY(int position) {
    // Positions outside the band list get NaN instead of a coordinate.
    if(isOverflow(position)){
      return Float.NaN;
    }
    return valueToY(_list.get(position).getGain());
  }

  @Override
  protected boolean onDown(float x, float y) {
    // Integer.MIN_VALUE means no band is pressed; the first band in list order that contains the
    // point wins.
    _pressAt = Integer.MIN_VALUE;

    for(int index = 0;index < _list.size();index++){
      if(!isContain(index, x, y)){
        continue;
      }
      _pressAt = index;
      break;
    }

    if(_pressAt != Integer.MIN_VALUE){
      onFocusAt(_pressAt);
    }
    return _pressAt != Integer.MIN_VALUE;
  }

  @Override
  public void recycle() {
    itemColors = null;
    resources = null;
    super.recycle();
  }

  // 纵坐标刻度从最大值开始按 1 递减直至不大于最小值
  @Override
  public void setScaleY(ArrayList<Double> list) {
    super.setScaleY(list);
    // Replaces the base ticks with steps of exactly 1 down from _maxY, with BigDecimal keeping the
    // repeated subtraction free of drift; the last tick is the first one not above _minY, so max
    // 12 and min -11.5 give 12 down to -12.
    BigDecimal step = new BigDecimal("1.0");
    BigDecimal value = new BigDecimal("" + _maxY);
    _yScales.clear();
    while(true){
      _yScales.add(value.doubleValue());
      if(!(value.doubleValue() > _minY)){
        return;
      }
      value = value.subtract(step);
    }
  }
}
