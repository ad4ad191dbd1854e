// Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: a GLSurfaceView with no renderer (the native engine is not here).
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    /**
     * No renderer is set, so no GL thread is started; setEGLConfigChooser is GLSurfaceView's own.
     */
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
