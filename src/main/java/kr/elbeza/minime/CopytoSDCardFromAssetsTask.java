/*
 * Copies a fixed set of bundled asset files into a download resource directory on a background
 * thread, and does it only once per install state, as tracked by a stored boolean preference.
 * doInBackground stores the Context and calls copyFilesToSdCard. That method creates the target
 * directories first and then copies each listed asset, so every output file's parent folder
 * already exists when it is opened for writing. copyFileOrDir recurses into asset folders and
 * hands each leaf file to copyFile, which streams its bytes to disk. Errors are logged per file
 * and never stop the loop.
 */
package kr.elbeza.minime;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.elbeza.minime.utility.FileUtil;
import kr.elbeza.minime.utility.ResourcesUtil;

class CopytoSDCardFromAssetsTask extends AsyncTask<Context, Void, Void> {

    /**
     * Set from the first execute() argument in doInBackground; copyFileOrDir and copyFile read the
     * AssetManager from it, so they must run after that assignment.
     */
    Context mContext = null;

    /**
     * Filled from FileUtil.getDownloadRscDir() at the start of each copy run; every target path is
     * this prefix joined to an asset path by plain string concatenation, with no separator added.
     */
    private String TARGET_BASE_PATH = null;
    /**
     * Parent folders of every entry in szFiles; created before any copy, because FileOutputStream
     * does not create missing directories.
     */
    private String[] szDirs = {
            "ja/vector/avatar/body/250/",
            "ja/vector/avatar/item/250/",
            "ja/vector/avatar/item/750/",
            "ja/vector/avatar/item/1000/"};
    /**
     * Asset-relative paths copied one by one; each keeps the same relative path under
     * TARGET_BASE_PATH.
     */
    private String[] szFiles = {
            "ja/vector/avatar/body/250/0_CK.cbf",
            "ja/vector/avatar/body/250/1_EYB.cbf",
            "ja/vector/avatar/body/250/1_F.cbf",
            "ja/vector/avatar/body/250/2_F.cbf",
            "ja/vector/avatar/body/250/2_NS.cbf",
            "ja/vector/avatar/body/250/3_NS.cbf",
            "ja/vector/avatar/body/250/5_MT.cbf",
            "ja/vector/avatar/body/250/6_NS.cbf",
            "ja/vector/avatar/body/250/7_EYB.cbf",
            "ja/vector/avatar/body/250/8_F.cbf",
            "ja/vector/avatar/body/250/11_CK.cbf",
            "ja/vector/avatar/body/250/18_EYB.cbf",
            "ja/vector/avatar/body/250/19_NS.cbf",
            "ja/vector/avatar/body/250/24_EYE.cbf",
            "ja/vector/avatar/body/250/26_EYE.cbf",
            "ja/vector/avatar/body/250/28_NS.cbf",
            "ja/vector/avatar/body/250/56_EYE.cbf",
            "ja/vector/avatar/body/250/58_EYE.cbf",
            "ja/vector/avatar/body/250/65_EYE.cbf",
            "ja/vector/avatar/body/250/68_EYE.cbf",
            "ja/vector/avatar/body/250/100_MT.cbf",
            "ja/vector/avatar/body/250/103_EYE.cbf",
            "ja/vector/avatar/body/250/106_MT.cbf",
            "ja/vector/avatar/body/250/108_MT.cbf",
            "ja/vector/avatar/item/250/45_hair.cbf",
            "ja/vector/avatar/item/250/45_uhair.cbf",
            "ja/vector/avatar/item/250/173_hair.cbf",
            "ja/vector/avatar/item/250/173_uhair.cbf",
            "ja/vector/avatar/item/250/201_hair.cbf",
            "ja/vector/avatar/item/250/201_uhair.cbf",
            "ja/vector/avatar/item/250/202_hair.cbf",
            "ja/vector/avatar/item/250/202_uhair.cbf",
            "ja/vector/avatar/item/250/216_bottom.cbf",
            "ja/vector/avatar/item/250/223_bottom.cbf",
            "ja/vector/avatar/item/750/561_top.cbf",
            "ja/vector/avatar/item/750/570_hair.cbf",
            "ja/vector/avatar/item/750/570_uhair.cbf",
            "ja/vector/avatar/item/750/572_hair.cbf",
            "ja/vector/avatar/item/750/572_uhair.cbf",
            "ja/vector/avatar/item/750/574_hair.cbf",
            "ja/vector/avatar/item/750/574_uhair.cbf",
            "ja/vector/avatar/item/1000/900_hair.cbf",
            "ja/vector/avatar/item/1000/900_uhair.cbf"

    };

    @Override
    protected Void doInBackground(Context... params) {
        // The caller must pass at least one Context to execute(), or this index throws.
        mContext = params[0];
        copyFilesToSdCard();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
    }

    private void copyFilesToSdCard() {
        TARGET_BASE_PATH = FileUtil.getDownloadRscDir();

        // The "pk_sdcard_copy" flag makes the copy a one-time job; it is set to true after the
        // loop even when some files failed, because failures are only logged inside copyFile.
        if (false == ResourcesUtil.loadBoolPreference("pk_sdcard_copy", false)) {
            makeDirs();
            copyFile();
            ResourcesUtil.saveBoolPreference("pk_sdcard_copy", true);
        }
    }

    private void makeDirs() {
        // Existing directories are skipped; a failed mkdirs is only logged, and the copy still
        // goes ahead.
        for (int i = 0; i < szDirs.length; i++) {
            String targetPath = TARGET_BASE_PATH + szDirs[i];
            Log.i("tag", "path=" + targetPath);
            File dir = new File(targetPath);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.i("tag", "could not create dir " + targetPath);
                }
            }
        }
    }

    private void copyFile() {
        for (int i = 0; i < szFiles.length; i++) {
            copyFileOrDir(szFiles[i]);
        }
    }

    /**
     * Decides file versus folder by listing the asset path: an empty listing is treated as a
     * single file, and anything else as a folder whose children are copied recursively.
     */
    private void copyFileOrDir(String path) {
        AssetManager assetManager = mContext.getAssets();
        String assets[] = null;
        try {
            Log.i("tag", "copyFileOrDir() " + path);
            assets = assetManager.list(path);
            if (assets.length == 0) {
                copyFile(path);
            } else {
                String fullPath = TARGET_BASE_PATH + path;
                Log.i("tag", "path=" + fullPath);
                File dir = new File(fullPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Log.i("tag", "could not create dir " + fullPath);

                for (int i = 0; i < assets.length; ++i) {
                    String p;
                    // An empty path means the asset root, so children are named without a leading
                    // "/"; otherwise "ja/x" with child "a.cbf" becomes "ja/x/a.cbf".
                    if (path.equals(""))
                        p = "";
                    else
                        p = path + "/";
                    copyFileOrDir(p + assets[i]);
                }
            }
        } catch (IOException ex) {
            // An IOException from listing aborts only this path; the caller's loop continues with
            // the next entry.
            DebugManager.printError("tag", "I/O Exception", ex);
        }
    }

    private void copyFile(String filename) {
        AssetManager assetManager = mContext.getAssets();
        InputStream in = null;
        OutputStream out = null;
        String newFileName = null;
        try {
            Log.i("tag", "copyFile() " + filename);
            in = assetManager.open(filename);
            // For example "img/p.jpg" is written to TARGET_BASE_PATH + "img/p", because the last
            // four characters are cut off.
            if (filename.endsWith(".jpg")) {
                // the ".jpg" suffix is stripped from the target file name
                newFileName = TARGET_BASE_PATH
                        + filename.substring(0, filename.length() - 4);
            } else {
                newFileName = TARGET_BASE_PATH + filename;
            }
            out = new FileOutputStream(newFileName);

            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // bytes actually read in each pass.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Each stream is set to null right after a successful close, so the finally block does
            // not close it a second time.
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            DebugManager.printError("tag", "Exception in copyFile() of "
                    + newFileName);
            DebugManager.printError("tag",
                    "Exception in copyFile() " + e.toString());
        } finally {
            // Closes whichever stream is still open after an exception; close errors are ignored
            // so that one failed file does not stop the rest of the copy.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }

    }

}
