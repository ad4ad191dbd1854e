// Stand-in for the cocos2d-x engine's Cocos2dxActivity: puts the game's GL view on screen (no native engine).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The game's view fills a FrameLayout, which becomes the content view; the game adds its
        // own views over it with addContentView.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(onCreateView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
    }

    /**
     * The game makes its GL view here; onCreate shows it.
     */
    public abstract Cocos2dxGLSurfaceView onCreateView();
}
