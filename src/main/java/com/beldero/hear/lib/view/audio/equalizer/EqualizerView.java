/*
 * Android view that draws and edits equalizer bands through a controller: init puts one
 * ParametricEQ under key 0 and makes it current. Drawing and touches go to the current controller;
 * touches it leaves unhandled reach a pinch detector that nudges the zoom ratio within [minRatio,
 * maxRatio] and reports event 7 with new and old values. Controller events pass through an
 * internal listener that forwards them to the outside callback with this view as source, then
 * redraws. Most setters fan a setting out to every controller, while Q recalculation, fine data
 * and sample rate go to the ParametricEQ at key 0.
 */
package com.beldero.hear.lib.view.audio.equalizer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.beldero.hear.lib.audio.IBand;
import com.beldero.hear.lib.convert.Converter;
import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.view.R;
import com.beldero.hear.lib.view.audio.IControl;

import java.util.ArrayList;

/**
 * 均衡器
 * 1 当有触点按下时，根据触点位置确定一个频段作为焦点
 * 2 当有第二个触点按下后，做缩放通道的操作
 * 3 当触点移动过程中，若触点之间的距离有变化，则更改缩放比率
 * */
public final class EqualizerView extends View implements IControl<IBand> {
  /**
   * Controllers keyed by int; init fills only key 0.
   */
  private SparseArray<Controller> controllers;
  /**
   * Last list given to setData, read by getQ and setQ.
   */
  private ArrayList<IBand> bands;
  private Controller current;
  private ScaleGestureDetector detector;
  private OnEventListener eventListener, callback;
  /**
   * Zoom ratio and the bounds the pinch gesture keeps it in; starts at 1 within 0.25 to 2.
   */
  private double minRatio, maxRatio, ratio;
  /**
   * Set once by recycle; afterwards drawing and forwarded controller events are ignored.
   */
  private boolean recycled;

  public EqualizerView(Context context) {
    super(context);
    init();
  }

  public EqualizerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public EqualizerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  // 初始化需要的东西
  private void init(){
    controllers = null;
    bands = null;
    current = null;
    detector = null;
    eventListener = null;
    callback = null;
    minRatio = 0.25f;
    maxRatio = 2.0f;
    ratio = 1.0f;

    detector = new ScaleGestureDetector(getContext().getApplicationContext(), new ScaleGestureDetector.OnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        // Only the direction of the pinch counts: each callback moves the ratio by a fixed 0.01
        // float step, clamped to the range, so at ratio 2.0 a further spread clamps back to 2.0
        // and setRatio does nothing.
        double scaleFactor = detector.getScaleFactor();
        if(scaleFactor == 1.0f){
          return false;
        }
        double offset = scaleFactor > 1.0f
            ? 0.01f
            : -0.01f;
        setRatio(Math.max(minRatio,Math.min(ratio + offset, maxRatio)));
        // Returning false keeps the detector accumulating movement, so the factor keeps measuring
        // the spread since the gesture began.
        return false;
      }

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        // A pinch only starts when a controller exists and no band is pressed, so zooming cannot
        // begin while a band is held.
        if(current == null){
          return false;
        }
        if(current.getPressAt() != Integer.MIN_VALUE){
          return false;
        }
        // State 1 marks pinch start for the controller and state 2 its end.
        current.setState(1, null);
        return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {
        if(current == null){
          return;
        }
        current.setState(2, null);
      }
    });

    eventListener = new OnEventListener() {
      @Override
      public void onEvent(Object extra, int type, Bundle data, Object extra2) {
        // Drops controller events after recycle; otherwise re-sends them with this view as the
        // source, then redraws.
        if(recycled){
          return;
        }
        if(callback != null){
          callback.onEvent(EqualizerView.this, type, data, null);
        }
        invalidate();
      }
    };

    Resources res = getContext().getApplicationContext().getResources();
    float textSize = res.getDimension(R.dimen.equalize_view_text_size);

    // The only controller: a ParametricEQ given the resources, the internal listener and the
    // dimension-based text size, stored under key 0 and made current.
    Controller controller = new ParametricEQ();
    controller.setResources(res);
    controller.setCallback(eventListener);
    controller.setTextSize(textSize);

    controllers = new SparseArray<>();
    controllers.put(0, controller);
    current = controller;
  }

  private void dispatchEvent(int type, double newValue, double oldValue) {
    if(callback == null){
      return;
    }
    // Ratio events (type 7) carry "new" and "old" doubles; any other type is sent without data.
    if(type == 7){
      Bundle bundle = new Bundle();
      bundle.putDouble("new", newValue);
      bundle.putDouble("old", oldValue);
      callback.onEvent(this, type, bundle, null);
    }
    else{
      callback.onEvent(this, type, null, null);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Skips drawing in the layout editor, after recycle or with no controller; otherwise the
    // controller paints over the measured width and height.
    if(isInEditMode()){
      return;
    }

    if(recycled){
      return;
    }

    if(current == null){
      return;
    }

    float width = getMeasuredWidth();
    float height = getMeasuredHeight();

    current.onPaint(canvas, width, height);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if(current == null || !isEnabled()){
      return super.onTouchEvent(event);
    }
    // The controller sees each event first; the pinch detector only gets events the controller
    // left unhandled, so a band drag and a zoom do not both act on one event.
    boolean handle = current.onTouch(event);
    if(!handle){
      handle = detector.onTouchEvent(event);
    }
    return handle;
  }

  /**
   * 获取频段通道
   * */
  public int getChannel() {
    return current == null ? 0 : current.getChannel();
  }

  /**
   * 获取焦点频段位置
   * */
  public int getFocusAt(){
    return current == null ? Integer.MIN_VALUE : current.getFocusAt();
  }

  /**
   * 获取频段的Q值
   * */
  public double getQ(int position){
    // NaN marks a missing list, a position outside it or a null band.
    if(bands == null){
      return Double.NaN;
    }
    if(position < 0){
      return Double.NaN;
    }
    if(position >= bands.size()){
      return Double.NaN;
    }
    IBand band = bands.get(position);
    return band == null ? Double.NaN : band.getQuality();
  }

  public void invalidateQ() {
    // Relies on key 0 holding the ParametricEQ made in init; the cast fails for any other
    // controller type.
    Controller controller = controllers.get(0);
    if(controller == null){
      return;
    }
    ParametricEQ eq = (ParametricEQ) controller;
    eq.recalculate();
    invalidate();
  }

  /**
   * 是否显示双声道
   * */
  public boolean isDual() {
    return current != null && current.isDual();
  }

  /**
   * 是否锁定横向移动频段
   * */
  public boolean isLockX(){
    // With no controller the answer is true, matching the default horizontal lock.
    return current == null || current.isLockX();
  }

  @Override
  public void recycle() {
    // Runs once; later calls return at once.
    if(recycled){
      return;
    }

    recycled = true;

    if(controllers != null){
      // current doubles as the loop variable and is cleared afterwards with the other references.
      for(int index = 0;index < controllers.size();index++){
        current = controllers.valueAt(index);
        if(current != null){
          current.recycle();
        }
      }
      controllers.clear();
    }

    controllers = null;
    bands = null;
    current = null;
    detector = null;
    eventListener = null;
    callback = null;
  }

  @Override
  public void setCallback(OnEventListener listener) {
    callback = listener;
  }

  /**
   * 切换频段通道
   * */
  public void setChannel(int channel) {
    for(int index = 0;index < controllers.size();index++){
      Controller controller = controllers.valueAt(index);
      if(controller == null){
        continue;
      }
      // notify is false, so a channel set here raises no event 5 and the callback is not called.
      controller.setChannel(channel, false);
    }
    invalidate();
  }

  /**
   * 设置转换器
   * */
  public void setConverter(Converter converter) {
    for(int index = 0;index < controllers.size();index++){
      Controller controller = controllers.valueAt(index);
      if(controller == null){
        continue;
      }
      controller.setConverter(converter);
    }
    invalidate();
  }

  /**
   * 设置默认曲线颜色
   * */
  public void setCurveColor(int color) {
    for(int index = 0;index < controllers.size();index++){
      Controller controller = controllers.valueAt(index);
      if(controller == null){
        continue;
      }
      controller.setDefaultColor(color);
    }
    invalidate();
  }

  /**
   * 设置绘制曲线
   * */
  public void setCurveStyle(boolean enabled) {
    for(int index = 0;index < controllers.size();index++){
      Controller controller = controllers.valueAt(index);
      if(controller == null){
        continue;
      }
      controller.setCurveStyle(enabled);
    }
    invalidate();
  }

  /**
   *  设置数据
   * */
  @Override
  public void setData(ArrayList<IBand> list) {
    for(int index = 0;index < controllers.size();index++){
      Controller controller = controllers.valueAt(index);
      if(controller == null){
        continue;
      }
      // Every controller gets the same list, which is also kept for the Q getter and setter.
      controller.setData(list);
    }
    bands = list;
    invalidate();
  }

  /**
   * 是否显示双声道
   * */
  public void setDual(boolean enabled) {
    for(int index = 0;index < controllers.size();index++){
      Controller controller = controllers.valueAt(index);
      if(controller == null){
        continue;
      }
      controller.setDual(enabled);
    }
    invalidate();
  }

  public void setFineData(ArrayList<IBand> list) {
    Controller controller = controllers.get(0);
    if(controller == null){
      return;
    }
    // Fine bands go only to the ParametricEQ at key 0.
    ParametricEQ eq = (ParametricEQ) controller;
    eq.setSourceBands(list);
    invalidate();
  }

  /**
   * 设置指定频段为拖动点
   * */
  public void setFocusAt(int position){
    if(current == null){
      return;
    }
    current.setFocusAt(position);
    invalidate();
  }

  /**
   * 设置聚焦点的绘制风格
   * */
  public void setFocusStyle(int style) {
    for(int index = 0;index < controllers.size();index++){
      Controller controller = controllers.valueAt(index);
      if(controller == null){
        continue;
      }
      controller.setFocusStyle(style);
    }
    invalidate();
  }

  /**
   * 设置每个频段绘制颜色
   * */
  public void setItemColors(int[] itemColors) {
    for(int index = 0;index < controllers.size();index++){
      Controller controller = controllers.valueAt(index);
      if(controller == null){
        continue;
      }
      controller.setItemColors(itemColors);
    }
    invalidate();
  }

  /**
   * 是否锁定横向移动频段（默认true）
   * */
  public void setLockX(boolean enabled) {
    // Unlike most setters, no redraw is requested.
    for(int index = 0;index < controllers.size();index++){
      Controller controller = controllers.valueAt(index);
      if(controller == null){
        continue;
      }
      controller.setLockX(enabled);
    }
  }

  /**
   * 是否锁定纵向移动频段（默认false）
   * */
  public void setLockY(boolean enabled) {
    for(int index = 0;index < controllers.size();index++){
      Controller controller = controllers.valueAt(index);
      if(controller == null){
        continue;
      }
      controller.setLockY(enabled);
    }
  }

  /**
   * 设置均衡精度
   * */
  public void setPrecisionY(int precision){
    for(int index = 0;index < controllers.size();index++){
      Controller controller = controllers.valueAt(index);
      if(controller == null){
        continue;
      }
      controller.setPrecision(precision);
    }
    invalidate();
  }

  /**
   * 设置频段的Q值
   * */
  public boolean setQ(int position, double q){
    // Returns false without change for a missing list, an out-of-range position or a null band;
    // otherwise sets the quality on the band object itself and redraws.
    if(bands == null){
      return false;
    }
    if(position < 0){
      return false;
    }
    if(position >= bands.size()){
      return false;
    }
    IBand band = bands.get(position);
    if(band == null){
      return false;
    }
    band.setQuality(q);
    invalidate();
    return true;
  }

  /**
   * 设置缩放比例
   * */
  public void setRatio(double newRatio) {
    // Reports the change as event 7 whenever the value differs.
    setRatio(newRatio, true);
  }

  public void setRatio(double newRatio, boolean event) {
    // An unchanged ratio neither redraws nor raises an event; no clamping happens here, so a
    // direct call can leave the pinch range.
    if(newRatio == ratio){
      return;
    }
    double oldRatio = ratio;
    ratio = newRatio;
    invalidate();
    if(event){
      dispatchEvent(7, newRatio, oldRatio);
    }
  }

  /**
   * 设置缩放比例范围
   * */
  public boolean setRatioRange(float min, float max) {
    // Rejects an empty or inverted range such as (0.5, 0.5) or (2, 1); the current ratio is not
    // pulled into a new range.
    if(min == max){
      return false;
    }
    if(min > max){
      return false;
    }
    minRatio = min;
    maxRatio = max;
    return true;
  }

  public void setSampleRate(int sampleRate){
    Controller controller = controllers.get(0);
    if(controller == null){
      return;
    }
    // The sample rate goes only to the ParametricEQ at key 0.
    ParametricEQ eq = (ParametricEQ) controller;
    eq.setSampleRate(sampleRate);
    invalidate();
  }

  /**
   * 设置横坐标数值
   */
  public void setScaleX(ArrayList<Double> data) {
    // Axis ticks are forwarded without requesting a redraw.
    for(int index = 0;index < controllers.size();index++){
      Controller controller = controllers.valueAt(index);
      if(controller == null){
        continue;
      }
      controller.setScaleX(data);
    }
  }

  /**
   * 设置纵坐标数值
   */
  public void setScaleY(ArrayList<Double> data) {
    for(int index = 0;index < controllers.size();index++){
      Controller controller = controllers.valueAt(index);
      if(controller == null){
        continue;
      }
      controller.setScaleY(data);
    }
  }

  public void setState(int state, Bundle data) {
    // Passes the state and its data to every controller, the same call the pinch makes on the
    // current one.
    for(int index = 0;index < controllers.size();index++){
      Controller controller = controllers.valueAt(index);
      if(controller == null){
        continue;
      }
      controller.setState(state, data);
    }
  }
}
