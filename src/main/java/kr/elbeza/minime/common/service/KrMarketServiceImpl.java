/*
 * Builds the store intent that opens this app's update page or paid page. The store is chosen by
 * Variables.MARKETID and the app ids by Variables constants. Both public methods go through one
 * private builder, which returns null for store ids it does not handle. The constructor keeps the
 * activity and the locator's current AppInfo.
 */
package kr.elbeza.minime.common.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import kr.elbeza.minime.common.Variables;
import kr.elbeza.minime.common.model.AppInfo;
import kr.elbeza.minime.common.util.CommonServiceLocator;

public class KrMarketServiceImpl implements MarketIService {
    private Activity activity;
    private AppInfo appInfo;
    public KrMarketServiceImpl(Activity activity) {
        this.activity = activity;

        CommonServiceLocator locator = CommonServiceLocator.getInstance();
        this.appInfo = locator.getAppInfo();
    }

    @Override
    public Intent getMarketPaidIntent() {
        // When APPFREE is true the builder uses the paid app ids; otherwise it uses the regular
        // ids, the same ones the update intent uses.
        if (Variables.APPFREE) {
            return getMarketUpdateIntent(true);
        } else {
            return getMarketUpdateIntent(false);
        }
    }

    // 마이앱 업데이트
    @Override
    public Intent getMarketUpdateIntent() {
        return getMarketUpdateIntent(false);
    }

    /**
     * Picks the regular or paid ids, then builds the intent for store 31 or store 1; any other
     * MARKETID leaves the intent null.
     */
    private Intent getMarketUpdateIntent(boolean updatePayment) {
        Intent intent = null;
        String AppId = "";

        try {
            intent = null;

            AppId = updatePayment ? Variables.MARKET_PAID_APPID_1 : Variables.MARKET_APPID_1;
            String subAppId = updatePayment ? Variables.MARKET_PAID_APPID_2 : Variables.MARKET_APPID_2;
            switch(Variables.MARKETID) {
                case 31:
                    // Each "OA" in the id becomes "00"; for example, "OA12" gives
                    // "PRODUCT_UPDATE/0012/0".
                    String uri = "PRODUCT_UPDATE/" + AppId.replaceAll("OA", "00") + "/0";
                    intent = new Intent();
                    intent.addFlags(0x00400000);
                    intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                    intent.setAction("COLLAB_ACTION");
                    // The URI travels as bytes in the platform default charset, not as a String
                    // extra.
                    intent.putExtra("com.skt.skaf.COL.URI", uri.getBytes());
                    intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                    break;
                case 1:
                    intent = new Intent(Intent.ACTION_VIEW);
                    // Builds a market details URI for AppId, handled by whichever installed store
                    // answers the market scheme.
                    intent.setData(Uri.parse("market://details?id=" + AppId));
                    break;
            }
        } catch(Exception e) {
         e.printStackTrace();
        }

        return intent;
    }
}
