package com.quavotro.atmyhomelib.layout.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quavotro.atmyhomelib.R;

/**
 * A list whose rows are dragged by their grip, the visible view with id "icon" in the row (the
 * order icon of AHValueAdapter). The dragged row follows the finger; lifting it over a row reports
 * drop(from, to) with both list positions, lifting it past the right edge reports remove(from).
 * Touches elsewhere behave as in any list, long presses included.
 */
public class AHTouchListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener mDropListener;
    private RemoveListener mRemoveListener;

    private int mFrom = INVALID_POSITION;
    private Bitmap mDragBitmap;
    private int mDragOffset;
    private int mDragY;
    private final Paint mDragPaint = new Paint();

    public AHTouchListView(Context context) {
        super(context);
        mDragPaint.setAlpha(160);
    }

    public AHTouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragPaint.setAlpha(160);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A drag starts in onInterceptTouchEvent, which sees every first touch.
        if (mFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mDragY = y;
                // Near an edge the list scrolls, so a row can reach places off screen.
                if (y < getHeight() / 6) {
                    smoothScrollBy(-getHeight() / 20, 0);
                } else if (y > getHeight() * 5 / 6) {
                    smoothScrollBy(getHeight() / 20, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int from = mFrom;
                stopDrag();
                if (x > getWidth()) {
                    if (mRemoveListener != null) {
                        mRemoveListener.remove(from);
                    }
                } else {
                    int to = pointToPosition(x, y);
                    if (to != INVALID_POSITION && mDropListener != null) {
                        mDropListener.drop(from, to);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffset, mDragPaint);
        }
    }

    /**
     * Starts a drag when (x, y) falls on the visible grip of a row.
     */
    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View grip = row.findViewById(R.id.icon);
        if (grip == null || grip.getVisibility() != VISIBLE) {
            return false;
        }
        Rect hit = new Rect(0, 0, grip.getWidth(), grip.getHeight());
        offsetDescendantRectToMyCoords(grip, hit);
        if (!hit.contains(x, y)) {
            return false;
        }
        mFrom = position;
        mDragY = y;
        mDragOffset = y - row.getTop();
        if (row.getWidth() > 0 && row.getHeight() > 0) {
            mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(mDragBitmap));
        }
        invalidate();
        return true;
    }

    private void stopDrag() {
        mFrom = INVALID_POSITION;
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        invalidate();
    }
}
