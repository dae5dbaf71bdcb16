package kr.elbeza.minime.service.bill.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details as the store sends them (JSON), e.g. its formatted price "₩1,000".
 */
public class SkuDetails {
    private String mSku;
    private String mPrice;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
}
