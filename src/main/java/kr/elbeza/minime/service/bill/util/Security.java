package kr.elbeza.minime.service.bill.util;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.service.bill.BillThread;
import kr.elbeza.minime.utility.billing.BillingUtility;

import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Security {
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private static final String TAG = "IABUtil/Security";

    

	/**
     * Has the server verify the signed purchase data and returns the result.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     * @param sku the product id, used in messages
     */
    public static IabResult verifyPurchase(String signedData, String signature, String sku) throws JSONException {
    	// Every exception below, including JSON parse errors and failures of the server call,
    	// leaves as a JSONException. Codes returned are 0 for success, -1003 for empty input and
    	// -1011 when the server gives null.
    	try {
    		// Null or empty input returns before any server call is made.
    		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) ) {	  		
	    		BillingUtility.makeFile("billing / !!!! (signed data or signature) is null" + " for sku " + sku );
	    		return new IabResult(-1003, "Signature verification failed for sku " + sku);
    		} else {
    			
    			BillingUtility.makeFile("billing / >>>> get signedData from google : " + signedData);
    			
    			JSONObject obj = new JSONObject(signedData);
    			
    			String xcno = obj.optString("developerPayload");
    			
    			// This follows the same rules Purchase uses for its developerPayload, so "42_abc"
    			// sends "abc". Keep the two in step.
    			Pattern pattern = Pattern.compile("^([0-9]+)_(.+)$");
    			Matcher matcher = pattern.matcher(xcno);
    			
    			if ( matcher.find() && matcher.groupCount() == 2 ) {
    				xcno = matcher.group(2);
    			} else if (NumberUtils.isNumber(xcno)){	
    				// a plain numeric payload is sent as is
    			} else {	
    				xcno = "";
    			}
    			
    			DebugManager.printLog("TEST JSON PARSER , XCNO == " + xcno);
    			
    			BillThread bill = new BillThread("/rpc/bill/verifyandroidpurchase");
    			bill.addParam("signature", signature);
	    		bill.addParam("signeddata", signedData );
	    		bill.addParam("xcno", xcno );
	    		 
	    		// Only a null reply counts as failure. Any non-null string is treated as success
	    		// without looking at its content.
	    		String verifiedData = bill.verifyPurchase();
	    		 
	    		DebugManager.printLog("---------- verifiedData = " + verifiedData + " ----------");
	    		 
	    		if ( verifiedData == null ) {
	    			BillingUtility.makeFile("billing / Purchase signature verification FAILED for sku " + sku);
	    			return new IabResult(-1011, "Signature verification failed for sku " + sku);
	    		}
    		}
    	} catch ( Exception e ) {
    		e.printStackTrace();  
    		// Callers see only "Critical :" plus the original exception text.
    		throw new JSONException("Critical :" + e.toString());
    	}
        
    	
        return new IabResult(0, "Signature verification success for sku " + sku);
    }

    /**
     * Generates a PublicKey instance from a Base64-encoded public key.
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        // Returns a key or throws. A missing RSA algorithm gives RuntimeException, and bad Base64
        // or a bad key spec gives IllegalArgumentException.
        PublicKey publicKey = null;
    	try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            DebugManager.printError(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            DebugManager.printError(TAG, "Base64OLD decoding failed.");
            throw new IllegalArgumentException(e);
        }
    	return publicKey;
    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey public key associated with the developer account
     * @param signedData signed data from server
     * @param signature server signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        try {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes() uses the default charset, UTF-8 on Android. The bytes must equal those
            // that were signed.
            sig.update(signedData.getBytes());
            // The signature arrives Base64-encoded and is decoded before checking.
            if (!sig.verify(Base64.decode(signature))) {
            	DebugManager.printError(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
        	DebugManager.printError(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
        	DebugManager.printError(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
        	DebugManager.printError(TAG , "Signature exception.");
        } catch (Base64DecoderException e) {
        	DebugManager.printError(TAG, "Base64OLD decoding failed.");
        }
        // Each caught error ends here, so callers get false instead of an exception.
        return false;
    }
}
