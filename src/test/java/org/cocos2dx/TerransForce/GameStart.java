package org.cocos2dx.TerransForce;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.jalmezo.platform.activity.DALPlatformLoginActivity;
import com.s.core.common.SConsts;
import com.sy.framework.platform.SYSDKPlatform;
import com.wudi.bt.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: the launcher activity under Robolectric with the stand-in server running;
 * once the SDK reports init, the game asks the platform to log in. Prints what is on screen and the
 * reports the SDK's listener received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        TerransForce game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);
        ViewGroup content = game.findViewById(android.R.id.content);
        List<String> views = new ArrayList<String>();
        for (int i = 0; i < content.getChildCount(); i++) {
            views.add(content.getChildAt(i).getClass().getSimpleName());
        }
        System.out.println("Started: " + game.getClass().getName() + ", on screen: " + views);

        SYSDKPlatform.getInstance().callFunction("doLogin");
        Activity screen = TestSupport.startNext(game);
        while (screen != null && !(screen instanceof DALPlatformLoginActivity)) {
            screen = TestSupport.startNext(screen);
        }
        assertTrue(screen instanceof DALPlatformLoginActivity);
        System.out.println("Login screen: " + screen.getClass().getName() + ", on screen: " + TestSupport.texts(screen));
        System.out.println("Reports to the game's listener: " + TestSupport.reports());
    }
}
