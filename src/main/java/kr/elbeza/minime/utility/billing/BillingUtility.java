/*
 * Handles the client side of in-app purchases of dona, tickets and packages. It maps billing
 * response codes to internal codes and messages, reports each purchase to the game server through
 * BillThread requests, and shows the outcome as dialogs on the activity's UI thread. Before a
 * charge request is sent, the purchase is saved as JSON in a preference under
 * KEY_RETRY_CHARGE_DONA. It is dropped later when the server confirms it, when the server rejects
 * it as already paid or invalid, or when retrying gives up. retryDonaChargeAction replays that
 * saved list one entry at a time, and validateRetryMaxCnt limits how often each entry is tried.
 * Static state (chargeInfo, gachaHandler, pricewon, iabHelper and the billing flag) is shared by
 * these calls, and the list's load-modify-save steps run under lock.
 */
package kr.elbeza.minime.utility.billing;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.IAbsoluteActivity;
import kr.elbeza.minime.activity.adapter.ShopItemsAdapter;
import kr.elbeza.minime.activity.avatar.FbGachaUIHandler;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.ClipboardUtil;
import kr.elbeza.minime.common.util.CommonUtil;
import kr.elbeza.minime.common.util.DateUtil;
import kr.elbeza.minime.common.util.HttpUtils;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.bill.BillM;
import kr.elbeza.minime.service.bill.BillThread;
import kr.elbeza.minime.service.bill.util.IABConsts;
import kr.elbeza.minime.service.bill.util.IabHelper;
import kr.elbeza.minime.service.bill.util.IabResult;
import kr.elbeza.minime.service.bill.util.Inventory;
import kr.elbeza.minime.service.bill.util.Purchase;
import kr.elbeza.minime.service.bill.util.SkuDetails;
import kr.elbeza.minime.service.common.AmountVo;
import kr.elbeza.minime.service.plant.PlantM;
import kr.elbeza.minime.utility.FileUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.StringUtil;

import org.apache.commons.io.IOUtils;

public class BillingUtility {
	
	/**
	 * Bundle key under which failRetryChargeDona stores the failed Purchase for the
	 * BIILING_RETRY_FAIL_DIALOG dialog.
	 */
	public static String BILLING_RETRY_FAIL_DATA = "data";
	
	/**
	 * Set by each chargeDonaAction call, and read again by the retry callback to call turnGacha
	 * for FB ticket purchases, so it may hold a handler from an earlier call or be null.
	 */
	public static FbGachaUIHandler gachaHandler;
	
    public static final String TAG = "BillingUtility";
    
    /**
     * Values of ChargeInfo.chargeresult from /rpc/bill/startcharge. CHARGE_SUCCESS releases the
     * saved entry and delivers the item. E_CODE2_1 and E_CODE2_2 drop the saved entry without
     * delivering anything.
     */
    private static final int CHARGE_SUCCESS = 10; //성공.
    private static final int E_CODE2_1 = 100;           //이미 지급된 거래.
    private static final int E_CODE2_2 = -6;           //잘못된 거래처리정보.
    
    /**
     * Preference key for the retry list, saved as {"retryList":[...]} and read back as a
     * RetryBillingModel.
     */
    public static final String KEY_RETRY_CHARGE_DONA        = "retryChargeDona";
    
    /**
     * Set from the server's charge result in setChargeInfo, or directly through setVipStageResult.
     */
    public static boolean isStageUpYn = false;
    public static boolean isStageUpYn2 = false;
    /**
     * Sent as the pricewon parameter in every startcharge request, both first charges and retries.
     * Nothing in this class assigns it, so it keeps whatever value was set before the request is
     * built.
     */
    public static int pricewon = 0;
    
    /**
     * Last ChargeInfo received from a successful startcharge answer, from either a first charge or
     * a retry. Each later answer overwrites it.
     */
    private static BillM.ChargeInfo chargeInfo = null;
    
    /**
     * info.vipstage must be non-null, because its stage_up_yn is read before the info is stored.
     */
    public static void setChargeInfo(BillM.ChargeInfo info) {
    	isStageUpYn = info.vipstage.stage_up_yn;
    	chargeInfo = info;
    }
    
    public static BillM.ChargeInfo getChargeInfo() {
    	return chargeInfo;
    }
    
    /**
     * The first argument is not used; only the flag is stored.
     */
    public static void setVipStageResult(Object o, boolean isStageUpYn) {
    	DebugManager.printLog("BillingUtility.isStageUpYn0 => " + isStageUpYn);
    	BillingUtility.isStageUpYn = isStageUpYn;
    	DebugManager.printLog("BillingUtility.isStageUpYn1 => " + BillingUtility.isStageUpYn);
    }
    
    /**
     * Serialises the VIP stage of the last charge result. Any exception gives an empty string,
     * including the case where chargeInfo is still null and reading vipstage throws.
     */
    public static String getVipStageResult() {
    	try {
    		return JsonUtil.makeJson(chargeInfo.vipstage);
    	} catch (Exception e) {
    		return "";
    	}
    }
    
    /**
     * Billing helper used to consume purchases and to look up SKU details. It is assigned outside
     * this class. A null value makes those calls throw, and the callers catch and log the
     * exception.
     */
    public static IabHelper iabHelper = null;
    
    /**
     * Internal codes built by convertAndroidMarketReusltCode. sendBillFailLog tests them by
     * numeric range, so their order matters: everything from 20020 to 20080 counts as a store
     * error.
     */
    public static final class AndroidMarketResult {
    	public static final int RESULT_OK = 20000;
    	public static final int RESULT_USER_CANCELED = 20010; 
    	public static final int RESULT_SERVICE_UNAVAILABLE = 20020; 
    	public static final int RESULT_BILLING_UNAVAILABLE = 20030; 
    	public static final int RESULT_ITEM_UNAVAILABLE = 20040;   
    	public static final int RESULT_DEVELOPER_ERROR = 20050;    
    	public static final int RESULT_ERROR = 20060;      
    	public static final int RESULT_ITEM_ALREADY_OWNED = 20070; 
    	public static final int RESULT_ITEM_NOT_OWNED = 20080;     
    	
    	public static final int VERIFY_FAIL_ON_SERVER = 30040;
    	public static final int VERIFY_FAIL_ON_CLIENT = 30041;
    }

	/**
	 * Internal purchase-state codes. sendBillFailLog treats 30010 to 30020 (canceled and refunded)
	 * as store errors.
	 */
	public static final class AndroidPurchaseState {
		public static final int PURCHASED = 30000;
		public static final int CANCELED = 30010;
		public static final int REFUNDED = 30020;
		public static final int PURCHASED_REQUESTED = 30030;
	}
    
    /**
     * Maps a raw billing response code to an internal code. For example, 1 becomes 20010, 7
     * becomes 20070 and -1011 becomes 30040. Any unlisted code, say 42, becomes RESULT_ERROR
     * (20060) and is written to the debug log.
     */
    public static int convertAndroidMarketReusltCode(int resultCode) {
    	int rtn = 0;
    	switch (resultCode) {
    		case 0 : rtn = AndroidMarketResult.RESULT_OK;
    			break;
    		case 1 : rtn = AndroidMarketResult.RESULT_USER_CANCELED;
    			break;
    		case 2 : rtn = AndroidMarketResult.RESULT_SERVICE_UNAVAILABLE;
    			break;
    		case 3 : rtn = AndroidMarketResult.RESULT_BILLING_UNAVAILABLE;
    			break;
    		case 4 : rtn = AndroidMarketResult.RESULT_ITEM_UNAVAILABLE;
    			break;
    		case 5 : rtn = AndroidMarketResult.RESULT_DEVELOPER_ERROR;
    			break;
    		case 6 : rtn = AndroidMarketResult.RESULT_ERROR;
    			break;
    		case 7 : rtn = AndroidMarketResult.RESULT_ITEM_ALREADY_OWNED;
    			break;
    		case 8 : rtn = AndroidMarketResult.RESULT_ITEM_NOT_OWNED;
    			break;
    		case -1011 : rtn = AndroidMarketResult.VERIFY_FAIL_ON_SERVER;
    			break;
    		case -1003 : rtn = AndroidMarketResult.VERIFY_FAIL_ON_CLIENT;
    			break;
    		
    		default : 
    			rtn = AndroidMarketResult.RESULT_ERROR;
				final String logMsg = String.format(Locale.getDefault(), "billing /response code from google :  : %s", resultCode);
				
				DebugManager.printLog(TAG, "billing /response code from google : " + resultCode);
				BillingUtility.makeFile(logMsg);
    			break;    			    			
    	};
    	    	    	    	
    	return rtn;
    }
    
	/**
	 * Builds a readable message and appends the internal code in brackets. For example, 4 gives
	 * "PURCHASE REQUEST TO ANDROID FAIL : RESULT_ITEM_UNAVAILABLE (20040)". Because the bracketed
	 * number comes from convertAndroidMarketReusltCode, an unknown code is also logged once by
	 * that call.
	 */
	public static String convertAndroidMarketReusltCodeToMsg(int resultCode) {
		StringBuffer buf = new StringBuffer();

		switch (resultCode) {
		case 0:
			buf.append("PURCHASE REQUEST TO ANDROID SUCCESS");
			break;
		case 1:
			buf.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_USER_CANCELED");
			break;
		case 2:
			buf.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_SERVICE_UNAVAILABLE");
			break;
		case 3:
			buf.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_BILLING_UNAVAILABLE");
			break;
		case 4:
			buf.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_ITEM_UNAVAILABLE");
			break; 
		case 5:
			buf.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_DEVELOPER_ERROR");
			break;
		case 6:
			buf.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_ERROR");
			break;
		case 7:
			buf.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_ITEM_ALREADY_OWNED");
			break;
		case 8:
			buf.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_ITEM_NOT_OWNED");
			break;		
		case -1011:
			buf.append("VERIFY ANDROID RECIPE FAIL ON SERVER");
			break;
		case -1003:
			buf.append("VERIFY ANDROID RECIPE FAIL ON CLIENT");
			break;					
		default:
			buf.append("PURCHASE REQUEST TO ANDROID FAIL : UNKNOWN");
			break;
		};

		buf.append(" (").append(convertAndroidMarketReusltCode(resultCode)).append(")");
		
		return buf.toString();
	}
    
    /**
     * Returns -1 for any state other than PURCHASED, CANCELED or REFUNDED.
     */
    public static int convertAndroidMarketPurchaseState(IABConsts.PurchaseState state) {
    	int rtn = -1;
    	switch (state) {
    		case PURCHASED : rtn = AndroidPurchaseState.PURCHASED;
    			break;
    		case CANCELED : rtn = AndroidPurchaseState.CANCELED;
    			break;
    		case REFUNDED : rtn = AndroidPurchaseState.REFUNDED;
    			break;
    	};
    	
    	return rtn;
    }
    
	/**
	 * The bracketed number comes from convertAndroidMarketPurchaseState, so an unlisted state
	 * reads "ANDROID  PURCHASE ERROR : UNKNOWN (-1)".
	 */
	public static String convertAndroidMarketPurchaseStateToMsg(IABConsts.PurchaseState state) {
		StringBuffer buf = new StringBuffer();

		switch (state) {
		case PURCHASED:
			buf.append("ANDROID  PURCHASE SUCCESS");
			break;
		case CANCELED:
			buf.append("ANDROID  PURCHASE CANCELED");
			break;
		case REFUNDED:
			buf.append("ANDROID  PURCHASE REFUND");
			break;
		default:
			buf.append("ANDROID  PURCHASE ERROR : UNKNOWN");
			break;
		};

		buf.append(" (").append(convertAndroidMarketPurchaseState(state)).append(")");
		
		return buf.toString();
	}    

    /**
     * Logs msg through the two-argument form with console output turned on.
     */
    public static void makeFile(final String msg) {
    	makeFile(msg,  true);
    }   
    
    /**
     * Only the debug log is written, and only when isConsole is true. No file is created here, and
     * with false the message is discarded.
     */
    public static void makeFile(final String msg, final boolean isConsole) {    	
    	if (isConsole) {
    		DebugManager.printLog(TAG, msg);    		
    	}
    }
    
    /**
     * Packs logFile into logZipFile as a single entry named after the last path segment
     * (retry.txt), copying 2048 bytes at a time. sendBillFailLog calls this just before it reads
     * the zip back for upload.
     */
    private static void zipFile() {
    	 ZipOutputStream zos = null;
    	 BufferedInputStream bis = null;
    	 
    	 try {
    		 
    		 zos = new ZipOutputStream( new BufferedOutputStream( new FileOutputStream( logZipFile ) ) );

    	     byte[] buf = new byte[2048];
    	     String filename = logFile.substring( logFile.lastIndexOf("/")+1 );   
    	     int len = 0; 
    	     bis = new BufferedInputStream( new FileInputStream( logFile ) );     
    	     zos.putNextEntry( new ZipEntry( filename ) ); 
    	      
    	     // 파일을 읽어서 zip 파일에 쓴다.
    	     while ( ( len = bis.read( buf, 0, 2048 ) ) != -1 ) {
    	         zos.write( buf, 0, len );
    	     }
    	     
    	     zos.closeEntry();
    	     
    	 } catch ( Exception e ) {
    		 // Failures are only printed. The caller then goes on to read whatever logZipFile
    		 // holds.
    		 e.printStackTrace();
    	 } finally {
    		 
			    // Each stream is closed in its own try, so a failure while closing the input still
			    // lets the zip stream be closed and finished.
			    if(  bis != null )  
				   try {
					   bis.close();
				   } catch (Exception e) {
					   
				   }
			        
				    if(  zos != null )  
				       try {
				    	   zos.close();
				       } catch (Exception e) {
				    	   
				       }
    	 }
    }
    
    /**
     * Deletes the zip if it exists. Errors are printed, not rethrown, so cleanup cannot break the
     * upload path that calls it.
     */
    private static void removeZipfile() {
		
		try {
			File zipFile = new File(logZipFile);  
	        
	        if(zipFile.exists()) {
	        	zipFile.delete();
	        }
  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void removeTxtfile() {
		
		try {
			File txtFile = new File(logFile);  
	        
	        if(txtFile.exists()) {
	        	txtFile.delete();
	        }
  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes both the zip and the text log. sendBillFailLog calls this only after an upload
	 * reported success.
	 */
	private static void removeAllFiles() {
		removeZipfile();
		removeTxtfile();
	}
    
    
    /**
     * True while a purchase is in progress. The accessors are synchronized, so threads reading and
     * writing it see one value. sendBillFailLog, the chargeDonaAction callback and exception path,
     * and the pendingDonaCharge callback reset it to false; nothing in this class sets it to true.
     */
    private static boolean isBilling = false;

    synchronized public static boolean isBilling() { return isBilling;}
    synchronized public static void setBilling(boolean flag) {isBilling = flag;} 

    /**
     * Logs the consume result and the response code on failure; it changes no state.
     */
    public static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	makeFile("billing /Consume finished. Purchase: [" + purchase + "]" + 
        					", / result: " + result);

            if (result.isSuccess()) {
            	makeFile("billing /Consume successful. Provisioning.");
            }
            else {
            	final int errorCode = result.getResponse();
                String errorMsg = "billing / Error while consuming [ errorcode ] :" + errorCode;
                makeFile(errorMsg);                              
            }
            makeFile("billing /End consumption flow.");
        }
    };
        
	// 중복처리 방지용 도나 차지 lock
	public static Object lock = new Object();
	
	// 중복처리 방지용 도나 차지 정보 리스트
	public static boolean havePurchasedDona(Purchase aNewItem) {
		// Reports whether the saved retry list already holds an entry with the same developer
		// payload as aNewItem. The preference is read without taking lock. An empty store answers
		// false, and so does any parse or comparison error, which is printed.
		boolean bRet = false;
		
		try {
			makeFile("billing / searchedDona >>>>>>>>>>> " + aNewItem.getDeveloperPayload());
						
			RetryBillingModel aRetryBillingModel = null;
												
			String retryLoadData = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA, null);
			if(retryLoadData != null && !"".equals(retryLoadData)) {
				aRetryBillingModel = (RetryBillingModel) JsonUtil.parseJson(retryLoadData, RetryBillingModel.class);				
			}			
			
			if (aRetryBillingModel != null && !aRetryBillingModel.retryList.isEmpty()) {
				
				for (Purchase p : aRetryBillingModel.retryList) {
					if (p.getDeveloperPayload().equals(aNewItem.getDeveloperPayload())) {
						bRet = true;
						makeFile("billing /  >> searched! : " + aNewItem.getDeveloperPayload()); 
						break;							
					}									
				}
			}			
			
		
		} catch (Exception e) {
			e.printStackTrace();		
		}
		
		if (bRet != true) {
			makeFile("billing /  >> NOT searched! : " + aNewItem.getDeveloperPayload());
		}			
		
		return bRet;
	}	

	// 중복처리 방지용 도나 차지 정보 리스트 저장
	public static void addPurchasedDona(Purchase aNewItem) {
		
		// Rewrites the saved list with aNewItem first, and aNewItem itself is changed. A saved
		// entry with the same payload is not kept; instead its retry count plus one is copied onto
		// aNewItem, so re-adding a saved purchase with count 1 saves it with count 2. Other saved
		// entries are carried over only when aNewItem has a non-empty payload; otherwise the saved
		// list holds aNewItem alone.
		try {		
			
			ArrayList<Purchase> newList = new ArrayList<Purchase>();  
			newList.add(aNewItem);
			
			// The whole load-modify-save runs under lock, so concurrent add and remove calls
			// cannot each save a list that overwrites the other's change.
			synchronized (lock) {
															
				String loadJsonStr = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA, null);
				if(loadJsonStr != null && !"".equals(loadJsonStr)) {
					
					RetryBillingModel aRetryBillingModel = (RetryBillingModel) JsonUtil.parseJson(loadJsonStr, RetryBillingModel.class);
					
					// 이전 리스트에 있는 data만 업데이트한다.
					if (aRetryBillingModel != null && !aRetryBillingModel.retryList.isEmpty()) {
						for (Purchase p : aRetryBillingModel.retryList) {
							if (p.getDeveloperPayload().equals(aNewItem.getDeveloperPayload()) == true) {
								// 이전 리스트에 있는 data
								// 리트라이 횟수 증가
								p.setRetryCnt(p.getRetryCnt() + 1);								
								
								// 새로운 아이템도 리트라이 횟수 업데이트
								aNewItem.setRetryCnt(p.getRetryCnt());								
								
							} else {
								if (!CommonUtil.isEmptyString(aNewItem.getDeveloperPayload())) {
									// developerPayload 만들어지고 나면 리스트에 추가
									newList.add(p);
								}
							}
						}
					}
				}
													
				// Saved in the shape {"retryList": [...]}, the same shape that is parsed back as
				// RetryBillingModel.
				Map<String, Object> retryChargeDonas = new HashMap<String, Object>();
				retryChargeDonas.put("retryList", newList);
				
				String jsonStr = JsonUtil.makeJson(retryChargeDonas);
				ResourcesUtil.saveStringPreference(KEY_RETRY_CHARGE_DONA, jsonStr);
				makeFile("billing / addPurchasedDona >>>>>>>>>>> " + jsonStr); 			
			}	
			
		} catch (Exception e) {
			e.printStackTrace();			
		} 
		            				
	}	
	
	// 중복처리 방지용 도나 차지 정보 리스트 삭제
	public static void removePurchaseDonaWithCnkey(String cnkey) {
		
		// Saves the list without any entry whose payload equals cnkey, so duplicates with that
		// payload all go. If nothing was stored, an empty list is saved.
		try {
			synchronized (lock) {	
				String jsonStr = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA, null);
				ArrayList<Purchase> newList = new ArrayList<Purchase>();
				
				if(jsonStr != null && !"".equals(jsonStr)) {
					
					makeFile("billing / 11111 removePurchaseDonaWithCnkey : " + jsonStr);
					
					RetryBillingModel aRetryBillingModel = (RetryBillingModel) JsonUtil.parseJson(jsonStr, RetryBillingModel.class);
					if (aRetryBillingModel != null && !aRetryBillingModel.retryList.isEmpty()) {
						for (Purchase p : aRetryBillingModel.retryList) {
							if (p.getDeveloperPayload().equals(cnkey) == false) {
								newList.add(p);
							}
						}
					}
				} 
								
				Map<String, Object> retryChargeDonas = new HashMap<String, Object>();
				retryChargeDonas.put("retryList", newList);
				
				String removeUpdateJsonStr = JsonUtil.makeJson(retryChargeDonas);
				ResourcesUtil.saveStringPreference(KEY_RETRY_CHARGE_DONA, removeUpdateJsonStr);	
												
				makeFile("billing / 22222 removePurchaseDonaWithCnkey : " + removeUpdateJsonStr + "removed cnkey : " + cnkey);
			}
					
		} catch (Exception e) {
			e.printStackTrace();		
		}		
	}
	
	// 중복처리 방지용 도나 차지 정보 리스트 삭제
	public static void removeAllNoCnKeyPurchaseDona() {
		
		// Keeps only entries with a non-empty developer payload. retryDonaChargeAction uses this
		// when the entry it looked at has no payload and so cannot be removed by key.
		try {
			synchronized (lock) {				
				
				String jsonStr = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA, null);
				ArrayList<Purchase> newList = new ArrayList<Purchase>();
				
				if(jsonStr != null && !"".equals(jsonStr)) {
										
					makeFile("billing / 11111 removeAllNoCnKeyPurchaseDona : " + jsonStr);
					
					RetryBillingModel aRetryBillingModel = (RetryBillingModel) JsonUtil.parseJson(jsonStr, RetryBillingModel.class);
					if (aRetryBillingModel != null && !aRetryBillingModel.retryList.isEmpty()) {
						for (Purchase p : aRetryBillingModel.retryList) {
							if (!CommonUtil.isEmptyString(p.getDeveloperPayload())) {
								newList.add(p);
							}
						}
					}
				}
								
				Map<String, Object> retryChargeDonas = new HashMap<String, Object>();
				retryChargeDonas.put("retryList", newList);
				
				String removeUpdateJsonStr = JsonUtil.makeJson(retryChargeDonas);
				ResourcesUtil.saveStringPreference(KEY_RETRY_CHARGE_DONA, removeUpdateJsonStr);	
												
				makeFile("billing / 22222 removeAllNoCnKeyPurchaseDona : " + removeUpdateJsonStr);
			}
					
		} catch (Exception e) {
			e.printStackTrace();		
		}		
	}
	
	// 중복처리 방지용 도나 차지 정보 리스트
	public static ArrayList<Purchase> loadRetryDonaChargeList() {
		// Returns the saved list. It returns null when nothing is stored, the list is empty or
		// parsing throws, so callers must check for null as well as for an empty list.
		ArrayList<Purchase> rlist = null;		
			
		try {
			synchronized (lock) {
				String jsonStr = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA, null);			
				if(jsonStr != null && !"".equals(jsonStr)) {
					
					makeFile("billing / loadRetryDonaChargeList (get from file) : " + jsonStr);
					
					RetryBillingModel aRetryBillingModel = (RetryBillingModel) JsonUtil.parseJson(jsonStr, RetryBillingModel.class);
					
					makeFile(DebugManager.printObject(aRetryBillingModel, true, "billing / loadRetryDonaChargeList (json -> object) : "));
					
					if (aRetryBillingModel != null && !aRetryBillingModel.retryList.isEmpty()) {
						rlist = aRetryBillingModel.retryList;
					}		
					
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rlist;
	}

    
	// BILLING  RESULT DEFINE
	public static final int BIILING_ERROR = 28776;
	/**
	 * Dialog ids passed to Activity.showDialog together with a NotificationDialog bundle that
	 * carries the title and message.
	 */
	public static final int BIILING_FAIL_DIALOG = 28770;
	public static final int BIILING_RETRY_FAIL_DIALOG = 28771;
	public static final int BIILING_FAIL_ALREADY_PURCHASE = 28772;
	public static final int BIILING_FAIL_INVALID_TXINFO = 28773;
	public static final int BIILING_RETRY_FAIL_OVER_MAX = 28774;
	public static final int BIILING_RETRY_FAIL_UNEXPECTED = 28775;	
	public static final int BIILING_SUCCESS = 28777;
	
	// RETRY MAX COUNT
	private static final int RETRY_MAX_CNT = 3;
	    
	// 과금 실패를 서버에 알리고 클라이언트 로그를 업로드한다.
	public static void sendBillFailLog(final Activity activity, final String chargeno, final int errorcode, final String errordesc, final int txstatux) {
		
		// Reports a failed charge to /rpc/bill/chargefail, clears the billing flag and chooses a
		// dialog from errorcode. errorcode must be an internal code (20010 and up, 30010 and up),
		// not a raw billing response. Afterwards the log is zipped and uploaded on the calling
		// thread.
		try {
            final String msg = String.format(Locale.getDefault(), "billing / sendBillFailLog chargeno : %s  / error code : %d / errordesc : %s, txstatux : %d ", chargeno, errorcode, errordesc, txstatux);
               BillingUtility.makeFile(msg);
            
            // request server
            BillThread aBillThread = new BillThread("/rpc/bill/chargefail");
            aBillThread.addParam("xcno", chargeno);
            aBillThread.addParam("errcode", errorcode);
            aBillThread.addParam("errdesc", errordesc);
            aBillThread.start();    
            
            BillingUtility.setBilling(false);

            activity.runOnUiThread(new Runnable() {        
                @Override
                public void run() {
                    // A user cancel (20010) gets its own dialog. Codes 20020 to 20080 and 30010 to
                    // 30020 share the store-error dialog. The two verify failures also copy the
                    // charge number to the clipboard. Any other code shows no dialog, but the
                    // loading view is still hidden.
                    if (errorcode == BillingUtility.AndroidMarketResult.RESULT_USER_CANCELED) {
                    	if (!activity.isFinishing()) {                	
                    		activity.showDialog(BillingUtility.BIILING_ERROR, NotificationDialog.makeBundle(
                                    activity.getString(R.string.l_buy_dona_cancel),
                                    activity.getString(R.string.l_buy_dona_cancel_msg)));                                
                        }
                    } else if ((errorcode > BillingUtility.AndroidMarketResult.RESULT_USER_CANCELED
                                    && errorcode <= BillingUtility.AndroidMarketResult.RESULT_ITEM_NOT_OWNED)
                            || (errorcode >= BillingUtility.AndroidPurchaseState.CANCELED
                                    && errorcode <= BillingUtility.AndroidPurchaseState.REFUNDED)) {
                    	if (!activity.isFinishing()) {                   		                		
                            activity.showDialog(BillingUtility.BIILING_ERROR, NotificationDialog.makeBundle(
                                    activity.getString(R.string.l_buy_dona_error),
                                    activity.getString(R.string.m_buy_dona_fail_with_google)));
                        }
                    } else if (errorcode == BillingUtility.AndroidMarketResult.VERIFY_FAIL_ON_SERVER
                            || errorcode == BillingUtility.AndroidMarketResult.VERIFY_FAIL_ON_CLIENT) {
                    	ClipboardUtil.setText(activity, "chargeNo: " + chargeno + " \n");
                        if (!activity.isFinishing()) {                		
                    		activity.showDialog(BillingUtility.BIILING_ERROR, NotificationDialog.makeBundle(
                                    activity.getString(R.string.l_buy_dona_error),
                                    activity.getString(R.string.f_retry_dona_charge_fail_2, chargeno))); 
                        }
                    }
                     
                    ((IAbsoluteActivity)activity).showLoading(false, "");
                }
            });          

            // UPLOAD CLIENT LOG TO S3 SERVER
            zipFile();
            
            final String retFlag;
            final String uploadAddr =
                    PocketColonyDirector.getInstance().getServerUploadDomain() + "/rpc/uploadclientlog";
            
            DebugManager.printLog("-------------- sendBillFailLog addr = " + uploadAddr + " ----------------");

            // The upload takes the bytes of the zip under the name built by makeFileName. A
            // non-empty reply counts as success and deletes both log files; an empty reply deletes
            // only the zip, so retry.txt stays for a later report.
            retFlag = HttpUtils.postS3FileLogData(uploadAddr,  makeFileName(errorcode), IOUtils.toByteArray(new FileInputStream(logZipFile)));
            DebugManager.printLog("---------- retUrl = " + retFlag + " -----------");
            
            if (retFlag.length() > 0) {
            	removeAllFiles();
            } else {
            	removeZipfile();
            }
		} catch (Exception e) {                                    
            // Zip and upload errors end up here. The loading view is then hidden from the calling
            // thread rather than through runOnUiThread.
            DebugManager.printLog(e.getLocalizedMessage());
            ((IAbsoluteActivity)activity).showLoading(false, "");
		}		
	}
    
	private static String makeFileName(final int errorcode) {		
		
		// Builds <mid>_C_<yyyyMMddHHmmss>.zip for a user cancel (20010) and
		// <mid>_N_<yyyyMMddHHmmss>.zip for every other code. For example, a mid of 123 with code
		// 20060 gives 123_N_ followed by the current local time stamp.
		String prefixFilename = PocketColonyDirector.getInstance().getMyMid() + "_";		
		String middFilename = "";
		
		if (errorcode == BillingUtility.AndroidMarketResult.RESULT_USER_CANCELED) {
			middFilename = prefixFilename + "C";
		} else {
			middFilename = prefixFilename + "N";
		}
		
		String suffixFilename = "_" + DateUtil.dateToString(new Date(), "yyyyMMddHHmmss") + ".zip";
		
		return middFilename + suffixFilename;
	}
	
	// 과금 성공시 서버에 기록
    public static void chargeDonaAction(final Activity activity, final Purchase purchase, final String orderId, final String packageContinueYN) {
    	// No handler, empty coupon flag, coupon seq 0 and id 0.
    	chargeDonaAction(activity, purchase, orderId, null, packageContinueYN, "", 0, 0
    						);
    }
    
	public static void chargeDonaAction(final Activity activity, final Purchase purchase, final String orderId, final FbGachaUIHandler handler, final String packageContinueYN) {
		// Keeps the gacha handler but sends no coupon.
		chargeDonaAction(activity, purchase, orderId, handler, packageContinueYN, "", 0, 0);
	}

    public static void chargeDonaAction(final Activity activity, final Purchase purchase, final String orderId, final String packageContinueYN, final String donaCouponUseYN, final int donaCouponSeq, final int donaCouponId ){
    	// Sends the coupon values without a gacha handler.
    	chargeDonaAction(activity, purchase, orderId, null, packageContinueYN, donaCouponUseYN, donaCouponSeq, donaCouponId);
    }

    public static void chargeDonaAction(final Activity activity, final Purchase purchase, final String orderId, final FbGachaUIHandler handler, final String packageContinueYN, final String donaCouponUseYN, final int donaCouponSeq, final int donaCouponId ) {
    	// Reports a completed store purchase to /rpc/bill/startcharge and handles the server's
    	// answer. billItemType is final because the completion callback reads it to decide how the
    	// item is delivered.
    	final int billItemType;

        try {    
        	
        	DebugManager.printLog(TAG, "Billing ChargeDonaAction is Called // MODULE = /rpc/bill/startcharge\n"
        												+ "XCNO = " + purchase.getDeveloperPayload() + "\n"
        												+ "DONANO = " + purchase.getItemno() + "\n"
        												+ "ORDERID = " + orderId + "\n"
        												+ "PRICEWON = " + pricewon);
        	
        	// 중복처리 방지용 도나 차지 정보 리스트 저장
        	BillingUtility.addPurchasedDona(purchase);
        	
        	// The purchase was saved to the retry list just above, before any request is sent, so
        	// a charge that is interrupted here or fails on the server can be replayed by
        	// retryDonaChargeAction. The handler is kept statically so the retry path can reach it
        	// later.
        	gachaHandler = handler;
        	
            final String msg = String.format(Locale.getDefault(), "billing / startCharge chargeno : %s  / orderid : %s", purchase.getDeveloperPayload(), orderId);
            DebugManager.printLog(TAG, "Billing DebugMSG = " + msg);
            BillingUtility.makeFile(msg);
            
            // request server
            final BillThread aBillThread = new BillThread("/rpc/bill/startcharge");
            // xcno is the developer payload. It serves as the charge number and as the key for
            // removing the retry entry.
            aBillThread.addParam("xcno", purchase.getDeveloperPayload());
            aBillThread.addParam("donano", purchase.getItemno());
            aBillThread.addParam("orderid", orderId);
            aBillThread.addParam("pricewon", pricewon);
            DebugManager.printLog(TAG, "Billing pricewon=>" + pricewon);
            
            // A product id with no known token gives type 0. That type sends an empty itemtype,
            // and on success it takes the dona dialog branch.
            billItemType = getProductItemType(purchase.getSku());
            
            DebugManager.printLog(TAG, "Billing billItemType ::: " + billItemType);
            
            String itemTypeStr = "";
            // Both ticket kinds send "ticket". Only the event type adds the seed-event userdata
            // parameter.
            if( billItemType == BillingUtility.BILL_ITEM_TYPE_ITEM_TICKET ) {
			    itemTypeStr = "ticket";
            } else if ( billItemType == BillingUtility.BILL_ITEM_TYPE_TICKET ){
			    itemTypeStr = "ticket";
			} else if (billItemType == BillingUtility.BILL_ITEM_TYPE_FB_TICKET) {
                itemTypeStr = "fbticket";
            } else if (billItemType == BillingUtility.BILL_ITEM_TYPE_ITEM_TRIAL) {
            	itemTypeStr = "mgticket";                
            } else if (billItemType == BillingUtility.BILL_ITEM_TYPE_ITEM_EVENT) {
            	itemTypeStr = "direct";                
                //나무열매 뽑기에 필요한 정보 추가
                aBillThread.addParam("userdata", PocketColonyDirector.getInstance().getSeedEventUserData());
            } else if (billItemType == BillingUtility.BILL_ITEM_TYPE_DONA) {
                itemTypeStr = "dona";
            } else if (billItemType == BillingUtility.BILL_ITEM_TYPE_PACKAGE) {
            	itemTypeStr = "package";
            } else if (billItemType == BillingUtility.BILL_TIEM_TYPE_COLLABO_TICKET){
                itemTypeStr = "collabo";
            }
            aBillThread.addParam("itemtype", itemTypeStr);
            
            // packageContinueYN and the coupon flag are sent only when non-empty, while the coupon
            // seq and id are always sent, as 0 when unused.
            if( !TextUtils.isEmpty(packageContinueYN) ) {
            	aBillThread.addParam("packageContinueYN", packageContinueYN);
            }
            
			if (!TextUtils.isEmpty(donaCouponUseYN)) {
				aBillThread.addParam("donaCouponUseYN", donaCouponUseYN);
			}
			aBillThread.addParam("donaCouponSeq", donaCouponSeq);
			aBillThread.addParam("donaCouponId", donaCouponId);
            
            aBillThread.setCompleteListener(new PocketColonyListener(activity, false) {
                @Override
                protected void onComplete(JsonResultModel result, Object obj) {
                    // Cleared as soon as the server answers, whatever the result.
                    BillingUtility.setBilling(false);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            
                        	if (result.isSuccess()) {                            
	                            BillM.ChargeInfo info = (BillM.ChargeInfo)obj;
	                            BillingUtility.setChargeInfo(info);
	                            
	                            // Only chargeresult 10 counts as delivered. The saved entry is
	                            // removed on this path and for codes 100 and -6, so any other
	                            // answer, or a failed request, leaves the purchase saved for
	                            // retryDonaChargeAction.
	                            if (info.chargeresult == BillingUtility.CHARGE_SUCCESS) {
	                                                                
	                                // 중복처리 방지용 도나 차지 정보 리스트 삭제
	                                BillingUtility.removePurchaseDonaWithCnkey(purchase.getDeveloperPayload());
	                                
	                                //플랜트 뽑기 및 나무 뽑기 티켓의 경우 일반 플랫폼의 turnGacha 을 포함.
	                                if(billItemType == BillingUtility.BILL_ITEM_TYPE_FB_TICKET) {
	                                	DebugManager.printLog("MyLog", "Billing charge ok");                                    
	                                    if( handler != null ) {
                                            handler.turnGacha(true, null);
                                        }

									}else if(billItemType == BillingUtility.BILL_ITEM_TYPE_ITEM_EVENT) {
	                                	DebugManager.printLog("MyLog", "Billing charge ok"+info.toString());
	                                	String resultJson = "";
	                                	// Only runs when the server returned item data. The crop
	                                	// object copies the item fields, with rewardDona fixed at
	                                	// 0, and is stored on the director before native code is
	                                	// told.
	                                	if( info.data != null ) {
	                                        resultJson = PocketColonyDirector.getInstance().makeStringWithObjValueNoData(info.data);

	                                        //플렌트 업데이트 로직을 사용하기 위해 로직 추가.
	                                        PlantM.Crop mCrop = new PlantM.Crop();
											mCrop.plantInfo = new PlantM.Crop.Data();
											mCrop.rewardDona = 0;
											mCrop.plantInfo.pngchksum = info.data.pngchksum;
											mCrop.plantInfo.itemname = info.data.itemname;
											mCrop.plantInfo.itemno = info.data.itemno;
											mCrop.plantInfo.itemkind = info.data.itemkind;
											mCrop.plantInfo.cbfchksum = info.data.cbfchksum;
											mCrop.plantInfo.itemtype = info.data.itemtype;
											mCrop.plantInfo.eventid = info.data.eventid;

											PocketColonyDirector.getInstance().setPlantCropObj(mCrop);
	                                        // Wraps the serialised data as
	                                        // {"success":1,"data":...} and passes it to native
	                                        // code as UTF-8 bytes.
	                                        resultJson = "{\"success\":1,"
	                                               	   + "\"data\":"
	                                        	       + resultJson
	                                            	   + "}";
	                                        DebugManager.printLog("MyLog", "Billing native seedResult : "+resultJson);// 디버그용 로그입니다.

	                                        JNIInterface.purchaseGumballTicketSetReceive( resultJson.getBytes(Charset.forName("UTF-8")) );
									   	}
	                                }
	                                // 결제 결과 처리 팝업.
	                                else {
	                                	
	                                	Bundle bundle;	                                	
	                                	if (billItemType == BillingUtility.BILL_ITEM_TYPE_TICKET) {
	                                		bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_ticket), activity.getString(R.string.m_charge_dona_success));
	                                	}
	                                	else if (billItemType == BillingUtility.BILL_ITEM_TYPE_ITEM_TICKET) {
	                                		bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_item_ticket), activity.getString(R.string.m_charge_item_ticket_success));
	                                	}else if (billItemType == BillingUtility.BILL_TIEM_TYPE_COLLABO_TICKET) {
                                            DebugManager.printLog(TAG, " result Ticket Count ::: " + info.ticketcnt);

                                            // Native code keeps the collabo ticket count, so the
                                            // new count from the server is pushed, e.g. 3 tickets
                                            // sends {"data":{"ticketCount":3}}.
                                            String resultStr = "{\"data\":{\"ticketCount\":" + info.ticketcnt + "}}";
                                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COLLABO_TICKET.value(), resultStr);
                                            bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_collabo), activity.getString(R.string.m_charge_dona_success));
                                        } else {
                                        	//  도나의 갯수는 네이티브에서 관리하므로 강제적으로 업데이트 해주고, 네이티브 업데이트 위한 데이터를 전송한다.	                                		
											AmountVo amount = PocketColonyDirector.getInstance().getAmount();
											amount.setDonapayamt(info.donapayamt);
											amount.setDonafreeamt(info.donafreeamt);

											// The balance is paid plus free amount. For example,
											// 100 paid and 20 free updates the shared AmountVo and
											// sends {"data":{"donut":120}}.
											String resultStr = "{\"data\":{\"donut\":"+(info.donapayamt + info.donafreeamt)+"}}";
											DebugManager.printLog("MyLog", "Billing new native dont: "+resultStr);// 디버그용 로그입니다.
											JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), resultStr);

	                                		bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona), activity.getString(R.string.m_charge_dona_success));
	                                	}
	                                	
	                                	// The summed balance is put into the bundle for every
	                                	// dialog type, ticket purchases included.
	                                	bundle.putInt("ba_dona_balance", info.donapayamt + info.donafreeamt);


	                                    bundle.putBoolean("buttonColors", true);
	                                    if (!activity.isFinishing()) {
	                                    	activity.showDialog(BillingUtility.BIILING_SUCCESS, bundle);
	                                                                    }
	                                }
	                            } 
	                            else if (info.chargeresult == E_CODE2_1 || info.chargeresult == E_CODE2_2) {
	                                // 이미 지급된 거래 또는 잘못된 거래처리정보.
	                            	BillingUtility.failRetryChargeDona(activity, info.chargeresult, purchase);
	                            }
	                            else {
	                                // UNKNOWN ERROR
	                            	final String errorFullMsg = activity.getString(R.string.m_buy_dona_error_with_ccn);                           
	                                
	                                // Other result codes keep the saved entry and only show the
	                                // failure dialog.
	                                final Bundle bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), errorFullMsg);
	                                if (!activity.isFinishing()) {
	                                	activity.showDialog(BillingUtility.BIILING_FAIL_DIALOG, bundle);
	                                                                    }
	                            }                        
	                        } else {
	                        	// API SERVERS FAIL ON SERVER
	                        	final String errorFullMsg = activity.getString(R.string.m_buy_dona_error_with_ccn);                           
	                            
	                            // A failed server request also keeps the saved entry, so the
	                            // purchase remains retryable.
	                            final Bundle bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), errorFullMsg);
	                            if (!activity.isFinishing()) {
	                            	activity.showDialog(BillingUtility.BIILING_FAIL_DIALOG, bundle);
	                                                                }
	                        }

                            ((IAbsoluteActivity)activity).showLoading(false, "");
                        }
                    });
                }
            });
            aBillThread.start();
            
            ((IAbsoluteActivity)activity).showLoading(true, "");
        } catch (Exception e) {
            // Reached when building or starting the request throws. The flag is cleared and the
            // charge number is copied to the clipboard and shown. If the failure came after
            // addPurchasedDona, the purchase stays in the retry list.
            BillingUtility.setBilling(false);
            activity.runOnUiThread(new Runnable() {        
                @Override
                public void run() {                
                    ((IAbsoluteActivity)activity).showLoading(false, "");
                    
                    ClipboardUtil.setText(activity, "chargeNo: "+ purchase.getDeveloperPayload() +" \n");
                    if (!activity.isFinishing()) {                		
                		activity.showDialog(BillingUtility.BIILING_RETRY_FAIL_UNEXPECTED, NotificationDialog.makeBundle(
                                activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.f_retry_dona_charge_fail_2, purchase.getDeveloperPayload())));                        
                        }
                }
            });            		
        }
    }

	// 재시도 과금
	public static void retryDonaChargeAction(Activity activity) {
		// Starts the retry chain with an empty package flag and no coupon.
		retryDonaChargeAction(activity, "", "", 0, 0);
	}

	public static void retryDonaChargeAction(final Activity activity, final String  packageContinueYN, final String donaCouponYN, final int donaCouponSeq, final int donaCouponId) {
		// Takes the first saved purchase and either retries it or drops it. A retry success, a
		// drop and an entry over the retry limit each end by calling this method again, so the
		// saved list is worked through one entry at a time. The chain stops when the list is
		// empty, or when the server answers 100 or -6 on a retry.
		try {
			
			// 중복처리 방지용 도나 차지 정보 리스트
			ArrayList<Purchase> retryChargeDonas = BillingUtility.loadRetryDonaChargeList();
																				
			if (retryChargeDonas != null && !retryChargeDonas.isEmpty()) {
				// Entries without a payload or order id cannot be charged. They are consumed,
				// reported and removed, and then the method recurses. The removal makes the next
				// pass see the following entry.
				final Purchase consumeDonaCharge = retryChargeDonas.get(0);
				
				BillingUtility.makeFile(DebugManager.printObject(consumeDonaCharge, true, "billing / RETRY CHARGE : consume target >> "));

				// 이전에 developerPayload, orderId를 얻지 못한 경우 전부 소비처리
				if (StringUtil.isEmptyString(consumeDonaCharge.getDeveloperPayload()) || StringUtil.isEmptyString(consumeDonaCharge.getOrderId())) {
					
					// 소비처리
					BillingUtility.cosnumeChargedDona(consumeDonaCharge);
					
					// 사용자에게 실패팝업
					activity.runOnUiThread(new Runnable() {        
		                @Override
		                public void run() {
		                		
		                	if (!activity.isFinishing()) {
				                activity.showDialog(BIILING_RETRY_FAIL_UNEXPECTED, NotificationDialog.makeBundle(
				                        activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.f_retry_dona_charge_fail_2, consumeDonaCharge.getDeveloperPayload())));
				            }
		                }
					});					
					
					// 현재 과금 시도한후 식별자가 없으면 무조건 사라지게
					if (!StringUtil.isEmptyString(consumeDonaCharge.getDeveloperPayload())) {
						// With a payload, the entry is removed by key. Without one, every entry
						// lacking a payload is removed at once.
						BillingUtility.removePurchaseDonaWithCnkey(consumeDonaCharge.getDeveloperPayload());
					} else {
						BillingUtility.removeAllNoCnKeyPurchaseDona();
					}
					
					// 다시 재시도					
					BillingUtility.retryDonaChargeAction(activity, packageContinueYN, donaCouponYN, donaCouponSeq, donaCouponId);					
					
					return;	
				}
				BillingUtility.retryDonaCharge(activity, consumeDonaCharge, packageContinueYN, donaCouponYN, donaCouponSeq, donaCouponId);
				
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}	
	
	/**
	 * Receives an entry loaded from the list, so its retry count is the saved one. Counts 0, 1 and
	 * 2 pass, and each pass re-saves the entry with the count raised by one through
	 * addPurchasedDona. At count 3 the entry is removed and consumed and false is returned, so one
	 * purchase gets at most three retry requests.
	 */
	static private boolean validateRetryMaxCnt(Purchase reTryPurchase) {
												
		boolean isWithinRetryMaxCnt = true;
		
		// 0~2회 까지는 리트라이
		if (reTryPurchase.getRetryCnt() < RETRY_MAX_CNT) {
			BillingUtility.addPurchasedDona(reTryPurchase);
		} else {
			// 리트라이 최대횟수를 초과했으면 사라지게함.			
			BillingUtility.removePurchaseDonaWithCnkey(reTryPurchase.getDeveloperPayload());
			BillingUtility.cosnumeChargedDona(reTryPurchase);
			
			isWithinRetryMaxCnt = false;
		}
		
		return isWithinRetryMaxCnt;
	}
	
	/**
	 * Text log and its zip in the download temporary directory. zipFile, the remove methods and
	 * sendBillFailLog all use these paths.
	 */
	private static final String logFile = FileUtil.getDownloadRscTmpDir() + "/retry.txt";
	private static final String logZipFile = FileUtil.getDownloadRscTmpDir() + "/plog.zip";
	// 재시도 과금
	public static void retryDonaCharge(final Activity activity, final Purchase reTryPurchase) {
		// Retries with an empty package flag and no coupon.
		retryDonaCharge(activity, reTryPurchase, "", "", 0, 0);
	}

	public static void retryDonaCharge(final Activity activity, final Purchase reTryPurchase, final String packageContinueYN, final String donaCouponYN, final int donaCouponSeq, final int donaCouponId) {
		// RETRY 최대 횟수 검사
		if (validateRetryMaxCnt(reTryPurchase) == false) {
			
			// Over the limit: validateRetryMaxCnt has already removed and consumed the entry. The
			// user is told unless the purchase is marked as a store retry, and the chain then
			// moves on to the next entry.
			final String msg = String.format(Locale.getDefault(), "billing / over retry max limit !! chargeno : %s  ", reTryPurchase.getDeveloperPayload());
            BillingUtility.makeFile(msg);
            
            // 구글 재시도 모듈로 보내는 부분은 알림메시지를 보낼필요 없다.
            if (! reTryPurchase.isGoogleRetry()) {            
	            activity.runOnUiThread(new Runnable() {        
	                @Override
	                public void run() {
	                	
	                	ClipboardUtil.setText(activity, "chargeNo: "+ reTryPurchase.getDeveloperPayload() +" \n");
	                	
		            	final String errorFullMsg = activity.getString(R.string.f_retry_dona_charge_fail_2, reTryPurchase.getDeveloperPayload());
		            	
		            	final Bundle bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), errorFullMsg);
		            	if (!activity.isFinishing()) {
		            		activity.showDialog(BillingUtility.BIILING_RETRY_FAIL_OVER_MAX, bundle);
		                                                    }
	                }
					});   
            }
										
			// 다음 재시도
			BillingUtility.retryDonaChargeAction(activity, packageContinueYN, donaCouponYN, donaCouponSeq, donaCouponId);				
			return;
		}
		
        final String msg = String.format(Locale.getDefault(), "billing / retry chargeno : %s  ", reTryPurchase.getDeveloperPayload());
        BillingUtility.makeFile(msg);
        			
        try {
			            
            // request server
            final BillThread aBillThread = new BillThread("/rpc/bill/startcharge");
            // Same request as chargeDonaAction, except that the order id and the package flag are
            // taken from the saved purchase.
            aBillThread.addParam("xcno", reTryPurchase.getDeveloperPayload());
            aBillThread.addParam("orderid", reTryPurchase.getOrderId());
            aBillThread.addParam("donano", reTryPurchase.getItemno());
            aBillThread.addParam("pricewon", pricewon);
			aBillThread.addParam("packageContinueYN",  reTryPurchase.getPackageContinueYN());
            
            String itemTypeStr = "";
            final int billItemType = BillingUtility.getProductItemType(reTryPurchase.getSku()); 
            if ( billItemType == BillingUtility.BILL_ITEM_TYPE_TICKET) {
            	itemTypeStr = "ticket";
            }else if (billItemType == BillingUtility.BILL_ITEM_TYPE_FB_TICKET) {
            	itemTypeStr = "fbticket";
            } else if (billItemType == BillingUtility.BILL_ITEM_TYPE_ITEM_TRIAL) {
            	itemTypeStr = "mgticket";                
            } else if (billItemType == BillingUtility.BILL_ITEM_TYPE_ITEM_TICKET) {
            	itemTypeStr = "ticket";                
            } else if (billItemType == BillingUtility.BILL_ITEM_TYPE_ITEM_EVENT) {
            	itemTypeStr = "direct";                
            	aBillThread.addParam("userdata", PocketColonyDirector.getInstance().getSeedEventUserData());
            } else if (billItemType == BillingUtility.BILL_ITEM_TYPE_DONA) {
                itemTypeStr = "dona";
            } else if (billItemType == BillingUtility.BILL_ITEM_TYPE_PACKAGE) {
            	itemTypeStr = "package";
            } else if (billItemType == BillingUtility.BILL_TIEM_TYPE_COLLABO_TICKET){
                itemTypeStr = "collabo";
            }
            
            aBillThread.addParam("itemtype", itemTypeStr);
            
            // Unlike the first charge, the package and coupon parameters are sent even when they
            // are empty or 0.
            aBillThread.addParam("packageContinueYN", packageContinueYN);
            aBillThread.addParam("donaCouponUseYN", donaCouponYN);
            aBillThread.addParam("donaCouponSeq", donaCouponSeq);
            aBillThread.addParam("donaCouponId", donaCouponId);

            DebugManager.printLog("MyLog_retry", " retryCharge Data Set ::: "
													+ "\nXCNO == " + reTryPurchase.getDeveloperPayload()
													+ "\nORDERID == " + reTryPurchase.getOrderId()
													+ "\nDONANO == " + reTryPurchase.getItemno()
													+ "\nPRICEWON == " + pricewon
													+ "\nPackageContinueYN == " + reTryPurchase.getPackageContinueYN()
													+ "\nitemType == " + itemTypeStr
													+ "\nPackageContinueYN == " + packageContinueYN
													+ "\nCouponYN == " + donaCouponYN
													+ "\nCouponSeq == " + donaCouponSeq
													+ "\nCouponId == " + donaCouponId


			);
            
            aBillThread.setCompleteListener(new PocketColonyListener(activity, false) {
                @Override
                public void onComplete(JsonResultModel result, Object obj) {
                    
    				final Object tmpO = obj;
    				PocketColonyDirector.getInstance().processCommonData(result);
               
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {       
                        	
                        	// The purchase is consumed before the result is checked, so it is
                        	// consumed whatever the server answered. The saved entry remains the
                        	// record used for further retries.
                        	BillingUtility.cosnumeChargedDona(reTryPurchase);
                        	
                            if (result.isSuccess()) {                            
	                            BillM.ChargeInfo info = (BillM.ChargeInfo)tmpO;
	                            BillingUtility.setChargeInfo(info);
	                            
	                            // On success the entry is released and the chain continues with
	                            // the next saved purchase. FB tickets use the handler that the
	                            // last chargeDonaAction call saved.
	                            if (info.chargeresult == BillingUtility.CHARGE_SUCCESS) {
	                                   
	                                // 등록되었던 dona정보를 release시킨다.	
	                                BillingUtility.removePurchaseDonaWithCnkey(reTryPurchase.getDeveloperPayload());

									//플랜트 뽑기 및 나무 뽑기 티켓의 경우 일반 플랫폼의 turnGacha 을 포함.
									if (billItemType == BillingUtility.BILL_ITEM_TYPE_FB_TICKET) {
										if (BillingUtility.gachaHandler != null) {
											BillingUtility.gachaHandler.turnGacha(true, null);
										}
									// 결제 결과 처리 팝업.
									} else {
	                                	// Unlike the first charge, collabo and event types fall
	                                	// into the dona branch here. No native update is sent, and
	                                	// no balance is put into the bundle.
	                                	Bundle bundle = null;
	                                		                                	
	                                	if (billItemType == BillingUtility.BILL_ITEM_TYPE_TICKET) {
	                                		bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_ticket), activity.getString(R.string.m_charge_dona_success));
                                		}
                                		else if (billItemType == BillingUtility.BILL_ITEM_TYPE_ITEM_TICKET) {
	                                		bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_item_ticket), activity.getString(R.string.m_charge_item_ticket_success));
	                                	} else {
	                                		//  도나의 갯수는 네이티브에서 관리하므로 강제적으로 업데이트 해준다.	                                		
	                                		AmountVo amount = PocketColonyDirector.getInstance().getAmount();
	                                		amount.setDonapayamt(info.donapayamt);
	                                		amount.setDonafreeamt(info.donafreeamt);
	                                		
	                                		bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona), activity.getString(R.string.m_charge_dona_success));
	                                	}
	                                	                  
	                                	bundle.putBoolean("buttonColors", true);
										if (!activity.isFinishing()) {
	                                		activity.showDialog(BillingUtility.BIILING_SUCCESS, bundle);
	                                    }
	                                }        
	                                
	                                // 다음 재시도
	                                BillingUtility.retryDonaChargeAction(activity, packageContinueYN, donaCouponYN, donaCouponSeq, donaCouponId);
	                            }
	                            else {  
	                                // 도나 지급 실패.
	                                BillingUtility.failRetryChargeDona(activity, info.chargeresult, reTryPurchase, false);
	                            }                        
	                        } else {
	                        	// API 서버 에러
	                            BillingUtility.failRetryChargeDona(activity, 0, reTryPurchase, false);
	                        }
                        }
                    });
                }
            });
            aBillThread.start();
		} catch (Exception e) {
			e.printStackTrace();			
						
			// 클라이언트 에러 ( 통신 에러..등 )
			BillingUtility.failRetryChargeDona(activity, 0, reTryPurchase, false);	
		}
	}
	
	// 리트라이 과금 실패시. 
	static private void failRetryChargeDona(final Activity activity, int errorCode, final Purchase src) {
		// Form with dialogs on, used by chargeDonaAction.
		failRetryChargeDona(activity, errorCode, src, true);
	}

	public static void cosnumeChargedDona(final Purchase src) {
		
		// Runs consume off the calling thread. A failure, including a null iabHelper, is logged
		// through the stack-trace text and is not retried.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BillingUtility.iabHelper.consume(src);											
				} catch (Exception e) {

					BillingUtility.makeFile(DebugManager.printStackTrace(TAG, e.getStackTrace(), true), false);
					
					e.printStackTrace();
				}
				
			}
		}).start();
	}	
	
	// 리트라이 과금 실패시. 
	static private void failRetryChargeDona(final Activity activity, int errorCode, final Purchase src, boolean isShowDialog) {
		// Handles a charge the server refused or could not process. With isShowDialog false no
		// dialog appears, and the unknown-code branch retries at once instead of asking the user.
		final String msg = String.format(Locale.getDefault(), "billing / fail charge dona from examplecorp server !! chargeno : %s  / ecode : %d ", src.getDeveloperPayload(), errorCode);
        BillingUtility.makeFile(msg);       
        
        if( errorCode == BillingUtility.E_CODE2_1) {
            BillingUtility.removePurchaseDonaWithCnkey(src.getDeveloperPayload());

            // 다이얼로그 없이 진행합니다.
            if (!isShowDialog) return;

            activity.runOnUiThread(new Runnable() {        
                @Override
                public void run() {
                    int itemType = BillingUtility.getProductItemType(src.getSku());
                    // The dialog text follows the product type: gacha tickets, item tickets, and
                    // everything else as dona.
                    final Bundle bundle = itemType==BillingUtility.BILL_ITEM_TYPE_TICKET? 
                            NotificationDialog.makeBundle(activity.getString(R.string.l_buy_ticket), activity.getString(R.string.m_already_dona_charged)) 
                            : itemType==BillingUtility.BILL_ITEM_TYPE_ITEM_TICKET? NotificationDialog.makeBundle(activity.getString(R.string.l_buy_item_ticket), activity.getString(R.string.m_already_item_ticket_charged)) 
                            : NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona), activity.getString(R.string.m_already_dona_charged));
                    if (!activity.isFinishing()) {
                    	activity.showDialog(BillingUtility.BIILING_FAIL_ALREADY_PURCHASE, bundle);                                                 
                    }
                }
            });
        } else if( errorCode == BillingUtility.E_CODE2_2) {  
            BillingUtility.removePurchaseDonaWithCnkey(src.getDeveloperPayload());     
            
            // 다이얼로그 없이 진행합니다.
            if (!isShowDialog) return;        
            
            activity.runOnUiThread(new Runnable() {        
                @Override
                public void run() {
                	// The charge number goes to the clipboard, matching the number shown in the
                	// dialog text.
                	ClipboardUtil.setText(activity, "chargeNo: "+ src.getDeveloperPayload() +" \n");
                	
                    final Bundle bundle = NotificationDialog.makeBundle(
                            activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.f_invalid_txinfo_dona_charged, src.getDeveloperPayload()));
                    if (!activity.isFinishing()) {
                    	activity.showDialog(BillingUtility.BIILING_FAIL_INVALID_TXINFO, bundle);
                                                   
                    }
                }
            });
        }else {                                        
            // UNKNOWN ERROR
        	// UNEXPECTED CHARGE FAIL
            
            // 다이얼로그 없이 진행합니다.
            if (!isShowDialog) {
            	// Retries the same purchase at once. validateRetryMaxCnt inside retryDonaCharge
            	// bounds this loop at three requests.
            	BillingUtility.retryDonaCharge(activity, src);
            	return;
            }
            
        	activity.runOnUiThread(new Runnable() {        
                @Override
                public void run() {
                	final Bundle errorBundle = NotificationDialog.makeBundle(
                            activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.m_retry_dona_charge_fail));
                	// The failed purchase travels in the bundle, and its entry also stays in the
                	// saved list.
                	errorBundle.putSerializable(BILLING_RETRY_FAIL_DATA, src);                             
                	
                	if (!activity.isFinishing()) {
	                	activity.showDialog(BillingUtility.BIILING_RETRY_FAIL_DIALOG, errorBundle);
                    }	                       
                }
            }); 
        }         	
	}
	
	public static void pendingDonaCharge(final Activity activity, final Purchase purchase) {
		// Asks /rpc/bill/pending for a charge number. When one comes back, it becomes the
		// purchase's payload, the purchase is saved and the retry chain starts. An empty answer
		// only hides the loading view.
		try {
			
			final String msg = String.format(Locale.getDefault(), "billing / pending orderid : %s", purchase.getOrderId());
			BillingUtility.makeFile(msg);
									
			final BillThread aBillThread = new BillThread("/rpc/bill/pending");
			aBillThread.setCompleteListener(new PocketColonyCompleteListener() {

				@Override
				public void onCompleteAction(JsonResultModel resultModel) {
					BillingUtility.setBilling(false);
					PocketColonyDirector.getInstance().processCommonData(resultModel);

					if (resultModel.isSuccess()) {
						BillM.PendingInfo info = (BillM.PendingInfo) resultModel.getResultData();					
						if (info.xcno == null || "".equals(info.xcno)) {
												
							activity.runOnUiThread(new Runnable() {
	        	                @Override
	        	                public void run() {
	        	                    ((IAbsoluteActivity) activity).showLoading(false, "");
	        	                }
	        	            });        					
							
							return;
						}
						
						// 중복처리 방지용 도나 차지 정보 리스트 저장
						purchase.setDeveloperPayload(info.xcno);
						BillingUtility.addPurchasedDona(purchase);	
																		
						// 다시 retry 시작
						BillingUtility.retryDonaChargeAction(activity);
					}
					
					// Also reached after the retry chain has started and when the server request
					// failed, so the loading view is hidden in both cases.
					activity.runOnUiThread(new Runnable() {
	                     @Override
	                     public void run() {
	                         ((IAbsoluteActivity) activity).showLoading(false, "");
	                     }
	                 });
				}
			});
			
			aBillThread.start();		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * True for any non-null, non-empty payload; the content of the payload is not checked.
     */
    public static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return payload!=null && !"".equals(payload);
    }
    
    /**
     * Holds the last list passed to the first getDonaListFromGoogle overload.
     */
    private static ArrayList<ShopItemsAdapter.ShopItemsListVo> donaList = null;
    public static void getDonaListFromGoogle( ArrayList<ShopItemsAdapter.ShopItemsListVo> donaList_) {
		donaList = donaList_;
		// Collects the product ids from each entry's DonaInfo userdata, looks up their details
		// with the billing helper and writes the store price into each entry. userdata must be a
		// BillM.DonaInfo, because this cast runs outside the try and would throw to the caller.
		List<String> skuList = new ArrayList<String>();
		for( ShopItemsAdapter.ShopItemsListVo shopVo : donaList ) {
		    BillM.DonaInfo donainfo = (BillM.DonaInfo)shopVo.userdata;
            skuList.add( donainfo.productid );
        }

		if( skuList.size() > 0 ) {
			try {
                Inventory inven = iabHelper.getSKUDetails(skuList);
    			for( ShopItemsAdapter.ShopItemsListVo shopVo : donaList ) {
    				String priceStr = null;
    				BillM.DonaInfo donainfo = (BillM.DonaInfo)shopVo.userdata;
    				if( inven.hasDetails(donainfo.productid) ) {
    					SkuDetails skuDetail = inven.getSkuDetails(donainfo.productid);
    					priceStr = skuDetail.getPrice();
    					shopVo.subtitle = priceStr;
    					// parseInt needs a price string made only of digits. Any other form throws
    					// and the catch ends the loop: this entry keeps its new subtitle but not a
    					// new price, and later entries keep their old values.
    					int price = Integer.parseInt( priceStr );
    					donainfo.price = price;
    				}
    			}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    public static void getDonaListFromGoogle( BillM.PublicDonaList donaList_) {

		// Same lookup for a plain DonaInfo list, updating only price.
		List<String> skuList = new ArrayList<String>();
		for( BillM.DonaInfo donainfo : donaList_.donaList ) {
		    skuList.add( donainfo.productid );
        }

		if( skuList.size() > 0 ) {
			try {
                Inventory inven = iabHelper.getSKUDetails(skuList);
    			for( BillM.DonaInfo donainfo : donaList_.donaList ) {
    				String priceStr = null;
    				if( inven.hasDetails(donainfo.productid) ) {
    					SkuDetails skuDetail = inven.getSkuDetails(donainfo.productid);
    					priceStr = skuDetail.getPrice();
    					int price = Integer.parseInt( priceStr );
    					donainfo.price = price;
    				}
    			}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    // 프로덕트 아이디로 아이템 타입 획득
    public static int getProductItemType(String productID) {
    	
    	// Finds the type from tokens in the product id. The first chain takes the first match in
    	// order. Two checks then override it: an id containing .item.a.2001 becomes ITEM_TRIAL
    	// (506, not ITEM_EVENT 505), and any id containing .collabo. becomes 508 whatever matched
    	// before. A null id, or one with no known token, gives 0.
    	int type = 0;
    	if( productID != null ){
    	
    		DebugManager.printLog("---------- getProductItemType productid = " + productID + " -----------" );
    		
    		// ".itemticket." does not contain ".item.", so x.itemticket.1 gives 504 and never the
    		// event type.
    		if( productID.indexOf(".dona.") >= 0 ) { type = BILL_ITEM_TYPE_DONA; }
    		else if( productID.indexOf(".package.") >= 0 ) { type = BILL_ITEM_TYPE_PACKAGE; }
            else if( productID.indexOf(".gachaticket.") >= 0 ) { type = BILL_ITEM_TYPE_TICKET; }
            else if( productID.indexOf(".fbgacha.") >= 0 ) { type = BILL_ITEM_TYPE_FB_TICKET; }
            else if( productID.indexOf(".itemticket.") >= 0 ) { type = BILL_ITEM_TYPE_ITEM_TICKET; } 
            else if ( productID.indexOf(".item.") >= 0 ) { type = BILL_ITEM_TYPE_ITEM_EVENT; }
            
            // item.a.2001(1회권) 경우 별도 처리
            if ( productID.indexOf(".item.a.2001") >= 0 ) { type = BILL_ITEM_TYPE_ITEM_TRIAL; }
            
            if ( productID.indexOf(".collabo.") >= 0 ) { type = BILL_TIEM_TYPE_COLLABO_TICKET; }
    	}  
    	
        return type;
    }

    // 아이템 타입 정의.
    public static final int BILL_ITEM_TYPE_DONA = 501;
    /**
     * Codes returned by getProductItemType. Type 0 is not among them; it sends an empty itemtype
     * and shows the dona success dialog.
     */
    public static final int BILL_ITEM_TYPE_TICKET = 502;
    public static final int BILL_ITEM_TYPE_FB_TICKET = 503;
    public static final int BILL_ITEM_TYPE_ITEM_TICKET = 504;
    public static final int BILL_ITEM_TYPE_ITEM_EVENT = 505;
    public static final int BILL_ITEM_TYPE_ITEM_TRIAL = 506;
    public static final int BILL_ITEM_TYPE_PACKAGE = 507;
    public static final int BILL_TIEM_TYPE_COLLABO_TICKET = 508;
}
