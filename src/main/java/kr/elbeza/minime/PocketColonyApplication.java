/*
 * Sets up process-wide services when the app process starts, before any activity or service runs.
 * attachBaseContext installs MultiDex. onCreate applies PRNG fixes, starts analytics and Firebase,
 * configures Universal Image Loader, and initializes the message storage, badge storage, service
 * locator and sound effect singletons with the application context.
 * getDefaultDisplayImageOptionsBuilder is static, so callers can build the same image defaults
 * without an instance.
 */
package kr.elbeza.minime;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.flurry.android.FlurryAgent;
import com.google.firebase.FirebaseApp;
import com.igaworks.IgawCommon;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LimitedAgeMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import kr.elbeza.minime.common.CommonMessageStorage;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.security.PRNGFixes;
import kr.elbeza.minime.utility.BadgeUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;

import org.acra.annotation.ReportsCrashes;

/**
 * ACRA crash reporting settings: socketTimeout is 10 * 1000 = 10,000 milliseconds, and applog.log
 * is attached as the application log.
 */
@ReportsCrashes(
		applicationLogFile = "applog.log",
		formKey = "",
		socketTimeout = 10 * 1000
		)
public class PocketColonyApplication extends Application {
	private static final String TAG = PocketColonyApplication.class.getSimpleName();
	private CommonMessageStorage comMsgStorage;
	private ServiceLocator serviceLocator;

	public boolean mIsGameRunning;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		try{
			// TextUtils.isEmpty("0") is false, so the condition always holds and MultiDex is
			// installed on every start; this has to happen in attachBaseContext, before classes
			// from secondary dex files load.
			if(!TextUtils.isEmpty("0")) {
				MultiDex.install(this);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Applied first so that any later code using SecureRandom gets the patched generator.
		PRNGFixes.apply();

		IgawCommon.autoSessionTracking(this);

		FirebaseApp.initializeApp(this);

		new FlurryAgent.Builder()
				.withLogEnabled(true)
				.build(this, "YOUR_FLURRY_API_KEY");
		
		// 이미지 로더 콘피그 설정.
		initUniversalImageLoader();
		
		comMsgStorage = CommonMessageStorage.getInstance();
		// The singletons are given the application context so they never hold a context that lives
		// shorter than the process.
		comMsgStorage.initStorage(getApplicationContext());

		BadgeUtil.getInstance().initStorage(getApplicationContext());

		serviceLocator = ServiceLocator.getInstance();
		// The locator gets the application before its onCreateApplication runs.
		serviceLocator.setApplication(this);
		serviceLocator.onCreateApplication();

		// 자동로그인 기능 탑재.
		serviceLocator.setSupportAutoLogin(true);

		SoundEffectManager.getInstance().initialize(getApplicationContext());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	public static DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder() {
		DisplayImageOptions.Builder imageOptBuilder = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisc(false);

		// Honeycomb 이전 OS에서는 기본 565, Honeycomb 이후 부터는 8888
		// 256개의 알파블랜딩이 565에서는 구현불가하기 때문.
		if (!Util.hasHoneycomb()) {
			// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, so a 100×100 bitmap needs
			// 20,000 bytes instead of 40,000.
			imageOptBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		}
		return imageOptBuilder;
	}

	
	/**
	 * UniversalImageLoader 콘피그 설정.
	 */
	private void initUniversalImageLoader() {
		// Create global configuration and initialize ImageLoader with this configuration
		DisplayImageOptions defaultOptions = getDefaultDisplayImageOptionsBuilder().build();
		
		// 1024 * 1024 = 1,048,576 bytes; Honeycomb and later get three times that, 3,145,728
		// bytes.
		int maxMemoryCachSize = 1024 * 1024; // 1M 예상.
		
		if (Util.hasHoneycomb()) {
			maxMemoryCachSize = 3 * maxMemoryCachSize; // 무지하게 많이 씀... 3M 예상.
		}
		
		LimitedAgeMemoryCache<String, Bitmap> limitedAgeMemoryCache = null;
		LRULimitedMemoryCache lruLimitedMemoryCache = new LRULimitedMemoryCache(maxMemoryCachSize);
		// On top of the LRU size cap, entries older than 300 seconds are dropped when accessed.
		limitedAgeMemoryCache = new LimitedAgeMemoryCache<>(lruLimitedMemoryCache, 300L);
		 
		 ImageLoaderConfiguration.Builder conBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext())
		 .memoryCache(limitedAgeMemoryCache) // LimitedAgeMemoryCache(대기상태 메모리 유료시간 지원).
		 .memoryCacheSize(maxMemoryCachSize)
		 .defaultDisplayImageOptions(defaultOptions);
	        
		if (!Util.hasHoneycomb()) {
			// Only older devices cap the loader at 3 threads; newer ones keep the library default.
			conBuilder.threadPoolSize(3);
		}
		
		ImageLoaderConfiguration conf = conBuilder.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Must run once before any ImageLoader display call.
		imageLoader.init(conf);
	}
}
