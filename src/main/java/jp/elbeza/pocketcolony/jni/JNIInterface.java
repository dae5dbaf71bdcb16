/*
 * Bridges Java and the native Cocos2d-x game layer in both directions. Calls from Java into native
 * code are wrapped in Runnables and queued on the GL thread of the static activity registered
 * through setActivity. Calls arriving from native code that need Android views, network work or
 * listener handling are moved to the UI thread and routed by dispatchMessage to the single static
 * AvatarLayerStateListener, and their replies come back through the receive methods on the GL
 * thread. Native-backed text input views are kept in mapTextView keyed by a native address, and
 * tempText holds text that was sent before its view existed. Enum ids cross the boundary either as
 * ordinals or as explicit values that equal their ordinals.
 */
package jp.elbeza.pocketcolony.jni;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.GetPriceFromAppStoreActivity;
import kr.elbeza.minime.activity.JniTextView;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.CP1MessageBox;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.fam.event.CommonMessageEvent;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.util.s3.UploadUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.billing.BillingManager;
import kr.elbeza.minime.utility.billing.BillingUtility;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.greenrobot.eventbus.EventBus;

public class JNIInterface
{	
	//////////////////////////////////////////////////////////////////////////////////////
	// Value
	//////////////////////////////////////////////////////////////////////////////////////
	private static String TAG = JNIInterface.class.getSimpleName();


	//////////////////////////////////////////////////////////////////////////////////////
	// Enum : 열거자 
	//////////////////////////////////////////////////////////////////////////////////////
	// 정보를 탐지하는 열거자	
	public static enum ALI_GET_ID
	{
		/**
		 * Each constant carries an explicit id that equals its declaration position, 0 through 7,
		 * which fromInteger below relies on.
		 */
		NUM_OF_ITEMS	( 0 )
		, GET_HAS_ITEM	( 1 )
		, GET_ITEM_LIST	( 2 )
		, GET_ITEM_FNAME_LIST	( 3 )	
		// 세트 아이템 등 고정되어 버릴 아이템의 여부를 얻는다.  
		, IS_FIXED_ITEM ( 4 )
		, T_ACTION_BUTTON_RECT					( 5 	)
		
		, PURCHASED_GACHA ( 6 )		
		 
		// Value : 맥스 값 
		, MAX		( 7 			)
		;				
		private final int value;			
		
		private ALI_GET_ID(int value) {
			this.value = value;
		}		
		public int value() {
			return this.value;
		}
		/**
		 * Indexes values() by position, so it returns the constant whose value() equals n only
		 * while every value matches its declaration order. Any n below 0 or above 7 throws
		 * ArrayIndexOutOfBoundsException rather than returning null.
		 */
		public static ALI_GET_ID fromInteger(int n) {
			return values()[n];
		}		
	}	
	
	// 액션을 지정하는 열거자	
	public static enum ALI_ACTION_ID
	{
		INIT	( 0 )
		, FINALIZE	( 1 )
		, ROTATE	( 2 )
		, JUMP_UP	( 3 )
		, BE_HAPPY	( 4 )
		, COMPLETE_RECOVERY	( 5 )	
		, OPEN_PLANT_SCREEN	( 6 )	
		, CLOSE_PLANT_SCREEN	( 7 )	
		, CHECK_MINIMAIL ( 8 )
		// 최대값 
		, MAX	( 9 		)
		;				
		private final int value;			
		
		private ALI_ACTION_ID(int value) {
			this.value = value;
		}		
		public int value() {
			return this.value;
		}
		/**
		 * Same positional lookup as the other id enums: values 0 to 9 equal the ordinals, so
		 * fromInteger(4) returns BE_HAPPY. A new action must be appended with the next value to
		 * keep this true.
		 */
		public static ALI_ACTION_ID fromInteger(int n) {
			return values()[n];
		}		
	}	
	
	// 씬을 지정하는 열거자	
	public static enum ALI_SCENE_ID
	{
		NONE	( 0 )
		, PLANET	( 1 )
		, ROOM	( 2 )
		, CHANGE_COSTUME ( 3 )
		, FACE	( 4 )
		,		SELECT_COLONIAN ( 5 )
		, TUTORIAL	( 6 )
		, GACHA_SHOP             ( 7 )
		, LUCKYBAG_SHOP             ( 8 )
		, CONTEST_ENTRY             ( 9 )
		, CONTEST_RESULT         ( 10 )
		, CONTEST_ENTRY_LIST ( 11 )
		,		COMPOSE_ITEM_SELECT		( 12 )
		,		BLANK						( 13	)		
		, SCNPOP                       ( 14 )
		, FRIEND_GACHA_SHOP  ( 15 )
		, GALAXY_MAP              ( 16 )
		, INTRO                        ( 17 )
		, SPOTLIGHT		( 18 )
		, COORDI_EVENT		( 19 )
		, FASHION_SHOP		( 20 )
		, CAMERA_OVERLAY			( 21 )
		, SCENE_STYLEBOOK ( 22 )
		, SCENE_PLANET_FEVER ( 23 )
		, SCENE_PLANET_STYLEBOOK ( 24 )
		, SCENE_FACE_INVENTORY ( 25 )
		, SCENE_MARKET ( 26 )
		, SCENE_OUTLOOK ( 27 )
		, SCENE_XMAS_GUMBALL_SHOP ( 28 )
		// 가족 시스템
		,					SCENE_FAMILY									( 29 )	
		,					SCENE_CONNECT_EVENT							( 30 )	
		,					SCENE_INDEPENDENCE_EVENT					( 31 )	
		,					SCENE_COMPLETE_GACHA_EVENT				( 32 )
		,					SCENE_RENTAL_FINISH								( 33 )
		,					SCENE_VIP_STAGE						( 34 )
		,					SCENE_GENERAL_SHOP					( 35 )
		, 					SCENE_ROULETTE_EVENT													( 36 )
		, 					SCENE_DOUBLEUP_EVENT													( 37 )		
		,					SCENE_INTRO_POPUP												( 38 )
		,					SCENE_GUMBALL_TICKET_SHOP								( 39 )
		,					SCENE_VIP_GUMBALL											( 40 )
		,					SCENE_VIP_SHOP														( 41 )
		// 최대값 
		, MAX	( 42 		)
		,					SCENE_ALI_LOGIN_BONUS									( 43 )
		,					SCENE_VIP_COLLECTION_SELECT						( 44 )
		,					SCENE_CARD_BOOK_MAIN									( 45 )
		,					SCENE_CARD_BOOK_LIST									( 46 )
		,					SCENE_CARD_DETAIL												( 47 )
		,					SCENE_CATCH_PLAY													( 48 )
		,					SCENE_LEVEL_UP_PACK_SHOW									( 49 )
		,					SCENE_PINGPONG														( 50 )
		,					SCENE_ALI_SCENE_ID_MAX										( 51 )
		;				
		private final int value;			
		
		private ALI_SCENE_ID(int value) {
			this.value = value;
		}		
		public int value() {
			return this.value;
		}
		/**
		 * MAX at 42 is followed by constants 43 to 51 that are still declared in order, so
		 * positions keep matching values and fromInteger(45) returns SCENE_CARD_BOOK_MAIN. A new
		 * scene must be added at the end with the next number, or every later lookup shifts.
		 */
		public static ALI_SCENE_ID fromInteger(int n) {
			return values()[n];
		}		
	}	

	// 대화 상자 	
	public enum ALSL_DIALOG_ID
	{
		// 0
		ROOM_EDIT_ITEM_EDIT                ( 0 )
		// 1
		,ROOM_COMPUTER ( 1 )
		// 2
		,ROOM_GROW_PLANT    ( 2 )
		// 3
		,ROOM_PLANT_COMPLETE      ( 3)
		// 4
		,ROOM_COOKING_COMPLETE ( 4 )
		// 5
		,PLANET_GROWING_TREE             ( 5 )
		// 6
		,PLANET_HARVEST_TREE             ( 6 )
		// 맥스 값 
		// 7
		, MAX		( 7 			)
		;					
		private final int value;			
		
		private ALSL_DIALOG_ID(int value) {
			this.value = value;
		}		
		public int value() {
			return this.value;
		}
		/**
		 * Values equal positions here as well, so fromInteger(5) returns PLANET_GROWING_TREE;
		 * openActionDialog on the listener receives these constants.
		 */
		public static ALSL_DIALOG_ID fromInteger(int n) {
			return values()[n];
		}				
	}
	
	// byte buffer 정의	    
    public enum BYTE_BUFFER_FROM_JNI 
    {
        BBFJ_THUMB_CAPTURE_COMPLETE ( 0 ),
        BBFJ_THUMB_CAPTURE_BODY_COMPLETE ( 1 ),
        BBFJ_THUMB_CAPTURE_PROFILE_COMPLETE ( 2 ),
        BBFJ_THUMB_CAPTURE_BODY_SUB_COMPLETE ( 3 ),
        BBFJ_THUMB_CAPTURE_CONTEST_COMPLETE ( 4 ),
        BBFJ_THUMB_CAPTURE_BODY_FAVORITE_COMPLETE ( 5 ),
        BBFJ_THUMB_CAPTURE_ROOM_FAVORITE_COMPLETE ( 6 ),

        /**
         * BBFJ_MAX sits at position 7 between the capture ids and the screenshot id, so values
         * keep matching ordinals and the value 8 still resolves through fromInteger.
         */
        BBFJ_MAX   ( 7 ),
        
        BBFJ_FB_SCREENSHOT_COMPLETE ( 8 );

        

        private final int value;
        
        private BYTE_BUFFER_FROM_JNI(int value){
            this.value = value;
        }
        
        public int value(){
            return this.value;
        }
        
        /**
         * dispatchMessage calls this with the id native code passed to ByteBufferFromJNI, so only
         * ids 0 through 8 can be delivered; any other id throws ArrayIndexOutOfBoundsException on
         * the UI thread when the message is dispatched.
         */
        public static BYTE_BUFFER_FROM_JNI fromInteger(int n) {
            return values()[n];
        }
    }	
		
	/**
	 * Single activity shared by every bridge method. It supplies runOnGLThread to reach native
	 * code and runOnUiThread for Android work; most methods return silently while it is null,
	 * while the rest dereference it directly and need it set.
	 */
	private static Cocos2dxActivity mActivity; 

	//////////////////////////////////////////////////////////////////////////////////////
	//Set/Get
	//////////////////////////////////////////////////////////////////////////////////////
	public static Cocos2dxActivity getActivity() {
		return mActivity;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	//Constructor
	//////////////////////////////////////////////////////////////////////////////////////
	public JNIInterface ()
	{		
	}		
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Public Function
	//////////////////////////////////////////////////////////////////////////////////////
	public static void showInventory( final InventoryType type, final boolean isShop, final boolean isFromShop ) {
		// Dropped silently before setActivity; otherwise the native call is queued on the GL
		// thread and runs after this method has returned.
		if( mActivity == null )
			return;
		
		mActivity.runOnGLThread( new Runnable() {			
			@Override
			public void run() {
				// The inventory type crosses as its ordinal, so k_Seed arrives as 4; reordering
				// InventoryType changes what native code receives.
				nativeShowInventory( type.ordinal(), isShop, isFromShop );
			}
		} );
	}
	public enum InventoryType
	{
		k_Fashion,
		k_Face,
		k_Room,
		k_Colony,
		k_Seed,
		k_InventoryTypeMax,
	};
	
	public static void goGeneralShop( final SHOP_CATEGORY type, final int tag ) {
		if( mActivity == null )
			return;

		mActivity.runOnGLThread( new Runnable() {			
			@Override
			public void run() {
				// Category is sent by ordinal together with the caller's tag, so the declaration
				// order of SHOP_CATEGORY is the number native code sees.
				nativeGoGeneralShop( type.ordinal(), tag );
			}
		} );
	}
	/**
	 * Declaration order is the wire format: VIP_SHOP arrives as 12 and VIP_POINTSHOP_GIFT as 15.
	 * New categories must be appended to keep existing numbers stable.
	 */
	public enum SHOP_CATEGORY
	{
		MAIN,
		GACHA,
		FASHION,
		COLONY,
		ROOM,
		SEED,
		LUCKYBAG,
		FESTA,
		FREE_DONA,
		KITTY,
		MELODY,
		VIP_LOUNGE,
		VIP_SHOP,
		VIP_POINTSHOP_COUPON,
		VIP_POINTSHOP_ITEM,
		VIP_POINTSHOP_GIFT,		
	};

	/**
	 * Must run before any bridge method that uses mActivity without a null check, such as go or
	 * diskcheckFinished. Passing null makes the guarded methods no-ops again.
	 */
	public static void setActivity(Cocos2dxActivity activity) {
		mActivity = activity;
	}
	

	// 디스크 체크 완료 
	public static void diskcheckFinished(final int id, final String response)
	{
		// Dereferences mActivity without a check, so setActivity must have been called; the id and
		// response are forwarded unchanged on the GL thread.
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeDiskcheckFinished(id, response);			
			}
		});
	}

	// Download 완료 
	public static void nDownload(final int id, final String response)
	{
		// Each nDownload variant follows this pattern: it needs mActivity, captures its final
		// arguments and queues the matching native download callback on the GL thread, where
		// queued callbacks run in the order they were posted.
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {										
				nativeDownload(id, response);			
			}
		});
	}
	
	public static void nDownloadGacha(final int id, final String response)
	{
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {										
				nativeDownloadGacha(id, response);			
			}
		});
	}
	
	public static void nDownloadSkill(final int id, final String response)
	{
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {					
				nativeDownloadSkill(id, response);			
			}
		});
	}
	public static void nDownloadRecipe(final int id, final String response)
	{
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {										
				nativeDownloadRecipe(id, response);			
			}
		});
	}
	public static void nDownloadIngre(final int id, final String response)
	{
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {										
				nativeDownloadIngre(id, response);			
			}
		});
	}
	public static void nDownloadRecipeInfo(final int id, final String response)
	{
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {										
				nativeDownloadRecipeInfo(id, response);			
			}
		});
	}
	public static void nDownloadQuest(final int id, final String response)
	{
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {										
				nativeDownloadQuest(id, response);			
			}
		});
	}
	public static void nDownloadTreeThumb(final int id, final String response)
	{
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {										
				nativeDownloadTreeThumb(id, response);			
			}
		});
	}
	public static void nDownloadCompose( final int id, final String response )
	{
		mActivity.runOnGLThread( new Runnable() {
			@Override
			public void run() {
				nativeDownloadCompose( id, response );
			}
		} );
	}
	
	/**
	 * Same GL-thread hand-off as the other download callbacks, with key forwarded as an extra
	 * argument.
	 */
	public static void nDownloadWithKey(final int id, final String response, final int key) {
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeDownloadWithKey(id, response, key);
			}
		});
		
		
	}

	// 네트워크 재시도 
	public static void networkRemoteRetry()
	{
		// Queues only the retry, and only when an activity is registered; networkRestored also
		// delivers restored state first.
		if( mActivity != null )
		{
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {										
					JNIInterface.remoteRetry();
				}
			});
		}
	}

	// 네트워크 복원 
	public static void networkRestored(final int id, final String response)
	{
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {										
				// The restored state reaches native code before remoteRetry runs. Both calls share
				// one runnable, so no other GL task can run between them.
				nativeNetworkRestored(id, response);
				remoteRetry();
			}
		});
	}
	
	// 씬 이동
	public static void go(final int num, final String response)
	{
		mActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				// Scene history is updated only after nativeGo returns, on the GL thread. After
				// go(2, ...) followed by go(16, ...), FirstUINum holds 2 and LastUINum holds 16.
				nativeGo(num, response);
				FirstUINum = LastUINum;
				LastUINum = num;
			}
		});
	}
	
	public static void popScene()
	{
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Queues the native pop; unlike go, it leaves FirstUINum and LastUINum unchanged.
				nativePopScene();
			}
		});
	}
	
	public static void action(final int act, final String response)
	{
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {				
				nativeAction(act, response);				
			}
		});
	}

	public static void set(int id, String response)
	{
		if(mActivity==null)
		{
			return;
		}
		// Copies the arguments into finals so the anonymous Runnable can capture them.
		final int nId = id;
		final String szResponse = response;
		
		DebugManager.printLog( TAG , "JNIInterface ( 2 ) ::: set ID + " + ColonyInterfaceDef.ALI_SET_ID.fromInteger( nId ) + "\nresponse ::: " + szResponse);
		
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {		
				// The director's timeouts are read when the runnable executes on the GL thread,
				// not when set was called, so a change made in between is the one used.
				PocketColonyDirector pcd = PocketColonyDirector.getInstance();
				nativeSet(nId, szResponse, pcd.getNetworkSoTimeoutMS(), pcd.getNetworkTimeoutMS());	// 인터페이스 버전에서는 기본값 사용 
			}
		});
	}
	
	public static void setFlurry(int id, String response)
	{
		if(mActivity==null)
		{
			return;
		}
		final int nId = id;
		final String szResponse = response;
		
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {				
				// Same director timeout lookup as set, passed on to nativeFlurryLog together with
				// the id and response.
				PocketColonyDirector pcd = PocketColonyDirector.getInstance();
				nativeFlurryLog(nId, szResponse, pcd.getNetworkSoTimeoutMS(), pcd.getNetworkTimeoutMS());
			}
		});		
	}
	
	/**
	 * Receiver of every message dispatchMessage routes; while it is null, those messages are
	 * dropped without error.
	 */
	static AvatarLayerStateListener avatarLayerStateListener;
	
	public static void reloadHealthState()
	{
		if(mActivity==null)
		{
			return;
		}
		mActivity.runOnGLThread(new Runnable() {			
			@Override
			public void run()
			{
				nativeReloadHealthState();
			}
		});
	}
	
	public static void setToColonyInterface(final int id, final String response)
	{
		if(mActivity==null)
		{
			return;
		}
		
		mActivity.runOnGLThread(new Runnable() {			
			@Override
			public void run() {
				nativeSetToColonyInterface(id, response);
			}
		});
	}
	
	/**
	 * Caller-supplied connection and read timeouts replace the director's values; mActivity is not
	 * checked here, so it must already be set.
	 */
	public static void set(final int id, final String response, final int connectionTimeOut, final int readTimeOut)
	{
		
		DebugManager.printLog( TAG , "JNIInterface ( 4 ) ::: set + " + ColonyInterfaceDef.ALI_SET_ID.fromInteger( id ) + "   response ::: "  + response );
		
	
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeSet(id, response, connectionTimeOut, readTimeOut);
			}
		});
	}
		
	/**
	 * Returns true once the native call is queued, not once it has run; false means no activity
	 * was registered and jsonData was discarded.
	 */
	public static boolean setAuthInfo(final String jsonData)
	{
		
		DebugManager.printLog( TAG , "JNIInterface ( 4 ) ::: setAuthInfo + response ::: "  + jsonData);
		
		if(mActivity!=null)
		{
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeSetAuthInfo(jsonData);
				}
			});	
			return true;
		}
		else
		{
			return false;
		}	
	}

	public static String get(int id, String key)
	{
		// Runs synchronously on the calling thread so a value can be returned, instead of being
		// queued on the GL thread like the setters.
		return nativeGet(id, key);
	}
	
	public static int checkBackBtn()
	{
		// Like get, these query wrappers call native code directly on the caller's thread and
		// return its int result immediately.
		return nativeCheckBackButton();
	}
	
	public static void takeScreenshot()
	{
		// Requires mActivity; the screenshot itself is taken later on the GL thread.
		mActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeTakeScreenshot();
			}
		});
	}
		
	public static int checkIntroStart(){
		return nativeCheckIntroStart();
	}
	
	
	public static int checkSpotlight(String key){
		return nativeCheckSpotlight(key);
	}	
	
	public static void backButtonPressedInMap(){
		// The back-button notifications also call straight into native code on the current thread
		// rather than through runOnGLThread.
		nativeBackButtonPressedInMap();
	}
	
	public static void backButtonPressedInCoordiEvent(){
		nativeBackButtonPressedInCoordiEvent();
	}
	
	/**
	 * Native entry points implemented in the loaded library; the public wrappers in this class
	 * decide on which thread each one runs.
	 */
	private native static void nativeAction(int act, String response);	
	private native static void nativeSet(int id, String response);	
	private native static void nativeSetToColonyInterface(int id, String response);
	private native static void nativeSetAuthInfo(String jsonData);
	private native static void nativeSet(int id, String response, int connectionTimeOut, int readTimeOut);
	private native static String nativeGet(int id, String key);
	private native static int nativeCheckBackButton();
	private native static void nativeGo(int num, String response);
	private native static void nativeGoGeneralShop( int type, int tag );
	private native static void nativePopScene();
	private native static void nativeNetworkRestored(int id, String response);	// 네트워크 복원 
	private native static void nativeDownloadWithKey(int id, String response, int key);
	private native static void nativeDownload(int id, String response);
	private native static void nativeDownloadCompose( int id, String response );
	private native static void nativeDownloadGacha(int id, String response);
	private native static void nativeDownloadSkill(int id, String response);
	private native static void nativeDownloadRecipe(int id, String response);
	private native static void nativeDownloadIngre(int id, String response);
	private native static void nativeDownloadRecipeInfo(int id, String response);
	private native static void nativeDownloadQuest(int id, String response);
	private native static void nativeDownloadTreeThumb(int id, String response);
	private native static void nativeDiskcheckFinished(int id, String response);
	private native static void nativeTakeScreenshot();
	private native static int nativeCheckIntroStart();
	private native static int nativeCheckSpotlight(String key);
	private native static void nativeFlurryLog(int id, String response, int connectionTimeOut, int readTimeOut);
	private native static void nativeReloadHealthState();
	private native static void nativeBackButtonPressedInMap();
	private native static void nativeBackButtonPressedInCoordiEvent();
	private native static void nativeShowInventory( int type, boolean isShop, boolean isFromShop );
	private native static void nativeUrlSettings( String urlRpc, String urlWebSocket, String urlRpcSsl,
				String urlImageDownload, String urlImageUpload, String urlResourceDownload );
	/**
	 * nativeExitApp and nativeEnd are public, so callers can invoke them directly without any
	 * thread hand-off.
	 */
	public native static void nativeExitApp();
	private native static void nativeInitExpAniManager( int level, int exp, int max_exp, int maxLevel );
	private native static void nativeInitDonutAniManager( int donutCount );
	private native static void nativeInitPokeminiParameter( String jsonString );
	private native static void nativeGoToConnectEvent( byte[] bytes );
	private native static void nativeCheckAwakeRentalFinishScene();
	private native static void nativeGoToXmasEventPopup();
	
	public static native void nativeEnd();

	public static void delegateRemoteReceivedMemoryWarning(long max, long free, long total)
	{
		// Logs the three sizes and then calls native code synchronously on whatever thread
		// observed the memory warning.
		DebugManager.printLog("[LowMemory] maxSize[" + max + "] freeSize[" + free + "] currentSize[" + total + "]");
		remoteReceivedMemoryWarning(max, free, total);
	}

	private native static void remoteReceivedMemoryWarning(long max, long free, long total);

	
	public static byte[] delegateFetchCachedResourceData(String url)
	{
		// Returns the native cache's bytes for url synchronously on the caller's thread; what
		// comes back for an uncached url is decided by native code.
		return fetchCachedResourceData(url);
	}
	
	private native static byte[] fetchCachedResourceData(String url);
	

	
	
	//////////////////////////////////////////////////////////////////////////////////////
	//Listener Class
	//////////////////////////////////////////////////////////////////////////////////////
	public interface AvatarLayerStateListener
	{
		/**
		 * Implemented by the UI layer. Every method here is called from dispatchMessage, which the
		 * request methods of this class reach on the UI thread.
		 */
		public void onLayerAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object ... objects);
		public void openActionDialog( ALSL_DIALOG_ID id, float x, float y, Object data );
		public void onCppRequest( String url, String uri, int requestId, String jsonContent, boolean noauth, boolean usessl );
		public void onCppRequest( String url, String uri, int requestId, String jsonContent );
		public void onCppSSLRequest( String url, String uri, int requestId, String jsonContent );
		// 파일 다운로드 
		public void onCppRequestDownload( String url, String targetPath, int requestId );
		public void onCppRequestDownloadColonyThumb( int mid, String suffix, String targetPath, int requestId );
		public void byteBufferFromJNI( BYTE_BUFFER_FROM_JNI bufferType, byte[] buffer, int nBufferSize, int nWidth, int nHeight );
	}
	
	// Exp 표시하는 함수
	public static void initExpAniManager(final int level, final int exp, final int max_exp, final int maxLevel)
	{
		// The init methods queue their arguments to native animation and parameter setup on the GL
		// thread and do nothing before setActivity.
		if(mActivity==null)
		{
			return;
		}
		
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeInitExpAniManager(level, exp, max_exp, maxLevel);
			}
		});
	}
	
	public static void initDonutAniManager(final int donutCount)
	{
		if(mActivity==null)
		{
			return;
		}
		mActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				nativeInitDonutAniManager(donutCount);
			}
		});
	}
	
	public static void initPokeminiParameter(final String jsonString)
	{
		if(mActivity==null)
		{
			return;
		}
		mActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				nativeInitPokeminiParameter(jsonString);
			}
		});
	}
	
	public static void requestPurchaseGumballTicketSet(final String jsonData)
	{
		if( mActivity != null )
		{
			// Opens the billing activity with the raw JSON under the JSONDATA extra; the result
			// comes back to the registered activity's onActivityResult with the request code
			// chosen below.
			Intent intent = new Intent(mActivity, BillingManager.class);
			intent.putExtra( "JSONDATA", jsonData );
			
			// jsonData must be non-null because contains is called on it. A payload containing
			// ".itemticket." is started with 37772, any other with 37770.
			if( !jsonData.contains( ".itemticket." ) )
				mActivity.startActivityForResult( intent, 37770 );
			else
				mActivity.startActivityForResult( intent, 37772 );
		}
	}
	
	public static void goToConnectEvent(final byte[] json)
	{
		if(mActivity==null)
		{
			return;
		}
		mActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				// The JSON bytes are handed to native code as they are, without decoding.
				nativeGoToConnectEvent(json);
			}
		});
	}
	
	public static void checkAwakeRentalFinishScene()
	{
		if(mActivity==null)
		{
			return;
		}
		mActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				nativeCheckAwakeRentalFinishScene();
			}
		});
	}
	
	public static void goToXmasEventPopup()
	{
		if(mActivity==null)
		{
			return;
		}
		mActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				nativeGoToXmasEventPopup();
			}
		});
	}
	
	public static void requestPurchaseSeedEventItem(final String jsonData)
	{
		DebugManager.printLog( "debug05", "jsonData : " + jsonData );
		if( mActivity != null )
		{
			Intent intent = new Intent(mActivity, BillingManager.class);
			intent.putExtra( "JSONDATA", jsonData );
			
			// Same billing launch as the gumball path, but always with request code 37771.
			mActivity.startActivityForResult( intent, 37771 );
		}
	}
	
	public static void requestPurchaseTicketItem(final String jsonData)
	{
		DebugManager.printLog( "debug06", "jsonData : " + jsonData );
		if( mActivity != null )
		{
			Intent intent = new Intent(mActivity, BillingManager.class);
			intent.putExtra( "JSONDATA", jsonData );
			
			// Same billing launch, always with request code 37780.
			mActivity.startActivityForResult( intent, 37780 );
		}
	}
	
	/**
	 * Carries one native layer action to the UI thread; id is mapped to an action constant only
	 * when dispatchMessage handles it.
	 */
	static class LayerActionObj
	{
		String sz;
		int id;
		int tag;

		LayerActionObj(String sz, int id, int tag)
		{
			this.sz = sz;
			this.id = id;
			this.tag = tag;
		}
	}

	static class OpenActionDialog {
		String sz;
		int id;
		float x, y;

		OpenActionDialog( String sz, int id, float x, float y ) {
			this.sz = sz;
			this.id = id;
			this.x = x;
			this.y = y;
		}
	}
	
	/**
	 * Although an instance method, it writes the static field, so any JNIInterface instance
	 * replaces the listener for the whole process and the last caller wins.
	 */
	public void setAvatarLayerStateListener(AvatarLayerStateListener _listener)
	{
		JNIInterface.avatarLayerStateListener = _listener;
	}

	/**
	 * Routes a what code to the listener after casting obj to the type the matching request method
	 * built. A mismatched obj throws ClassCastException, and codes with no case, such as
	 * ACTI_DOWNLOAD, fall to default and are ignored.
	 */
	public static void dispatchMessage(int what, Object obj)
	{
		switch(what)
		{
		case WHAT_BYTE_BUFFER_FROM_JNI:
			byteBuffer bb = (byteBuffer) obj;
			if (avatarLayerStateListener != null) {
				// nSize is passed alongside bytes; the two agree here because ByteBufferFromJNI
				// allocates exactly nSize bytes.
				avatarLayerStateListener.byteBufferFromJNI( BYTE_BUFFER_FROM_JNI.fromInteger( bb.id ), bb.bytes, bb.nSize, bb.nWidth, bb.nHeight);
			}			
			break;
		case LAYER_ACTION:
			LayerActionObj laObj = (LayerActionObj) obj;
			if (avatarLayerStateListener != null)
			{
                DebugManager.printLog( TAG, " on LAYER ACTION !!!! ID : " + ColonyInterfaceDef.ALSL_ACTION_ID.fromInteger(laObj.id) ) ;

				// sz and tag reach onLayerAction as varargs, so the listener finds the string in
				// objects[0] and the boxed Integer tag in objects[1].
				avatarLayerStateListener.onLayerAction(ColonyInterfaceDef.ALSL_ACTION_ID.fromInteger(laObj.id), laObj.sz, laObj.tag );
			}
			break;			
		case CPP_REQUEST:
			CppRequestVo rVo = (CppRequestVo) obj;
			if( avatarLayerStateListener != null ) {
				// oldMethod is set only by the four-argument CppRequestVo constructor, so
				// deprecated request calls keep using the shorter listener overload.
				if( rVo.oldMethod ) {
					avatarLayerStateListener.onCppRequest( rVo.url, rVo.uri, rVo.requestId, rVo.jsonContent );
				} else {
					avatarLayerStateListener.onCppRequest( rVo.url, rVo.uri, rVo.requestId, rVo.jsonContent, rVo.noauth, rVo.usessl );
				}
			}
			break;
		case CPP_BILL_SSL_REQUEST:
			CppRequestVo billVo = (CppRequestVo) obj;
			if( avatarLayerStateListener != null ) {
				// This case ignores oldMethod and the noauth and usessl flags and always uses
				// onCppSSLRequest.
				avatarLayerStateListener.onCppSSLRequest( billVo.url, billVo.uri, billVo.requestId, billVo.jsonContent );
			}
			break;
		case CPP_SSL_REQUEST:
			CppRequestVo sslVo = (CppRequestVo) obj;
			if( avatarLayerStateListener != null ) {
				// requestSSL builds its object with noauth false and usessl true, which this case
				// forwards to the six-argument overload.
				avatarLayerStateListener.onCppRequest( sslVo.url, sslVo.uri, sslVo.requestId, sslVo.jsonContent, sslVo.noauth, sslVo.usessl );
			}
			break;
		case CPP_REQUEST_DOWNLOAD:
			CppRequestDownloadVo rdVo = (CppRequestDownloadVo) obj;	
			DebugManager.printLog( TAG, " JNI Request DOWNLOAD :::::::: " );
			if( avatarLayerStateListener != null ) {
				avatarLayerStateListener.onCppRequestDownload( rdVo.url, rdVo.targetPath, rdVo.requestId );
			}
			break;
		case CPP_REQUEST_DOWNLOAD_COLONY_THUMB:
			CppRequestDownloadColonyThumbVo rdcVo =  (CppRequestDownloadColonyThumbVo) obj;	
			if( avatarLayerStateListener != null ) {
				avatarLayerStateListener.onCppRequestDownloadColonyThumb( rdcVo.mid, rdcVo.suffix, rdcVo.targetPath, rdcVo.requestId );
			}
			break;
		default:
			break;
		}
	}
	
	public static void onLayerActionFromJNI(final String _sz, final int _nID, final int _nTag)
	{
		if(mActivity==null)
		{
			return;
		}
		// UI 복귀를 위해서 UI Thread 
		mActivity.runOnUiThread(new Runnable() {
			// Runs on the UI thread because listener handlers work with Android views; the native
			// caller returns before the action is dispatched.
			public void run() {
				DebugManager.printLog("onLayerActionFromJNI( " + _sz + ", " + ColonyInterfaceDef.ALSL_ACTION_ID.fromInteger(_nID) + ")");
				dispatchMessage ( LAYER_ACTION, new LayerActionObj( _sz, _nID, _nTag ) );
			}
		});		
	}
	
	public static void ByteBufferFromJNI(final byte[] _byte, final int _nByteBufferSize, final int _nWidth, final int _nHeight, final int _nID)
	{
		if( mActivity == null )
			return;
		
		mActivity.runOnUiThread( new Runnable() {
			public void run() {
				// The copy is taken when the runnable runs, not when native code calls;
				// System.arraycopy throws if _nByteBufferSize exceeds _byte.length, so the size
				// must fit the array.
				byte[] bytes = new byte[_nByteBufferSize];
				System.arraycopy(_byte, 0, bytes, 0, _nByteBufferSize);
				dispatchMessage( WHAT_BYTE_BUFFER_FROM_JNI, new byteBuffer( bytes, _nByteBufferSize, _nWidth, _nHeight, _nID ) );
			}
		});
		
	}
	
	/**
	 * The constructor chosen fixes oldMethod, which picks the listener overload in the CPP_REQUEST
	 * case; noauth and usessl default to false.
	 */
	static class CppRequestVo {
		boolean oldMethod=false;
		boolean noauth=false;
		boolean usessl=false;
		String url, uri;
		int requestId;
		String jsonContent;
		CppRequestVo( String url, String uri, int requestId, String jsonContent ) {
			this.url = url;
			this.uri = uri;
			this.requestId = requestId;
			this.jsonContent = jsonContent;
			oldMethod = true;
		}
		CppRequestVo( String url, String uri, int requestId, String jsonContent, boolean noauth, boolean usessl ) {
			this.url = url;
			this.uri = uri;
			this.requestId = requestId;
			this.jsonContent = jsonContent;

			this.noauth = noauth;
			this.usessl = usessl;
			oldMethod = false;
		}
	}

	/**
	 * Holds a UI-thread copy of a native pixel buffer with its size, dimensions and the id later
	 * mapped through BYTE_BUFFER_FROM_JNI.
	 */
	static class byteBuffer
	{
		byte[] bytes;
		int nSize;
		int nWidth, nHeight;
		int id;

		byteBuffer( byte[] bytes, int nSize, int nWidth, int nHeight, int id )
		{
			this.bytes = bytes;
			this.nSize = nSize;
			this.nWidth = nWidth;
			this.nHeight = nHeight;
			this.id = id;
		}
	}
	
	static class CppRequestDownloadColonyThumbVo {
		int mid;
		String suffix;
		String targetPath;
		int requestId;
		CppRequestDownloadColonyThumbVo( int mid, String suffix, String targetPath, int requestId ) {
			this.mid = mid;
			this.suffix = suffix;
			this.targetPath = targetPath;
			this.requestId = requestId;
		}
	}
	
	static class CppRequestDownloadVo {
		String url;
		String targetPath;
		int requestId;
		CppRequestDownloadVo( String url, String targetPath, int requestId ) {
			this.url = url;
			this.targetPath = targetPath;
			this.requestId = requestId;
		}
	}

	/**
	 * What codes for dispatchMessage; they only need to be distinct from one another, and
	 * WHAT_BYTE_BUFFER_FROM_JNI takes 0x02, which this group skips.
	 */
	public static final int LAYER_ACTION	= 0x00;
	public static final int ACTI_DOWNLOAD = 0x03;
	public static final int CPP_REQUEST = 0x04;
	public static final int CPP_REQUEST_DOWNLOAD = 0x05;
	public static final int CPP_REQUEST_DOWNLOAD_COLONY_THUMB = 0x06;
	public static final int CPP_SSL_REQUEST = 0x07;
	public static final int CPP_BILL_SSL_REQUEST = 0x08;
	
    public static final int WHAT_BYTE_BUFFER_FROM_JNI = 0x02;
	
	
	/**
	 * @param url, uri, requestId, jsonContent
	 * @return void
	 * @desc request from c++
	 */

	@Deprecated
	public static void request( final String url, final String uri, final int requestId, final String jsonContent ) {
		if( mActivity == null )
			return;

		// Builds the old-style CppRequestVo, so dispatchMessage uses the four-argument
		// onCppRequest for these calls.
		mActivity.runOnUiThread( new Runnable() {
		    public void run(){
		    	dispatchMessage( CPP_REQUEST, new CppRequestVo( url, uri, requestId, jsonContent ) );
		    }
		});
	}
	
	public static void request( final String url, final String uri, final int requestId, final String jsonContent, final boolean noauth, final boolean usessl ) {
		if( mActivity == null )
			return;
		
		mActivity.runOnUiThread( new Runnable() {
			public void run(){
				// New-style requests carry noauth and usessl through to the six-argument listener
				// overload.
				dispatchMessage( CPP_REQUEST, new CppRequestVo( url, uri, requestId, jsonContent, noauth, usessl ) );
			}
		});
	}
	
	public static void requestSSL( final String url, final String uri, final int requestId, final String jsonContent ) {
		if( mActivity == null )
			return;

		mActivity.runOnUiThread( new Runnable() {
		    public void run(){
		    	dispatchMessage( CPP_SSL_REQUEST, new CppRequestVo( url, uri, requestId, jsonContent, false, true ) );
		    }
		});
	}
	
	public static void requestBillSSL( final String url, final String uri, final int requestId, final String jsonContent ) {
		if( mActivity == null )
			return;
		
		mActivity.runOnUiThread( new Runnable() {
			public void run(){
				// Uses the four-argument object, but its what code sends it to onCppSSLRequest
				// regardless of oldMethod.
				dispatchMessage( CPP_BILL_SSL_REQUEST, new CppRequestVo( url, uri, requestId, jsonContent ) );
			}
		});
	} 
	
	/**
	 * @param url, targetPath, requestId
	 * @return void
	 * @desc download request from c++
	 */
	public static void requestDownload( final String url, final String targetPath, final int requestId ) {
		if( mActivity == null )
			return;

		// Download requests move to the UI thread and reach onCppRequestDownload with the url,
		// target path and request id.
		mActivity.runOnUiThread( new Runnable() {
		    public void run(){
		    	dispatchMessage( CPP_REQUEST_DOWNLOAD, new CppRequestDownloadVo( url, targetPath, requestId ) );
		    }
		});
	}
	
	/**
	 * @param mid, suffix, targetPath, requestId
	 * @return void
	 * @desc Colony thumb download request from c++
	 */	
	public static void requestDownloadColonyThumb( final int mid, final String suffix, final String targetPath, final int requestId ) {
		if( mActivity == null )
			return;

		mActivity.runOnUiThread( new Runnable() {
		    public void run(){
		    	dispatchMessage( CPP_REQUEST_DOWNLOAD_COLONY_THUMB, new CppRequestDownloadColonyThumbVo( mid, suffix, targetPath, requestId ) );
		    }
		});
	}
	
	
	/**
	 * Replies travel the opposite way: the listener's result bytes are queued to native code on
	 * the GL thread. The two-argument form goes to remoteReceiveOld, the three-argument form to
	 * remoteReceive with its error flag.
	 */
	public static void receive(final int requestId, final byte[] json)
	{
		if(mActivity==null)
		{
			return;
		}
		mActivity.runOnGLThread(new Runnable() {				
			@Override
			public void run() {							
				remoteReceiveOld(requestId, json);
			}
		});
	}

	public static void receive(final int requestId, final byte[] json, final boolean error)
	{
		if(mActivity==null)
		{
			return;
		}
		mActivity.runOnGLThread(new Runnable() {				
			@Override
			public void run() {							
				remoteReceive(requestId, json, error);
			}
		});
	}
	

	// 다운로드 피드백 
	public static void receiveDownload(final int requestId, final byte[] targetPath) {		
		if(mActivity==null)
		{
			return;
		}
		mActivity.runOnGLThread(new Runnable() {				
			@Override
			public void run() {							
				// targetPath arrives as bytes and is passed on unchanged with its request id.
				remoteDownloadReceive(requestId, targetPath);
			}
		});	
	}
	
	


	/**
	 * Set for 1500 ms after a purchase result arrives; while it is true, further results are
	 * ignored.
	 */
	public static boolean isTouchGumballTicket;
	// 구입 완료 
	public static void purchaseGumballTicketSetReceive(final byte[] json) {		
		if(mActivity==null)
		{
			return;
		}
		
		// Any call while the flag is set returns without forwarding its json, so at most one
		// purchase result is handled per 1500 ms window.
		if(isTouchGumballTicket == true) {
			return;
		}
		
		isTouchGumballTicket = true;
		
		// new Handler() binds to the calling thread's Looper, so this method must be called on a
		// thread that has one; the delayed runnable runs back on that same thread.
		Handler handler = new Handler();
		handler.postDelayed( new Runnable() {
			@Override
			public void run() {
				isTouchGumballTicket = false;
				// A pending stage-up is consumed: isStageUpYn is cleared and isStageUpYn2 set, and
				// the VIP stage scene opens only when getVipStageResult is non-empty. The purchase
				// json is not forwarded on this branch.
				if(BillingUtility.isStageUpYn == true) {

					BillingUtility.isStageUpYn = false;
					BillingUtility.isStageUpYn2 = true;

					if(BillingUtility.getVipStageResult().length() != 0){
						JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCENE_VIP_STAGE.value(), BillingUtility.getVipStageResult());
					}
				}else {

					// Builds {"type":"viplevel_false"} and sends it as the general shop message
					// before the purchase json is queued to native code.
					String param = "{\"type\":\"" + "viplevel" + "_false" + "\"}";
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GENERAL_SHOP_MESSAGE.value(), param);
					
					mActivity.runOnGLThread(new Runnable() {				
							@Override
							public void run() {							
								remotePurchaseItemReceive(json);
							}					
					});
				}
			}
		}, 1500);
		
		
	}
	
	/**
	 * Native callbacks for text view events, keyed by the native view address that registCaller
	 * stored.
	 */
	private native static void onTextChanged( long p_viewaddr, byte[] text );
	private native static void onBeforeTextChanged( long p_viewaddr, byte[] text );
	private native static void onAfterTextChanged( long p_viewaddr, byte[] text );
	private native static void onFocusChangeTextView( long p_viewaddr, boolean isFocus );
	private native static void onBackPressedTextView( long p_viewaddr );

	/**
	 * Reply entry points used by receive, receiveDownload, purchaseGumballTicketSetReceive and the
	 * retry paths.
	 */
	private native static void remoteReceiveOld(int requestId, byte[] json);
	private native static void remoteReceive(int requestId, byte[] json, boolean error);
	private native static void remoteDownloadReceive(int requestId, byte[] targetPath);
	private native static void remotePurchaseItemReceive(byte[] json);
	private native static void remoteDownloadError(int requestId, byte[] json);
	private native static void remoteRetry();	// 네트워크 장애 이후 재시도 
	
	public static void reloadAllTextures()
	{
		if(mActivity==null)
		{
			return;
		}
		mActivity.runOnGLThread(new Runnable() {				
			@Override
			public void run() {							
				nativeReloadAllTextures();
			}
		});
	}
	private native static void nativeReloadAllTextures();
	
	/**
	 * Every audio wrapper catches all exceptions and prints them, so a sound failure never
	 * propagates back into the native caller.
	 */
	public static void playSoundEffects(final String szName, final float volume, final int loop)
	{
		try {
			SoundEffectManager.getInstance().playSoundEffects(szName, volume, loop);
		} catch(Exception ex ) { System.out.println( "audioStream release exception: " + ex.toString() ); }
	} 
	
	public static String getCurrentBgm() {
		// No catch here, unlike the other audio wrappers: an exception from the manager reaches
		// the caller.
		return SoundEffectManager.getInstance().getCurrentBgm();
	}
	
	public static void playBgm(final String szName, final boolean bLoop)
	{
		try {
			SoundEffectManager.getInstance().playBgm(szName);
		} catch(Exception ex ) { System.out.println( "audioStream release exception: " + ex.toString() ); }
	}
	
 	public static void stopBgm()
	{
		try {
			SoundEffectManager.getInstance().stopBgm();
		} catch(Exception ex ) { System.out.println( "audioStream release exception: " + ex.toString() ); }
	}
	
	public static void pushAndPlayBgm(final String szName)
	{
		try {
			SoundEffectManager.getInstance().pushAndPlayBgm(szName);
		} catch(Exception ex ) { System.out.println( "audioStream release exception: " + ex.toString() ); }
	}
	
	public static void popAndPlayBgm()
	{
		try {
			SoundEffectManager.getInstance().popBgm();
		} catch(Exception ex ) { System.out.println( "audioStream release exception: " + ex.toString() ); }
	}
	
	public static void pauseBgm()
	{
		try {
			SoundEffectManager.getInstance().pauseBgm();
		} catch(Exception ex ) { System.out.println( "audioStream release exception: " + ex.toString() ); }
	}
	
	public static void resumeBgm()
	{
		try {
			SoundEffectManager.getInstance().resumeBgm();
		} catch(Exception ex ) { System.out.println( "audioStream release exception: " + ex.toString() ); }
	}
	
	public static void changeBgmVolume(final int volume)
	{
		try {
			SoundEffectManager.getInstance().changeMusicVolume(volume);
		} catch(Exception ex ) { System.out.println( "audioStream release exception: " + ex.toString() ); }
	}
	
	public static void changeSfxVolume(final int volume)
	{
		try {
			SoundEffectManager.getInstance().changeSfxVolume(volume);
		} catch(Exception ex ) { System.out.println( "audioStream release exception: " + ex.toString() ); }
	}
	
	public static void sceneChangeToGalaxy(final boolean isLevelUp, final boolean isCheckTutorial, final boolean is_36_Level_Upload)
	{
		// While the director reports a shop rental, an EventBus message is posted on the current
		// thread first; the native scene change is queued in either case and requires mActivity.
		if( PocketColonyDirector.getInstance().isShopRental )
			EventBus.getDefault().post( new CommonMessageEvent( CommonMessageEvent.MSG_GO_TO_GALAXY_MAP ) );
		
		mActivity.runOnGLThread(new Runnable() {				
			@Override
			public void run() {							
				nativeSceneChangeToGalaxy(isLevelUp, isCheckTutorial, is_36_Level_Upload);
			}
		});
	}
	
	private native static void nativeSceneChangeToGalaxy( boolean isLevelUp, boolean isCheckTutorial, boolean is_36_Level_Upload );	

	// Coordi Event
	public static String requestEventUploadRequest(final byte[] textureBytes, final int textureSize, final int uid, final int phone_nid) {	
		// Runs the upload synchronously on the calling thread and returns "" instead of null on
		// failure, so native callers can test for an empty string.
		String nimg = UploadUtil.sendCoordiEventImage(PocketColonyDirector.getInstance().getServerUploadPath(), uid, UploadUtil.CoodiPhotoSuffix._thumb, System.currentTimeMillis(), textureBytes );
		
		if( nimg == null ) {
			return "";
		}
		
		return nimg;
	}

	// Coordi Event 
	public static String requestEventUploadRequestFashion(final byte[] textureBytes, final int textureSize, final int uid, final int phone_nid, final boolean isProfile) {			
		// Returns UploadUtil's result as it is, without replacing null by "" like the neighbouring
		// upload methods.
		return UploadUtil.sendCoordiEventImageFashion(PocketColonyDirector.getInstance().getServerUploadPath(), uid, UploadUtil.CoodiPhotoSuffix.NONE, System.currentTimeMillis(), textureBytes, isProfile);					
	}	

	public static String requestEventUploadRequestFam(final byte[] textureBytes, final int textureWidth, final int textureHeight, final int nImageName) {
		
		// Uploads synchronously and maps a null name to "" as the other upload wrappers do.
		String nimg = UploadUtil.sendFamMarkIconImageWithData(PocketColonyDirector.getInstance().getServerUploadPath(), System.currentTimeMillis(), textureBytes );
		
		if( nimg == null ) {
			return "";
		}
		
		return nimg;
	}	
	
	public static String requestUploadRequest( final byte[] textureBytes, final int textureSize, final int uid, final String ext) {
		String nimg = null;
		UploadUtil.ColonyPhotoSuffix cps;
		
		// Maps ext to a photo suffix: "profile" gives _profile, while any unlisted string such as
		// "room" falls to _thumb. A null ext throws NullPointerException at the switch.
		switch (ext) {
		case "":
			cps = UploadUtil.ColonyPhotoSuffix.NONE;
			break;
		case "profile":
			cps = UploadUtil.ColonyPhotoSuffix._profile;
			break;
		case "body_thumb":
			cps = UploadUtil.ColonyPhotoSuffix._body_thumb;
			break;
		case "body":
			cps = UploadUtil.ColonyPhotoSuffix._body;
			break;
		default:
			cps = UploadUtil.ColonyPhotoSuffix._thumb;
		}
		
		nimg = UploadUtil.sendColonyPhotoImage(PocketColonyDirector.getInstance().getServerUploadPath(), cps, textureBytes );
		
		// On failure a notification dialog with the save-failure title and message is requested
		// from the activity before "" is returned.
		if( nimg == null ) {
			Cocos2dxActivity activity = getActivity();
			if( activity != null ) {
				activity.showDialog( AbstractCommonDialog.DID_NOTIFICATION,
						NotificationDialog.makeBundle( activity.getString( R.string.l_item_coord_fail_save_title ), getActivity().getString( R.string.m_item_coord_save_fail ) ) );
			}
			return "";
		}
		
		
		
		return nimg;
	}
	/**
	 * @param url_rpc, url_websocket, url_rpc_ssl, url_image_download, url_image_upload, url_resouce_download
	 * @return void
	 * @desc url settings to native
	 */	
	public static void setNativeUrlSettings( final String url_rpc, final String url_websocket, final String url_rpc_ssl, final String url_image_download, final String url_image_upload, final String url_resouce_download ) {
		if( mActivity == null )
			return;
		
	    // All six URLs are delivered together in one GL-thread call, so native code never sees a
	    // partial set.
	    mActivity.runOnGLThread( new Runnable() {						
			public void run() {							
				nativeUrlSettings( url_rpc, url_websocket, url_rpc_ssl, url_image_download, url_image_upload, url_resouce_download );
			}
	    } );
	}

	public static void create_textView(final long jviewaddr, final int type, final float x, final float y, final float width, final float height, final int backgroundColor, final int fontColor, final int textLength, final int fontSize, final String font)
	{
		if( mActivity == null )
			return;

		// An existing view is only made visible again; the geometry, colours, length and font
		// arguments are applied only when a new view is created.
		final JniTextView textView = getJniTextView(jviewaddr);
		mActivity.runOnUiThread( new Runnable() {						
			public void run() {							
				if(textView!=null)
				{
					textView.setVisible(true);
				}
				else
				{
					JniTextView newTextView = new JniTextView();
				    newTextView.createTextView( mActivity, type, x, y, width, height, backgroundColor, fontColor, textLength, fontSize, font );
				    // registCaller stores the native address, and the map entry lets every other
				    // textView method find the view by it.
				    newTextView.registCaller(jviewaddr);
				    mapTextView.put(jviewaddr, newTextView);
					// Applies text that set_text_textView buffered in tempText before the view
					// existed, then clears the buffer so it is used once.
					if( !TextUtils.isEmpty(tempText) )
					{
						newTextView.setText(tempText);
						tempText = "";
					}
				}
			}
	    } );		
	}
	
	public static void set_visible_textView(long viewaddr, boolean isVisible){
		if( mActivity == null )
			return;
	
		final boolean visible = isVisible;
		
		// Each setter looks the view up before posting and returns early when the address is
		// unknown, so calls made before create_textView's runnable has run are dropped; only text
		// is buffered.
		final JniTextView textView = getJniTextView(viewaddr);
		if(textView==null)
		{
			return;
		}
		mActivity.runOnUiThread( new Runnable() {						
			public void run() {							
				if(textView!=null)
				{
					textView.setVisible(visible);
				}
			}
		} );	
	}
	
	public static void set_size_textView(long viewaddr, float width, float height)
	{
		if( mActivity == null )
			return;
	
		final float fWidth = width;
		final float fHeight = height;
		final JniTextView textView = getJniTextView(viewaddr);
		if(textView==null)
		{
			return;
		}
		mActivity.runOnUiThread( new Runnable() {						
			public void run() {							
				if(textView!=null)
				{
					textView.setSize(fWidth, fHeight);
				}
			}
		} );	
	}

	public static void set_position_textView(long viewaddr, float x, float y)
	{
		if( mActivity == null )
			return;
			
		final float fX = x;
		final float fY = y;
		final JniTextView textView = getJniTextView(viewaddr);
		if(textView==null)
		{
			return;
		}
		mActivity.runOnUiThread( new Runnable() {						
			public void run() {							
				if(textView!=null)
				{
					textView.setPosition(fX, fY);
				}
			}
		} );	
	}
	
	public static void set_text_textView(long viewaddr, final byte[] bText){
		// Cleared on every call, so only the most recent text sent to a missing view survives, and
		// text sent to an existing view discards a buffered one.
		tempText = "";
		if( mActivity == null || bText == null )
			return;
		
		final JniTextView textView = getJniTextView(viewaddr);
		if(textView==null)
		{
			try {
				// No view yet, so the text is held for create_textView: set_text_textView(a, "hi")
				// followed by create_textView(a, ...) shows "hi".
				tempText = new String( bText, "UTF-8" );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return;
		}

		mActivity.runOnUiThread( new Runnable() {
				
			public void run() {
				String text = "";
				
				if(textView!=null)
				{
					try {
						// Decoding happens on the UI thread; UTF-8 is a charset every Java
						// platform provides, so the catch only satisfies the checked exception.
						text = new String( bText, "UTF-8" );
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					textView.setText( text );				
				}
			}
		} );
	}
	
	public static void set_font_textView(long viewaddr, final String font, final int size){
		// A null or empty font name skips the whole update, size included.
		if( mActivity == null || font == null || font.length()==0 )
			return;
	
		final JniTextView textView = getJniTextView(viewaddr);
		if(textView==null)
		{
			return;
		}
		mActivity.runOnUiThread( new Runnable() {						
			public void run() {							
				if(textView!=null)
				{
					textView.setFont(font,size);			    			    
				}
			}
		} );
	}	
	public static void set_fontcolor_textView(long viewaddr, final int color)
	{
		if( mActivity == null )
			return;
	
		final JniTextView textView = getJniTextView(viewaddr);
		if(textView==null)
		{
			return;
		}
		mActivity.runOnUiThread( new Runnable() {						
			public void run() {								
				if(textView!=null)
				{
					textView.setFontColor(color);
				}
			}
		} );
	}
	public static void set_maxlength_textView(long viewaddr, final int maxLength)
	{
		if( mActivity == null )
			return;
		
		final JniTextView textView = getJniTextView(viewaddr);
		if(textView==null)
		{
			return;
		}
		mActivity.runOnUiThread( new Runnable() {						
			public void run() {						
				if(textView!=null)
				{
					textView.setTextLength(maxLength);
				}
			}
		} );
	}
	
	public static void set_singleline_textView(long viewaddr, final boolean isSingleLine)
	{
		if( mActivity == null )
			return;
		
		final JniTextView textView = getJniTextView(viewaddr);
		if(textView==null)
		{
			return;
		}
		mActivity.runOnUiThread( new Runnable() {						
					public void run() {						
						if(textView!=null)
						{
							textView.setSingleLine(isSingleLine);
						}
					}
		} );
	}
	public static void set_maxlines_textView(long viewaddr, final int maxLines)
	{
		if( mActivity == null )
			return;
		
		final JniTextView textView = getJniTextView(viewaddr);
		if(textView==null)
		{
			return;
		}
		mActivity.runOnUiThread( new Runnable() {						
			public void run() {						
				if(textView!=null)
				{
					textView.setMaxLines(maxLines);
				}
			}
		} );
	}
	
	public static void set_backgroundcolor_textView(long viewaddr, final int color)
	{
		if( mActivity == null )
			return;
		
		final JniTextView textView = getJniTextView(viewaddr);
		if(textView==null)
		{
			return;
		}
		mActivity.runOnUiThread( new Runnable() {
			public void run() {
				if(textView!=null)
				{
					textView.setBackgroundColor(color);
				}
			}
		} );
	}
	
	public static void set_gravity_textView(long viewaddr, final int textGravity)
	{
		if( mActivity == null )
			return;
		
		final JniTextView textView = getJniTextView(viewaddr);
		if(textView==null)
		{
			return;
		}
		mActivity.runOnUiThread( new Runnable() {
			public void run() {
				if(textView!=null)
				{
					textView.setGravity(textGravity);
				}
			}
		} );
	}
	
	public static void onactivate_textView( long viewaddr, final boolean onActivate ) {
		if( mActivity == null )
			return;
		
		final JniTextView textView = getJniTextView(viewaddr);
		if(textView==null)
		{
			return;
		}
		mActivity.runOnUiThread( new Runnable() {
		    public void run() {
		    	if( textView != null ) {
		    		textView.onActivate( onActivate );
		    	}
		    }
		} );
	}
	
	public static void destroy_textView(final long jviewaddr)
	{
		if( mActivity == null )
			return;

		final JniTextView textView = getJniTextView(jviewaddr);
		if(textView==null)
		{
			return;
		}
		mActivity.runOnUiThread( new Runnable() {
		    public void run() {
		    	// The keyboard is closed before the view is destroyed, and the map entry is
		    	// removed last on the UI thread, so lookups made before this runnable executes
		    	// still find the view.
		    	InputMethodManager imm = (InputMethodManager) mActivity.getSystemService( Activity.INPUT_METHOD_SERVICE );
		    	textView.closeKeyboard( imm );
		    	textView.destroyTextView();
		    	removeJniTextView(jviewaddr);
		    }
		} );
		
	}
	
	public static void open_keyboard(long viewaddr)
	{
		if( mActivity == null )
			return;
		
		final JniTextView textView = getJniTextView(viewaddr);
		if(textView==null)
		{
			return;
		}
		mActivity.runOnUiThread( new Runnable() {
			public void run() {
				// Keyboard calls need the input method service, fetched on the UI thread each
				// time.
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService( Activity.INPUT_METHOD_SERVICE );
				textView.openKeyboard( imm );
			}
		} );
	}
	
	public static void close_keyboard(long viewaddr)
	{
		if( mActivity == null )
			return;
		
		final JniTextView textView = getJniTextView(viewaddr);
		if(textView==null)
		{
			return;
		}
		mActivity.runOnUiThread( new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService( Activity.INPUT_METHOD_SERVICE );
				textView.closeKeyboard( imm );
			}
		} );
	}

	public static void TextChanged( final long viewaddr, final byte[] msg ) {
		if( mActivity == null )
			return;
		
		mActivity.runOnGLThread( new Runnable() {
			public void run() {
				// Text events travel back to native code on the GL thread, each carrying the view
				// address and the raw message bytes.
				onTextChanged( viewaddr, msg );
			}
		} );
	}
	
	public static void BeforeTextChanged( final long viewaddr, final byte[] msg ) {
		if( mActivity == null )
			return;
		
		mActivity.runOnGLThread( new Runnable() {
			public void run() {
				onBeforeTextChanged( viewaddr, msg );
			}
		} );
	}
	
	public static void AfterTextChanged( final long viewaddr, final byte[] msg ) {
		if( mActivity == null )
			return;
		
		mActivity.runOnGLThread( new Runnable() {
			public void run() {
				onAfterTextChanged( viewaddr, msg );
			}
		} );
	}
	
	public static void FocusChangeTextView( final long viewaddr, final boolean isFocus ) {
		if( mActivity == null )
			return;
		
		mActivity.runOnGLThread( new Runnable() {
			public void run() {
				onFocusChangeTextView( viewaddr, isFocus );
			}
		} );
	}
	public static void BackPressedTextView( final long viewaddr ) {
		if( mActivity == null )
			return;
		
		mActivity.runOnGLThread( new Runnable() {
			public void run() {
				onBackPressedTextView( viewaddr );
			}
		} );
		
	}	
	private static native void nativeCallbackCP1MessageBox( int id, int bt );
	public static void CP1MessageBoxFromJNI( final byte[] title_, final byte[] text_, final byte[] cancel_, final byte[][] buttons_, final int id_ ) {
		
		if( getActivity() == null ) {
			// Without an activity the native side is answered at once with button -1, so it is not
			// left waiting for a box that cannot be shown.
			nativeCallbackCP1MessageBox( id_, -1 );
			return;
		}
		
		try {
		
			// Null or empty byte arrays decode to "", other arrays as UTF-8.
			final String title = ( title_ == null || title_.length == 0 ? "" : new String( title_, "UTF-8" ) );
			final String text = ( text_ == null || text_.length == 0 ? "" : new String( text_, "UTF-8" ) );
			final String cancel = ( cancel_ == null || cancel_.length == 0 ? "" : new String( cancel_, "UTF-8" ) );
			// A null or empty buttons_ gives null; otherwise each empty entry becomes the literal
			// "(null)", so {"OK" bytes, empty} yields {"OK", "(null)"}.
			final String[] buttons =
					( buttons_ == null || buttons_.length == 0 ? null : new String[ buttons_.length ] );
			if( buttons != null ) {
				for( int i = 0; i < buttons.length; i++ ) {
					 buttons[ i ] =
							( buttons_[ i ] == null || buttons_[ i ].length == 0 ? "(null)" : new String( buttons_[ i ], "UTF-8" ) );
				}
			}
			getActivity().runOnUiThread( new Runnable() {						
				public void run() {
					CP1MessageBox mb = new CP1MessageBox( getActivity() );
					mb.prepare( title, text, cancel, buttons, new CP1MessageBox.OnButtonListener() {
						@Override
						public void onClicked(int bt) {
							// The pressed button index is reported with the same id_ so native
							// code can match the answer to its request.
							nativeCallbackCP1MessageBox( id_, bt );
						}
					} );
					mb.show();
				}
		    } );
		    
		} catch( Exception err ) {
			err.printStackTrace();
			// A decoding or posting failure is also answered with -1, so the native request still
			// gets a reply.
			nativeCallbackCP1MessageBox( id_, -1 );
		}
	}

	public static String requestRoomItemCoordiBookUploadRequest( final byte[] imageBytes, final int width, final int height, final boolean isRoomItem ) {
		// Uploads synchronously and returns "" when UploadUtil gives null.
		String nimg = UploadUtil.sendCoodiRoomImage(PocketColonyDirector.getInstance().getServerUploadPath(), UploadUtil.CoodiPhotoSuffix._thumb, System.currentTimeMillis(), imageBytes, isRoomItem );
		
		
		if( nimg == null ) {
			return "";
		}

		return nimg;
	}

	public static String requestColonyItemCoordiBookUploadRequest( final byte[] imageBytes, final int width, final int height, final boolean isColony ) {
		String nimg = UploadUtil.sendCoodiColonyImage(PocketColonyDirector.getInstance().getServerUploadPath(), UploadUtil.CoodiPhotoSuffix._thumb, System.currentTimeMillis(), imageBytes, isColony );
		
		
		if( nimg == null ) {
			return "";
		}

		return nimg;
	}

	
	/**
	 * Re-registers the existing view with its native address on the UI thread; unknown addresses
	 * are ignored.
	 */
	public static void regist_textView( final long jviewaddr ) 
	{
		if( mActivity == null )
			return;

		final JniTextView textView = getJniTextView(jviewaddr);
		if(textView==null)
		{
			return;
		}
		
		mActivity.runOnUiThread( new Runnable() {
		    public void run() {
		    	textView.registCaller( jviewaddr );
		    }
		} );		
	}
	
	// 인벤토리가 체험판 상태인지 아닌지 ( 소모아이템 여부 ) 
	private native static int nativeIsChangingFreeTrialInventory();
	
	public static int isChangingFreeTrialInventory() {
		// Synchronous native query on the caller's thread, returned unchanged.
		return nativeIsChangingFreeTrialInventory();
	}
	
	// 인앱 결제 가격 요청 
	public static void callRequestTIcketList( final String jsonData ) {
		Log.d( "jdoe", "jsonData : " + jsonData );
		if( mActivity != null )
		{
			// Starts the price-lookup activity rather than the billing one, passing the JSON the
			// same way under JSONDATA.
			Intent intent = new Intent(mActivity, GetPriceFromAppStoreActivity.class);
			intent.putExtra( "JSONDATA", jsonData );
		
			mActivity.startActivityForResult( intent, 37780 );
		}
	}
	
	public static JniTextView getJniTextView( long viewaddr )
	{
		// Returns null for an address that was never created or has already been removed.
		return mapTextView.get(viewaddr);
	}
	public static void removeJniTextView( long viewaddr )
	{
		mapTextView.remove(viewaddr);
	}
	
	/**
	 * Keyed by the native view address; in this class entries are added in create_textView and
	 * removed in destroy_textView, both on the UI thread.
	 */
	public static HashMap<Long, JniTextView> mapTextView = new HashMap<Long, JniTextView>();
	/**
	 * One pending text for a view not yet created; starts as null, which TextUtils.isEmpty treats
	 * as empty.
	 */
	public static String tempText;	
	
	/**
	 * FirstUINum holds the scene id from before the latest go call and LastUINum the id it moved
	 * to; both start at 0, and within this class only go updates them.
	 */
	public static int FirstUINum;
	public static int LastUINum;
	

}
