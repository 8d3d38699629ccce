/*
 * Draws a vertical list of category names centred on the selected entry and lets a drag move the
 * selection. The drag builds up a pixel offset. Each whole row the offset covers changes the
 * selection and is subtracted back out, so the offset stays within about half a row except at
 * either end of the list. Release or cancel snaps to the row then in the middle and reports it to
 * the listener.
 */
package cn.jallevia.app.ai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jallevia.app.ai.bean.GetConfigReq;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: a vertical list the user drags; the row in the middle is selected and reported
 * when the drag ends. New data starts at its middle entry.
 */
public class PickerScrollView extends View {

    public interface OnSelectListener {
        void onSelect(GetConfigReq.DatasBean pickers);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<GetConfigReq.DatasBean> data = new ArrayList<>();
    private int selected;
    private float offset, lastY;
    private OnSelectListener listener;

    public PickerScrollView(Context context) {
        super(context);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<GetConfigReq.DatasBean> data) {
        this.data = data == null ? new ArrayList<>() : data;
        // Five or four entries select index 2 and one entry selects 0; the offset is not reset
        // here.
        selected = this.data.size() / 2;
        invalidate();
    }

    public void setSelected(int index) {
        if (index < 0 || index >= data.size()) return;
        selected = index;
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        // At least 1 px, so before layout, when the height is 0, the divisions by it never divide
        // by zero.
        return Math.max(1, getHeight() / (float) VISIBLE_ROWS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // A downward drag gives a positive offset and moves to earlier entries. With 100
                // px rows, an offset of 130 rounds to 1 row, so the selection drops by one and the
                // offset becomes 30.
                int rows = Math.round(offset / rowHeight());
                if (rows != 0) {
                    // Clamped to the list; at an end, the unused part of the drag stays in the
                    // offset.
                    int target = Math.max(0, Math.min(data.size() - 1, selected - rows));
                    offset -= (selected - target) * rowHeight();
                    selected = target;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                // Reports on every release, even when the selection did not change.
                if (listener != null && !data.isEmpty()) listener.onSelect(data.get(selected));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight(), middle = getHeight() / 2f + offset;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.size(); i++) {
            float y = middle + (i - selected) * row;
            if (y < -row || y > getHeight() + row) continue;
            boolean current = i == selected;
            paint.setTextSize(row * (current ? 0.5f : 0.4f));
            paint.setColor(current ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
            // Lowers the baseline by a third of the text size so the text sits roughly centred on
            // y.
            canvas.drawText(String.valueOf(data.get(i).getCategoryName()), getWidth() / 2f, y + paint.getTextSize() / 3, paint);
        }
    }
}
