// Stand-in for cocos2d-x's Java layer (org.cocos2dx.lib, in the game's own customised form; the
// engine is not served): the activity builds its GL view through onCreateView, and work for the
// engine queues on the GL thread, here the main looper's queue, run in order after the work
// already queued there.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private final Handler mGLThread = new Handler(Looper.getMainLooper());
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = onCreateView();
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        mGLThread.post(runnable);
    }
}
