/*
 * The nine-patch counterpart of RecyclingBitmapDrawable: it shares a reference-counted
 * RecyclingBitmap and reads the nine-patch chunk from that bitmap.
 */
package kr.elbeza.minime.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

public class RecyclingNinePatchDrawable extends NinePatchDrawable implements IRecyclingDrawable {
	 static final String TAG = "RecyclingNinePatchDrawable";
	private RecyclingBitmap recycleBitmap = null;

	/**
	 * Drawables built directly with this constructor keep recycleBitmap null, so setIsCached does
	 * nothing and getRecyclingBitmap returns null for them.
	 */
	public RecyclingNinePatchDrawable(Resources res, Bitmap bitmap, byte[] chunk, Rect padding, String name) {
		super(res, bitmap, chunk, padding, name);
	}

	public RecyclingNinePatchDrawable(Resources resources, RecyclingBitmap bitmap) {
		// The chunk comes from the bitmap itself, and padding starts as an empty Rect. The shared
		// bitmap must have been decoded with its nine-patch data.
		this(resources, bitmap.getBitmap(), bitmap.getBitmap().getNinePatchChunk(), new Rect(), null);
		recycleBitmap = bitmap;
		// Sharing adds a reference, which this drawable must later release through
		// setIsCached(false).
		recycleBitmap.setIsCached(true);
	}

	public RecyclingNinePatchDrawable(Resources resources, Bitmap bitmap) {
		this(resources, bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
		// The new RecyclingBitmap starts with a count of one, owned by this drawable.
		recycleBitmap = new RecyclingBitmap(bitmap);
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
