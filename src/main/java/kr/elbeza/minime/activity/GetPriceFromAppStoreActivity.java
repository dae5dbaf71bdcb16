/*
 * Collects the product ids from a JSON list of ticket items, asks in-app billing for their store
 * prices, and reports the result to native code. onCreate parses the "JSONDATA" intent extra into
 * initItemList; an empty or unparsable list is reported as "failed" right away. Otherwise it
 * starts IabHelper setup, and the setup callback fills additionalSkuList and creates currentPrice
 * before querying the inventory. The listener built by getInventoryFinishListener reads those two
 * shared lists, joins the prices with "_", sends them as UTF-8 bytes through
 * JNIInterface.purchaseGumballTicketSetReceive, and finishes the activity.
 */
package kr.elbeza.minime.activity;

import android.os.Bundle;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.SetItemM;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.bill.util.IabHelper;
import kr.elbeza.minime.service.bill.util.IabResult;
import kr.elbeza.minime.service.bill.util.Inventory;
import kr.elbeza.minime.utility.billing.BillingUtility;

public class GetPriceFromAppStoreActivity extends AbstractActivity {
	
	private IabHelper		mIABHelper;
	private final String SKU_0_99 =	    "kr.playminime.gachaticket.a.0003";
	private final String SKU_5_99 =	    "kr.playminime.gachaticket.a.0005";
	private final String SKU_11_99 = 	"kr.playminime.gachaticket.a.0010";
	private final String SKU_22_99 = 	"kr.playminime.gachaticket.a.0020";
	
	/**
	 * Ticket items parsed from the intent. Their order fixes the order of SKUs queried and of
	 * prices returned.
	 */
	ArrayList<SetItemM.TicketEventItem> initItemList ;
	/**
	 * Product ids queried from the store. Built in the setup callback and read by the inventory
	 * listener.
	 */
	List  additionalSkuList = null;
	/**
	 * Prices found for additionalSkuList, in the same order. Any SKU whose lookup fails is left
	 * out.
	 */
	List currentPrice = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		// With no extras, the parser gets this empty string, and the resulting failure is absorbed
		// below.
		String jsonData = "";

		if (bundle != null)
			jsonData = (String) bundle.get("JSONDATA");

		Log.d("hung", "jsonData GetPriceFromAppStoreActivity " + jsonData);

		initItemList = new ArrayList<SetItemM.TicketEventItem>();

		try {

			SetItemM.TicketEventItemList ticketEventItemList = (SetItemM.TicketEventItemList) PocketColonyDirector.getInstance().getObjectFromDataJsonSpecial(jsonData,
			        SetItemM.TicketEventItemList.class);
			// TicketEventItemList is assigned straight to the ArrayList field, replacing the empty
			// list from above.
			initItemList = ticketEventItemList;

		} catch (Exception e) {
		}

		Log.d("hung", "jsonDataX " + String.valueOf(initItemList.size()));
		
	
		// The native side receives "failed" when there are no items to price, and no billing setup
		// is started.
		if (initItemList==null || initItemList.size()==0){
			byte[] utf8 = "failed".getBytes(Charset.forName("UTF-8"));
			 JNIInterface.purchaseGumballTicketSetReceive(utf8);
			 return;		
		}
		
	
		
		mIABHelper = new IabHelper(this);
		mIABHelper.enableDebugLogging(true);
		mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				BillingUtility.makeFile("billing / Setup finished.");

				if (mIABHelper == null) {
					return;
				}

				if (!result.isSuccess()) {
					BillingUtility.makeFile("billing / Problem setting up in-app billing: " + result);

					// On a setup failure the user sees an error dialog and no prices are sent.
					if (!isFinishing()) {
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error), "Problem setting up in-app billing:\n"
						        + result.getMessage()));
						return;
					}
				}
				if (mIABHelper == null) {
					return;
				}
				
				 {
						 // Publishes the ready helper through BillingUtility's static field.
						 BillingUtility.iabHelper = mIABHelper;
						BillingUtility.makeFile("billing / Setup successful. Querying inventory.");
							 currentPrice = new ArrayList ();
							 additionalSkuList = new ArrayList();
							  // Each item's productid becomes one SKU, kept in item order.
							  for (int i=0; i<initItemList.size(); i++){
								  SetItemM.TicketEventItem item = initItemList.get(i);
										additionalSkuList.add(item.productid);
							  }
						
								// The first argument asks for SKU details, which the listener
								// needs to read prices.
								mIABHelper.queryInventoryAsync(true, additionalSkuList, getInventoryFinishListener(true));
				 }
			}
		});
		
	
	      
}
	
	 /**
	  * Builds the callback that turns the query result into the string sent to native code.
	  */
	 public IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(final boolean isUiVisible) {
		    	
		        return new IabHelper.QueryInventoryFinishedListener() {
		            @Override
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		                BillingUtility.makeFile("billing / Query inventory finished.");

		        		if (mIABHelper == null) {
		        			return;
		        		}

		                // A failed query returns here without reporting to native code or
		                // finishing the activity.
		                if (result.isFailure()) {
		                    BillingUtility.makeFile("billing / Failed to query inventory: " + result);
		                    return;
		                }

		                BillingUtility.makeFile("billing / Query inventory was successful.");

		    	        
		    	        
		    	        
		    	        	for (int i=0; i<additionalSkuList.size(); i++){
		    	        		String sku = (String) additionalSkuList.get(i);
		    	        		
		    	        		// A SKU with no details makes getSkuDetails return null. The
		    	        		// resulting exception is caught and the SKU is skipped, so later
		    	        		// prices shift one position earlier.
		    	        		try {
		    	        			String price = inventory.getSkuDetails(sku).getPrice();
		    	        			
		    	        			currentPrice.add(price);
		    	        			Log.d("hung","GOOGLE Price: "+sku+" " +price);
		    	        		} catch (Exception e){
		    	        			
		    	        		}
		    	        	}
		                
		    	        	String datax = "";
		    	        	
		    	        	
		    				if(currentPrice!=null && currentPrice.size()>0){
		    					for (int i = 0; i < currentPrice.size(); i++) {
		    				
		    						// Only the first price goes in without a separator. For
		    						// example, prices "$0.99" and "$5.99" produce "$0.99_$5.99".
		    						if (!datax.equals(""))
		    							datax += "_" + currentPrice.get(i);
		    						else {
		    							datax += currentPrice.get(i);
		    						}
		    					}
		    				} else {
		    					// "failed" is sent when no SKU yielded a price.
		    					datax = "failed";
		    				}
		    				Log.d("hung","datax "+datax);
		    				byte[] utf8 = datax.getBytes(Charset.forName("UTF-8"));
		    				 JNIInterface.purchaseGumballTicketSetReceive(utf8);
		    				
		    				 // Closes this activity once the prices have been handed to native
		    				 // code.
		    				 GetPriceFromAppStoreActivity.this.finish();
		            }
		        };
		    }

	
}
