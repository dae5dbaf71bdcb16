/*
 * Builds a purchase record from a billing purchase JSON string, copying the order, package,
 * product, time, state and token fields. It also splits the developer payload into an item number
 * and the remaining payload. Each parse result is logged through BillingUtility. Retry count,
 * retry flag and package-continue flag are mutable fields set after construction. The no-argument
 * constructor leaves every field at its default.
 */
package kr.elbeza.minime.service.bill.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.utility.billing.BillingUtility;

import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing purchase.
 */
public class Purchase  extends ColonyBindResultModel  {
	private static final long serialVersionUID = -2064456411192381038L;
	private String itemType;
    private String orderId;
    private String packageName;
    private String sku;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String token;
    private String originalJson;
    private String signature;
    private int itemno;
    private int retryCnt;
    private boolean isGoogleRetry;
    private String packageContinueYN;
	

    public Purchase() {
    	
    }
    
    /**
     * Missing keys do not throw: optString yields an empty string and optLong or optInt yield 0,
     * so only malformed JSON raises JSONException.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(originalJson);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        
        // payload is either "<itemno>_<payload>", a plain number, or anything else
        String developerPayloadString = o.optString("developerPayload");
        
        Pattern pattern = Pattern.compile("^([0-9]+)_(.+)$");
		Matcher matcher = pattern.matcher(developerPayloadString);
		
		// Example: "42_abc" gives itemno 42 and payload "abc". "42" lacks the underscore and
		// non-empty rest, so it falls to the numeric branch. "abc" ends with itemno -1 and an
		// empty payload. A digit run too large for int makes parseInt throw NumberFormatException
		// out of the constructor.
		if ( matcher.find() && matcher.groupCount() == 2 ) {
	        itemno = Integer.parseInt(matcher.group(1));
	        setDeveloperPayload(matcher.group(2));
		} else if (NumberUtils.isNumber(developerPayloadString)) {
			 // NumberUtils.isNumber also accepts forms such as "1.5", which are kept whole here.
			 itemno = -1;
		     setDeveloperPayload(developerPayloadString);
		} else {
		     itemno = -1;
		     setDeveloperPayload("");
		}
		
		BillingUtility.makeFile("billing / make Purchase ----------- original developerPayload = " + developerPayloadString + " -------------");
		BillingUtility.makeFile("billing / make Purchase ----------- itemno = " + itemno + " -------------");
		BillingUtility.makeFile("billing / make Purchase ----------- this.DeveloperPayload = " + getDeveloperPayload() + " -------------");
        
        // Uses "token" when present, otherwise "purchaseToken", and an empty string if neither key
        // exists.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() { return itemType; }
    public String getOrderId() { return orderId; }
    public String getPackageName() { return packageName; }
    public String getSku() { return sku; }
    public long getPurchaseTime() { return purchaseTime; }
    public int getPurchaseState() { return purchaseState; }
    public String getDeveloperPayload() { return developerPayload; }
    
    public void setDeveloperPayload(String setDeveloperPayload) {
    	developerPayload=setDeveloperPayload;
    }
    
    public String getToken() { return token; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
	public int getItemno() {
		return itemno;
	}
	public int getRetryCnt() {
		return retryCnt;
	}
	public void setRetryCnt(int retryCnt) {
		this.retryCnt = retryCnt;
	}
	public boolean isGoogleRetry() {
		return isGoogleRetry;
	}
	public void setGoogleRetry(boolean isGoogleRetry) {
		this.isGoogleRetry = isGoogleRetry;
	}
	public String getPackageContinueYN() {
		return packageContinueYN;
	}
	public void setPackageContinueYN(String packageContinueYN) {
		this.packageContinueYN = packageContinueYN;
	}
	@Override
    public String toString() { return "PurchaseInfo(type:" + itemType + "):" + originalJson; }
}
