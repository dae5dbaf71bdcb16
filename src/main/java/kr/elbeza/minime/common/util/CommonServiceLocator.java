/*
 * Holds app-wide state in one object: the AppInfo, an in-memory key-value map and values kept in a
 * private SharedPreferences file. getInstance returns ServiceLocator.getInstance(), so callers of
 * either class get the same object. setApplication must run before any method that reads
 * preferences or system services, because they all go through application. The device id (ucid) is
 * a SHA-256 hash of ANDROID_ID, or of a per-install UUID, made once and stored. A session opens
 * when ReqHeaderThread fills a fresh result model; doSuccessLogin then copies that result's header
 * into AppInfo for later requests.
 */
package kr.elbeza.minime.common.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.model.AppInfo;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.security.Aes128CryptUtil;
import kr.elbeza.minime.common.security.CryptUtil;
import kr.elbeza.minime.common.service.ReqHeaderCompleteListener;
import kr.elbeza.minime.common.service.ReqHeaderThread;

/**
 * 앱 공통 서비스 (설정, 단말 정보, 계정, 세션).
 * One instance is shared with kr.elbeza.minime.common.ServiceLocator, which extends it.
 */
public class CommonServiceLocator {
	private static final String CONFIG_NAME = "pocketcolony_config";
	// the key MailInfoDialog decrypts the cid with
	private static final String ACCOUNT_KEY = "REPLACE_WITH_KEY";

	/**
	 * Set by ServiceLocator.getInstance, which replaces it with a new ServiceLocator whenever it
	 * is not one.
	 */
	protected static CommonServiceLocator instance;

	protected Application application;
	/**
	 * Replaced by onCreateApplication, so any header or flags set before that call are lost.
	 */
	protected AppInfo appInfo = new AppInfo();
	/**
	 * Plain HashMap with no locking; ServiceLocator.onCreateApplication fills it with resource ids
	 * and strings keyed by their R names.
	 */
	private final Map<String, Object> data = new HashMap<String, Object>();
	/**
	 * Result model of the latest reqheader run; doSuccessLogin reads the header from it.
	 */
	private JsonResultModel reqHeaderResult;
	private int orderCriteriaIndex;
	private int orderCriteriaIndexFriendsOnly;

	public static CommonServiceLocator getInstance() {
		return ServiceLocator.getInstance();
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public Application getApplication() {
		return application;
	}

	/**
	 * 앱 정보를 채운다 (패키지, 버전, 외부 저장소 경로).
	 */
	public void onCreateApplication() {
		// serverMinVersionCode stays at -1 until ServiceLocator.doVersionCheck stores the server's
		// value.
		appInfo = new AppInfo();
		appInfo.serverMinVersionCode = -1;
		// If the package lookup fails, the name and version fields keep their AppInfo defaults and
		// start-up goes on.
		try {
			PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
			appInfo.packageName = info.packageName;
			appInfo.versionName = info.versionName;
			appInfo.clientVersionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getExternalFilesDir returns null when external storage is unavailable, and then no path
		// is set; otherwise the parent of the files directory is stored.
		File external = application.getExternalFilesDir(null);
		if (external != null)
			appInfo.setExternalPath(external.getParent());
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	/**
	 * Fetched on every call, so it needs application to be set.
	 */
	public SharedPreferences getConfig() {
		return application.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}

	public Object getData(String key) {
		return data.get(key);
	}

	public void putData(String key, Object value) {
		data.put(key, value);
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no ConnectivityManager or no active network the answer is false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private void saveString(String key, String value) {
		SharedPreferences.Editor edit = getConfig().edit();
		edit.putString(key, value);
		CommonUtil.preferenceCommit(edit);
	}

	/**
	 * SHA-256 of the UTF-8 bytes, Base64 without line breaks: 32 bytes become 44 characters. On
	 * any exception the input comes back unhashed.
	 */
	private static String hash(String source) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return Base64.encodeToString(md.digest(source.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return source;
		}
	}

	/**
	 * 단말 고유 id: the stored one, made on first use.
	 */
	public String getUcid() {
		// Only the first call without a stored value goes to makeUcid, which checks the
		// preferences again before making one.
		String ucid = getConfig().getString("ucid", null);
		return ucid != null ? ucid : makeUcid();
	}

	/**
	 * Makes (once) and stores the ucid from the device's ANDROID_ID.
	 */
	public String makeUcid() {
		String ucid = getConfig().getString("ucid", null);
		if (ucid == null) {
			// When ANDROID_ID is null, the install's UUID is hashed instead; getAppUUID creates
			// and stores it if needed.
			String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
			ucid = hash(androidId == null ? getAppUUID() : androidId);
			saveString("ucid", ucid);
		}
		return ucid;
	}

	/**
	 * ANDROID_ID 가 여러 단말에서 같은 경우: the ucid is made again from this install's own UUID.
	 */
	public void rebindUcid() {
		// Overwrites any stored ucid; because the app UUID is stored, repeated calls write the
		// same value.
		saveString("ucid", hash(getAppUUID()));
	}

	public int getRscId() {
		return getConfig().getInt("rsc_id", 0);
	}

	public void setRscId(int rscId) {
		SharedPreferences.Editor edit = getConfig().edit();
		edit.putInt("rsc_id", rscId);
		CommonUtil.preferenceCommit(edit);
	}

	public String getAppUUID() {
		// A random UUID is made only when none is stored and is then kept and reused.
		String uuid = getConfig().getString("app_uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			saveString("app_uuid", uuid);
		}
		return uuid;
	}

	/**
	 * reqheader 요청 키.
	 */
	public String makeKey(long utime) {
		// MD5 of the decimal time followed by the app UUID; for utime 12 and UUID "ab" it hashes
		// "12ab".
		return CryptUtil.MD5(utime + getAppUUID());
	}

	/**
	 * 계정 id / 비밀번호 (암호화되어 저장).
	 */
	public String getCID() {
		// Returns the encrypted value written by bindElbezaAccount, or "" when no account is
		// stored.
		return getConfig().getString("cid", "");
	}

	public String getCPW() {
		return getConfig().getString("cpw", "");
	}

	public void bindElbezaAccount(String id, String pw, boolean autoLogin) {
		saveString("cid", Aes128CryptUtil.encryptAes(ACCOUNT_KEY, id));
		saveString("cpw", Aes128CryptUtil.encryptAes(ACCOUNT_KEY, pw));
	}

	// 서버 개인키 암호화 요청 여부
	public boolean getServerPrivateKeyEnc() {
		return false;
	}

	public String getUserAgent() {
		// Gives for example "PocketColony/1.0 (Android 9; MODEL)"; versionName is null until
		// onCreateApplication has read the package.
		return "PocketColony/" + appInfo.versionName + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Any exception while reading Wi-Fi info yields "".
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 세션을 연다: reqheader on a new thread, then the listener with its result.
	 */
	public void doElbezaAutoLogin(final ReqHeaderCompleteListener listener) {
		// A fresh result model for each call, so doSuccessLogin only ever sees the header of the
		// latest run.
		reqHeaderResult = new JsonResultModel();
		ReqHeaderThread thread = new ReqHeaderThread(application, appInfo, reqHeaderResult, System.currentTimeMillis());
		thread.setOnCompleteListener(listener);
		thread.start();
	}

	/**
	 * 로그인 성공: later requests carry the header that reqheader handed out.
	 */
	public void doSuccessLogin() {
		// If no reqheader run has happened or it brought no header, AppInfo keeps its current
		// header.
		if (reqHeaderResult != null && reqHeaderResult.getHeader() != null)
			appInfo.setHeader(reqHeaderResult.getHeader());
	}

	public int getOrderCriteriaIndex() {
		return orderCriteriaIndex;
	}

	public void setOrderCriteriaIndex(int orderCriteriaIndex) {
		this.orderCriteriaIndex = orderCriteriaIndex;
	}

	public int getOrderCriteriaIndexFriendsOnly() {
		return orderCriteriaIndexFriendsOnly;
	}

	public void setOrderCriteriaIndexFriendsOnly(int orderCriteriaIndexFriendsOnly) {
		this.orderCriteriaIndexFriendsOnly = orderCriteriaIndexFriendsOnly;
	}

	// 동의한 약관 버전
	public int getPolicyVersion() {
		// 0 when no version has been stored.
		return getConfig().getInt("policy_version", 0);
	}

	public void setPolicyVersion(int version) {
		SharedPreferences.Editor edit = getConfig().edit();
		edit.putInt("policy_version", version);
		CommonUtil.preferenceCommit(edit);
	}
}
