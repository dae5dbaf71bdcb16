/*
 * Loads images into ImageViews through Glide from downloaded files, bundled assets or URLs. It
 * builds placeholder thumbnails for the blank item and skill names, and downloads images through
 * Universal Image Loader to save them as PNG files. One lazily created instance holds a byte-sized
 * LruCache of generated placeholders, which a worker thread fills and the calling thread reads.
 * Every method that starts a Glide load first returns early when the context is a finishing
 * Activity. Downloaded files are found by appending the name to FileUtil.getDownloadRscDir(), and
 * downloads notify OnImageDownloadingListener only after the file is written.
 */
package kr.elbeza.minime.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.PocketColonyApplication;
import kr.elbeza.minime.common.PocketColonyDirector;

public class ImageCacheManager {
    private final static String TAG = "ImageCacheManager";
    /**
     * buildSdCardPath strips the leading slash of an absolute path before adding this, so the
     * result keeps exactly three slashes.
     */
    private static final String PREFIX_FILE = "file:///";

    private static final int DEFAULT_ROUND_CORNER = 6;
    private static final int ITEMTHUMB_ROUND_CORNER = 10;
    /**
     * Multiplied by the screen width in pixels, e.g. 1080 * 0.0015625 = 1.6875 per unit.
     */
    private static final double SCREEN_RATIO = 0.0015625;
    /**
     * The limit is compared against the byte sizes returned by sizeOf, not against an entry count.
     */
    private final static int MAX_BLANK_ITEM_CACHE_SIZE = 1024 * 1024;

    /**
     * Callers pass these names instead of real file names to get a generated placeholder rather
     * than a file load.
     */
    public static final String BLANK_ITEM_THUMB = "blank_item_thumb";
    public static final String BLANK_SKILL_THUMB = "blank_skill_thumb";

    private static ImageCacheManager sInstance = null;
    /**
     * Synchronized so that two threads making the first call still end up sharing one instance.
     */
    public static synchronized ImageCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCacheManager();
        }

        return sInstance;
    }

    // Generated blank thumbnails, sized in bytes
    private LruCache<String, Bitmap> mBlankItemImageCache = new LruCache<String, Bitmap>(MAX_BLANK_ITEM_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // At 4 bytes per ARGB_8888 pixel, a 154x136 placeholder costs 616 * 136 = 83,776
            // bytes, so about 12 fit before the least recently used entry is evicted.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    /**
     * Private, so getInstance is the only way to obtain the shared cache.
     */
    private ImageCacheManager() {
    }

    /**
     * Starts the retry chain at count 0.
     */
    public void findFromLocal(final Context context, final String fileName, final ImageView view) {
        findFromLocal(context, fileName, view, 0);
    }

    // 파일 생성을 대기하고 다시 호출하도록 한다.
    // 파일 대기상태일때 무한대기로 들어가는경우가 생김. 5번 시도후에도 파일이없는경우 더이상 시도하지 않도록함.
    public void findFromLocal(final Context context, final String fileName, final ImageView view, final int tryCount) {
        // Glide refuses to start loads for a destroyed Activity, so a finishing one is skipped
        // before Glide.with is reached.
        if (context instanceof Activity)
        {
            if(((Activity)context).isFinishing())
            {
                DebugManager.printLog("Glide Error", "activity was destroyed");
                return;
            }
        }

        // Counts 0 through 5 reach the load, so one name gets at most six calls; the call
        // scheduled with count 6 returns here.
        if(tryCount > 5)
        {
            return;
        }

        try {
            // The name is appended to the download folder by plain concatenation, so one of the
            // two must supply the path separator.
            File aFile = buildSdCardPathFile(fileName);
            if(aFile.exists() == false) {
                if(!fileName.equalsIgnoreCase(BLANK_ITEM_THUMB) &&
                        !fileName.equalsIgnoreCase(BLANK_SKILL_THUMB)) {
                    // new Handler() binds to the calling thread's Looper, so the retry runs on
                    // that same thread about 1000 ms later. On a thread without a Looper the
                    // constructor throws, the catch below swallows it, and nothing is loaded.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            findFromLocal(context, fileName, view, tryCount + 1);
                        }
                    }, 1000);
                }
            }
            // The load starts whether or not the file exists. A later retry that finds the file
            // starts a new load into the same view, and Glide's into() replaces the earlier
            // request for that view.
            Glide.with(context)
                    .load(aFile)
                    .centerInside()
                    .into(view);
        } catch (Exception e) {
            // Any failure is only printed, and the view keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    /**
     * Loads a file without Glide's memory or disk cache, so a file rewritten on disk is read again
     * on every call.
     */
    public void findFromLocalWithoutCache(final Context context, final String fileName, final ImageView view)
    {
        if (context instanceof Activity)
        {
            if(((Activity)context).isFinishing())
            {
                DebugManager.printLog("Glide Error", "activity was destroyed");
                return;
            }
        }

        File aFile = buildSdCardPathFile(fileName);

        String fullPath;
        if (aFile.exists())
        {
            fullPath = buildSdCardPath(fileName);
        }
        else
        {
            fullPath = getLocalImagePath(fileName);
        }

        try {
            Glide.with(context)
                    .load(Uri.parse(fullPath))
                    .apply(new RequestOptions().skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .centerInside()
                    .into(view);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Glide reads this URI form from the APK's assets folder.
     */
    public String getLocalImagePath(String fileName) {
        return "file:///android_asset/" + fileName;
    }

    /**
     * Shows the current user's profile thumbnail, reading the downloaded file when present and the
     * remote URL otherwise.
     */
    public void getMyProfileImage(final Context context, final String fileName, final ImageView view)
    {
        if (context instanceof Activity) {
            if(((Activity)context).isFinishing()) {
                DebugManager.printLog("Glide Error", "activity was destroyed");
                return;
            }
        }
        final String fullPath;
        // The user id selects the per-user thumbnail path built by PC_ItemFolderPolicy.
        final int aMid = PocketColonyDirector.getInstance().getMyMid();
        String userImageThumbLoc = PC_ItemFolderPolicy.getImagePathUserThumb(aMid, fileName);
        File profile = new File(FileUtil.getDownloadRscDir() + userImageThumbLoc);

        if (profile.exists()) {
            fullPath = buildSdCardPath(userImageThumbLoc);
        } else {
            // Used only when no downloaded copy exists under the download folder.
            fullPath = ProfileImgUtil.getUrl(aMid, fileName);
        }
        // Neither cache is used, so each call fetches the current file or URL instead of an
        // earlier result.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);

        Glide.with(context).load(fullPath).apply(options).centerInside().into(view);
    }

    /**
     * Delegates with zero sizes and no border.
     */
    public void findFromLocal(final Context context, final String fileName, final ImageView view, final boolean useRoundCorner) {
        findFromLocal(context, fileName, view, useRoundCorner, 0, 0, false, 0, 0);
    }

    public void findFromLocal(final Context context, final String fileName, final ImageView view, final boolean useRoundCorner, final boolean withBorder, final int borderSizeRatio, final int borderColor) {
        // Null, "" and BLANK_ITEM_THUMB give a 154x136 placeholder, BLANK_SKILL_THUMB gives
        // 130x130, and any other name is loaded as a file.
        if(fileName != null && !"".equals(fileName) && !BLANK_ITEM_THUMB.equals(fileName)) {
            if (BLANK_SKILL_THUMB.equals(fileName)) {
                generateBlankImage(view, useRoundCorner, 130, 130, withBorder, borderSizeRatio, borderColor);
            } else {
                findFromLocal(context, fileName, view, useRoundCorner, 0, 0, withBorder, borderSizeRatio, borderColor);
            }
        }
        else {
            generateBlankImage(view, useRoundCorner, 154, 136, withBorder, borderSizeRatio, borderColor);
        }

    }

    /**
     * Must be called on a thread with a Looper, because the result is posted back through a
     * Handler made here. A cache hit sets the view synchronously; a miss builds the bitmap on a
     * new thread.
     */
    public void generateBlankImage(final ImageView view, final boolean useRoundCorner, final int bmpWidth, final int bmpHeight, final boolean withBorder, final int borderSizeRatio, final int borderColor) {
        // The cache key covers size, corner, border, border ratio and color.
        final String tag = ImageCacheManager.BLANK_ITEM_THUMB + "_" + bmpWidth + "x" + bmpHeight + "_" + useRoundCorner + "_" + withBorder + "_" + borderSizeRatio + "_" + borderColor;
        Bitmap bmpCache = mBlankItemImageCache.get(tag);
        if (bmpCache != null) {
            if (bmpCache.isRecycled() == false) {
                view.setImageBitmap(bmpCache);
                return;
            } else {
                // A recycled bitmap cannot be drawn, so its entry is dropped and a fresh bitmap is
                // built below.
                mBlankItemImageCache.remove(tag);
            }
        }

        // Created before the worker starts so that it captures the calling thread's Looper, which
        // is where the view update is posted.
        final Handler handler = new Handler();
        Thread thread = new Thread() {
            @Override
            public void run() {
                final Bitmap bmp;
                if (useRoundCorner) {
                    if (withBorder) {
                        // The radius scales with screen width, e.g. 10 * 1080 * 0.0015625 =
                        // 16.875, truncated to 16 px.
                        bmp = ImageUtil.createRoundedCornerAndBorderBitmap(null, (int) (ITEMTHUMB_ROUND_CORNER * PC_Variables.getDisplayMetrics(null).screenWidth * SCREEN_RATIO), borderSizeRatio, borderColor, bmpWidth, bmpHeight);
                    } else {
                        // The radius scales with font density, e.g. 6 * 3.0 = 18 px.
                        bmp = ImageUtil.createRoundedCornerBitmap(null, (int) (DEFAULT_ROUND_CORNER * PC_Variables.displayMetrics.scaledDensity), bmpWidth, bmpHeight);
                    }
                } else {
                    // Without rounded corners no bitmap is made, so the view is cleared, nothing
                    // is cached, and each call starts another thread.
                    bmp = null;
                }

                // LruCache does not accept null values
                if (bmp != null) {
                    mBlankItemImageCache.put(tag, bmp);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The ImageView is changed only on the thread that owns the Handler, never
                        // on the worker.
                        view.setImageBitmap(bmp);
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Loads the name from the APK's assets with both Glide caches off.
     */
    public void findFromLocal(final Context context, final String fileName, final ImageView view, final boolean useRoundCorner, final int bmpWidth, final int bmpHeight, final boolean withBorder, final int borderSizeRatio, final int borderColor) {
        // An empty name returns without touching the view, so its previous image stays.
        if(fileName.isEmpty())
        {
            return;
        }

        if (context instanceof Activity)
        {
            if(((Activity)context).isFinishing())
            {
                DebugManager.printLog("Glide Error", "activity was destroyed");
                return;
            }
        }

        Glide.with(context)
                .load(Uri.parse(getLocalImagePath(fileName)))
                .centerInside()
                .apply((new RequestOptions().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)))
                .into(view);
    }

    /**
     * Loads a remote image with both caches off, so the URL is fetched on every call.
     */
    public void getFromUrl(final Context context, final String url, final ImageView imgView)
    {
        if (context instanceof Activity)
        {
            if(((Activity)context).isFinishing())
            {
                DebugManager.printLog("Glide Error", "activity was destroyed");
                return;
            }
        }

        Glide.with(context).load(url)
                .apply(new RequestOptions().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                .centerInside().into(imgView);
    }

    /**
     * Reports the outcome of the download-and-save methods below.
     */
    public interface OnImageDownloadingListener {
        void onLoadingFailed(String imageUri, View view, FailReason failReason);

        void onDownLoadComplete(String imageUri, View view, Bitmap bmp);
    }

    /**
     * savedPath is relative to FileUtil.getDownloadRscDir().
     */
    public void downloadAndSaveFromUrl(String url, final String savedPath, final OnImageDownloadingListener listener) {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        DebugManager.printLog(TAG, url);
        DebugManager.printLog(TAG, savedPath);

        imageLoader.loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    listener.onLoadingFailed(imageUri, view, failReason);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The file is written before the listener is called, so the listener can read it.
                // If writing throws, neither callback runs.
                try {
                    saveToExternalStorage(loadedImage, savedPath);
                    if (listener != null) {
                        listener.onDownLoadComplete(imageUri, view, loadedImage);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A cancelled load calls neither listener method.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Same flow as downloadAndSaveFromUrl, except that targetPath is used as given rather than
     * under the download folder.
     */
    public void downloadAndSaveToTargetPathFromUrl(String url, final String targetPath, final OnImageDownloadingListener listener)
    {
        final ImageLoader imageLoader = ImageLoader.getInstance();

        PocketColonyApplication.getDefaultDisplayImageOptionsBuilder();
        imageLoader.loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    listener.onLoadingFailed(imageUri, view, failReason);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap pLoadedImage) {
                try {
                    saveToTargetPath(pLoadedImage, targetPath);
                    if (listener != null) listener.onDownLoadComplete(imageUri, view, pLoadedImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Writes the bitmap as a PNG below the download folder and returns true. Any failure surfaces
     * as an IOException rather than as false.
     */
    public boolean saveToExternalStorage(Bitmap bitmapImage, String savedRelativePath) throws IOException {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        String downloadDir = FileUtil.getDownloadRscDir();
        File dir;
        File file;

        dir = new File(downloadDir);
        // The base folder is created first so the relative file can be placed beneath it.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        file = new File(FileUtil.getDownloadRscDir(), savedRelativePath);

        File p = file.getParentFile();
        // The file's own parent folder comes from savedRelativePath, which may contain subfolders.
        FileUtil.isExistDirector( p, true );

        // createNewFile returns false for an existing file, and FileOutputStream then truncates
        // it, so an existing file is overwritten.
        file.createNewFile();
        fos = new FileOutputStream(file);
        bos = new BufferedOutputStream(fos);
        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } finally {
            // Closing the buffered stream also closes the FileOutputStream beneath it.
            bos.close();
        }
        return true;
    }

    /**
     * Same as saveToExternalStorage, but savedPath is used as given.
     */
    public boolean saveToTargetPath(Bitmap bitmapImage, String savedPath) throws IOException {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File file = null;

        file = new File(savedPath);

        File p = file.getParentFile();
        FileUtil.isExistDirector( p, true );

        file.createNewFile();
        fos = new FileOutputStream(file);
        bos = new BufferedOutputStream(fos);
        try {
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        return true;
    }

    private String buildSdCardPath(String path) {
        String rootDir = PREFIX_FILE;
        String dir = new File(FileUtil.getDownloadRscDir() + path).getAbsolutePath();
        if (dir.startsWith("/")) {
            dir = TextUtils.substring(dir, 1, dir.length());
        }
        return rootDir + dir;
    }

    /**
     * No existence check is made here; callers test exists() themselves.
     */
    private File buildSdCardPathFile(String path) {
        return new File(FileUtil.getDownloadRscDir() + path);
    }
}
