package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the SwipyRefreshLayout library, written for this project. It holds one content
 * view (a list or scroll view). A pull down at the top (TOP) or up at the bottom (BOTTOM) of content
 * that cannot scroll further that way shows a progress indicator at that edge; released after
 * 80dp of travel it stays shown and OnRefreshListener.onRefresh gets the edge. setRefreshing(false)
 * hides it. A disabled layout or one already refreshing ignores pulls. No custom XML attributes.
 */
public class SwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private final int mTouchSlop;
    private final int mTrigger;
    private final int mIndicatorSize;
    private final int mMargin;
    /**
     * A plain indeterminate ProgressBar stands for the library's circular spinner, and no colour
     * setters are offered.
     */
    private ProgressBar mIndicator = null;
    private SwipyRefreshLayoutDirection mDirection = SwipyRefreshLayoutDirection.TOP;
    private OnRefreshListener mListener = null;
    private boolean mRefreshing = false;
    // Edge of the pull under way, null while there is none.
    private SwipyRefreshLayoutDirection mPull = null;
    private float mDownY;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (80 * density);
        mIndicatorSize = (int) (40 * density);
        mMargin = (int) (16 * density);
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        mDirection = direction;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (refreshing) {
            showIndicator(mDirection, 1f);
        } else if (mIndicator != null) {
            mIndicator.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPull == null) {
                    mPull = pullEdge(ev.getY() - mDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPull = null;
                break;
        }
        return mPull != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPull == null) {
                    mPull = pullEdge(ev.getY() - mDownY);
                }
                if (mPull != null) {
                    showIndicator(mPull, Math.min(1f, distance(mPull, ev) / mTrigger));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPull != null) {
                    SwipyRefreshLayoutDirection edge = mPull;
                    mPull = null;
                    if (distance(edge, ev) >= mTrigger) {
                        setRefreshing(true);
                        if (mListener != null) {
                            mListener.onRefresh(edge);
                        }
                    } else {
                        setRefreshing(false);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPull = null;
                setRefreshing(false);
                break;
        }
        return true;
    }

    private float distance(SwipyRefreshLayoutDirection edge, MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        return Math.max(0f, edge == SwipyRefreshLayoutDirection.TOP ? dy : -dy);
    }

    // The edge a finger travel of dy pulls from, or null when it is no pull (yet).
    private SwipyRefreshLayoutDirection pullEdge(float dy) {
        View content = getContent();
        if (content == null) {
            return null;
        }
        // Only the set direction is checked; the library's BOTH direction, which takes pulls from
        // either edge, has no counterpart here.
        if (dy > mTouchSlop && mDirection == SwipyRefreshLayoutDirection.TOP && !canScroll(content, -1)) {
            return SwipyRefreshLayoutDirection.TOP;
        }
        if (dy < -mTouchSlop && mDirection == SwipyRefreshLayoutDirection.BOTTOM && !canScroll(content, 1)) {
            return SwipyRefreshLayoutDirection.BOTTOM;
        }
        return null;
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mIndicator) {
                return getChildAt(i);
            }
        }
        return null;
    }

    // A wrapper around the scrolling view counts as scrollable when a shown descendant is.
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    // progress 0..1 slides the indicator in from the edge; 1 is its resting place.
    private void showIndicator(SwipyRefreshLayoutDirection edge, float progress) {
        if (mIndicator == null) {
            mIndicator = new ProgressBar(getContext());
            mIndicator.setIndeterminate(true);
            addView(mIndicator, new LayoutParams(mIndicatorSize, mIndicatorSize));
        }
        boolean top = edge == SwipyRefreshLayoutDirection.TOP;
        LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
        int gravity = Gravity.CENTER_HORIZONTAL | (top ? Gravity.TOP : Gravity.BOTTOM);
        if (lp.gravity != gravity) {
            lp.gravity = gravity;
            lp.topMargin = top ? mMargin : 0;
            lp.bottomMargin = top ? 0 : mMargin;
            mIndicator.setLayoutParams(lp);
        }
        float hidden = (1f - progress) * (mIndicatorSize + mMargin);
        mIndicator.setTranslationY(top ? -hidden : hidden);
        mIndicator.setAlpha(progress);
        mIndicator.setVisibility(VISIBLE);
    }
}
