/*
 * A BitmapDrawable whose bitmap lives in a RecyclingBitmap, so several drawables can show one
 * decoded bitmap and release it through the shared count.
 */
package kr.elbeza.minime.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class RecyclingBitmapDrawable extends BitmapDrawable implements IRecyclingDrawable {
	static final String TAG = "RecyclingBitmapDrawable";
	private RecyclingBitmap recycleBitmap = null;

	/**
	 * Wrapping a raw Bitmap creates a new RecyclingBitmap, and its initial count of one belongs to
	 * this drawable.
	 */
	public RecyclingBitmapDrawable(Resources resources, Bitmap bitmap) {
		super(resources, bitmap);
		recycleBitmap = new RecyclingBitmap(bitmap);
	}

	/**
	 * Sharing an existing RecyclingBitmap adds a reference, so the bitmap stays alive until this
	 * drawable and every other holder have called setIsCached(false).
	 */
	public RecyclingBitmapDrawable(Resources resources, RecyclingBitmap bitmap) {
		super(resources, bitmap.getBitmap());
		recycleBitmap = bitmap;
		recycleBitmap.setIsCached(true);
	}

	@Override
	public void setIsCached(boolean isBeingUsed) {
		if (recycleBitmap != null) {
			recycleBitmap.setIsCached(isBeingUsed);
		}
	}

	@Override
	public RecyclingBitmap getRecyclingBitmap() {
		return recycleBitmap;
	}

	@Override
	public Drawable getDrawable() {
		return this;
	}
}
