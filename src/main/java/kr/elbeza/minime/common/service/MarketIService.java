/*
 * Contract for store intents, one for the update page and one for the paid page; doUpdateAction
 * treats null as no action.
 */
package kr.elbeza.minime.common.service;

import android.content.Intent;

public interface MarketIService {
    public Intent getMarketPaidIntent();
    public Intent getMarketUpdateIntent();
}
