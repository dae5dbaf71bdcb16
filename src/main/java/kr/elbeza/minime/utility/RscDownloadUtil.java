/*
 * Downloads and unpacks resource archives from a server list, reports progress to an on-screen bar
 * and shows start, finish and failure dialogs. A single shared instance is obtained through
 * getOwnership, and the owner object recorded there gates stopDownload and freeOwnership.
 * chkRscDownload fetches the list of files through a StartUpThread and then either asks the user
 * or calls startDownload, which hands every entry to a RemoteZipfileDecompressor. Decompressor
 * callbacks come back through Listener_RemoteZipfileDecompressor, which posts progress to a
 * main-looper handler and ends in finishDownload. UI calls go to whichever View is current: a real
 * one in the foreground, or a no-op one in the background.
 */
package kr.elbeza.minime.utility;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import kr.elbeza.minime.service.startup.DownloadListM;
import kr.elbeza.minime.service.startup.StartUpThread;
import kr.elbeza.minime.view.BubbleProgressBar2;

public class RscDownloadUtil {
	static final String TAG = "RscDownload";
	/**
	 * Result codes are offsets from this base, so RSC_DOWNLOAD_FAIL is 50001; it is passed as the
	 * failure dialog's identifier.
	 */
	public static final int RSC_DOWNLOAD_CODE_BASE = 50000;
	public static final int RSC_DOWNLOAD_FAIL = RSC_DOWNLOAD_CODE_BASE + 1;
	public static final double FONT_RATE = 0.039;

	public boolean isNowDownloading = false;

	/**
	 * True from startDownload until finishDownload, and read by canStartDownloading and
	 * chkRscDownload to block a second run.
	 */
	private boolean isDownloading;
	/**
	 * Entries still to fetch; non-null and non-empty means work is pending, and it is kept after
	 * an ordinary failure so a later chkRscDownload can start again without asking the server.
	 */
	private ArrayList<DownloadListM.DownloadInfo> downloadList;
	/**
	 * Non-null only while a run is active; startDownload refuses to begin while it is set.
	 */
	private RemoteZipfileDecompressor rzd;

	/**
	 * Either _foregroundView or _backgroundView, and every progress and dialog call goes through
	 * it, so in the background those calls do nothing.
	 */
	private View _view;
	private View _foregroundView = new NormalView();
	private View _backgroundView = new NullView();
	/**
	 * Server resource path, looked up once and reused by later downloads.
	 */
	private String _downloadUri;

	private ProgressHandler progress = new ProgressHandler();

	/**
	 * Counts failed list requests in a row; reset on success or after giving up.
	 */
	private int _downloadListTrialcnt = 0;
	private RscDownloadCompleteListener rscDownloadCompleteListener = null;

	public RscDownloadUtil() {
		// Starts with the real view; downloadList and rzd are still null here, so only _view is
		// assigned.
		setForeground();

		// Initialize downloadDir
		createDirIfNotExists(FileUtil.getDownloadRscTmpDir());
		createDirIfNotExists(FileUtil.getDownloadRscDir());
	}

	private static RscDownloadUtil _instance;
	private static Object _ownership;

	/**
	 * Creates the shared instance on first use and records the caller as owner, replacing any
	 * earlier owner.
	 */
	public static RscDownloadUtil getOwnership(Object object) {
		if (_instance == null) _instance = new RscDownloadUtil();

		_ownership = object;
		return _instance;
	}

	public static void freeOwnership(Object object) {
		// Only the current owner may give up ownership; any other object gets an exception.
		if (_ownership != object) throw new IllegalArgumentException();
		_ownership = null;
	}

	/**
	 * Drops the shared instance, so the next getOwnership builds a new one with fresh state and
	 * directories.
	 */
	private static void release() {
		DebugManager.printLog(TAG, "release");

		_instance = null;
		_ownership = null;
	}

	public boolean canStartDownloading() {
		return !isDownloading;
	}

	// Initialize Method
	private void createDirIfNotExists(String dir) {
		File file = new File(dir);
		// mkdirs also creates missing parent directories; its result is not checked.
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
	}

	/**
	 * Switches to the no-op view first so the check and any download run without dialogs, then
	 * starts without asking the user.
	 */
	public void beginBackgroundProcess() {
		setBackground();
		chkRscDownload(false);
	}

	public void setForeground() {
		_view = _foregroundView;

		// Shows the progress area again if a download list is still pending when the screen
		// returns.
		if (downloadList != null && downloadList.size() > 0) _view.setVisible(true);
		if (rzd != null) rzd.setBackground(false);
	}

	public void setBackground() {
		// Hides the real view before swapping, since the no-op view cannot hide anything.
		_foregroundView.setVisible(false);
		_view = _backgroundView;

		if (rzd != null) rzd.setBackground(true);
	}

	public void setContext(Activity activity) {
		_foregroundView.setContext(activity);
	}

	public void setProgressView(BubbleProgressBar2 bar, TextView textView, android.view.View outlineView,
			android.view.View decoView) {
		_foregroundView.setProgressView(bar, textView, outlineView, decoView);
		// The progress area starts hidden and is shown by the first progress message or by
		// setForeground.
		outlineView.setVisibility(android.view.View.INVISIBLE);
	}

	public void setAvatarLayerStateListener(RscDownloadCompleteListener rscDownloadCompleteListener) {
		this.rscDownloadCompleteListener = rscDownloadCompleteListener;
	}

	/**
	 * Bound to the main looper, so progress sent from download threads updates views on the UI
	 * thread.
	 */
	private class ProgressHandler extends Handler {
		public static final int WHAT_DOWNLOAD_FILE = 10;
		public static final int WHAT_UNZIP_FILE = 11;

		public static final float RATIO_DOWNLOAD_FILE = 0.5f;
		public static final float RATIO_UNZIP_FILE = 0.5f;

		private float downRatio_;
		private float finishRatio_;

		private float processRatio = 1;

		private int pr_finishedcnt = 0;
		private int pr_downloadcnt = 0;
		boolean firstflg = true;

		public ProgressHandler() {
			super(Looper.getMainLooper());
		}

		public void setCount(int itemCount) {
			// Each of the n files gets 1/n of the total, split evenly between download and unzip;
			// for 4 files each share is 0.125.
			processRatio =  (float) (1/(double)itemCount);
			downRatio_ = RATIO_DOWNLOAD_FILE * processRatio;
			finishRatio_ = RATIO_UNZIP_FILE * processRatio;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after stopDownload cleared the list are dropped.
			if (downloadList == null || downloadList.size() == 0) return;
			_view.setVisible(true);

			if (msg.what == WHAT_DOWNLOAD_FILE) {
				// arg1 holds the decompressor's fraction times 100, truncated to an int.
				pr_downloadcnt = msg.arg1;
				if(firstflg){
					firstflg = false;
					isNowDownloading = true;
				}
			} else if (msg.what == WHAT_UNZIP_FILE) {
				pr_finishedcnt = msg.arg1;
			}

			// For 2 files (shares 0.25), a download message of 50 with no unzip progress gives
			// 0.25*50 = 12.5; the result is capped at 100.
			float current = (finishRatio_ * pr_finishedcnt) + downRatio_ * pr_downloadcnt;
			current = current >= 100 ? 100 : current;

			_view.setProgress(current);
		}
	}

	private void proceedProgressByFileDownloaded(int percent) {
		Message message = progress.obtainMessage(ProgressHandler.WHAT_DOWNLOAD_FILE, percent, 0);
		progress.sendMessage(message);
	}

	private void proceedProgressByUncompressed(int percent) {
		Message message = progress.obtainMessage(ProgressHandler.WHAT_UNZIP_FILE, percent, 0);
		progress.sendMessage(message);
	}

	/**
	 * With showAlert true a pending or running download only brings up the start dialog; with
	 * false it starts directly.
	 */
	public void chkRscDownload(final boolean showAlert) {
		DebugManager.printLog(TAG, String.format(Locale.getDefault(), "######## chkRscDownload(%s) isDownloading=%s#", showAlert, isDownloading));
		if (isDownloading) {
			if (showAlert)
				_view.showDialogStartDownload();
			return;
		}

		if (downloadList != null && downloadList.size() > 0) {
			if (showAlert)
				_view.showDialogStartDownload();
			else
				startDownload();
			return;
		}

		// Without a stored resource id this is a first install, marked by a preference that
		// finishDownload removes on success or fatal error.
		if (CommonServiceLocator.getInstance() == null || CommonServiceLocator.getInstance().getRscId() <= 0) {
			ResourcesUtil.saveBoolPreference("pk_init_download", true);
		}

		StartUpThread staThr = new StartUpThread("/rpc/startup/etc/downloadlist");
		staThr.addParam("mid", PocketColonyDirector.getInstance().getMyMid());
		staThr.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel result) {
				PocketColonyDirector.getInstance().processCommonData(result);

				// Incremented before the check, so requests 1 and 2 failing trigger a retry and a
				// third failure ends with finishDownload(false).
				_downloadListTrialcnt++;
				if (result.success) {
					_downloadListTrialcnt = 0;
					DownloadListM data = (DownloadListM) result.getResultData();
					// An empty or missing list means nothing to fetch and is reported as success.
					if (data != null && data.downloadlist.size() > 0) {
						downloadList = data.downloadlist;
						if (showAlert)
							_view.showDialogStartDownload();
						else
							startDownload();
					} else
						finishDownload(true);
				} else {
					if (_downloadListTrialcnt < 3)
						chkRscDownload(false);
					else {
						_downloadListTrialcnt = 0;
						finishDownload(false);
					}
				}
			}
		});
		staThr.start();
	}

	public void startDownload() {
		if (downloadList == null || downloadList.size() == 0) {
			finishDownload(true);
			return;
		}

		// isDownloading is set before the server path lookup, so a second call during setup
		// returns here.
		if (isDownloading) return;
		if (rzd != null) return;

		isDownloading = true;
		progress.setCount(downloadList.size());

		if (_downloadUri == null) {
			PocketColonyDirector pdir = PocketColonyDirector.getInstance();
			// The director needs a context to resolve the server path; it is taken from the
			// activity set by setContext.
			if (pdir.getContext() == null) {
				pdir.setContext(_foregroundView.getContext().getApplicationContext());
			}

			_downloadUri = pdir.getServerResourcePath();
			// With no server path the run is abandoned without calling finishDownload, so no
			// listener or dialog is told.
			if (_downloadUri == null) {
				isDownloading = false;
				return;
			}
		}

		rzd = new RemoteZipfileDecompressor(FileUtil.getDownloadRscDir(), FileUtil.getDownloadRscTmpDir(), _downloadUri);
		for (DownloadListM.DownloadInfo info : downloadList) {
			rzd.push(info);
		}

		rzd.setListener(new Listener_RemoteZipfileDecompressor());

		// The decompressor is told whether the real view is current at start; later setForeground
		// and setBackground calls update it.
		if (_view == _foregroundView) rzd.setBackground(false);
		else rzd.setBackground(true);
		rzd.start();
	}

	public void stopDownload(Object object) {
		DebugManager.printLog(TAG, "stopDownload");

		// Calls from anyone but the current owner are ignored.
		if (_ownership != object) return;

		downloadList = null;

		// A running decompressor is asked to cancel and reports through its finish callback; with
		// none running the failure is reported at once.
		if (rzd != null) rzd.requestCancel();
		else finishDownload(false);

		// The shared instance is dropped right away, while a cancelled decompressor may still call
		// finishDownload on this object.
		release();
	}

	public void finishDownload(boolean success) {
		if (success) finishDownload(success, RemoteZipfileDecompressor.REASON.SUCCESS);
		else finishDownload(success, RemoteZipfileDecompressor.REASON.FORCE_CANCEL);
	}

	public void finishDownload(boolean success, RemoteZipfileDecompressor.REASON reason) {
		boolean needDownload = false;
		// Dialogs appear only while entries are pending, so a stop that already cleared the list
		// ends quietly.
		if (downloadList != null && downloadList.size() > 0) needDownload = true;

		if (needDownload) {
			if (success) _view.showDialogFinishDownload();
			else _view.showDialogFailedDownload();
		}
		if (rscDownloadCompleteListener != null) rscDownloadCompleteListener.finishDownload(success);

		isDownloading = false;
		rzd = null;

		if (!success) {
			// A fatal error resets the resource id to 0 so the next check is treated as a fresh
			// install.
			if (reason == RemoteZipfileDecompressor.REASON.FATAL_ERROR) {
				CommonServiceLocator.getInstance().setRscId(0);
			}
		}

		// Success and fatal errors discard the list; any other failure keeps it for a retry.
		if (success || reason == RemoteZipfileDecompressor.REASON.FATAL_ERROR) {
			downloadList = null;
			if (ResourcesUtil.isContainPreference("pk_init_download")) {
				ResourcesUtil.removePreference("pk_init_download");
			}
		}

		// With no owner left, finishing also drops the shared instance.
		if (_ownership == null) release();
	}

	public void clearDownloadedResources() {
		deleteRecursive(new File(FileUtil.getDownloadRscDir()));
		CommonServiceLocator.getInstance().setRscId(0);
	}

	private void deleteRecursive(File fileOrDirectory) {
		// Children are deleted first because a directory must be empty before delete can remove
		// it.
		if (fileOrDirectory.isDirectory()) for (File child : fileOrDirectory.listFiles())
			deleteRecursive(child);

		fileOrDirectory.delete();
	}

	public void setIsInit(boolean isInit) {}

	public interface View {
		void setVisible(boolean visible);
		void setContext(Activity activity);
		Activity getContext();
		void setProgressView(BubbleProgressBar2 bar, TextView textView, android.view.View outlineView, android.view.View decoView);
		void setProgress(float percent);

		void showDialogStartDownload();
		void showDialogFailedDownload();
		void showDialogFinishDownload();
		void showToastNotEnoughDiskAndAppClose();
		void showToastNotAvailableDiskAndAppClose();
	}

	/**
	 * Each UI method returns early when there is no activity or it is finishing, and dialogs are
	 * built inside runOnUiThread and checked again because the activity can finish before the
	 * runnable runs.
	 */
	public static class NormalView implements View {
		private Activity _activity;
		private BubbleProgressBar2 _bar;
		private TextView _textView;
		private android.view.View _view;

		private ImageView iv_rocket;
		private FrameLayout.LayoutParams fllp_rocket;

		@Override public void setVisible(boolean visible) {
			if (_activity == null || _activity.isFinishing()) return;

			if (_view != null) _view.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
		}

		@Override public void setContext(Activity activity) {
			_activity = activity;
		}

		@Override public Activity getContext() {
			return _activity;
		}

		@Override
		public void setProgressView(BubbleProgressBar2 bar, TextView textView, android.view.View outlineView, android.view.View decoView) {
			_bar = bar;
			_textView = textView;
			_view = outlineView;

			// The rocket image must be a child of the outline view; its layout params are kept so
			// setProgress can move it.
			iv_rocket = (ImageView) _view.findViewById(R.id.i_img_rocket);
			fllp_rocket = (FrameLayout.LayoutParams) iv_rocket.getLayoutParams();
		}

		@Override
		public void setProgress(float percent) {
			if (_activity == null || _activity.isFinishing()) return;

			// The bar, text and rocket are set together in setProgressView, so a null text view
			// means none of them has been supplied yet.
			if(_textView == null) return;

			// The text gets percent*100 while the bar and rocket use only the fractional part; for
			// 12.5 the text gets 1250, the bar 50 and the rocket a left margin of 0.75 * screen
			// width * 0.5.
			_textView.setText(_activity.getString(R.string.f_loading_progress, percent * 100));
			int integer = (int) percent;
			float decimal = percent - integer;

			integer = (int) (decimal * 100) % 100;
			_bar.setProgress(integer);

			fllp_rocket.setMargins((int) ((double)PC_Variables.getDisplayMetrics(null).screenWidth * 0.75 * (double)integer / 100), 0, 0, 0);
			iv_rocket.setLayoutParams(fllp_rocket);
		}

		@Override public void showDialogStartDownload() {
			if (_activity == null || _activity.isFinishing()) return;

			_activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					if (_activity == null || _activity.isFinishing()) return;

					DebugManager.printLog(TAG, "showDialogStartDownload");

					if (!_activity.isFinishing()) _activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, NotificationDialog.makeBundle(_activity.getString(R.string.m_rsc_download),
							_activity.getString(R.string.m_rsc_download_start), 1, 37708));
				}
			});
		}

		@Override public void showDialogFailedDownload() {
			if (_activity == null || _activity.isFinishing()) return;

			_activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					if (_activity == null || _activity.isFinishing()) return;

					DebugManager.printLog(TAG, "showDialogFailedDownload");

					Bundle dialogBundle = NotificationDialog.makeBundle(_activity.getString(R.string.l_network_error),
							_activity.getString(R.string.m_rsc_download_fail), 2, RSC_DOWNLOAD_FAIL);
					// Replaces the default buttons with two, stop and retry, for the dialog
					// identified by RSC_DOWNLOAD_FAIL.
					dialogBundle.putStringArray("buttonNames", new String[] { _activity.getString(R.string.l_stop), _activity.getString(R.string.l_do) });

					if (!_activity.isFinishing())
						_activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, dialogBundle);
				}
			});
		}

		@Override public void showDialogFinishDownload() {
			if (_activity == null || _activity.isFinishing()) return;

			_activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					if (_activity == null || _activity.isFinishing()) return;

					DebugManager.printLog(TAG, "showDialogFinishDownload");

					setProgress(100);

					if (!_activity.isFinishing()) _activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(_activity.getString(R.string.m_rsc_download),
							_activity.getString(R.string.m_rsc_download_finish)));
				}
			});
		}

		@Override public void showToastNotEnoughDiskAndAppClose() {
			if (_activity == null || _activity.isFinishing()) return;

			_activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					if (_activity == null || _activity.isFinishing()) return;

					DebugManager.printLog(TAG, "showDialogNotEnoughDiskAndAppClose");

					Toast.makeText(_activity, _activity.getString(R.string.l_disk_space_not_enough), Toast.LENGTH_LONG).show();
					// Other components are told through a local broadcast that the app is closing,
					// then this activity finishes.
					LocalBroadcastManager.getInstance(_activity).sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
					_activity.finish();
				}
			});
		}

		@Override public void showToastNotAvailableDiskAndAppClose() {
			if (_activity == null || _activity.isFinishing()) return;

			_activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					if (_activity == null || _activity.isFinishing()) return;

					DebugManager.printLog(TAG, "showToastNotAvailableDisk");
					Toast.makeText(_activity, _activity.getString(R.string.l_disk_not_available), Toast.LENGTH_LONG).show();
					LocalBroadcastManager.getInstance(_activity).sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
					_activity.finish();
				}
			});
		}
	}

	/**
	 * Swapped in by setBackground so the downloader can call UI methods without checking;
	 * getContext returns null here.
	 */
	public static class NullView implements View {
		@Override public void setVisible(boolean visible) {
		}
		
		@Override public void setContext(Activity activity) {

		}

		@Override public Activity getContext() {
			return null;
		}

		@Override public void setProgressView(BubbleProgressBar2 bar, TextView textView, android.view.View outlineView, android.view.View decoView) {
		}

		@Override public void setProgress(float percent) {
		}

		@Override public void showDialogStartDownload() {
		}

		@Override public void showDialogFailedDownload() {
		}

		@Override public void showDialogFinishDownload() {
		}

		@Override public void showToastNotEnoughDiskAndAppClose() {
		}

		@Override public void showToastNotAvailableDiskAndAppClose() {
		}
	}

	public interface RscDownloadCompleteListener {
		void finishDownload(boolean complete);
	}

	class Listener_RemoteZipfileDecompressor implements RemoteZipfileDecompressor.Listener {
		@Override public void progressDownload(float currentPercent) {
			proceedProgressByFileDownloaded((int) (currentPercent * 100));
		}

		@Override public void progressDecompress(float currentPercent) {
			proceedProgressByUncompressed((int)(currentPercent * 100));
		}

		@Override public boolean checkDiskspaceOk(long downloadSize) {
			// Requires free space of twice the download size
			if (FileUtil.isEnoughDiskSpaceOfDownloadRscDir(downloadSize * 2)) {
				return true;
			}

			// Returning false lets the decompressor stop; in the foreground the app also closes,
			// while in the background the no-op view does nothing.
			_view.showToastNotEnoughDiskAndAppClose();
			return false;
		}

		@Override public void oneFileDownloaded(DownloadListM.DownloadInfo info, int downloadedFileCount) {}

		@Override public void oneFileComplete(DownloadListM.DownloadInfo info, int completeFileCount) {
			// Each completed file stores its svnno as the current resource id, so the last
			// finished file is what is recorded.
			CommonServiceLocator.getInstance().setRscId(info.svnno);
		}

		@Override public void finish(boolean success, RemoteZipfileDecompressor.REASON reason) {
			// Every decompressor outcome, including cancel requests from stopDownload, ends here
			// with its reason.
			finishDownload(success, reason);
		}
	}
}
