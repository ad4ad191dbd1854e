/*
 * Tests SPermission.checkPermission for the storage group in three outcomes: already granted,
 * denied with force so the request repeats, and denied without force so a settings dialog appears.
 * Each test builds a fresh activity through activity(), asks through check, answers the system
 * request with TestSupport.answerPermissions, then reads the outcome from the success flag that
 * the callback sets. check must run before each answer, because answerPermissions reads the
 * activity's next started request.
 */
package com.s.xx.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.wudi.bt.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** SPermission.checkPermission as its callers use it, answered through the system's permission request. */
@RunWith(RobolectricTestRunner.class)
public class SPermissionTest {

    /**
     * Set only by the callback passed in check; JUnit builds a new instance for each test, so it
     * starts false every time.
     */
    private boolean success;

    private Activity activity() {
        // Runs before the activity is built, so the activity starts against freshly dropped
        // singletons.
        TestSupport.reset();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void check(Activity activity, boolean isForce) {
        new SPermission(activity).checkPermission(Permission.Group.STORAGE, "storage please", isForce, () -> success = true);
    }

    /** All granted answers at once, without asking. */
    @Test
    public void allGrantedAnswersAtOnce() {
        Activity activity = activity();
        // With the whole group granted up front there is nothing to ask, and the null check below
        // shows that no request was started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.STORAGE);

        check(activity, true);

        assertTrue(success);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    /** With force, a denial that may still be asked again is asked again, until granted. */
    @Test
    public void deniedWithForceAsksAgain() {
        Activity activity = activity();
        // Each permission is marked as one that still shows a rationale, so a denial reads as one
        // that can be asked again.
        for (String permission : Permission.Group.STORAGE) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }

        check(activity, true);
        TestSupport.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        // After the first denial there is no dialog and no callback; the second answer below only
        // works because force started a new request, since answerPermissions reads the next
        // started one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(success);
        TestSupport.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);

        assertTrue(success);
    }

    /** Without force, a denial for good offers the settings page in a dialog that may be closed. */
    @Test
    public void deniedQuickOffersTheSettings() {
        Activity activity = activity();

        // No rationale is set here, so the denial reads as one that cannot be asked again.
        check(activity, false);
        TestSupport.answerPermissions(activity, PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("storage please", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the click run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Opening the settings page is not a grant, so the callback stays unset.
        assertFalse(success);
    }
}
