package com.beldero.hear.lib.view.audio;

import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.plan.IRecycle;

import java.util.ArrayList;

/**
 * <p>标题：图像处理组件接口。</p>
 * <p>
 * 控制图像显示及交互等。
 * <p>
 * */
public interface IControl<M> extends IRecycle {

    /** 表示无效操作。 */
    int NONE = Integer.MIN_VALUE;
    /** 提示前置增益的dB值。 */
    int ACTION_HINT_PREAMP = 1;
    /** 当前编辑选中的频率区域。 */
    int ACTION_EDIT_BEGIN = 2;
    /** 编辑命令已经完成。 */
    int ACTION_EDIT_END = 3;
    /** 当前选中的刻度发生改变。 */
    int ACTION_FOCUS_AT = 4;
    /** 双耳切换动作。 */
    int ACTION_CHANNEL = 5;
    /** 通知更新。 */
    int ACTION_UPDATE = 6;
    /** 比例相关动作。 */
    int ACTION_RATIO = 7;

    /** 表示正在编辑命令。 */
    int STATE_EDIT_BEGIN = 1;
    /** 表示编辑命令已经完成。 */
    int STATE_EDIT_END = 2;

    /** 不显示数据内容。 */
    int ITEM_FOCUS_INVISIBLE = 1;
    /** 显示数据内容。 */
    int ITEM_FOCUS_VISIBLE = 2;

    /**
     * 注册-数据改变显示回调监听,可以为null释放掉.
     * 通过该接口动作，与UI显示同步。
     *
     * @param l 监听接口。
     */
    void setCallback(OnEventListener l);

    /**
     * 设置数据源。
     *
     * @param data 数据源。
     */
    void setData(ArrayList<M> data);
}
