/*
 * Positions the panel from a single number, slideOffset. Drags, taps and settle all change it, and
 * panelTop turns it into a y position, used both for layout and for moving the panel mid-gesture.
 * Touches are sorted by whether they start on the drag view: onInterceptTouchEvent takes them from
 * the children either at once or once the finger moves vertically past the touch slop.
 * onTouchEvent then tracks the drag, and on release settles on the nearer end. Child 0 is the
 * content and child 1 the panel; any further children are neither measured nor laid out.
 */
package com.pelbeno.vidplay.CommonClass.ImageCreator;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Layout of two children: the first (content) fills it, the second (panel) sits at its bottom
 * showing only the drag view's height while collapsed and slides up over the content when
 * expanded. A drag on the drag view moves the panel and settles it on the nearer end; a tap on
 * the drag view toggles it.
 */
public class VerticalSlidingPanel extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelShown(View panel);
    }

    private View dragView;
    private PanelSlideListener panelSlideListener;
    /**
     * When false, the panel takes a touch from the children as soon as it lands on the drag view.
     */
    private boolean enableDragViewTouchEvents = false;
    // 0 = collapsed, 1 = fully expanded.
    private float slideOffset = 0f;
    /**
     * Changed only by settle, so during a drag it still holds the state the drag started from.
     */
    private boolean expanded = false;

    /**
     * Distance in pixels a finger must move before a touch counts as a drag, scaled for the
     * screen.
     */
    private final int touchSlop;
    private final Rect tmpRect = new Rect();
    private boolean touchOnDragView, dragging;
    /**
     * downX and downY are where the gesture started. dragStartY and dragStartOffset are where the
     * drag itself began, so the offset follows the finger's movement from that point.
     */
    private float downX, downY, dragStartY, dragStartOffset;

    public VerticalSlidingPanel(Context context) {
        this(context, null);
    }

    public VerticalSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // When true, the drag view's children (buttons) keep their taps; the panel takes only drags.
    public void setEnableDragViewTouchEvents(boolean enabled) {
        enableDragViewTouchEvents = enabled;
    }

    public void setDragView(View dragView) {
        this.dragView = dragView;
        // A tap on the drag view toggles the panel; a drag is taken over in onInterceptTouchEvent.
        dragView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settle(!expanded);
            }
        });
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void collapsePane() {
        settle(false);
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * The drag view's height is the strip left showing while collapsed. Without a drag view the
     * whole panel shows and the slide range is 0, so the panel cannot move.
     */
    private int getCollapsedHeight() {
        View panel = getPanel();
        if (dragView != null) {
            return dragView.getMeasuredHeight();
        }
        return panel != null ? panel.getMeasuredHeight() : 0;
    }

    private int getSlideRange() {
        View panel = getPanel();
        // Example: a 600 px panel with a 100 px drag view gives a 500 px range. The range is
        // clamped at 0 if the panel is shorter than the drag view.
        return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - getCollapsedHeight());
    }

    private int panelTop() {
        // Example: in a 1000 px tall layout with that panel, offset 0 gives top 900, offset 0.5
        // gives 650 and offset 1 gives 400.
        return getMeasuredHeight() - getCollapsedHeight() - Math.round(slideOffset * getSlideRange());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View content = getChildAt(0);
        if (content != null && content.getVisibility() != GONE) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        View panel = getPanel();
        if (panel != null) {
            // Example: a fixed height of 1200 in a 1000 px layout is measured at 1000, while
            // wrap_content may use up to 1000.
            int lpHeight = panel.getLayoutParams().height;
            int heightSpec;
            if (lpHeight == LayoutParams.MATCH_PARENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (lpHeight == LayoutParams.WRAP_CONTENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.min(lpHeight, height), MeasureSpec.EXACTLY);
            }
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        if (content != null && content.getVisibility() != GONE) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            // The panel is placed from slideOffset, so a relayout keeps it where a drag left it.
            int top = panelTop();
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    private void setSlideOffset(float offset) {
        slideOffset = Math.max(0f, Math.min(1f, offset));
        View panel = getPanel();
        if (panel != null) {
            // Shifts the panel by the difference between its wanted top and its current top,
            // avoiding a full layout pass during a drag.
            panel.offsetTopAndBottom(panelTop() - panel.getTop());
            invalidate();
            if (panelSlideListener != null) {
                panelSlideListener.onPanelSlide(panel, slideOffset);
            }
        }
    }

    // Moves the panel to an end and reports the new state.
    private void settle(boolean expand) {
        // The offset is set before expanded changes, so onPanelSlide for this move still sees the
        // old isExpanded value. Settling at the end already reached still fires the callbacks
        // again.
        setSlideOffset(expand ? 1f : 0f);
        expanded = expand;
        View panel = getPanel();
        if (panelSlideListener != null && panel != null) {
            if (expand) {
                panelSlideListener.onPanelExpanded(panel);
            } else {
                panelSlideListener.onPanelCollapsed(panel);
            }
        }
    }

    private boolean isOnDragView(float x, float y) {
        if (dragView == null || !dragView.isShown()) {
            return false;
        }
        dragView.getHitRect(tmpRect);
        // The hit rect is in the drag view's parent coordinates; move it into ours.
        View v = (View) dragView.getParent();
        while (v != null && v != this) {
            tmpRect.offset(v.getLeft(), v.getTop());
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v == this && tmpRect.contains((int) x, (int) y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                touchOnDragView = isOnDragView(downX, downY);
                // Returning true sends the whole gesture, this DOWN included, to onTouchEvent.
                // Returning false lets the children see the gesture and leaves the drag to the
                // MOVE case.
                return touchOnDragView && !enableDragViewTouchEvents;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Only a mostly vertical move past the slop is taken; a sideways swipe stays with
                // the children.
                if (touchOnDragView && dy > touchSlop && dy > dx) {
                    startDrag(ev.getY());
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void startDrag(float y) {
        dragging = true;
        dragStartY = y;
        dragStartOffset = slideOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                touchOnDragView = isOnDragView(downX, downY);
                return touchOnDragView;
            case MotionEvent.ACTION_MOVE:
                if (!touchOnDragView) {
                    return false;
                }
                // A gesture intercepted at DOWN starts its drag here, once it passes the slop. A
                // gesture intercepted at MOVE is already dragging.
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag(ev.getY());
                }
                if (dragging && getSlideRange() > 0) {
                    // Moving the finger up lowers y and raises the offset. Example: starting at
                    // offset 0 and y 900 with a range of 500, y 650 gives 0 + 250/500 = 0.5.
                    setSlideOffset(dragStartOffset + (dragStartY - ev.getY()) / getSlideRange());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Settles on the nearer end; an offset of exactly 0.5 expands.
                    settle(slideOffset >= 0.5f);
                } else if (touchOnDragView) {
                    // A touch on the drag view that never passed the slop is a tap and toggles the
                    // panel.
                    settle(!expanded);
                }
                dragging = false;
                touchOnDragView = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag still settles so the panel is not left between ends, but a
                    // cancelled tap does not toggle.
                    settle(slideOffset >= 0.5f);
                }
                dragging = false;
                touchOnDragView = false;
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while the gesture
                // belongs to the drag view.
                return touchOnDragView;
        }
    }
}
