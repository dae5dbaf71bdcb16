/*
 * Shows a list of items as a horizontally paged grid on top of a Gallery, where each Gallery
 * position is one page of rows × cols cells built by PagingListAdapter. The adapter owns the
 * PagingListItemVo list, and the selected and disabled flags on those items decide how each cell
 * is drawn. When a listener is set, a tap is turned into an absolute item index using the page
 * geometry and the current page. The listener then approves the change, and it is applied
 * according to the SelectionMode. Flings become single-page D-pad steps, and each page change
 * updates the arrow images and notifies the listener. The tap path reads the adapter directly, so
 * an adapter is expected once a listener is set.
 */
package kr.elbeza.minime.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;

public class PagingListView extends FrameLayout {
	@SuppressWarnings("unused")
	private static final String TAG = "PagingListView";

	/**
	 * The Gallery that holds one page per position; it is added before the arrows so they draw on
	 * top of it.
	 */
	private InnerPagingListView mainListView;
	/**
	 * Both stay null when no drawable was given, and the visibility code checks for that.
	 */
	private ImageView left, right;

	private PagingListViewEventListener mPagingListViewEventListener;
	private PagingListAdapter adapter;
	/**
	 * The last Gallery position reported as selected; the tap math uses it to offset cell indices
	 * into the full list.
	 */
	private int currentPage;
	private SelectionMode mSelectionMode;

	/**
	 * SINGLE_ONLY selects the tapped item and clears all others. SINGLE_OR_NONE toggles the tapped
	 * item and clears the rest. MULTIPLE_TOGGLE_SELECTION toggles without clearing.
	 * MULTIPLE_NO_TOGGLE_SELECTION only ever sets items to selected.
	 */
	public enum SelectionMode {

		SINGLE_ONLY,
		SINGLE_OR_NONE,
		MULTIPLE_TOGGLE_SELECTION,
		MULTIPLE_NO_TOGGLE_SELECTION,
	}

	public PagingListView(Context context) {
		super(context);
		Resources res = context.getResources();
		init(context, SelectionMode.SINGLE_ONLY, res.getDrawable(R.drawable.ico_shop_arrow_left), res.getDrawable(R.drawable.ico_shop_arrow_right));
	}

	public PagingListView(Context context, SelectionMode mode, Drawable leftDrawable, Drawable rightDrawable) {
		super(context);
		init(context, mode, leftDrawable, rightDrawable);
	}

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		SelectionMode mode = SelectionMode.SINGLE_ONLY;
		Drawable leftDrawable = null, rightDrawable = null;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagingListView);
		if (a != null) {
			// Attribute 2 holds the enum ordinal, so 0 is SINGLE_ONLY and 3 is
			// MULTIPLE_NO_TOGGLE_SELECTION; any value above 3 throws
			// ArrayIndexOutOfBoundsException. A missing drawable attribute gives null, so that
			// arrow is not created.
			mode = SelectionMode.values()[a.getInt(2, 0)];
			leftDrawable = a.getDrawable(0);
			rightDrawable = a.getDrawable(1);
		}

		init(context, mode, leftDrawable, rightDrawable);

		a.recycle();
	}

	private void init(Context ctx, SelectionMode mode, Drawable leftDrawable, Drawable rightDrawable) {
		mainListView = new InnerPagingListView(ctx);
		addView(mainListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mSelectionMode = mode;

		if (leftDrawable != null) {
			left = new ImageView(ctx);
			left.setImageDrawable(leftDrawable);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			addView(left, params);

			left.setVisibility(View.GONE);
		}

		if (rightDrawable != null) {
			right = new ImageView(ctx);
			right.setImageDrawable(rightDrawable);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			addView(right, params);

			right.setVisibility(View.GONE);
		}

		currentPage = 0;

		// Arrows show only where a neighbouring page exists: with 3 pages, position 0 hides the
		// left arrow and position 2 hides the right one, and a single page hides both.
		mainListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (adapter == null) return;

				if (left != null) {
					if (position == 0) left.setVisibility(View.GONE);
					else left.setVisibility(View.VISIBLE);
				}

				if (right != null) {
					if (position == adapter.getCount() - 1) right.setVisibility(View.GONE);
					else right.setVisibility(View.VISIBLE);
				}

				// onPageChanged fires only when the position differs from currentPage, so the
				// first selection of page 0 is not reported.
				if (currentPage == position) return;

				currentPage = position;
				if (mPagingListViewEventListener != null) mPagingListViewEventListener.onPageChanged(position, adapter.getRows(), adapter.getCols());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public void setListener(PagingListViewEventListener listener) {
		mPagingListViewEventListener = listener;
	}

	public void setAdapter(PagingListAdapter listAdapter) {
		adapter = listAdapter;
		mainListView.setAdapter(adapter);
		// Spacing puts each neighbouring page past the side of the screen. For example, a 720
		// screen with a 600 page leaves 60 on each side, and (720 - 600) / 2 + 2 = 62.
		mainListView.setSpacing((PC_Variables.displayMetrics.screenWidth - adapter.getPageViewWidth()) / 2 + 2);
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The adapter ignores disabled items and indices past the list, and in those cases it does not
	 * refresh.
	 */
	public void setItemSelected(int position, boolean selected) {
		if (adapter == null) return;

		adapter.setSelected(position, selected);
	}

	public void disableItem(int position) {
		if (adapter == null) return;

		ArrayList<PagingListItemVo> items = (ArrayList<PagingListItemVo>) adapter.getList();
		if (items == null || position >= items.size()) return;

		PagingListItemVo vo = items.get(position);
	}

	public void setSelectionMode(SelectionMode mode) {
		mSelectionMode = mode;
	}

	/**
	 * Takes a page position in the Gallery, not an item index.
	 */
	public void setSelectionFromTop(int position) {
		mainListView.setSelection(position);
	}

	/**
	 * Adds to the selection without clearing other items, whatever the SelectionMode.
	 */
	public void setSelected(int position) {
		if (adapter == null) return;

		adapter.setSelected(position, true);
	}

	/**
	 * With refresh false, the flags are cleared but the views keep showing the old state until the
	 * adapter next notifies.
	 */
	public void clearSelection(boolean refresh) {
		if (adapter == null) return;

		adapter.clearSelection(refresh);
	}

	public int getSelectedItemCount() {
		if (adapter == null) return 0;
		return adapter.getSelectedItemCount();
	}

	// ---------- inner classes ----------
	public interface PagingListViewEventListener {

		/**
		 * itemIndex is the absolute index in the adapter list. Returning false leaves the
		 * adapter's selection unchanged.
		 */
		public boolean onItemSelected(int pageIndex, int itemIndex, boolean selected);

		public void onPageChanged(int pageIndex, int rows, int cols);
	}

	public static class PagingListItemVo {

		public Object userdata;
		public boolean disabled;
		public boolean selected;
	}

	private class InnerPagingListView extends Gallery {

		private int move_threshold;
		private float lastX, lastY;
		private boolean ready;

		public InnerPagingListView(Context context) {
			super(context);
			// A tap is allowed 2% of screen width of movement from ACTION_DOWN, e.g. 14px on a
			// 720 screen.
			move_threshold = (int) (PC_Variables.displayMetrics.screenWidth * 0.02);
			setFadingEdgeLength(0);
		}

		public InnerPagingListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			move_threshold = (int) (PC_Variables.displayMetrics.screenWidth * 0.02);
			setFadingEdgeLength(0);
		}

		// ------- flingging disable --------
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A rightward swipe (e2 to the right of e1) sends DPAD_LEFT, which moves to the
			// previous page, so each fling moves one page. super.onFling is not called, so the
			// Gallery's own fling scroll does not run.
			onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
			return false;
		}
		// ----------------------------------

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			// Without a listener, no taps are interpreted and the Gallery handles every event as
			// usual.
			if (mPagingListViewEventListener != null) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:

					// Marks a possible tap; a move past the threshold cancels it before ACTION_UP.
					ready = true;

					break;
				case MotionEvent.ACTION_MOVE:

					// lastX/lastY hold the ACTION_DOWN position, so the threshold applies to the
					// total distance since ACTION_DOWN.
					if (Math.abs(event.getX() - lastX) > move_threshold || Math.abs(event.getY() - lastY) > move_threshold) ready = false;

					break;
				case MotionEvent.ACTION_UP:

					if (ready) {

						int contentWidth = adapter.getPageViewWidth();
						int height = getHeight();
						int rows = adapter.getRows();
						int cols = adapter.getCols();

						// The page is centred, so offsetX is its left margin. For example, width
						// 720 and a 600-wide page give offsetX 60, a tap at x 250 gives disX 190,
						// and 190 / (600 / 3) gives col 0.
						int offsetX = (getWidth() - contentWidth) / 2;

						float disX = event.getX() - offsetX;

						// With height 400 and 2 rows, each row is 200 high, so y 250 is row 1. On
						// page 1 of a 2 × 3 grid, row 1 and col 0 give 1*6 + 1*3 + 0 = 9.
						int row = (int) (event.getY() / (height / rows));
						int col = (int) (disX / (contentWidth / cols));
						// Taps in the margins on either side of the page are passed to the
						// Gallery.
						if (disX < 0 || col >= cols) return super.onTouchEvent(event);
						int selectedIndex = (currentPage * (rows * cols)) + ((row * cols) + col);
						DebugManager.printLog("debug05", "777777777 isitemdiaable :"+adapter.isItemDisabled(selectedIndex));
						// isItemDisabled also returns true for empty cells past the list, so taps
						// on those are consumed with no selection.
						if (adapter.isItemDisabled(selectedIndex)) return true;
						
						switch (mSelectionMode) {
						case SINGLE_ONLY:
							if (mPagingListViewEventListener.onItemSelected(currentPage, selectedIndex, true)) {
								// 하나만 선택 
								adapter.clearSelection(false);
								adapter.setSelected(selectedIndex, true);
							}
							break;
						case SINGLE_OR_NONE: {
							// If the tapped item was already selected, it ends up unselected and
							// nothing stays selected; otherwise it becomes the only selection.
							boolean hasSelected = adapter.isItemSelected(selectedIndex);
							if (mPagingListViewEventListener.onItemSelected(currentPage, selectedIndex, !hasSelected)) {

								adapter.clearSelection(false);
								adapter.setSelected(selectedIndex, !hasSelected);
							}
							break;
						}
						case MULTIPLE_TOGGLE_SELECTION: {
							boolean hasSelected = adapter.isItemSelected(selectedIndex);
							if (mPagingListViewEventListener.onItemSelected(currentPage, selectedIndex, !hasSelected)) {

								adapter.setSelected(selectedIndex, !hasSelected);
							}
							break;
						}
						case MULTIPLE_NO_TOGGLE_SELECTION:
							if (mPagingListViewEventListener.onItemSelected(currentPage, selectedIndex, true)) {

								adapter.setSelected(selectedIndex, true);
							}
							break;
						}
					}
				}

				// Records the start point that the ACTION_MOVE check measures from.
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
					lastX = event.getX();
					lastY = event.getY();
				}
			}

			// Every event still reaches the Gallery after a tap is handled, so scrolling and page
			// selection keep working.
			return super.onTouchEvent(event);
		}

		/**
		 * Walks the layout that getView builds: a vertical LinearLayout of horizontal rows, each
		 * holding its cells. The casts depend on that exact nesting.
		 */
		private View getTouchedView(int row, int col) {
			LinearLayout vLayout = ((LinearLayout) getChildAt(0));
			if (vLayout == null) return null;

			LinearLayout hLayout = ((LinearLayout) vLayout.getChildAt(row));
			if (hLayout == null) return null;

			return ((LinearLayout) hLayout).getChildAt(col);
		}
	}

	/**
	 * Each Gallery position is one page of rows × cols cells. Subclasses supply the cell views and
	 * how the selected and disabled states are drawn.
	 */
	public static abstract class PagingListAdapter extends BaseAdapter {

		private List<PagingListItemVo> list;
		private Context context;
		private int rows, cols, pages;

		public PagingListAdapter(Context context, List<PagingListItemVo> list, int rows, int cols) {
			this.context = context;
			this.list = list;
			this.rows = rows;
			this.cols = cols;

			pages = 0;

			// For example, 14 items in a 2 × 3 grid give 14 / 2 / 3 ≈ 2.33, rounded up to 3 pages.
			// A null or empty list is raised to 1 page so a page of empty cells still shows.
			if (list != null) pages = (int) Math.ceil(((double) list.size() / (double) rows) / (double) cols);
			if (pages <= 0) pages = 1;
		}

		@Override
		public final int getCount() {
			return pages;
		}

		public List<PagingListItemVo> getList() {
			return list;
		}

		public int getRows() {
			return rows;
		}

		public int getCols() {
			return cols;
		}

		public boolean isItemDisabled(int itemIndex) {
			// Null entries and indices past the end count as disabled, which blocks selection of
			// empty cells.
			if (list != null && itemIndex < list.size() && list.get(itemIndex) != null) return list.get(itemIndex).disabled;

			return true;
		}

		public boolean isItemSelected(int itemIndex) {
			if (list != null && itemIndex < list.size() && list.get(itemIndex) != null) return list.get(itemIndex).selected;

			return false;
		}

		public void setSelected(int itemIndex, boolean selected) {

			// Disabled items keep their state. Out-of-range or null entries return before
			// notifyDataSetChanged, so nothing is redrawn.
			if (list != null && itemIndex < list.size() && list.get(itemIndex) != null){ 
				if (list.get(itemIndex).disabled) return;
				list.get(itemIndex).selected = selected;	
			}
			else return;

			notifyDataSetChanged();
		}

		public void clearSelection(boolean refresh) {
			if (list == null) return;

			for (PagingListItemVo vo : list)
				if (vo != null) vo.selected = false;

			if (refresh) notifyDataSetChanged();
		}

		public int getSelectedItemCount() {
			if (list == null) return 0;

			int count = 0;
			for (PagingListItemVo vo : list)
				if (vo != null && vo.selected) count++;

			return count;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {

			// A reused page keeps its row and cell views, and new ones are created only where a
			// child is missing.
			if (convertView == null) {
				convertView = new LinearLayout(context);
				((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);
			}
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.gravity = Gravity.CENTER_VERTICAL;

			LinearLayout lyMain = (LinearLayout) convertView;
			LinearLayout lyHorizontal;
			View v;

			// For example, page 2 of a 2 × 3 grid starts at index 12, and its second row starts at
			// 15 once startIndex += cols runs.
			int startIndex = position * (rows * cols);

			for (int i = 0; i < rows; i++) {

				lyHorizontal = (LinearLayout) lyMain.getChildAt(i);

				if (lyHorizontal == null) {
					lyHorizontal = new LinearLayout(context);
					lyHorizontal.setOrientation(LinearLayout.HORIZONTAL);
					lyMain.addView(lyHorizontal, params1);
				}

				for (int j = 0; j < cols; j++) {
					int currentIndex = startIndex + j;

					v = lyHorizontal.getChildAt(j);
					// Cells past the end of the list get getItemEmptyView, and a null list makes
					// every cell empty.
					boolean emptyItem = list == null || currentIndex >= list.size();

					if (v == null) {
						if (!emptyItem) v = getItemView(currentIndex, null);
						else v = getItemEmptyView(currentIndex, null);

						lyHorizontal.addView(v, params2);
					} else {
						// For a reused cell, the return value is ignored, so getItemView must
						// update the view it is given.
						if (!emptyItem) getItemView(currentIndex, v);
					}

					if (!emptyItem) {
						PagingListItemVo vo = list.get(currentIndex);

						if (vo != null) {

							// Selection is drawn only for enabled items, and a null item gets
							// neither callback.
							displayItemDisabled(v, vo.disabled, currentIndex);

							if (!vo.disabled) displayItemSelected(v, vo.selected, currentIndex);
						}
					}
				}

				startIndex += cols;
			}

			return convertView;
		}

		public abstract View getItemView(int itemIndex, View view);

		public abstract View getItemEmptyView(int itemIndex, View view);

		/**
		 * This width also drives the tap geometry and the Gallery spacing through
		 * getPageViewWidth.
		 */
		public abstract int getItemViewWidth();

		public abstract void displayItemSelected(View v, boolean selected, int itemIndex);

		public abstract void displayItemDisabled(View v, boolean disabled, int itemIndex);

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		protected Context getContext() {
			return context;
		}

		public int getPageViewWidth() {
			// For example, 200 px cells in 3 columns give a 600 px page.
			return getItemViewWidth() * cols;
		}

		/**
		 * 현재 리스트 기준으로 페이지 수를 다시 계산합니다.
		 */
		public void reCalculatePageNum() {
			// Use this after the list size changes, then call notifyDataSetChanged so the Gallery
			// picks up the new count; for example, 7 items in a 2 × 3 grid give 2 pages.
			if (list != null) pages = (int) Math.ceil(((double) list.size() / (double) rows) / (double) cols);
		}
	}
}
