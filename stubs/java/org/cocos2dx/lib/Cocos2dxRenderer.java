// Stand-in for cocos2d-x's renderer (not served): draws nothing; the game's renderer subclass
// gives the download folder and URLs the engine reads.
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    public boolean handleKeyDown(int keyCode) {
        return false;
    }

    public String getDownloadFolder() {
        return null;
    }

    public String getDownloadUrl() {
        return null;
    }

    public String getImageDownloadUrl() {
        return null;
    }
}
