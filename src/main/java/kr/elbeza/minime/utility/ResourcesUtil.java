/*
 * Static helpers that open bundled assets, read text message files and read or write values in the
 * app's shared preferences. A message file is first read from the download resource directory and,
 * if it is not found there, from the packaged assets at the same relative path. Every preference
 * method uses the SharedPreferences returned by CommonServiceLocator.getConfig(), so they all work
 * on one store. Writes ignore exceptions, and most of them commit synchronously, while
 * saveStringPreference uses apply.
 */
package kr.elbeza.minime.utility;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.util.CommonServiceLocator;

public class ResourcesUtil {

	private static String TAG = "ResourcesUtil";

	/**
	 * This is set once, when the class loads, so ServiceLocator must already hold an AssetManager
	 * before this class is first used.
	 */
	public static AssetManager mAssetManager = ServiceLocator.getInstance().getAssetManager();

	/************************************************************
	 * Asset
	 ************************************************************/
	public static AssetFileDescriptor getResourceFromAsset(String key) {
		// If opening fails for any reason, the error is logged and null is returned, so callers
		// must check for null.
		AssetFileDescriptor assetFD = null;

		try {
			assetFD = mAssetManager.openFd(key);

		}
		catch (Exception e) {
			DebugManager.printError("read message fail :", e);
		}
		return assetFD;
	}

	/************************************************************
	 * message 파일(txt) 읽기
	 ************************************************************/
	public static String getMessageFromFile(String theFile) {
		// The relative path from PC_ItemFolderPolicy is used both under the download directory and
		// inside the assets.
		String filePath = PC_ItemFolderPolicy.getMessgePathWithFileName(theFile);

		DebugManager.printLog(TAG, "CHECKING MY LOG :: ResourceUtil Path == " + filePath);

		StringBuffer sb = new StringBuffer();

		InputStream is = null;
		InputStream fis = null;
		BufferedReader bufferedReader = null;

		try {
			File inputfile = new File(FileUtil.getDownloadRscDir() + filePath);
			try {
				fis = new FileInputStream(inputfile);
				bufferedReader = new BufferedReader(new InputStreamReader(fis));
			}
			catch (FileNotFoundException e) {
				DebugManager.printError("CHECKING MY LOG :: can't load message from : " + filePath
						+ "(so, instead read from asset)");
			}

			// The reader is still null only when the downloaded file could not be opened, so the
			// assets are tried only in that case.
			if (bufferedReader == null) {
				try {
					is = mAssetManager.open(filePath);
					bufferedReader = new BufferedReader(new InputStreamReader(is));
				}
				catch (IOException e2) {
					e2.printStackTrace();
				}
			}

			String readString = null;
			// Lines are appended without separators, so a file holding "a" and "b" on two lines
			// returns "ab". If neither source opened, the loop is skipped and the method returns
			// an empty string.
			while (bufferedReader != null && (readString = bufferedReader.readLine()) != null) {
				sb.append(readString);
			}
		}
		catch (IOException e) {
			DebugManager.printError("read message fail :", e);
		}
		finally {
			// Each stream is closed in its own try, so a failure closing one does not stop the
			// others from being closed.
			if (is != null)
				try {
					is.close();
				}
				catch (Exception e) {
				}

			if (fis != null)
				try {
					fis.close();
				}
				catch (Exception e) {
				}

			if (bufferedReader != null)
				try {
					bufferedReader.close();
				}
				catch (Exception e) {
				}
		}
		return sb.toString();
	}


	/************************************************************
	 * 기본 SharedPreferences
	 ************************************************************/
	public static SharedPreferences getCommonSharedPreferences() {
		return CommonServiceLocator.getInstance().getConfig();
	}

	/*****************************************************
	 * Boolean Preference
	 *****************************************************/
	public static void saveBoolPreference(String key, boolean value) {
		// A failed put is ignored. The commit in finally then writes synchronously and its boolean
		// result is discarded.
		SharedPreferences.Editor edit = CommonServiceLocator.getInstance().getConfig().edit();
		try {
			edit.putBoolean(key, value);
		}
		catch (Exception e) {
		}
		finally {
			try {
				edit.commit();
			}
			catch (Exception e) {

			}
		}
	}

	public static boolean loadBoolPreference(String key) {
		// A key that is missing reads as false.
		return loadBoolPreference(key, false);
	}

	public static boolean loadBoolPreference(String key, boolean def) {
		SharedPreferences pref = CommonServiceLocator.getInstance().getConfig();
		return pref.getBoolean(key, def);
	}

	/*****************************************************
	 * Integer Preference
	 *****************************************************/
	public static void saveIntPreference(String key, int value) {
		SharedPreferences.Editor edit = CommonServiceLocator.getInstance().getConfig().edit();
		try {
			edit.putInt(key, value);
		}
		catch (Exception e) {
		}
		finally {
			try {
				edit.commit();
			}
			catch (Exception e) {

			}
		}
	}

	public static int loadIntPreference(String key) {
		// A key that is missing reads as 0.
		return loadIntPreference(key, 0);
	}

	public static int loadIntPreference(String key, int def) {
		SharedPreferences pref = CommonServiceLocator.getInstance().getConfig();
		return pref.getInt(key, def);
	}

	/*****************************************************
	 * Long Preference
	 *****************************************************/
	public static void saveLongPreference(String key, Long value) {
		SharedPreferences.Editor edit = CommonServiceLocator.getInstance().getConfig().edit();
		try {
			// The value is a boxed Long, so null fails when it is unboxed. That exception is
			// swallowed, and the commit still runs with nothing changed.
			edit.putLong(key, value);
		}
		catch (Exception e) {
		}
		finally {
			try {
				edit.commit();
			}
			catch (Exception e) {

			}
		}
	}

	public static long loadLongPreference(String key) {
		// A key that is missing reads as 0.
		return loadLongPreference(key, 0);
	}

	public static long loadLongPreference(String key, long def) {
		SharedPreferences pref = CommonServiceLocator.getInstance().getConfig();
		return pref.getLong(key, def);
	}

	/*****************************************************
	 * String Preference
	 *****************************************************/
	public static void saveStringPreference(String key, String value) {
		SharedPreferences.Editor edit = CommonServiceLocator.getInstance().getConfig().edit();
		try {
			edit.putString(key, value);
		}
		catch (Exception e) {
		}
		finally {
			try {
				// Unlike the other save methods, apply queues the write and returns at once, so a
				// read right after this call sees the new value in memory while the disk write may
				// still be pending.
				edit.apply();
			}
			catch (Exception e) {

			}
		}
	}

	public static String loadStringPreference(String key) {
		// A key that is missing reads as null.
		return loadStringPreference(key, null);
	}

	public static String loadStringPreference(String key, String def) {
		SharedPreferences pref = CommonServiceLocator.getInstance().getConfig();
		return pref.getString(key, def);
	}

	/*****************************************************
	 * 기타
	 *****************************************************/
	public static boolean isContainPreference(String key) {
		SharedPreferences pref = CommonServiceLocator.getInstance().getConfig();
		return pref.contains(key);
	}

	public static void removePreference(String key) {
		SharedPreferences.Editor edit = CommonServiceLocator.getInstance().getConfig().edit();
		try {
			edit.remove(key);
		}
		catch (Exception e) {
		}
		finally {
			try {
				edit.commit();
			}
			catch (Exception e) {

			}
		}
	}

	public static void removePreferenceAll() {
		SharedPreferences.Editor edit = CommonServiceLocator.getInstance().getConfig().edit();
		try {
			// clear removes every key in this shared store, including keys written by other code
			// that uses the same config.
			edit.clear();
		}
		catch (Exception e) {
		}
		finally {
			try {
				edit.commit();
			}
			catch (Exception e) {

			}
		}
	}
}
