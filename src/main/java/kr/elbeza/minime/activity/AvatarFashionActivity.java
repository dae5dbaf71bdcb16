/*
 * Hosts a Cocos2d-x GL surface that shows the native stylebook scene and links it to Java code.
 * onCreate reads the intent extras, finishing if there are none, keeps the owner flag and
 * registers a listener on the JNI interface. onCreateView builds a translucent surface inside a
 * FrameLayout, gives the renderer its download folder and URL, then asks the native side to open
 * the stylebook scene. Native layer actions come back through the listener and are handled on the
 * UI thread in onRequestUiAction. Requests made from C++ are run through RequestThread or
 * RequestSSLThread. When the scene's enter transition finishes, the owner flag is sent back to
 * native code as JSON stylebook data.
 */
package kr.elbeza.minime.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.JNIInterface.ALI_SCENE_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface.ALSL_DIALOG_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface.AvatarLayerStateListener;
import jp.elbeza.pocketcolony.jni.JNIInterface.BYTE_BUFFER_FROM_JNI;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.PC_Variables.LayerId;
import kr.elbeza.minime.PC_Variables.ScreenId;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.avatar.GLBaseRenderer;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.service.RequestSSLThread;
import kr.elbeza.minime.common.service.RequestThread;
import kr.elbeza.minime.utility.FileUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.ViewUnbindHelper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AvatarFashionActivity extends CocosNativeActivity {
	public static final String PREF_KEY_ALREADY_LOGIN = AvatarFashionActivity.class.getCanonicalName() + ".PREF_KEY_ALREADY_LOGIN";

	org.cocos2dx.lib.Cocos2dxGLSurfaceView gLSurfaceView;
	SurfaceHolder holder;
	private Context context;

	/**
	 * Holds the native scene last requested through JNIInterface.go; it starts as NONE, is set in
	 * changeUserInterface and is returned by getScendID.
	 */
	private ALI_SCENE_ID curNativeScene = ALI_SCENE_ID.NONE;
	private Bundle extra;
	/**
	 * Read from the "ba_camera_is_mine" extra and sent unchanged as "ownmid" in the stylebook
	 * JSON.
	 */
	private int isFromMyProfile = 0;

	/**
	 * Screen width divided by 640, set in onCreateView; a 1080-pixel-wide screen gives 1.6875.
	 */
	public  float  mFactorSW = 0;         
	private int nativeheight = 0;
	private int nativewidth = 0;	

	/**
	 * Set to false whenever a scene is requested and to true once native code reports
	 * ON_ENTER_TRANSITION_DID_FINISH.
	 */
	public boolean isReadyLayer = false;

	protected JNIInterface mAvatarLayerInterface = new JNIInterface();

	private FrameLayout i_background;

	public ALI_SCENE_ID getScendID(){
		return curNativeScene;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extra = getIntent().getExtras();
		if(extra == null) {
			finish();
			return;
		}

		// The cast unboxes the extra, so a missing key or a non-Integer value throws here.
		isFromMyProfile = (Integer)extra.get("ba_camera_is_mine");

		DebugManager.printLog("debug05", "8888 is from my profile : " + isFromMyProfile);
		// Sends native layer callbacks to layerStateListener; the false result for a null
		// interface is ignored.
		registerLayerActionListener();

		overridePendingTransition(R.anim.ani_enter, 0);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {

		context = getBaseContext();

		i_background = new FrameLayout(this);  
		setContentView(i_background);

		mFactorSW = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0f;

		// Create GLSurfaceView
		gLSurfaceView = new org.cocos2dx.lib.Cocos2dxGLSurfaceView(this);

		// Rendering to Surface. It can support alpha channel.
		gLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);


		// The GL surface fills the whole root FrameLayout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);  
		i_background.addView(gLSurfaceView, params);

		DebugManager.printLog("debug05", "555555555555555 child count : "+ i_background.getChildCount());

		// set up the renderer
		GLBaseRenderer renderer = new GLBaseRenderer();
		renderer.setBaseActivity(this);
		renderer.setDownloadFolder(FileUtil.getDownloadRscDir());
		// This chain dereferences the startup version info, so that data must already be loaded
		// when the view is created.
		renderer.setDownloadUrl(PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.downloadUrl);


		gLSurfaceView.setCocos2dxRenderer(renderer);

		Bundle bundle = new Bundle();
		// The scene switch is the last step, after the renderer is attached; the empty bundle is
		// not read by changeUserInterface.
		changeUserInterface(ScreenId.SCENE_STYLEBOOK, bundle);	
		return gLSurfaceView;

	}

	@Override
	public void onStart() {
		DebugManager.printLog("----- AvatarFashionActivity onStart -----");
		JNIInterface.setActivity(this);
		// Sets the ACTIVITY_ON_START bit in loadingList without clearing other bits, before
		// super.onStart runs.
		loadingList |= ACTIVITY_ON_START;
		super.onStart();
	}

	@Override
	protected void onRestart() {
		DebugManager.printLog("----- AvatarFashionActivity onRestart -----");
		loadingList |= ACTIVITY_ON_RESTART;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Background music is paused each time this screen resumes.
		SoundEffectManager.getInstance().pauseBgm();
		DebugManager.printLog("=== onActivityResult AvatarFashionActivity onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		DebugManager.printLog("AvatarCameraActivity onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		DebugManager.printLog("AvatarCameraActivity onDestroy");
		super.onDestroy();
		// Runs after super.onDestroy and releases the views held under the root FrameLayout.
		ViewUnbindHelper.unbindReferences(i_background);
	}

	@Override
	protected void onStop() {
		super.onStop();		
	}

	@Override
	public void onBackPressed()
	{
		finish();
		// The exit animation is set after finish so that it applies to this activity closing.
		overridePendingTransition(0,R.anim.ani_exit);
	}

	@Override
	public void handleButtons(View view) {
		DebugManager.printLog("debug03","handleButtons activity");
		super.handleButtons(view);
	}

	@Override
	protected void handlePopupButtons(View view, int id, Object extraData) {
		// this popup button is consumed here without any action
		if (id == 37688) {
			return;
		}

		super.handlePopupButtons(view, id, extraData);
	}

	protected void onRequestUiAction(ALSL_ACTION_ID id, Object... data) {
		DebugManager.printLog("--------------- onRequestUiAction action = "+ id + " ---------------");
		switch (id) {
		case ON_ENTER_TRANSITION_DID_FINISH:
			DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH GachaShop ---------------");
			isReadyLayer = true;

			int ratio = PC_Variables.getDisplayMetrics(this).screenHeight / PC_Variables.getDisplayMetrics(this).screenWidth;

			// Built by string concatenation; an owner flag of 0 gives {"data":{"ownmid":0}}.
			String str = "{\"data\":{\"ownmid\":" + isFromMyProfile + "}}";
			DebugManager.printLog("debug05", "8888 dona stylebook : " + isFromMyProfile);

			// Hands the stylebook data to native code once the layer has finished its enter
			// transition.
			JNIInterface.set(ALI_SET_ID.SET_STYLEBOOK_DATA.value(), str);				
			break;

		case ON_CLOSE_STYLEBOOK:
			DebugManager.printLog("-------88888-------- ON_CLOSE_STYLEBOOK ---------------");
			break;


		}
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
	}

	protected boolean registerLayerActionListener() {
		if(mAvatarLayerInterface == null) {
			return false;
		}
		mAvatarLayerInterface.setAvatarLayerStateListener(layerStateListener);
		return true;
	}

	private AvatarLayerStateListener layerStateListener = new AvatarLayerStateListener() {

		@Override
		public void byteBufferFromJNI(BYTE_BUFFER_FROM_JNI type, byte[] buffer,
				int startPos, int totalCount, int dataCount) {

		}

		@Override
		public void onLayerAction(final ALSL_ACTION_ID action, final Object... data) {
			// Posted with runOnUiThread, so onRequestUiAction runs on the main thread whichever
			// thread the native side calls from.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onRequestUiAction(action, data);
				}
			});
		}

		@Override
		public void openActionDialog(ALSL_DIALOG_ID dialog_id, float pos_x,
				float pos_y, Object detaObject) {

		}

		@Override
		public void onCppRequest(String path, String method, int requestId,
				String data) {
			// Each request gets a new thread, and the requestId goes with it to RequestThread.
			new Thread(new RequestThread(AvatarFashionActivity.this, path, method,
					requestId, data)).start();
		}

		@Override
		public void onCppRequestDownloadColonyThumb(int id, String url, String method,
				int requestId) {
		}

		@Override
		public void onCppRequestDownload(String url, String method,
				int requestId) {
		}

		@Override
		public void onCppRequest(String method, String path,
				int requestId, String data, boolean needToken, boolean needContryCode) {
			// Unlike the four-argument overload, this one passes method before path to
			// RequestThread, along with the token and country-code flags.
			new Thread(new RequestThread(AvatarFashionActivity.this, method, path, requestId, data, needToken, needContryCode)).start();			
		}

		@Override
		public void onCppSSLRequest(String method, String path, int requestId,
				String data) {
			// SSL requests start through runDelegator instead of a new Thread created here.
			new RequestSSLThread(AvatarFashionActivity.this, method, path, requestId,
					data).runDelegator();
		}
	};


	private void changeUserInterface(ScreenId screenId, Bundle bundle) {
		// The screen id is mapped to a layer id; only SCENE_STYLEBOOK does anything, and every
		// other layer falls through to the empty default.
		LayerId layerId = PC_Variables.getLayerId(screenId);
		PocketColonyDirector.getInstance();
		switch (layerId) {

		case SCENE_STYLEBOOK:
			DebugManager.printLog("debug05", "8888 dona SCENE_STYLEBOOK  ");
			// Cleared before the go call, so it becomes true again only after the new scene's
			// transition finishes.
			isReadyLayer = false;
			JNIInterface.go(ALI_SCENE_ID.SCENE_STYLEBOOK.value(), "");
			curNativeScene = ALI_SCENE_ID.SCENE_STYLEBOOK;
			DebugManager.printLog("debug05", "8888 dona stylebook id go: " + ALI_SCENE_ID.SCENE_STYLEBOOK.value());
			break;

		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		return super.onCreateDialog(id, bundle);
	}
}
