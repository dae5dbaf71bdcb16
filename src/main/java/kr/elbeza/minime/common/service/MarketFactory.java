/*
 * Returns a new KrMarketServiceImpl for the given activity on every call.
 */
package kr.elbeza.minime.common.service;

import android.app.Activity;

public class MarketFactory {
    public static MarketIService getMarketService(Activity activity) {
        return new KrMarketServiceImpl(activity);
    }
}
