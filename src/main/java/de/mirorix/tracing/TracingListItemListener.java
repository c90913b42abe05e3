/*
 * Reports list objects to usage tracing as they become visible while the list rests, each id at
 * most once per listener. The scroll callbacks decide when a visible range counts, and trace()
 * filters that range down to new ids and sends them in one batch.
 */
package de.mirorix.tracing;

import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.Adapter;

import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Traces the objects of a list that come into view while the list rests (after scrolling and on
 * the first layout), each object once per listener.
 */
public class TracingListItemListener
{
    private final Adapter     mAdapter;
    private final Set<String> mTracedIds   = new HashSet<String>();
    /**
     * Starts idle, so the onScroll from the first layout is traced before any scrolling happens.
     */
    private int               mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public TracingListItemListener(Adapter adapter)
    {
        this.mAdapter = adapter;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        this.mScrollState = scrollState;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            // The visible range is inclusive: positions 3 to 7 give a count of 5.
            trace(view.getFirstVisiblePosition(), view.getLastVisiblePosition() - view.getFirstVisiblePosition() + 1);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Nothing is traced during touch or fling scrolling; the resting range is traced when the
        // state returns to idle.
        if (this.mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            trace(firstVisibleItem, visibleItemCount);
        }
    }

    private void trace(int first, int count)
    {
        List<String> ids = new ArrayList<String>();
        for (int position = first; position < first + count && position < this.mAdapter.getCount(); position++)
        {
            Object item = this.mAdapter.getItem(position);
            // Set.add returns false for an id that was already traced. Together with the other
            // checks, this skips repeats, null ids and items that are not a TourOrPoi.
            if (item instanceof TourOrPoi && ((TourOrPoi) item).getId() != null && this.mTracedIds.add(((TourOrPoi) item).getId()))
            {
                ids.add(((TourOrPoi) item).getId());
            }
        }
        if (!ids.isEmpty())
        {
            // Ids go out as one comma-joined string, so ids 12 and 15 become "12,15".
            UsageTracing.instance().onLoadedObject(UsageTracing.AspectX.LIST, TextUtils.join(",", ids));
        }
    }
}
