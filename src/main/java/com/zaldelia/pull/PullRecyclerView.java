/*
 * Wraps the caller's adapter so that position 0 is the head view, the inner items follow shifted
 * by one, and the more view comes last while load-more is on. Configure it with the chained
 * setters, giving the head and more views before build, which installs the wrapper and forwards
 * every inner change as a full refresh. Dragging down at the top opens the head through
 * setHeadHeight, and a release past the threshold calls onRefresh. Any scroll while the more view
 * is attached starts a load; the loading, refreshing and finished flags block further loads until
 * onComplete, onNormalState or onRefresh clear them.
 */
package com.zaldelia.pull;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView with a pull-down head view above and a load-more view below the items of the
 * adapter given to build. Showing the more view with load-more on calls onLoadMore once, until
 * onComplete or onFinishState.
 */
public class PullRecyclerView extends RecyclerView {
    /**
     * The two view types sit at the bottom of the int range, apart from the inner adapter's types,
     * which must never use these two values.
     */
    private static final int TYPE_HEAD = Integer.MIN_VALUE;
    private static final int TYPE_MORE = Integer.MIN_VALUE + 1;
    /**
     * 50dp in px: the head height that arms a refresh on release, and the height held while
     * refreshing.
     */
    private final int refreshHeight;
    private final Wrapper wrapper = new Wrapper();
    private AbRefreshHeadView headView;
    private AbRefreshMoreView moreView;
    private PullListener listener;
    private Adapter inner;
    private boolean useLoadMore;
    private boolean useRefresh;
    private boolean refreshing;
    /**
     * loading is set when a load-more starts and cleared by onComplete or onFinishState; finished
     * is set by onFinishState and cleared by onNormalState or onRefresh.
     */
    private boolean loading;
    private boolean finished;
    private int headHeight;
    private float lastY = -1;

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll callback. The more view being a child here means the end of
                // the list is laid out; the flags keep this from firing again until the load ends,
                // and an empty inner adapter never loads.
                if (useLoadMore && !loading && !refreshing && !finished && listener != null
                        && inner.getItemCount() > 0 && moreView.getParent() == PullRecyclerView.this) {
                    loading = true;
                    moreView.onLoadingMore();
                    listener.onLoadMore();
                }
            }
        });
    }

    public PullRecyclerView setHeadRefreshView(AbRefreshHeadView headView) {
        this.headView = headView;
        return this;
    }

    public PullRecyclerView setMoreRefreshView(AbRefreshMoreView moreView) {
        this.moreView = moreView;
        return this;
    }

    public PullRecyclerView setUseLoadMore(boolean useLoadMore) {
        if (this.useLoadMore != useLoadMore) {
            this.useLoadMore = useLoadMore;
            // The item count changes by one, so the whole wrapper is refreshed.
            wrapper.notifyDataSetChanged();
        }
        return this;
    }

    public PullRecyclerView setUseRefresh(boolean useRefresh) {
        this.useRefresh = useRefresh;
        return this;
    }

    public PullRecyclerView setPullLayoutManager(LayoutManager layoutManager) {
        setLayoutManager(layoutManager);
        return this;
    }

    public PullRecyclerView setPullListener(PullListener listener) {
        this.listener = listener;
        return this;
    }

    public PullRecyclerView setPullItemAnimator(ItemAnimator animator) {
        setItemAnimator(animator);
        return this;
    }

    public void build(Adapter adapter) {
        inner = adapter;
        // Every kind of inner change becomes a full wrapper refresh, since inner positions are
        // offset by one for the head.
        inner.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        });
        // The head starts collapsed and the more view in its normal state before the wrapper is
        // attached; both views must already be set.
        setHeadHeight(0);
        moreView.onNormalState();
        setAdapter(wrapper);
    }

    /** Shows the refreshing head and asks the listener to refresh. */
    public void onRefresh() {
        refreshing = true;
        // A refresh reopens load-more if it had been finished.
        if (finished) {
            finished = false;
            moreView.onNormalState();
        }
        setHeadHeight(refreshHeight);
        // A listener must be set before this runs.
        listener.onRefresh();
    }

    /** Ends a refresh or a load-more. */
    public void onComplete(boolean success) {
        // Ends whichever is running; success only changes which result the more view shows, and
        // the head closes either way.
        if (refreshing) {
            refreshing = false;
            setHeadHeight(0);
        }
        if (loading) {
            loading = false;
            if (success) {
                moreView.onResultSuccess();
            } else {
                moreView.onResultFail();
            }
        }
    }

    public void onNormalState() {
        finished = false;
        moreView.onNormalState();
    }

    /** All loaded: load-more stops until the next refresh. */
    public void onFinishState() {
        finished = true;
        loading = false;
        moreView.onFinishState();
    }

    private void setHeadHeight(int height) {
        // Clamped at 0. The callback order is refreshing first, then the release state at or past
        // refreshHeight, and otherwise pulling.
        headHeight = Math.max(0, height);
        if (refreshing) {
            headView.onRefreshing();
        } else if (headHeight >= refreshHeight) {
            headView.onReleaseState();
        } else {
            headView.onPullingDown();
        }
        // mMainView is the view resized; the head view wraps it, so its own height follows.
        headView.mMainView.setVisibility(headHeight == 0 ? View.GONE : View.VISIBLE);
        headView.mMainView.getLayoutParams().height = headHeight;
        headView.mMainView.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY < 0 ? 0 : e.getRawY() - lastY;
                lastY = e.getRawY();
                // The head follows the finger only while it is attached, not scrolled above the
                // top, and either already open or the finger moves down; half of dy is applied,
                // e.g. 60px down adds 30px. Returning true keeps the list still meanwhile.
                if (useRefresh && !refreshing && headView.getParent() == this && headView.getTop() >= 0 && (headHeight > 0 || dy > 0)) {
                    setHeadHeight(headHeight + (int) (dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // On release an open head either starts a refresh, at or past refreshHeight, or
                // snaps shut; during a refresh it is left as it is.
                if (headHeight > 0 && !refreshing) {
                    if (headHeight >= refreshHeight) {
                        onRefresh();
                    } else {
                        setHeadHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private class Wrapper extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            // Inner items plus the head, plus the more view when load-more is on: e.g. 10 items
            // give 12.
            return inner.getItemCount() + (useLoadMore ? 2 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEAD;
            }
            // With 10 inner items, positions 1..10 map to inner 0..9 and position 11 is the more
            // view.
            return position > inner.getItemCount() ? TYPE_MORE : inner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_HEAD && viewType != TYPE_MORE) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            // Head and more view are single instances handed to the holder. WRAP_CONTENT lets
            // their height follow the inner view, and full span keeps them across every column of
            // a staggered grid.
            View view = viewType == TYPE_HEAD ? headView : moreView;
            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setFullSpan(true);
                view.setLayoutParams(params);
            } else {
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Only inner positions are bound, shifted back by one; the head and more views are
            // changed through their own state callbacks instead.
            if (position > 0 && position <= inner.getItemCount()) {
                inner.onBindViewHolder(holder, position - 1);
            }
        }
    }
}
