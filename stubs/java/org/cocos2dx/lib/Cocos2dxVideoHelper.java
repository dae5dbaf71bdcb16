// Stand-in for cocos2d-x's video helper (not served): the engine plays no video here.
package org.cocos2dx.lib;

import android.widget.FrameLayout;

public class Cocos2dxVideoHelper {
    public Cocos2dxVideoHelper(Cocos2dxActivity activity, FrameLayout layout) {
    }
}
