/*
 * Checks the share path from the game's doShare call to the share listener. Each test starts the
 * game and sets a listener on SYSDKShare that records each callback as the action plus its result
 * sorted by key. The helper calls doShare by reflection with a map of share fields and returns the
 * share dialog intent the game activity started. receiveResult then feeds back success, cancel or
 * error to show what reaches the listener. Link, quote and hashtag go into a link share and a lone
 * image into a photo share, while an image with text, or neither field, is refused.
 */
package com.s.plugin.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.s.core.common.SConsts;
import com.sy.framework.SYSDKListener;
import com.sy.framework.share.SYSDKShare;
import com.wudi.bt.TestSupport;

import org.cocos2dx.TerransForce.TerransForce;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The game shares through SYSDKShare and hears the result through the share module's listener. */
@RunWith(RobolectricTestRunner.class)
public class SShareWrapperTest {

    private static final String LINK = "https://game.invalid/event";

    private final List<String> heard = new ArrayList<String>();
    /**
     * A 4x4 bitmap is enough here; the photo test checks that this very object is passed on.
     */
    private final Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    private TerransForce game;

    @Before
    public void startGame() {
        game = TestSupport.startGame(SConsts.ACTION_INIT_SUCCESS);
        SYSDKShare.getInstance().setListener(new SYSDKListener() {
            @Override
            public void onCallBack(int action, Map<String, String> result) {
                // The TreeMap sorts the result keys so the text form is fixed, for example
                // {code=-301, message=...}.
                heard.add(action + " " + new TreeMap<String, String>(result));
            }
        });
    }

    @Test
    public void imageAloneSharesAPhotoAndTheResultReachesTheGame() {
        Intent shown = share("shareImageData", image);
        assertEquals(ShareDialog.ACTION_SHARE, shown.getAction());
        // An image alone becomes a photo share holding one photo, and that photo is the same
        // Bitmap instance.
        ArrayList<Bitmap> photos = shown.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS);
        assertEquals(1, photos.size());
        assertSame(image, photos.get(0));

        shadowOf(game).receiveResult(shown, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"));
        // A post id in the result counts as success and reaches the listener with an empty result
        // map.
        assertEquals(Arrays.asList(SConsts.ACTION_SHARE_SUCCESS + " {}"), heard);
    }

    @Test
    public void linkNeitherAndImageWithText() {
        Intent shown = share("shareLinkURL", LINK, "shareDescription", "Join me", "shareExtend", "#TerransForce",
                "shareImageData", image);
        assertEquals(LINK, shown.getStringExtra(ShareDialog.EXTRA_LINK));
        assertEquals("Join me", shown.getStringExtra(ShareDialog.EXTRA_QUOTE));
        assertEquals("#TerransForce", shown.getStringExtra(ShareDialog.EXTRA_HASHTAG));
        // When a link is present, the image is not attached as a photo.
        assertNull(shown.getExtras().get(ShareDialog.EXTRA_PHOTOS));

        // With neither an image nor a link, nothing is started and only a toast is shown; the
        // listener hears nothing.
        assertNull(share());
        assertEquals("image or link is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());

        // An image with a description is refused. Nothing is started, and the listener gets a
        // failure with code -300.
        assertNull(share("shareImageData", image, "shareDescription", "Join me"));
        assertEquals(Arrays.asList(SConsts.ACTION_SHARE_FAILURE + " {code=-300, message=调用分享数据有误}"), heard);
    }

    @Test
    public void cancelAndErrorReachTheGame() {
        // A cancel reaches the listener with code -301. An error extra reaches it with code -300
        // and a fixed message, and the error text itself appears only in the toast.
        shadowOf(game).receiveResult(share("shareLinkURL", LINK), Activity.RESULT_CANCELED, null);
        shadowOf(game).receiveResult(share("shareLinkURL", LINK), Activity.RESULT_OK,
                new Intent().putExtra(CallbackManager.EXTRA_ERROR, "network down"));

        assertEquals(Arrays.asList(SConsts.ACTION_SHARE_FAILURE + " {code=-301, message=分享取消}",
                SConsts.ACTION_SHARE_FAILURE + " {code=-300, message=分享失败}"), heard);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("network down"));
    }

    /** The game's share call; returns the share page it started (null when none). */
    private Intent share(Object... keysAndValues) {
        Map<String, Object> info = new HashMap<String, Object>();
        // Arguments are read as key, value pairs, so an odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            info.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        SYSDKShare share = SYSDKShare.getInstance();
        // doShare takes the map and an int, which is 1 here.
        share.callFunction(share.getMethod("doShare", Map.class, int.class), info, 1);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // null means doShare started nothing, as in the refused cases.
        if (started == null) {
            return null;
        }
        // The started request must use the share request code.
        assertEquals(CallbackManager.REQUEST_CODE_SHARE, started.requestCode);
        return started.intent;
    }
}
