package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AndroidSwipeLayout library, written for this project: a row that a swipe to
 * the left opens. It holds two children. The first is the bottom view (the buttons the swipe
 * reveals), set against the right edge; the second is the surface on top of it. Dragging the
 * surface left reveals the bottom view, dragging an open one right hides it; released past half
 * the bottom view's width the row opens, otherwise it closes. open() and close() do the same from
 * code. Listeners hear onStartOpen or onStartClose when a change begins, onUpdate as the surface
 * moves, onHandRelease when the finger lifts, and onOpen or onClose when the change is done. With
 * swipe disabled nothing drags. A tap that does not drag still reaches the surface's own
 * listeners. No custom XML attributes.
 */
public class SwipeLayout extends FrameLayout {

    // LayDown: the bottom view stays put under the surface. PullOut: it moves in with the surface.
    public enum ShowMode {
        LayDown,
        PullOut
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private ShowMode mShowMode = ShowMode.LayDown;
    private boolean mSwipeEnabled = true;
    private boolean mOpen = false;
    private boolean mDragging = false;
    // onStartOpen or onStartClose was already told for the change under way.
    private boolean mStarted = false;
    // The surface's offset from its place: 0 closed, minus the bottom view's width open.
    private int mOffset = 0;
    private int mStartOffset;
    private float mDownX;
    private float mDownY;
    private VelocityTracker mVelocity = null;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        requestLayout();
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void open() {
        open(true);
    }

    public void close() {
        close(true);
    }

    /** notify false moves the surface without telling the listeners (a recycled row's state). */
    public void open(boolean notify) {
        // In the library this single argument is smooth, which chooses between an animation and a
        // jump, and listeners are still told; here it is notify, and the surface always jumps.
        settle(true, notify);
    }

    public void close(boolean notify) {
        settle(false, notify);
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getSurfaceView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int getOpenDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A surface that takes every touch keeps taps off the hidden buttons under it.
        if (getSurfaceView() != null) {
            getSurfaceView().setClickable(true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (!mDragging) {
            mOffset = mOpen ? -getOpenDistance() : 0;
        }
        surface.offsetLeftAndRight(mOffset);
        View under = getBottomView();
        int edge = getWidth() - getPaddingRight();
        int l = mShowMode == ShowMode.LayDown ? edge - under.getMeasuredWidth() : edge + mOffset;
        under.layout(l, under.getTop(), l + under.getMeasuredWidth(), under.getBottom());
    }

    private void setOffset(int offset, boolean notify) {
        int delta = offset - mOffset;
        mOffset = offset;
        if (getSurfaceView() == null || delta == 0) {
            return;
        }
        getSurfaceView().offsetLeftAndRight(delta);
        if (mShowMode == ShowMode.PullOut) {
            getBottomView().offsetLeftAndRight(delta);
        }
        invalidate();
        if (notify) {
            View surface = getSurfaceView();
            for (SwipeListener l : new ArrayList<>(mListeners)) {
                l.onUpdate(this, surface.getLeft(), surface.getTop());
            }
        }
    }

    /**
     * Offsets are set at once, so the row jumps to its end place; the library's open() and close()
     * slide it there by default.
     */
    private void settle(boolean open, boolean notify) {
        boolean changed = open != mOpen;
        List<SwipeListener> listeners = notify ? new ArrayList<>(mListeners) : new ArrayList<SwipeListener>();
        if (changed && !mStarted) {
            for (SwipeListener l : listeners) {
                if (open) l.onStartOpen(this); else l.onStartClose(this);
            }
        }
        mStarted = false;
        mOpen = open;
        setOffset(open ? -getOpenDistance() : 0, notify);
        if (changed) {
            for (SwipeListener l : listeners) {
                if (open) l.onOpen(this); else l.onClose(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || getSurfaceView() == null) {
            return false;
        }
        track(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || getSurfaceView() == null) {
            return super.onTouchEvent(ev);
        }
        track(ev);
        return true;
    }

    private void track(MotionEvent ev) {
        if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mVelocity.clear();
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = mOffset;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A closed row drags to the left, an open one to the right; a mostly vertical move
                // is left to the list.
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                        && (dx < 0) != mOpen) {
                    mDragging = true;
                    mDownX = ev.getX();
                    mStartOffset = mOffset;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    mStarted = true;
                    for (SwipeListener l : new ArrayList<>(mListeners)) {
                        if (mOpen) l.onStartClose(this); else l.onStartOpen(this);
                    }
                    dx = 0;
                }
                if (mDragging) {
                    setOffset((int) Math.max(-getOpenDistance(), Math.min(0, mStartOffset + dx)), true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mVelocity.addMovement(ev);
                    mVelocity.computeCurrentVelocity(1000);
                    for (SwipeListener l : new ArrayList<>(mListeners)) {
                        l.onHandRelease(this, mVelocity.getXVelocity(), mVelocity.getYVelocity());
                    }
                    // Only the distance decides here, and the velocity just goes to onHandRelease;
                    // the library also opens or closes on a fast enough fling.
                    settle(-mOffset > getOpenDistance() / 2, true);
                }
                return;
        }
        mVelocity.addMovement(ev);
    }
}
