// Stand-in for cocos2d-x's GL view (not served): it draws nothing and runs no GL thread; once it
// is on screen it tells its renderer that the surface was created and sized, as the engine's GL
// thread does, and hands key presses to the renderer.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private Cocos2dxRenderer mRenderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        mRenderer = renderer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                if (mRenderer != null) {
                    mRenderer.onSurfaceCreated(null, null);
                    mRenderer.onSurfaceChanged(null, getWidth(), getHeight());
                }
            }
        });
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mRenderer != null && mRenderer.handleKeyDown(keyCode);
    }
}
