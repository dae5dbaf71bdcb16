/*
 * Wraps a Bitmap with a reference count and recycles the bitmap once the count falls to zero or
 * below. Construction counts as one reference, each setIsCached(true) adds one and each
 * setIsCached(false) removes one, and the count is checked after every change.
 */
package kr.elbeza.minime.utility;

import android.graphics.Bitmap;

import kr.elbeza.minime.DebugManager;

public class RecyclingBitmap {

	protected int mCacheRefCount = 0;
	protected Bitmap mBmp = null;

	/**
	 * The count starts at one, so whoever builds this object owns a reference that it must release
	 * with setIsCached(false).
	 */
	RecyclingBitmap(Bitmap b) {
		mCacheRefCount++;
		mBmp = b;
	}

	// 이미지가 화면에 표시되거나 화면에 표시되지 않을때 호출
	public void setIsCached(boolean isBeingUsed) {
		synchronized (this) {
			if (isBeingUsed) {
				mCacheRefCount++;
			}
			else {
				mCacheRefCount--;
			}
		}

		checkState();
	}

	public Bitmap getBitmap() {
		return mBmp;
	}

	// recycle bitmap
	private synchronized void checkState() {
		// Checking hasValidBitmap first means a bitmap that is already recycled is not recycled
		// again when further releases push the count below zero.
		if (mCacheRefCount <= 0 && hasValidBitmap()) {
			DebugManager.printLog("GC_ No longer being used or cached so recycling.");
			mBmp.recycle();
		}
	}

	private synchronized boolean hasValidBitmap() {
		return (mBmp != null && !mBmp.isRecycled());
	}
}
