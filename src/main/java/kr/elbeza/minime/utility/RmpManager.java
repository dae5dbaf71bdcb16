/*
 * Tracks the drawables it sets on views inside one decor view, so bitmaps decoded from resources
 * can be shared between views and recycled. rmpCache maps each view to the drawable it currently
 * shows. resourceCache maps a resource id to the drawable that was first decoded for it, and later
 * requests build new drawables that share its RecyclingBitmap. Replacing a view's drawable
 * releases the old drawable's reference, and clear() releases everything and recycles what
 * remains. After clear() both maps are null, so every add method returns without doing anything.
 */
package kr.elbeza.minime.utility;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.elbeza.minime.DebugManager;

/**
 * 리소스 매니지먼트 클래스
 */
@SuppressLint("UseSparseArrays")
public class RmpManager {

	private Resources res = null;
	private View view = null;
	/**
	 * Records which drawable each view shows, so that its reference can be released when the view
	 * gets a new one or when clear runs.
	 */
	private HashMap<View, IRecyclingDrawable> rmpCache = null;
	/**
	 * An entry here adds no reference of its own. A bitmap whose views have all moved on is
	 * recycled, and its stale entry is dropped on the next lookup.
	 */
	private HashMap<Integer,IRecyclingDrawable> resourceCache = null;

	public RmpManager(Context context, View decorView) {
		res = context.getResources();
		view = decorView;

		rmpCache = new HashMap<View, IRecyclingDrawable>();
		resourceCache = new HashMap<Integer, IRecyclingDrawable>();
	}

	public RmpManager(Context context, Window window) {
		res = context.getResources();
		view = window.getDecorView();

		rmpCache = new HashMap<View, IRecyclingDrawable>();
		resourceCache = new HashMap<Integer, IRecyclingDrawable>();
	}

	public void addSrcBitmap(int id, int src, boolean isNinePatch) {
		if (rmpCache == null || resourceCache == null) {
			return;
		}

		// An id that is not found in the decor view is ignored. The view found is cast to
		// ImageView.
		ImageView imageView = (ImageView) view.findViewById(id);
		if (imageView == null) {
			return;
		}

		addSrcBitmap(imageView, src, isNinePatch);
	}

	public void addBackgroundBitmap(int id, int src, boolean isNinePatch) {
		if (rmpCache == null || resourceCache == null) {
			return;
		}

		View imageView = (View) view.findViewById(id);
		if (imageView == null) {
			return;
		}

		addBackgroundBitmap(imageView, src, isNinePatch);
	}

	public void addSrcBitmap(ImageView imageView, int src, boolean isNinePatch) {

		if (rmpCache == null || resourceCache == null || imageView == null) {
			return;
		}

		IRecyclingDrawable displayedDrawable = _getDisplayedDrawable(imageView);
		IRecyclingDrawable cachedDrawable = _getCachedDrawable(src);

		if (cachedDrawable != null) {
			// Nothing changes only when the view shows the original cached drawable. A view that
			// shows a shared copy of the same resource gets a fresh copy: the count rises by one
			// and the old copy's release lowers it again, so the net count is unchanged.
			if (displayedDrawable != cachedDrawable) {

				IRecyclingDrawable drawable;
				if (isNinePatch) {
					drawable = new RecyclingNinePatchDrawable(res, cachedDrawable.getRecyclingBitmap());
				}
				else {
					drawable = new RecyclingBitmapDrawable(res, cachedDrawable.getRecyclingBitmap());
				}

				// The new drawable is set before the old reference is released, so when both share
				// one bitmap the count goes, for example, from 2 to 3 and back to 2, and never
				// reaches zero while the bitmap is on screen.
				imageView.setImageDrawable(drawable.getDrawable());

				if (displayedDrawable != null) {
					displayedDrawable.setIsCached(false);
				}
				rmpCache.put(imageView, drawable);
			}
		}
		else {
			// On a cache miss, the view is cleared before the old reference is released, so the
			// old bitmap can be recycled while nothing displays it.
			imageView.setImageDrawable(null);

			if (displayedDrawable != null) {
				displayedDrawable.setIsCached(false);
			}

			Bitmap bmp = BitmapFactory.decodeResource(res, src);

			IRecyclingDrawable drawable;
			if (isNinePatch) {
				drawable = new RecyclingNinePatchDrawable(res, bmp);
			}
			else {
				drawable = new RecyclingBitmapDrawable(res, bmp);
			}
			imageView.setImageDrawable(drawable.getDrawable());

			rmpCache.put(imageView, drawable);
			// Overwrites any stale entry for src, so later requests share this bitmap.
			resourceCache.put(src, drawable);
		}

		return;
	}

	/**
	 * Follows the same caching and release steps as addSrcBitmap but places the drawable as the
	 * view's background.
	 */
	public void addBackgroundBitmap(View imageView, int src, boolean isNinePatch) {

		if (rmpCache == null || resourceCache == null || imageView == null) {
			return;
		}

		IRecyclingDrawable displayedDrawable = _getDisplayedDrawable(imageView);
		IRecyclingDrawable cachedDrawable = _getCachedDrawable(src);

		if (cachedDrawable != null) {
			if (displayedDrawable != cachedDrawable) {

				IRecyclingDrawable drawable;
				if (isNinePatch) {
					drawable = new RecyclingNinePatchDrawable(res, cachedDrawable.getRecyclingBitmap());
				}
				else {
					drawable = new RecyclingBitmapDrawable(res, cachedDrawable.getRecyclingBitmap());
				}
				_setBackground(imageView, drawable.getDrawable());
				if (displayedDrawable != null) {
					displayedDrawable.setIsCached(false);
				}
				rmpCache.put(imageView, drawable);
			}
		}
		else {
			_setBackground(imageView, null);
			
			if (displayedDrawable != null) {
				displayedDrawable.setIsCached(false);
			}

			Bitmap bmp = BitmapFactory.decodeResource(res, src);

			IRecyclingDrawable drawable;
			if (isNinePatch) {
				drawable = new RecyclingNinePatchDrawable(res, bmp);
			}
			else {
				drawable = new RecyclingBitmapDrawable(res, bmp);
			}

			_setBackground(imageView, drawable.getDrawable());

			rmpCache.put(imageView, drawable);
			resourceCache.put(src, drawable);
		}

		return;
	}

	public void addSrcBitmap(int id, int src) {
		addSrcBitmap(id, src, false);
	}

	public void addBackgroundBitmap(int id, int src) {
		addBackgroundBitmap(id, src, false);
	}

	public void addSrcBitmap(ImageView imageView, int src) {
		addSrcBitmap(imageView, src, false);
	}

	public void addBackgroundBitmap(View imageView, int src) {
		addBackgroundBitmap(imageView, src, false);
	}

	/**
	 * Each row is {viewId, resId} or {viewId, resId, flag}. A nonzero flag selects nine-patch, so
	 * {id, src, 1} is a nine-patch and {id, src, 0} is a plain bitmap.
	 */
	public void addSrcBitmaps(int[][] list) {
		for (int i = 0, size = list.length; i < size; i++) {
			if (list[i].length >= 3) {
				addSrcBitmap(list[i][0], list[i][1], (list[i][2]==0)?false:true);
			}
			else{
				addSrcBitmap(list[i][0], list[i][1], false);
			}
		}
	}

	public void addBackgroundBitmaps(int[][] list) {
		for (int i = 0, size = list.length; i < size; i++) {
			if (list[i].length >= 3) { 
				addBackgroundBitmap(list[i][0], list[i][1], (list[i][2]==0)?false:true);
			}
			else{
				addBackgroundBitmap(list[i][0], list[i][1], false);
			}
		}
	}

	@TargetApi(16)
	private void _setBackground(View v, Drawable d) {
		// API 16 and later use setBackground, and older versions use setBackgroundDrawable.
		if (Util.hasJellyBean()) {
			v.setBackground(d);
		}
		else {
			v.setBackgroundDrawable(d);
		}
	}

	private IRecyclingDrawable _getDisplayedDrawable(View view) {
		if (rmpCache == null) {
			return null;
		}
		return (IRecyclingDrawable) rmpCache.get(view);
	}

	private IRecyclingDrawable _getCachedDrawable(int src) {
		if (resourceCache == null) {
			return null;
		}

		IRecyclingDrawable cached = (IRecyclingDrawable) resourceCache.get(src);
		if (cached != null) {
			// A cached bitmap that has been recycled, because its count reached zero, is removed
			// and treated as a miss, so the resource is decoded again.
			if (cached.getRecyclingBitmap().getBitmap() == null || cached.getRecyclingBitmap().getBitmap().isRecycled()) {
				resourceCache.remove(src); 
				cached = null;
			}
		}
		return cached;
	}

	public void clear() {
		if (rmpCache != null) {
			DebugManager.printLog("GC_ RmpManager rmpCache : clear size : " + rmpCache.size());
			Iterator<Map.Entry<View, IRecyclingDrawable>> riterator = rmpCache.entrySet().iterator();
			while (riterator.hasNext()) {
				Map.Entry<View, IRecyclingDrawable> entry = riterator.next();
				View v = entry.getKey();
				IRecyclingDrawable r = entry.getValue();

				if (r != null) {
					try {
						r.getDrawable().setCallback(null);
					}
					catch (Exception e) {
					}
				}

				try {
					// The map does not record whether a drawable was set as source or as
					// background, so both slots are cleared.
					if (v instanceof ImageView) {
						((ImageView) v).setImageDrawable(null);
					}
					// 같이 적용해도 문제없음...
					_setBackground(v, null);

					// This releases the view's reference. If r is null the call throws, and the
					// catch swallows the exception.
					r.setIsCached(false);
				}
				catch (Exception e) {
				}
			}

			rmpCache.clear();
			// Setting the map to null makes every later add call return at once, so this manager
			// cannot be reused after clear.
			rmpCache = null;
		}

		if (resourceCache != null) {
			DebugManager.printLog("GC_ RmpManager resourceCache : clear size : " + resourceCache.size());

			IRecyclingDrawable r;
			Iterator<IRecyclingDrawable> iterator = resourceCache.values().iterator();
			while (iterator.hasNext()) {
				r = iterator.next();
				if (r != null) {
					Bitmap bmp = r.getRecyclingBitmap().getBitmap();
					// Any bitmap still alive after the view references were released is recycled
					// here whatever its count is, and an error is logged.
					if (bmp.isRecycled() == false) {
						DebugManager.printError("GC_ Bitmaps is not recycled");
						try {
							bmp.recycle();
						}
						catch (Exception e) {
						}
					}
				}
			}

			resourceCache.clear();
			resourceCache = null;
		}
	}
}
