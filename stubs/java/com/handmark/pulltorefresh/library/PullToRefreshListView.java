// Stand-in for com.handmark.pulltorefresh's PullToRefreshListView (not served): a ListView whose
// first row is the refresh label (so item positions count it), refreshed by a pull from the top,
// telling a listener when its last item comes into view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastNotified = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// once per list length, so a page loaded at the end may be followed by the next
				if (onLastItemVisibleListener != null && total > 0 && first + visible >= total && lastNotified != total) {
					lastNotified = total;
					onLastItemVisibleListener.onLastItemVisible();
				}
			}
		});
		return lv;
	}

	@Override
	protected void addLabel(TextView label) {
		FrameLayout row = new FrameLayout(getContext());
		row.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		refreshableView.addHeaderView(row, null, false);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = refreshableView;
		return lv.getFirstVisiblePosition() == 0 && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}
}
