/*
 * ListView that lets the user drag a row: it draws a bitmap snapshot of the row above the list
 * that follows the finger. dispatchTouchEvent drives the gesture. On press it asks the
 * DragListener whether to drag and captures the row. On each move it clamps the touch to the list
 * and calls moveDragTo. On release it calls stopDrag. moveDragTo walks the rows between the last
 * accepted position and the row under the finger and reports each swap through the listener, since
 * the list never reorders its adapter itself. autoScroll and scrollRunnable keep scrolling while
 * the finger stays near the top or bottom edge, and stopDrag resets the shared drag state.
 */
package com.drarinor.applib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class DragListView extends ListView {
    /**
     * Milliseconds between auto-scroll steps.
     */
    private final static int SCROLL_DURATION = 15;

    private long lastScrollTime;

    private DragListener dragListener;

    private Bitmap dragBitmap;

    private int downY;
    private int downX;
    private View dragView;

    /**
     * dragFromPosition is the position of the last accepted swap (or the pressed row);
     * dragToPosition is the candidate position found under the finger.
     */
    private int dragFromPosition;
    private int dragToPosition;

    private int lastX;
    private int lastY;
    /**
     * Distance from the row's top to the press point. It keeps the snapshot under the finger at
     * the same spot where it was grabbed.
     */
    private int dragOffset;

    /** 距离ListView顶部多少时开始向上滚动 */
    private int scrollZoneTop;
    /** 距离ListView底部多少时开始向下滚动 */
    private int scrollZoneBottom;

    /**
     * Makes sure onDragStarted fires once per drag, on the first move rather than on the press.
     */
    private boolean dragNotified = false;
    /**
     * Last clamped touch Y, which scrollRunnable reuses when no new move events arrive.
     */
    private float lastTouchY;
    private boolean scrollPending = false;
    private int touchSlop;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View itemView;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any drag left over from an earlier gesture; if a snapshot still exists,
                // this also reports onDragEnded.
                stopDrag();
                downX = (int) ev.getX();
                downY = (int) ev.getY();

                int startPosition = pointToPosition(downX, downY);
                if (startPosition == INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }

                dragToPosition = startPosition;
                dragFromPosition = dragToPosition;
                // getChildAt is indexed from the first visible row, so the adapter position is
                // converted to a child index.
                itemView = getChildAt(dragToPosition - getFirstVisiblePosition());

                // 移动整个View
                if (itemView != null && dragListener != null && dragListener.canStartDrag(itemView, downX, downY)) {
                    dragOffset = downY - itemView.getTop();

                    dragListener.onItemPressed(itemView);

                    // createBitmap copies the drawing cache, so the cache can be turned off right
                    // after without losing the snapshot.
                    itemView.setDrawingCacheEnabled(true);
                    // 创建一个存储的图像
                    dragBitmap = Bitmap.createBitmap(itemView.getDrawingCache());
                    itemView.setDrawingCacheEnabled(false);

                    Bitmap newBitmap = dragListener.decorateDragBitmap(itemView, dragBitmap);
                    // A null result from decorateDragBitmap keeps the plain snapshot.
                    dragBitmap = newBitmap != null ? newBitmap : dragBitmap;

                    dragNotified = false;
                    lastY = downY;
                    lastX = downX;
                    dragView = itemView;
                    invalidate();
                    // Consuming the press without calling super keeps the ListView from starting
                    // its own scroll or click for this gesture.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (dragBitmap != null) {
                    // 停止拖拽
                    lastX = (int) ev.getX();
                    lastY = (int) ev.getY();
                    stopDrag();
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragBitmap != null) {
                    if (!dragNotified) {
                        // dragBitmap is only set when a listener existed at press time, so the
                        // listener is called here without a null check.
                        dragListener.onDragStarted(dragToPosition, dragView);
                        dragNotified = true;
                    }

                    // 拖拽
                    int curTouchY = (int) ev.getY();
                    // Clamps to the list's height; for example, with a height of 600, Y = -20
                    // becomes 0 and Y = 700 becomes 600.
                    curTouchY = curTouchY < 0 ? 0 : (curTouchY > getHeight() ? getHeight() : curTouchY);
                    lastTouchY = curTouchY;
                    moveDragTo(curTouchY);
                    lastY = curTouchY;
                    lastX = (int) ev.getX();
                    invalidate();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null && !dragBitmap.isRecycled()) {
            // The snapshot is drawn at the left edge with its top at lastY - dragOffset. For
            // example, a row with top 100 pressed at 130 gives an offset of 30, so a finger at 250
            // draws the snapshot at 220.
            canvas.drawBitmap(dragBitmap, 0, lastY - dragOffset, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Auto-scroll zones are 80dp from each edge, recomputed on every resize. For example, at
        // density 2 with h = 1000, the top zone ends at 160 and the bottom zone starts at 840.
        scrollZoneTop = dpToPx(getContext(), 80.0F);
        scrollZoneBottom = h - scrollZoneTop;
    }


    public void moveDragTo(int curY) {
        // 寻找拖动的目标位置
        int destination = pointToPosition(getWidth() / 2, curY);
        if (destination == INVALID_POSITION) {
            // 无效时位置
            autoScroll(curY);
            return;
        }

        // Steps one position at a time from the last accepted position to the destination, so
        // every row passed over is offered as a swap; for example, going from 2 to 5 visits 2, 3,
        // 4 and 5.
        int step = dragFromPosition > destination ? -1 : 1;
        for (int pos = dragFromPosition; step > 0 ? pos <= destination : pos >= destination; pos += step) {
            int index = pos - getFirstVisiblePosition();
            // Positions that are scrolled off screen have no child view and are skipped.
            if (index >= getChildCount() || index < 0) {
                continue;
            }
            View child = getChildAt(index);
            int location = child.getTop();

            int swapPosition = pointToPosition(0, location);
            if (swapPosition != INVALID_POSITION) {
                dragToPosition = swapPosition;
            }

            // Rows above the first visible top clamp to position 0; rows below the last visible
            // bottom clamp to the adapter's last position.
            if (location < getChildAt(0).getTop()) {
                dragToPosition = 0;
            } else if (location > getChildAt(getChildCount() - 1).getBottom()) {
                dragToPosition = getAdapter().getCount() - 1;
            }

            // 现在交换列表项
            reorderItems(location);
        }

        // 可能需要滚动
        autoScroll(curY);
    }

    /**
     * 列表自动滚动
     */
    public void autoScroll(int curY) {

        // 计算移动的速度
        int speed = 0;
        // Positive speed scrolls toward the top and negative toward the bottom. Each requires the
        // finger to be in the edge zone and at least touchSlop past the press point in that
        // direction, so a drag that starts inside a zone does not scroll on its own.
        if (curY < scrollZoneTop) {
            if(curY <= downY - touchSlop) {
                speed = dpToPx(getContext(), 6.0F);
            }
        } else if (curY > scrollZoneBottom) {
            if(curY >= downY + touchSlop) {
                speed = -dpToPx(getContext(), 6.0F);
            }
        }

        // 移动距离
        if (speed != 0) {
            // Moves the target row's top by speed pixels; 6dp is 12px at density 2.
            int itemIndex = dragToPosition - getFirstVisiblePosition();
            View child = getChildAt(itemIndex);
            if (child == null) {
                return;
            }
            int moveTo = speed + child.getTop();
            setSelectionFromTop(dragToPosition, moveTo);
            // Only one scrollRunnable is queued at a time. If 5ms have passed since the last step
            // it waits 10ms; after more than 15ms it waits the full 15ms.
            if (!scrollPending) {
                scrollPending = true;
                long delay = System.currentTimeMillis() - lastScrollTime;
                postDelayed(scrollRunnable, delay > SCROLL_DURATION ? SCROLL_DURATION
                        : SCROLL_DURATION - delay);
            }
        }
    }

    /**
     * Recycles the snapshot and reports onDragEnded only if a drag was active. It always cancels
     * any queued scroll step, so it can be called when nothing is being dragged.
     */
    public void stopDrag() {
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
            if (dragListener != null) {
                // The dragPosition argument is the snapshot's top, lastY - dragOffset.
                dragListener.onDragEnded(dragToPosition, dragView, lastY - dragOffset, lastX, lastY);
            }
        }

        if (dragView != null) {
            dragView = null;
        }
        scrollPending = false;
        removeCallbacks(scrollRunnable);
    }

    private void reorderItems(int destination) {
        // When canSwap refuses, dragFromPosition is left unchanged, so the next move walks again
        // from the old position.
        if (dragToPosition != dragFromPosition) {
            if (dragListener != null && dragListener.canSwap(dragFromPosition, dragToPosition)) {
                View from = dragView;
                // dragView moves to the view now at the target, and the from position advances, so
                // the next swap starts from here.
                dragView = getChildAt(dragToPosition - getFirstVisiblePosition());
                dragListener.onItemSwapped(dragFromPosition, dragToPosition, from, dragView);
                dragFromPosition = dragToPosition;
            }
        }
    }

    /**
     * Repeats moveDragTo with the last touch Y. That calls autoScroll again, which queues this
     * runnable again, so scrolling continues while the finger rests in an edge zone.
     */
    private Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            scrollPending = false;
            if (dragBitmap != null) {
                lastScrollTime = System.currentTimeMillis();
                moveDragTo((int) lastTouchY);
                invalidate();
            }
        }
    };


    public void setDragItemListener(DragListener listener) {
        dragListener = listener;
    }

    public DragListener getDragListener() {
        return dragListener;
    }


    /**
     * Base listener that hides the original row during a drag and animates swaps and the drop.
     * Subclasses still supply onItemPressed, decorateDragBitmap, canStartDrag and canSwap.
     */
    public abstract static class DefaultDragListener implements DragListener {

        @Override
        public void onDragStarted(int startPosition, View startView) {
            if (startView != null) {
                startView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onDragEnded(int dragStartPosition, View dragStartView, int dragPosition, int x, int y) {
            dragStartView.setVisibility(View.VISIBLE);
            // Fades the row in from half opacity when the snapshot was dropped more than a fifth
            // of the row height from the row's top. For example, with height 100 and top 200, a
            // drop at 230 is 30 away, more than 20, so the row animates.
            if (dragStartView != null && Math.abs(dragPosition - dragStartView.getTop()) > dragStartView.getHeight() / 5) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.5F, 1.0F);
                alphaAnimation.setDuration(150);
                dragStartView.clearAnimation();
                dragStartView.startAnimation(alphaAnimation);
            }
        }

        @Override
        public void onItemSwapped(int fromPosition, int toPosition, View oldView, View newView) {
            if (oldView != null) {
                // The old row starts one row height above or below its place and slides back to
                // it. If fromPosition is less than toPosition it starts one height lower, and
                // otherwise one height higher.
                int offset = fromPosition > toPosition ? -oldView.getHeight() : oldView.getHeight();
                TranslateAnimation nowToDragViewAnim = new TranslateAnimation(0, 0, offset, 0);
                nowToDragViewAnim.setDuration(200);
                oldView.clearAnimation();
                oldView.startAnimation(nowToDragViewAnim);
                oldView.setVisibility(View.VISIBLE);
            }

            if (newView != null) {
                // The new row is hidden because the snapshot stands in for the dragged item at
                // that position.
                newView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; for example, 6dp at density 1.5 gives 9.0 + 0.5 = 9.5,
        // which becomes 9.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 拖动ListView中条目的回调
     *
     */
    public interface DragListener {
        /**
         * 按下当前项时回调<br>
         * 可以在这里设置列表项的背景
         */
        void onItemPressed(View itemView);

        /**
         * 在装饰完位图后调用。此时,可以添加图像背景等
         *
         * @param itemView 将进行拖放的itemView
         * @param dragBitmap  将要绘制拖放位图
         */
        Bitmap decorateDragBitmap(View itemView, Bitmap dragBitmap);

        /**
         * 开始拖拽时回调<br>
         * 可以在这里设置拖拽时列表项的背景
         *
         */
        void onDragStarted(int position, View itemView);

        /**
         * 结束拖拽时回调<br>
         * 可以在这里做列表项拖拽结束后的动画
         *
         */
        void onDragEnded(int position, View itemView, int dragPosition, int x, int y);

        /**
         * 两个条目之间交换位置后回调 可以做列表项延续的动画
         *
         * @param from 交换前View的坐标(一般为上一次的拖动的位置)
         * @param newPosition 当前的新位置
         * @param fromView 交换前的View
         * @param toView   当前的View
         */
        void onItemSwapped(int from, int newPosition, View fromView, View toView);

        /**
         * 能否进行拖拽
         */
        boolean canStartDrag(View itemView, int x, int y);

        /**
         * 当前条目能否交换到目标位置
         */
        boolean canSwap(int from, int to);
    }
}
