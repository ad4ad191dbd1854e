package com.jalmezo.platform.activity.view;

import static com.jalmezo.platform.activity.DALPlatformLoginActivityTest.click;
import static com.jalmezo.platform.activity.DALPlatformLoginActivityTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmezo.platform.activity.DALPlatformLoginActivity;
import com.jalmezo.platform.activity.DALPlatformLoginActivityTest;
import com.jalmezo.platform.activity.DALQuickLoginActivityTest;
import com.jalmezo.platform.common.DALDBHelper;
import com.jalmezo.platform.common.DALSharePreferenceUtils;
import com.jalmezo.platform.common.DALUtils;
import com.jalmezo.platform.model.DALDBUser;
import com.wudi.bt.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The saved-account page of the login screen: the newest account, the drop-down list, delete, quick login. */
@RunWith(RobolectricTestRunner.class)
public class DALLoginViewTest {

    @Test
    public void savedAccounts() {
        DALPlatformLoginActivity screen = DALPlatformLoginActivityTest.openLoginScreen(null);
        DALDBUser first = DALQuickLoginActivityTest.saveAccount("saved01", "secret01");
        DALQuickLoginActivityTest.saveAccount("saved02", "secret02");
        DALSharePreferenceUtils.saveString(screen, "service_terms", "true");
        final List<Integer> messages = new ArrayList<Integer>();
        DALLoginView page = new DALLoginView(screen, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        page.createView();
        screen.setContentView(page.getFrameBound());
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = view(screen, "dal_login_account_et");
        assertEquals("saved02", name.getText().toString());

        // The list holds both; picking saved01 shows it, deleting saved02 leaves saved01.
        click(screen, "dal_drop_icon_image");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        row(adapter, list, 0).findViewById(DALUtils.getViewByR(screen, "dal_pop_textview")).performClick();
        assertEquals("saved01", name.getText().toString());
        TextView second = row(adapter, list, 1).findViewById(DALUtils.getViewByR(screen, "dal_pop_textview"));
        assertEquals("saved02", second.getText().toString());
        ((View) second.getParent()).findViewById(DALUtils.getViewByR(screen, "dal_pop_delete")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DALUtils.getStringByR(screen, "dal_del_account_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DALDBHelper.getInstance().query().size());
        assertEquals("saved01", name.getText().toString());

        // Quick login with the saved token.
        click(screen, "ht_fast_login_btn");
        TestSupport.waitFor(() -> DALPlatformLoginActivityTest.heardLogin(first.userId));
        assertTrue(messages.contains(15));
        assertTrue(!first.ltoken.equals(DALDBHelper.getInstance().queryWithUserName("saved01").ltoken));
    }

    private static View row(ListAdapter adapter, ListView list, int position) {
        return adapter.getView(position, null, list);
    }
}
