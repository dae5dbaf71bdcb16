/*
 * Runs on the loader's background thread and returns the cursor from TalkListTable.getAll() on a
 * new table for the context, which the fragment's onLoadFinished then shows.
 */
package kr.elbeza.minime.activity.onetoonetalk.list;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import kr.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;

public class TalkListLoader extends CursorLoader{
	private static final String TAG = TalkListLoader.class.getSimpleName();
	public TalkListLoader(Context context) {
		super(context);
	}


	@Override
	public Cursor loadInBackground() {
		final Context context = getContext();
		final TalkListTable table = new TalkListTable(context);
		return table.getAll();
	}
	
}
