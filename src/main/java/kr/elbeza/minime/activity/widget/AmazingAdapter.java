package kr.elbeza.minime.activity.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter of a sectioned list: each row comes from getAmazingView, and the first row of a section
 * shows that section's header (bindSectionHeader).
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);

		int section = getSectionForPosition(position);
		bindSectionHeader(res, position, section >= 0 && getPositionForSection(section) == position);

		return res;
	}

	/** The row view without its section header. */
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/** Shows or hides the section header inside a row. */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/** Fills a header pinned above the list for the section of position, faded by alpha (0-255). */
	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
