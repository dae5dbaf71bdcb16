/*
 * Holds the views of the list footer row that shows loading progress; the constructor looks each
 * one up once by id, so the adapter can show, hide or relabel them without searching the row
 * again.
 */
package kr.elbeza.minime.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.elbeza.minime.R;

/**
 * The "loading more" row at the bottom of the paged lists (layout_bottom_loadingbar).
 */
public class ProgressViewHolder extends RecyclerView.ViewHolder {
	public LinearLayout layoutLoading;
	public ProgressBar progressBar;
	public TextView textProgress;

	public ProgressViewHolder(View v) {
		super(v);
		// Each cast assumes the inflated row holds a view of that id and class; findViewById gives
		// null where the id is missing.
		layoutLoading = (LinearLayout) v.findViewById(R.id.i_lay_loading);
		progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		textProgress = (TextView) v.findViewById(R.id.progress_text);
	}
}
