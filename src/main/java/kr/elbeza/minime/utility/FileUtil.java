/*
 * Builds image-crop intents for the system camera crop action, resolves content URIs to file paths
 * through the "_data" column, and manages the app's download and cache directories. Every
 * directory path comes from one base: the app info's external path, or the application cache dir
 * when that is null. The tmp-dir path feeds the mini profile and emoticon cache paths, and the two
 * File getters keep their results in static fields after the first call. Disk-space checks create
 * the target directory before measuring it, and removal and listing walk directory trees
 * recursively.
 */
package kr.elbeza.minime.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.util.CommonServiceLocator;

public class FileUtil {

    /**
     * Filled on the first getDownloadRscDirFile call and never recomputed, so a later change of
     * the base path is not reflected here.
     */
    private static File downloadDir;

    /**
     * Same lazy cache for the tmp dir, filled by getDownloadRscTmpDirFile.
     */
    private static File downloadTmpDir;

    /**
     * Grants the camera package read and write access to the input file, then points the crop
     * action at it. Both size arguments set the aspect ratio and the output size, so 300 and 200
     * give a 3:2 PNG of 300×200 written to outputFilePath. Because return-data is false, the image
     * comes back through that file and not through the result intent.
     */
    public static Intent cropImageFile(String inputFilePath, String outputFilePath, int size, int targetSize, Activity context) {
        context.grantUriPermission("com.android.camera", Uri.fromFile(new File(inputFilePath)),
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        final Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri imageContentUri = FileProvider.getUriForFile(context, "kr.elbeza.minime.fileprovider", new File(inputFilePath));
            intent.setDataAndType(imageContentUri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(new File(inputFilePath)), "image/*");
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", size);
        intent.putExtra("aspectY", targetSize);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", targetSize);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // The output stays a file URI on every API level.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputFilePath)));
        return intent;
    }

    /**
     * Variant with no permission grant and no API-level branch: input and output are always file
     * URIs, with the same crop extras as the other overloads.
     */
    public static Intent cropImageFile(String inputPath, String outputPath, int widthSize, int heightSize) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");

        cropIntent.setDataAndType(Uri.fromFile(new File(inputPath)), "image/*");

        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", widthSize);
        cropIntent.putExtra("aspectY", heightSize);
        cropIntent.putExtra("outputX", widthSize);
        cropIntent.putExtra("outputY", heightSize);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("noFaceDetection", true);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("scaleUpIfNeeded", true);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));

        return cropIntent;
    }

    /**
     * Variant for an input that is already a content URI. The same URI is set on both API
     * branches, and only the newer branch adds grant flags to the intent. The output is still a
     * file URI.
     */
    public static Intent cropImageFile(Uri contentUri, String outputFilePath, int size, int targetSize, Activity context) {
        context.grantUriPermission("com.android.camera", contentUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        final Intent intent = new Intent("com.android.camera.action.CROP");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri imageContentUri = contentUri;
            intent.setDataAndType(imageContentUri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.setDataAndType(contentUri, "image/*");
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", size);
        intent.putExtra("aspectY", targetSize);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", targetSize);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputFilePath)));
        return intent;
    }

    /**
     * Each of these four checks compares only the URI authority, so any path under a matching
     * provider passes. A URI with no authority gives false.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Queries only the "_data" column and returns its value from the first row, or null when the
     * cursor is null or empty. Selection and its arguments go to the resolver unchanged. The
     * finally block closes the cursor on both return paths, and also when the query or
     * getColumnIndexOrThrow throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
            column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount or any other state gives false.
     */
    public static boolean writableExternalStorage() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
            return true;
        }

        return false;
    }

    /**
     * Appends "/cache/tmp/" to the base path, so a base of /ext gives /ext/cache/tmp/. The
     * trailing slash lets callers append a subfolder name directly.
     */
    public static String getDownloadRscTmpDir() {
        String path = CommonServiceLocator.getInstance().getAppInfo().getExternalPath();
        if (path == null) {
            path = CommonServiceLocator.getInstance().getApplication().getCacheDir().toString();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(path).append("/cache/tmp").append("/");
        return sb.toString();
    }

    /**
     * Same base as the tmp dir with "/files/resources/" appended, for example
     * /ext/files/resources/.
     */
    public static String getDownloadRscDir() {
        String path = CommonServiceLocator.getInstance().getAppInfo().getExternalPath();
        if (path == null) {
            path = CommonServiceLocator.getInstance().getApplication().getCacheDir().toString();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(path).append("/files/resources").append("/");
        return sb.toString();
    }

    public static File getDownloadRscTmpDirFile() {
        if (downloadTmpDir == null) {
            downloadTmpDir = new File(getDownloadRscTmpDir());
        }
        return downloadTmpDir;
    }

    public static File getDownloadRscDirFile() {
        if (downloadDir == null) {
            downloadDir = new File(getDownloadRscDir());
        }
        return downloadDir;
    }

    /**
     * Returns whether the path exists. When needCreate is set and the path is missing, mkdirs()
     * runs and existence is checked again instead of trusting mkdirs' return value. A regular file
     * at the path also counts as existing.
     */
    public static boolean isExistDirector(File path, boolean needCreate) {
        boolean success = path.exists();
        if (needCreate && !success) {
            path.mkdirs();
            success = path.exists();
        }
        return success;
    }

    /**
     * True only when the path exists, is a directory and lists at least one entry; a subdirectory
     * counts as an entry even when it is empty.
     */
    public static boolean hasAnyFileAtDirector(File path) {
        if (!isExistDirector(path, false)) {
            return false;
        } else {
            if (path.isDirectory() && path.list().length > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEnoughDiskSpaceOfDownloadRscTmpDir(long neededSize) {
        return hasEnoughDiskSpace(getDownloadRscTmpDirFile(), neededSize);
    }

    public static boolean isEnoughDiskSpaceOfDownloadRscDir(long neededSize) {
        return hasEnoughDiskSpace(getDownloadRscDirFile(), neededSize);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static boolean hasEnoughDiskSpace(File downRscDir, long neededSize) {
        // Created first so that the space query measures a real path.
        isExistDirector(downRscDir, true);
        long available;
        // getUsableSpace exists from API 9. Older devices multiply block size by available blocks,
        // casting each to long first so that 4096 × 1,000,000 = 4,096,000,000 doesn't overflow
        // int.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            available = downRscDir.getUsableSpace();
        } else {
            StatFs stat = new StatFs(downRscDir.getPath());
            available = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        }
        // Free space exactly equal to neededSize counts as enough.
        if (available < neededSize) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sits under the tmp dir, for example /ext/cache/tmp/miniprofile/, so it shares the same
     * base-path fallback.
     */
    public static String getMiniProfileCacheDir() {
        return getDownloadRscTmpDir() + "miniprofile/";
    }

    /**
     * Create mini profile cache dir
     */
    public static void createMiniProfileCacheDir() {
        // mkdirs also creates any missing parents, such as cache/tmp.
        File dir = new File(getMiniProfileCacheDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Clear mini profile cache dir
     */
    public static void clearMiniProfileCacheDir() {
        File dir = new File(getMiniProfileCacheDir());
        removeDir(dir);
    }

    /**
     * Emoticon cache under the tmp dir, for example /ext/cache/tmp/emoticon/.
     */
    public static String getEmoticonCacheDir() {
        return getDownloadRscTmpDir() + "emoticon/";
    }

    public static void createEmoticonCacheDir() {
        File dir = new File(getEmoticonCacheDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void clearEmoticonCacheDir() {
        File dir = new File(getEmoticonCacheDir());
        removeDir(dir);
    }

    /**
     * Depth-first walk in which only non-directory entries are passed to delete(). Files are
     * removed, while directories are walked but not deleted.
     */
    public static void removeDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String directory : children) {
                removeDir(new File(dir, directory));
            }
        } else {
            dir.delete();
        }
    }

    /**
     * Depth-first walk that logs the path of each non-directory entry through DebugManager;
     * directories themselves are not logged.
     */
    public static void displayFileStructure(File root) {
        if (root.isDirectory()) {
            for (String file : root.list()) {
                displayFileStructure(new File(root, file));
            }
        } else {
            DebugManager.printLog(root.toString());
        }
    }
}
