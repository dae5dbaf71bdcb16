/*
 * Extends the Cocos2d-x renderer to hold a host activity and three download locations, which the
 * overridden getters return as last set, or null until set. setBaseActivity must be called before
 * the GL surface is created, because onSurfaceCreated calls the activity's createdSurface.
 */
package kr.elbeza.minime.activity.avatar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.activity.CocosNativeActivity;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class GLBaseRenderer extends Cocos2dxRenderer
{
    CocosNativeActivity glActivity ;
    String m_szDownloadFolder = null ;
    String m_szDownloadUrl = null ;
    String m_szImageDownloadUrl = null ;

    public void setBaseActivity( CocosNativeActivity _activity ) {
        glActivity = _activity ;
    }

    public void setDownloadFolder( String _szFolder ) {
        DebugManager.printLog("MyLog", "setDownloadFolder : " + _szFolder );
        m_szDownloadFolder = _szFolder ;
    }

    @Override
    public String getDownloadFolder() {
        return m_szDownloadFolder;
    }

    public void setDownloadUrl( String _szUrl ) {
        DebugManager.printLog("MyLog", "setDownloadUrl : " + _szUrl );
        m_szDownloadUrl = _szUrl ;
    }

    @Override
    public String getDownloadUrl() {
        return m_szDownloadUrl;
    }

    public void setImageDownloadUrl( String _szUrl ) {
        DebugManager.printLog("MyLog", "setImageDownloadUrl : " + _szUrl );
        m_szImageDownloadUrl = _szUrl ;
    }

    @Override
    public String getImageDownloadUrl() {
        return m_szImageDownloadUrl;
    }

    
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated( gl, config );

        // Called only after the base onSurfaceCreated has returned.
        glActivity.createdSurface();
    }
    
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged( gl, width, height );
    }

    public boolean handleKeyDown( int keyCode ) {
        // The base handler still runs, but its result is only logged; this method always returns
        // false.
        boolean check = super.handleKeyDown( keyCode );
        DebugManager.printLog( "MyLog", "handleKeyDown check = "+check );
        return false;
    }
    
}
