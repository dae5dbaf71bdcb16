/*
 * Contract for drawables backed by a RecyclingBitmap, with a settable cached flag.
 */
package kr.elbeza.minime.utility;

import android.graphics.drawable.Drawable;

public interface IRecyclingDrawable {

    void setIsCached(boolean isCached);

    Drawable getDrawable();

    RecyclingBitmap getRecyclingBitmap();
}
