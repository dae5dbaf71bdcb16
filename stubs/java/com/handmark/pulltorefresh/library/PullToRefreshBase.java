// Stand-in for the pull-to-refresh widget of com.handmark.pulltorefresh (not served): a view that
// wraps a refreshable view; pulling it down from its top past a threshold and letting go starts a
// refresh, shown by a label until onRefreshComplete(). Only the members the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** Pull distance in pixels that starts a refresh on release. */
	private static final int PULL_THRESHOLD = 100;

	protected final T refreshableView;
	/** Shows the pull state and the last-updated label; hidden while idle. */
	protected final TextView label;
	private OnRefreshListener onRefreshListener;
	protected OnLastItemVisibleListener onLastItemVisibleListener;
	private CharSequence lastUpdated;
	private boolean refreshing;
	private float downY = -1;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(View.GONE);
		refreshableView = createRefreshableView(context, attrs);
		addLabel(label);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Where the label goes; by default above the refreshable view. */
	protected void addLabel(TextView label) {
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** True when the refreshable view shows its very top, so a pull down may start. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	public void setLastUpdatedLabel(CharSequence text) {
		lastUpdated = text;
	}

	public void setLoadingTextColor(int color) {
		label.setTextColor(color);
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		label.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = !refreshing && isReadyForPull() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0 && ev.getY() - downY > 0) {
					label.setText(ev.getY() - downY > PULL_THRESHOLD ? "Release to refresh" : "Pull to refresh");
					label.setVisibility(View.VISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (downY >= 0 && ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - downY > PULL_THRESHOLD) {
					refreshing = true;
					downY = -1;
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
					if (refreshing) {
						label.setText(lastUpdated == null ? "Loading..." : "Loading...\n" + lastUpdated);
					}
					return true;
				}
				if (!refreshing) {
					label.setVisibility(View.GONE);
				}
				downY = -1;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
