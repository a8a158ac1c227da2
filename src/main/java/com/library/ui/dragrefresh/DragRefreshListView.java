/*
 * A ListView that grows a text header while the user drags down from the top, starts a refresh
 * when the drag is released past a threshold, and asks for more rows when the last data row
 * scrolls into view. onTouchEvent tracks the drag and feeds setHeaderHeight, which both sizes the
 * header and picks its text; a release far enough down hands off to setHeaderViewState, and the
 * caller later calls refreshComplete to close the header. onScroll reports rows entering and
 * leaving the screen and calls onLoadMore at most once per total item count, a count that a
 * refresh resets. The caller ends a load by setting the footer state.
 */
package com.library.ui.dragrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-down refresh header and a load-more footer. Footer states: 0 hidden,
 * 2 more to load, 3 no more data (given text and colour, stops load-more).
 */
public class DragRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface DragRefreshListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface ScrollStateChangeListener {
        void onItemsDisappear(int startPosition, int endPosition, boolean isUp);

        void onItemsVisible(int startPosition, int endPosition, boolean isUp);
    }

    private final TextView headerText;
    private final TextView footerText;
    /**
     * Threshold height for arming a refresh, height held while refreshing, and footer height when
     * shown: 50dp in px, e.g. 150 on a density-3 screen.
     */
    private final int refreshHeight;
    private DragRefreshListViewListener listener;
    private ScrollStateChangeListener scrollListener;
    private boolean headerEnable = true;
    private boolean autoLoadMore = true;
    private boolean refreshing;
    private int headerHeight;
    private int footerState;
    /**
     * Total count, header and footer included, for which onLoadMore last fired; -1 lets the next
     * arrival at the end fire again.
     */
    private int loadCount = -1;
    /**
     * Adapter range seen by the previous onScroll call; both stay -1 until the first call with
     * visible rows.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;
    /**
     * Raw Y of the previous touch event, or -1 between gestures, so a move with no DOWN before it
     * counts as no motion.
     */
    private float lastY = -1;
    /**
     * Text appended to every header label; stays empty until a refresh completes successfully.
     */
    private String lastTime = "";

    public DragRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        headerText = newText(context);
        footerText = newText(context);
        // Header and footer are added in the constructor, before any adapter, and the next two
        // calls start them collapsed.
        addHeaderView(wrap(headerText), null, false);
        addFooterView(wrap(footerText), null, false);
        setHeaderHeight(0);
        setFooterViewState(0);
        setOnScrollListener(this);
    }

    private TextView newText(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        return tv;
    }

    private LinearLayout wrap(TextView tv) {
        LinearLayout layout = new LinearLayout(getContext());
        // The text view starts at height 0; setHeaderHeight and setFooterViewState later change
        // this same LayoutParams object and request a new layout.
        layout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        return layout;
    }

    public void setDragRefreshListViewListener(DragRefreshListViewListener listener) {
        this.listener = listener;
    }

    public void setScrollStateChangeListener(ScrollStateChangeListener listener) {
        this.scrollListener = listener;
    }

    public void setHeaderViewEnable(boolean enable) {
        headerEnable = enable;
    }

    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    /** Shows the refreshing header and asks the listener to refresh. */
    public void setHeaderViewState() {
        refreshing = true;
        // Clearing loadCount lets load-more fire again, even when the refreshed list ends up with
        // the same total count as before.
        loadCount = -1;
        // With the header disabled the listener is still asked to refresh; only the visible header
        // is skipped.
        if (headerEnable) {
            setHeaderHeight(refreshHeight);
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void refreshComplete(boolean success, long time) {
        if (success) {
            // The time is updated only on success; the newline puts it on a second header line,
            // under the state text.
            lastTime = "\n最后更新：" + new SimpleDateFormat("HH:mm:ss").format(new Date(time));
        }
        refreshing = false;
        setHeaderHeight(0);
    }

    public void setFooterViewState(int state) {
        // Only state 2 gets a default text; any other state shows empty gray text, and state 0
        // also hides the footer.
        setFooterViewState(state, state == 2 ? "加载更多..." : "", Color.GRAY);
    }

    public void setFooterViewState(int state, String text, int color) {
        footerState = state;
        footerText.setText(text);
        footerText.setTextColor(color);
        footerText.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        // State 0 collapses the footer to zero height so the end of the list shows no gap; every
        // other state gives it refreshHeight.
        footerText.getLayoutParams().height = state == 0 ? 0 : refreshHeight;
        footerText.requestLayout();
    }

    private void setHeaderHeight(int height) {
        // Clamped at 0 so dragging back up cannot give a negative height. The label shows the
        // refreshing text first, then the release text at or past refreshHeight, and otherwise the
        // pull text.
        headerHeight = Math.max(0, height);
        headerText.setText((refreshing ? "正在刷新..." : headerHeight >= refreshHeight ? "松开刷新" : "下拉刷新") + lastTime);
        headerText.setVisibility(headerHeight == 0 ? View.GONE : View.VISIBLE);
        headerText.getLayoutParams().height = headerHeight;
        headerText.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the change since the previous event is used, and lastY moves on every
                // event, so the header follows the finger step by step.
                float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header follows the finger only while row 0 is on screen and the header is
                // already open or the finger moves down; half the distance is applied, e.g. 40px
                // down adds 20px. Returning true keeps the list from scrolling meanwhile.
                if (headerEnable && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
                    setHeaderHeight(headerHeight + (int) (dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // On release an open header either starts a refresh, at or past refreshHeight, or
                // snaps shut; while a refresh is running it is left as it is.
                if (headerHeight > 0 && !refreshing) {
                    if (headerHeight >= refreshHeight) {
                        setHeaderViewState();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
        // Skipped when nothing is laid out, so the stored range and the load check keep their
        // previous state.
        if (visibleCount == 0) {
            return;
        }
        int last = first + visibleCount - 1;
        if (scrollListener != null && (first != firstVisible || last != lastVisible)) {
            // Direction compares the sums of both ends: moving from 2..7 (sum 9) to 3..8 (sum 11)
            // counts as up, toward later rows.
            boolean isUp = first + last > firstVisible + lastVisible;
            // Rows that left the top are reported when first grows, otherwise rows that left the
            // bottom when last shrinks; e.g. 2..7 to 4..9 reports 2..3 as gone.
            if (firstVisible >= 0 && first > firstVisible) {
                scrollListener.onItemsDisappear(firstVisible, first - 1, true);
            } else if (lastVisible > last) {
                scrollListener.onItemsDisappear(last + 1, lastVisible, false);
            }
            scrollListener.onItemsVisible(first, last, isUp);
        }
        firstVisible = first;
        lastVisible = last;
        // Counts only the data rows, without header and footer, so an empty list never triggers
        // load-more.
        int rows = totalCount - getHeaderViewsCount() - getFooterViewsCount();
        // Fires when the last visible position reaches the last data row, unless the footer is in
        // state 3 or this total already fired; e.g. 1 header + 20 rows + 1 footer gives 22, firing
        // once last reaches 20.
        if (autoLoadMore && footerState != 3 && listener != null && rows > 0
                && last >= totalCount - getFooterViewsCount() - 1 && totalCount != loadCount) {
            loadCount = totalCount;
            listener.onLoadMore();
        }
    }
}
