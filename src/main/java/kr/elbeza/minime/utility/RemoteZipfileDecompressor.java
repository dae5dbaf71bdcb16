/*
 * Downloads a queue of zip archives over HTTP and extracts each one into a resource directory,
 * using one download thread and one extraction thread. The download thread fetches entries in
 * queue order into a temporary directory and marks them downloaded. The extraction thread unpacks
 * downloaded entries in the same order and marks them finished. Both threads wait and are woken on
 * the `_files` monitor, and they report progress, completion and failure by posting messages to
 * the main thread. There the listener is called and `cancel` ends the run exactly once with a
 * final `REASON`.
 */
package kr.elbeza.minime.utility;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.service.startup.DownloadListM;
import kr.elbeza.minime.service.startup.DownloadListM.DownloadInfo;

public class RemoteZipfileDecompressor
{
    /**
     * Shared work list, read by both worker threads and the main thread; each entry's
     * `downloadCompleted` and `finished` flags carry its state, and the queue itself is the
     * monitor used for `wait`/`notifyAll`.
     */
    private Queue<DownloadInfo> _files;
    /**
     * Once set, both worker loops stop at their next check, and later `cancel` calls return at
     * once.
     */
    private AtomicBoolean       _cancel;
    private Listener            _listener;
    private Thread              _httpGetThread;
    private Thread              _decompressThread;
    /**
     * Stored so that `start` can apply the matching priority to threads created after
     * `setBackground` was called.
     */
    private boolean             _isBackground;
    /**
     * Last reason recorded; `cancel` overwrites it with the reason it is given before passing it
     * to `finish`.
     */
    private REASON              _reason = REASON.NONE;
    private HttpGetTask         _httpGetTask;
    private DecompressTask      _decompressTask;

    private MainThreadHandler   _mainThreadHandler;

    /**
     * These are `Thread.MIN_PRIORITY` and `Thread.NORM_PRIORITY` in Java's 1 to 10 scale.
     */
    private final static int    BACKGROUND_PRIORITY = 1;
    private final static int    FOREGROUND_PRIORITY = 5;

    // constants
    private static final int MSG_UPDATE_DOWNLOAD_PROGRESS   = 1;
    /**
     * Message codes for `MainThreadHandler`; progress messages carry a boxed `Double`, completion
     * messages a `DownloadInfo`, and cancel messages a `REASON`.
     */
    private static final int MSG_COMPLETE_DOWNLOAD          = 2;
    private static final int MSG_UPDATE_DECOMPRESS_PROGRESS = 3;
    private static final int MSG_COMPLETE_DECOMPRESS        = 4;
    private static final int MSG_CANCEL                     = 5;

    /**
     * Total download attempts per file, not extra retries after the first.
     */
    public static final int RETRY_COUNT = 3;

    /**
     * Minimum milliseconds between two progress messages, so a fast stream posts at most about
     * three per second.
     */
    private final static long   NOTIFY_ELAPSE           = 300;

    private final static int    CONNECT_TIMEOUT_MSEC    = 30 * 1000;
    private final static int    READ_TIMEOUT_MSEC       = 30 * 1000;

    /**
     * Every method except `checkDiskspaceOk` is called on the main thread through the handler;
     * `checkDiskspaceOk` runs on the download thread.
     */
    public interface Listener
    {
        void progressDownload(float count);
        void oneFileDownloaded(DownloadListM.DownloadInfo info, int downloadedCount);
        void oneFileComplete(DownloadListM.DownloadInfo info, int completedCount);
        void progressDecompress(float count);
        /**
         * Receives the response's content length, which is -1 when the server sends none.
         */
        boolean checkDiskspaceOk(long needBytes);
        void finish(boolean isSuccess, REASON reason);
    }

    /**
     * Placeholder listener used before `setListener` and after `finish`, so callbacks need no null
     * checks; it approves any disk space request.
     */
    public static class NullListener implements Listener
    {
        @Override
        public void progressDownload(float count) { }
        @Override
        public void oneFileDownloaded(DownloadListM.DownloadInfo info, int downloadedCount) { }
        @Override
        public void oneFileComplete(DownloadListM.DownloadInfo info, int completedCount) { }
        @Override
        public void progressDecompress(float count) { }
        @Override
        public boolean checkDiskspaceOk(long needBytes) { return true; }
        @Override
        public void finish(boolean isSuccess, REASON reason) { }
    }

    /**
     * Bound to the main looper, so every message handled here runs on the main thread, whichever
     * thread posted it.
     */
    class MainThreadHandler extends Handler
    {
        public MainThreadHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_UPDATE_DOWNLOAD_PROGRESS:  progressDownload((Double) msg.obj);     break;
                case MSG_COMPLETE_DOWNLOAD:         notifyDownloadComplete((DownloadInfo) msg.obj);     break;
                case MSG_UPDATE_DECOMPRESS_PROGRESS:progressDecompress((Double) msg.obj);   break;
                // `arg1` is 1 when extraction succeeded and 0 when it failed.
                case MSG_COMPLETE_DECOMPRESS:       notifyDecompressComplete((DownloadInfo) msg.obj, (msg.arg1 == 1) ? true : false);    break;
                case MSG_CANCEL:                    cancel((REASON) msg.obj);               break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Worker that extracts downloaded archives from the temporary directory into the resource
     * directory and deletes each archive as it is opened.
     */
    class DecompressTask implements Runnable
    {
        private String          _rscDir;
        private String          _rscTmpDir;
        private byte[]          _tempBuf = new byte[8192];

        long elapseTime = System.currentTimeMillis();

        public DecompressTask(String rscTmpDir, String rscDir)
        {
            _rscTmpDir  = rscTmpDir;
            _rscDir     = rscDir;
        }

        @Override
        public void run()
        {
            try
            {
                while (isCancel() == false)
                {
                    // Returns null after a wake-up with nothing to do, so the loop re-checks the
                    // cancel flag before waiting again.
                    DownloadInfo info = waitUntilAbleGetDownloadedFile();
                    if (info == null)
                        continue;

                    // The temporary directory path is joined with the file name directly, so it
                    // must end with a separator.
                    REASON reason = decompress2(_rscTmpDir + info.filename);
                    boolean result = (reason == REASON.SUCCESS);

                    // On success the entry counts as finished, which `countFinishedFiles` and the
                    // completion check rely on.
                    info.finished.set(result);

                    if (result == false)    // zip file error
                    {
                        // Clearing the flag drops the entry from the downloaded count, and both
                        // wait loops treat it as not downloaded again.
                        info.downloadCompleted.set(false);

                        // A fatal error ends this thread without posting a completion, and the
                        // main thread cancels with that reason; any other failure is reported as a
                        // failed completion, which cancels with `UNZIP_ERROR`.
                        if (reason == REASON.FATAL_ERROR)
                        {
                            sendToMainThread(MSG_CANCEL, 0, 0, reason);
                            return;
                        }
                    }

                    sendToMainThread(MSG_COMPLETE_DECOMPRESS, result ? 1 : 0, 0, info);
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Both paths are resolved with `getCanonicalPath`, which removes `..` parts and symlinks,
         * before the prefix test.
         */
        private boolean isInsideDirectory(File base, File target) throws IOException
        {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The trailing separator keeps a sibling such as `/data/rscX/a` from matching a base
            // of `/data/rsc`.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        }

        /**
         * Returns `SUCCESS`, `FATAL_ERROR` for a `FileNotFoundException` (for example an output
         * file that cannot be opened), or `UNKNOWN_ERROR` for any other exception, including a
         * rejected entry path.
         */
        private REASON decompress2(String path)
        {
            int             count;
            ZipFile         zip = null;
            FileOutputStream fos = null;

            try {
                File zipFile = new File(path);

                // `OPEN_DELETE` lets the platform delete the archive file while it is open or when
                // it is closed, so a finished archive does not stay in the temporary directory.
                zip = new ZipFile(zipFile, ZipFile.OPEN_READ | ZipFile.OPEN_DELETE);
                // Used as the progress denominator, so directories count toward progress the same
                // as files.
                int unCompressedZipFileSize = zip.size();               // includes directory entry
                int zipFileUnCompressedProcessed = 0;

                Enumeration em = zip.entries();

                long long_start = System.currentTimeMillis();

                while (em.hasMoreElements())
                {
                    ZipEntry en = (ZipEntry) em.nextElement();
                    String fileName = en.getName();

                    String entryFilePath = _rscDir + "/" + fileName;

                    File path_file = new File(entryFilePath);

                    // An entry named `../x` resolves outside the resource directory, fails this
                    // test, and makes the whole archive fail with `UNKNOWN_ERROR`.
                    if (isInsideDirectory(new File(_rscDir + "/"), path_file) == false)
                        throw new IOException("invalid zip entry: " + fileName);

                    if (en.isDirectory() == false)
                    {
                        // Parent directories are created here because a file entry may come before
                        // the directory entry that contains it, or have no directory entry at all.
                        if (path_file.getParentFile().exists() == false)
                            path_file.getParentFile().mkdirs();

                        fos = new FileOutputStream(entryFilePath);
                        InputStream zis = zip.getInputStream(en);

                        while ((count = zis.read(_tempBuf)) != -1)
                        {
                            fos.write(_tempBuf, 0, count);
                        }

                        fos.flush();
                        fos.close();
                        zis.close();
                    }
                    else
                    {
                        if (path_file.exists() == false)
                            path_file.mkdirs();
                    }

                    // Counted per entry whether or not it is a directory, matching the
                    // `zip.size()` denominator.
                    zipFileUnCompressedProcessed++;

                    int tempCount = zipFileUnCompressedProcessed;

                    long longTime = System.currentTimeMillis();

                    if (longTime - long_start >= NOTIFY_ELAPSE)
                    {
                        // Fraction of the current archive done; for example, 50 of 200 entries
                        // gives 0.25, and the main thread adds the count of finished files, so
                        // with 2 finished the listener sees 2.25.
                        double doubleCount = (double) tempCount / (double) unCompressedZipFileSize;

                        // XXX: send to main thread
                        sendToMainThread(MSG_UPDATE_DECOMPRESS_PROGRESS, 0, 0, doubleCount);

                        long_start = longTime;
                    }
                }

                System.currentTimeMillis();
                return REASON.SUCCESS;
            }
            catch (FileNotFoundException fe)
            {
                fe.printStackTrace();
                DebugManager.printLog("## FAILED UNCOMPRESS: NOT FOUND:" + path);

                return REASON.FATAL_ERROR;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                DebugManager.printLog("## FAILED UNCOMPRESS: " + path);

                return REASON.UNKNOWN_ERROR;
            }
            finally
            {
                if (zip != null)
                {
                    try
                    {
                        zip.close();
                    }
                    catch (IOException e)
                    {
                    }
                }

                // Closes the output stream left open when an exception interrupts a copy; streams
                // already closed in the loop are closed again harmlessly.
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
    }

    /**
     * Worker that fetches each not-yet-downloaded queue entry over HTTP into the temporary
     * directory, retrying recoverable failures.
     */
    class HttpGetTask implements Runnable
    {
        private AtomicBoolean _started = new AtomicBoolean(false);

        private byte[]          _tempBuf = new byte[8192];
        private String          _downloadUri;
        private String          _downloadDir;

        public HttpGetTask(String rscTmpDir, String downloadUri, String rscDir)
        {
            _downloadDir = rscTmpDir;
            _downloadUri = downloadUri;
        }

        @Override
        public void run()
        {
            try
            {
                _started.set(true);

                while (isCancel() == false)
                {
                    // Returns the first entry not yet downloaded, or null after a wake-up, so the
                    // cancel flag is checked again.
                    DownloadInfo info = waitUntilShouldDownloadFile();
                    if (info == null)
                        continue;

                    // check cancel
                    if (isCancel())
                        return;

                    REASON result = REASON.NONE;

                    int try_count = RETRY_COUNT;

                    // The second argument passed to `get` is the attempt index 0, 1 or 2: after
                    // the first decrement `try_count` is 2, giving 3 - 2 - 1 = 0.
                    while (try_count-- > 0)
                    {
                        // AVOID: abort task if diskspace not enough
                        result = get(info, RETRY_COUNT - try_count - 1);
                        // Success, a disk-space refusal and a fatal error end the attempts at
                        // once; every other reason waits five seconds and tries again, including
                        // after the last attempt.
                        switch (result)
                        {
                            case SUCCESS:                   break;
                            case DISK_SPACE_NOT_ENOUGH:     break;
                            case FATAL_ERROR:               break;
                            // An interrupt during this sleep is caught by the outer handler and
                            // ends the thread without posting anything.
                            default:
                            {
                                Thread.sleep(5000);
                                continue;
                            }
                        }

                        break;
                    }

                    // Any failure after the attempts run out stops this thread, and the main
                    // thread cancels the run with the last failure reason.
                    if (result != REASON.SUCCESS)
                    {
                        sendToMainThread(MSG_CANCEL, 0, 0, result);
                        return;
                    }

                    // Set before posting so the next loop pass on this thread skips this entry
                    // without waiting for the main thread.
                    info.downloadCompleted.set(result == REASON.SUCCESS);
                    sendToMainThread(MSG_COMPLETE_DOWNLOAD, 0, 0, info);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

            }
        }

        private boolean existsDirectory(String dirpath)
        {
            File path_file = new File(dirpath);
            return (path_file.exists() && path_file.isDirectory());
        }

        /**
         * Each attempt reopens and truncates the target file; only an HTTP 200 response with
         * approved disk space gets its body written.
         */
        private REASON get(DownloadInfo info, int mode)
        {
            long long_start = System.currentTimeMillis();

            int             count = 0;
            int             downloaded    = 0;
            long            contentLength = 0;

            InputStream         is  = null;
            BufferedOutputStream    bos = null;
            HttpURLConnection   urlConnection = null;

            try {
                // The request path is built as base URI, then `uripath`, `clientversion` and file
                // name, separated by slashes.
                String urlPath = _downloadUri + "/" + info.uripath + "/" + info.clientversion + "/" +
                        info.filename;
                String filepath = _downloadDir + info.filename;

                if (existsDirectory(_downloadDir) == false)
                {
                    return REASON.FATAL_ERROR;
                }

                // The output file is created before connecting, so a failed request still leaves
                // an empty or truncated file.
                bos = new BufferedOutputStream(new FileOutputStream(filepath), 8 * 1024);

                URL url = new URL(urlPath);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Asking for an unencoded body keeps the body's byte count equal to
                // `getContentLength`, which the progress fraction divides by.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                urlConnection.setReadTimeout(READ_TIMEOUT_MSEC);
                urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MSEC);

                long_start = System.currentTimeMillis();
                urlConnection.connect();

                // Any status other than 200, including redirects that are not followed, counts as
                // `SERVER_ACCESS_ERROR` and is retried.
                if (HttpURLConnection.HTTP_OK != urlConnection.getResponseCode())
                {
                    DebugManager.printError(String.format(Locale.getDefault(), "-- ResponseError(%d) (%s)", urlConnection.getResponseCode(), urlPath));
                    return REASON.SERVER_ACCESS_ERROR;
                }

                contentLength = urlConnection.getContentLength();

                // Goes through the outer synchronized method, which also records
                // `DISK_SPACE_NOT_ENOUGH` in `_reason` on refusal.
                boolean diskspaceOk = checkDiskspaceOk(contentLength);
                if (diskspaceOk == false)
                {
                    return REASON.DISK_SPACE_NOT_ENOUGH;
                }

                is = urlConnection.getInputStream();

                long_start = System.currentTimeMillis();

                while ((count = is.read(_tempBuf)) != -1)
                {
                    downloaded += count;
                    bos.write(_tempBuf, 0, count);

                    long longTime = System.currentTimeMillis();

                    if (longTime - long_start >= NOTIFY_ELAPSE)
                    {
                        // For example, 3,145,728 bytes of a 12,582,912-byte body gives 0.25; the
                        // main thread adds the count of downloaded files.
                        double doubleCount = (double) downloaded / (double) contentLength;

                        // send to main thread
                        sendToMainThread(MSG_UPDATE_DOWNLOAD_PROGRESS, 0, 0, doubleCount);

                        long_start = longTime;
                    }
                }

                bos.flush();
                bos.close();

                System.currentTimeMillis();

                return REASON.SUCCESS;
            }
            catch (MalformedURLException me)
            {
                me.printStackTrace();
                // `MalformedURLException` is an `IOException`, so it has to be caught before the
                // next clause to get its own reason; the retry loop still retries it.
                return REASON.INVALID_DOWNLOAD_INFO;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Connect and read timeouts of 30 seconds and broken streams all land here and are
                // retried.
                return REASON.NEED_HIGH_SPEED_NETWORK;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return REASON.UNKNOWN_ERROR;
            }
            finally
            {
                if (bos != null)
                {
                    try
                    {
                        bos.close();
                    }
                    catch (IOException e)
                    {
                    }
                }

                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                    }
                }

                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }
            }
        }
    }

    public enum REASON
    {
        NONE,
        SUCCESS,
        DISK_SPACE_NOT_ENOUGH,
        NEED_HIGH_SPEED_NETWORK,
        SERVER_ACCESS_ERROR,
        INVALID_DOWNLOAD_INFO,

        /**
         * Passed by `requestCancel`.
         */
        FORCE_CANCEL,   // user cancel

        UNZIP_ERROR,
        UNKNOWN_ERROR,
        FATAL_ERROR,
    }

    /**
     * One shared stateless instance serves every decompressor.
     */
    private static final NullListener NULLLISTENER = new NullListener();

	/**
	 * Builds the handler on the main looper, so the object can be created on any thread; the
	 * threads are only created in `start`.
	 */
	public RemoteZipfileDecompressor(String rscDir, String rscTmpDir, String downloadUri)
    {
        _files = new ConcurrentLinkedQueue<DownloadInfo>();
        _cancel = new AtomicBoolean(false);
        _listener = NULLLISTENER;
        _isBackground = false;

        _mainThreadHandler = new RemoteZipfileDecompressor.MainThreadHandler();

        // thread
        _httpGetTask = new HttpGetTask(rscTmpDir, downloadUri, rscDir);
        _decompressTask = new DecompressTask(rscTmpDir, rscDir);

        // Both directories are created up front because `get` returns `FATAL_ERROR` if the
        // temporary directory is missing.
        createDirIfNotExists(rscTmpDir);
        createDirIfNotExists(rscDir);
    }

    /**
     * Entries should be pushed before `start`, because this does not wake a worker that is already
     * waiting.
     */
    public void push(DownloadInfo info)
    {
        _files.add(info);
    }

    public void setListener(Listener listener)
    {
        _listener = listener;
    }

    /**
     * Applies the priority at once only when both threads exist; otherwise `start` applies it
     * later.
     */
    public void setBackground(boolean isBackground)
    {
        _isBackground = isBackground;

        if (_httpGetThread != null && _decompressThread != null)
        {
            int priority = (_isBackground) ? BACKGROUND_PRIORITY : FOREGROUND_PRIORITY;

            _httpGetThread.setPriority(priority);
            _decompressThread.setPriority(priority);
        }
    }

    private int countFinishedFiles()
    {
        int count = 0;

        // Locks the same monitor the workers use for waiting, so the count reads a consistent view
        // of the queue and its flags.
        synchronized (_files)
        {
            for (final DownloadInfo info : _files)
            {
                if (info.finished.get())
                    count++;
            }
        }

        return count;
    }

    private int countDownloadedFiles()
    {
        int count = 0;

        synchronized (_files)
        {
            for (final DownloadInfo info : _files)
            {
                if (info.downloadCompleted.get())
                    count++;
            }
        }

        return count;
    }

    /**
     * Intended order is `push`, `setListener`, then `start`; threads are created new on each call
     * and given the stored priority before they run.
     */
    public void start()
    {
        _httpGetThread = new Thread(_httpGetTask, "rscdown-HttpGetTask");
        _decompressThread = new Thread(_decompressTask, "rscdown-DecompressTask");
        setBackground(_isBackground);

        _httpGetThread.start();
        _decompressThread.start();

        // Reports the starting totals, 0.0 on a fresh run, to the listener on the caller's thread.
        progressDownload(0.0);
        progressDecompress(0.0);
    }

    /**
     * True from `start` until `cancel` clears the thread fields, even while the workers are still
     * finishing their current step.
     */
    public boolean isRunning()
    {
        return (_httpGetThread != null || _decompressThread != null);
    }

    /**
     * Runs `cancel` on the caller's thread, so the listener's `finish` is called there, not
     * through the handler.
     */
    public void requestCancel()
    {
        cancel(REASON.FORCE_CANCEL);
    }

    /**
     * Synchronized because both worker threads post through the same handler.
     */
    private synchronized void sendToMainThread(int msg, int arg1, int arg2, Object obj)
    {
        Message message = _mainThreadHandler.obtainMessage(msg, arg1, arg2, obj);
        _mainThreadHandler.sendMessage(message);
    }

    private void createDirIfNotExists(String path)
    {
        File path_file = new File(path);
        boolean ret = (path_file.exists() && path_file.isDirectory());
        if (ret == false )
            path_file.mkdirs();
    }

    /**
     * Called from the download thread, so the listener's check runs on that thread, not the main
     * thread.
     */
    private synchronized boolean checkDiskspaceOk(long needBytes)
    {
        boolean ok = _listener.checkDiskspaceOk(needBytes);
        if (ok == false)
            _reason = REASON.DISK_SPACE_NOT_ENOUGH;

        return ok;
    }

    private boolean isCancel()
    {
        return _cancel.get();
    }

    // XXX: HttpGet Thread
    private DownloadInfo waitUntilShouldDownloadFile() throws InterruptedException
    {
        // Holding the monitor across the scan and `wait` means a `notifyAll` from the main thread
        // cannot arrive between the check and the wait.
        synchronized (_files)
        {
            for (final DownloadInfo info : _files)
            {
                if (info.downloadCompleted.get() == false)
                    return info;
            }

            // Waits with no timeout; only the `notifyAll` calls in the completion handlers and
            // `cancel` wake it.
            _files.wait();
        }

        return null;
    }

    // XXX: Decompress Thread
    private DownloadInfo waitUntilAbleGetDownloadedFile() throws InterruptedException
    {
        synchronized (_files)
        {
            for (final DownloadInfo info : _files)
            {
                // Stopping at the first entry not yet downloaded keeps extraction in queue order,
                // even if a later entry were already downloaded.
                if (info.downloadCompleted.get() == false)
                    break;

                if (info.downloadCompleted.get() && !info.finished.get())
                    return info;
            }

            _files.wait();
        }

        return null;
    }

    /**
     * Runs on the main thread after each successful download; the wake-up lets the extraction
     * thread see the new file.
     */
    private void notifyDownloadComplete(DownloadInfo info)
    {
        synchronized (_files)
        {
            _files.notifyAll();
        }

        // The count includes this file, because the download thread set its flag before posting.
        _listener.oneFileDownloaded(info, countDownloadedFiles());

        progressDownload(0);
    }

    /**
     * Runs on the main thread after each extraction attempt and decides whether the run failed,
     * goes on, or is complete.
     */
    private void notifyDecompressComplete(DownloadInfo info, boolean result)
    {
        synchronized (_files)
        {
            _files.notifyAll();
        }

        if (result == false)    // zip file error
        {
            DebugManager.printError(String.format(Locale.getDefault(), "###UNZIP ERROR### %s", info.filename));

            // A failed archive ends the whole run; other queued files are not extracted.
            cancel(REASON.UNZIP_ERROR);
            return;
        }

        int countOfCompleted = countFinishedFiles();

        _listener.oneFileComplete(info, countOfCompleted);

        progressDecompress(0);

        // For example, with 3 pushed entries, the third successful extraction makes the count 3
        // and ends the run with `finish(true, SUCCESS)`.
        if (countOfCompleted == _files.size())
        {
            cancel(REASON.SUCCESS);
        }
    }

    /**
     * Ends the run once: stores the reason, raises the flag, wakes both workers so they leave
     * their loops, and reports to the listener.
     */
    private void cancel(REASON reason)
    {
        // Later calls, such as a worker's cancel message arriving after success, are ignored, so
        // the first reason wins and `finish` is called once.
        if (_cancel.get())
            return;

        this._reason = reason;

        _cancel.set(true);

        synchronized (_files)
        {
            _files.notifyAll();
        }

        // Threads are not interrupted or joined here; they exit on their own after seeing the
        // flag, and clearing the fields makes `isRunning` return false.
        _httpGetThread = null;
        _decompressThread = null;

        _listener.finish((_reason == REASON.SUCCESS), _reason);
        // Swapped to the placeholder so progress or completion messages still queued after
        // `finish` reach no real listener.
        _listener = NULLLISTENER;
    }

    private void progressDownload(double currentFileFraction)
    {
        // Whole downloaded files plus the fraction of the current file; passing 0 reports just the
        // whole count, such as 2.0.
        double count = countDownloadedFiles() + currentFileFraction;
        _listener.progressDownload((float)count);
    }

    private void progressDecompress(double currentFileFraction)
    {
        // Finished archives plus the fraction of the current archive's entries, reported as a
        // float.
        double count = countFinishedFiles() + currentFileFraction;
        _listener.progressDecompress((float)count);
    }
}
