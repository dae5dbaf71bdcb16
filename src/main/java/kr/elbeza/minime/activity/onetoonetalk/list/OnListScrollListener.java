/*
 * Classifies each onScroll callback as idle, up or down by comparing the first visible position
 * with the one seen on the previous call, then forwards the call, with its arguments unchanged, to
 * the listener given in the constructor. The previous position is kept in a field, so the result
 * depends on callbacks reaching one instance in order. getCurrentItemPosition reports the latest
 * first visible position.
 */
package kr.elbeza.minime.activity.onetoonetalk.list;

import android.widget.AbsListView;

import kr.elbeza.minime.DebugManager;

public class OnListScrollListener implements AbsListView.OnScrollListener {
	private static final String TAG = OnListScrollListener.class.getSimpleName();
	public static final int SCROLL_IDLE = 0;
	public static final int SCROLL_UP = 1;
	public static final int SCROLL_DOWN = 2;
	private int mCurrentFirstVisibleItem = 0;
	/**
	 * Both positions start at 0, so a first callback at position 0 is reported as idle.
	 */
	private int mPreviouseFirstVisibleItem = 0;
	private OnListScrollDerectionDetectLIstener mOnListScrollDerectionDetectLIstener;


	public OnListScrollListener(OnListScrollDerectionDetectLIstener onListScrollDerectionDetectLIstener) {
		mOnListScrollDerectionDetectLIstener = onListScrollDerectionDetectLIstener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Direction must be computed before any field changes, because detectScrollDirection
		// compares against the stored previous position and then overwrites it.
		final int derection = detectScrollDirection(firstVisibleItem);
		mCurrentFirstVisibleItem = firstVisibleItem;

		switch (derection){
			case SCROLL_IDLE:
				mOnListScrollDerectionDetectLIstener.onScrollIdle(view, firstVisibleItem, visibleItemCount, totalItemCount);
				break;
			case SCROLL_UP:
				DebugManager.printLog(TAG, "SCROLL_UP");
				mOnListScrollDerectionDetectLIstener.onScrollUp(view, firstVisibleItem, visibleItemCount, totalItemCount);
				break;
			case SCROLL_DOWN:
				DebugManager.printLog(TAG, "SCROLL_DOWN");
				mOnListScrollDerectionDetectLIstener.onScrollDown(view, firstVisibleItem, visibleItemCount, totalItemCount);
				break;
		}
	}

	public int getCurrentItemPosition() {
		return mCurrentFirstVisibleItem;
	}

	/**
	 * Example: previous 3, current 5 gives distance 2 and SCROLL_DOWN; the stored value becomes 5,
	 * so a repeated callback at 5 returns SCROLL_IDLE and a later one at 4 returns SCROLL_UP.
	 */
	private int detectScrollDirection(int currentFirstVisibleItem) {
		int distance = currentFirstVisibleItem - mPreviouseFirstVisibleItem;
		mPreviouseFirstVisibleItem = currentFirstVisibleItem;

		if (distance == 0) {
			return SCROLL_IDLE;
		}else if (distance > 0) {
			return SCROLL_DOWN;
		}else {
			return SCROLL_UP;
		}
	}


	public interface OnListScrollDerectionDetectLIstener {
		public void onScrollIdle(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
		public void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
		public void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

}
