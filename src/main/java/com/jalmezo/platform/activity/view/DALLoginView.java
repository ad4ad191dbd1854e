/*
 * Builds and drives the returning-user login screen inside the login activity: it inflates the
 * layout, loads a logo image from a file, fills the disabled account field from the local user
 * database, and wires the buttons, checkbox and statement link. The login button first checks the
 * service-terms flag kept in shared preferences, then picks a token-based quick login or a
 * username/password login from the fields of selectedUser. Both requests go through
 * DALLoginParser, and on success they store the returned user in the data center, save a local
 * record with an empty password, notify the static login listener and ask the activity handler to
 * finish. A dropdown popup lists stored accounts and lets the user pick or delete one, keeping
 * selectedUser, mUserName and the account field in step. createView must run before the popup or a
 * login, because it assigns the baseView and nameET those paths read.
 */
package com.jalmezo.platform.activity.view;

import static com.jalmezo.platform.common.DALConsts.BASE_API_URL;
import static com.jalmezo.platform.common.DALUtils.doCancelProgressDialog;
import static com.jalmezo.platform.common.DALUtils.doShowProgressDialog;
import static com.jalmezo.platform.common.DALUtils.doShowToast;
import static com.jalmezo.platform.common.DALUtils.getColorByR;
import static com.jalmezo.platform.common.DALUtils.getDrawByR;
import static com.jalmezo.platform.common.DALUtils.getLayoutByR;
import static com.jalmezo.platform.common.DALUtils.getStringByR;
import static com.jalmezo.platform.common.DALUtils.getViewByR;
import static com.jalmezo.platform.common.DALUtils.isNullOrEmpty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmezo.platform.activity.DALPlatformLoginActivity;
import com.jalmezo.platform.common.DALDBHelper;
import com.jalmezo.platform.common.DALDataCenter;
import com.jalmezo.platform.common.DALFileReader;
import com.jalmezo.platform.common.DALSharePreferenceUtils;
import com.jalmezo.platform.listener.DALRequestListener;
import com.jalmezo.platform.model.DALDBUser;
import com.jalmezo.platform.model.DALError;
import com.jalmezo.platform.model.DALHttpEntity;
import com.jalmezo.platform.model.DALUser;
import com.jalmezo.platform.request.DALLoginParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DALLoginView {

    /**
     * Hosting activity, used as the Context for resources, system services, shared preferences and
     * toasts.
     */
    private DALPlatformLoginActivity context;
    /**
     * Activity handler; this view only sends it empty messages, to switch to the first-login
     * screen, show the statement or finish.
     */
    private Handler activityHandler;
    /**
     * Root view, inflated once by createView and null until then.
     */
    private View baseView;
    private ImageView htLogo;
    /**
     * Popup of stored accounts, replaced by initPopView on each drop-icon tap and after each
     * deletion; null until the first tap.
     */
    private PopupWindow mPopView;
    /**
     * Name of the selected account; doQuickLogin refuses to run when it is empty, and the adapter
     * uses it to mark the selected row.
     */
    private String mUserName;
    /**
     * Account field; it is disabled, so its text changes only through setAccount or a choice in
     * the dropdown.
     */
    private EditText nameET;
    /**
     * The stored account a login will use; it starts as an empty DALDBUser so the login button's
     * field checks have an object to read before any account is loaded.
     */
    private DALDBUser selectedUser = new DALDBUser();

    public DALLoginView(DALPlatformLoginActivity context, Handler activityHandler) {
        this.context = context;
        this.activityHandler = activityHandler;
    }

    /**
     * Returns null until createView has run.
     */
    public View getFrameBound() {
        return baseView;
    }

    @SuppressLint("InflateParams")
    public void createView() {
        // The layout is inflated only once, so a second call to createView re-attaches listeners
        // to the same views.
        if (baseView == null) {
            baseView = context.getLayoutInflater().inflate(getLayoutByR(context, "dal_login_view"), null);
        }
        try {
            // If the file stream or the decoded bitmap is null, the layout's own logo image is
            // left in place; an IOException is only printed.
            InputStream is = DALFileReader.openFile(context, "ht_heartsnet_log.png");
            if (is != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                if (bitmap != null) {
                    htLogo = (ImageView) baseView.findViewById(getViewByR(context, "dal_ht_logo"));
                    htLogo.setImageBitmap(bitmap);
                    htLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        nameET = (EditText) baseView.findViewById(getViewByR(context, "dal_login_account_et"));
        nameET.setEnabled(false);
        // Runs after nameET is assigned so setAccount can put the stored name into the field.
        setAccount();
        Button quickBtn = (Button) baseView.findViewById(getViewByR(context, "ht_fast_login_btn"));
        quickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isAgreeServiceTerms()){
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
                    // Stored records with no password but both ltime and ltoken take the quick
                    // login; records with a password and a username take the password login. A
                    // record saved by this view after a successful login has password "" plus a
                    // token, so it takes the quick path.
                    if (isNullOrEmpty(selectedUser.password) && !isNullOrEmpty(selectedUser.ltime) && !isNullOrEmpty(selectedUser.ltoken)) {
                        doQuickLogin(nameET.getText().toString());
                    } else if(!isNullOrEmpty(selectedUser.password) && !isNullOrEmpty(selectedUser.userName)){
                        doLoginGame();
                    } else {
                        doShowToast(context, getStringByR(context, "dal_account_cannot_null"));
                    }
                }else {
                    showUnagreeServiceTerms();
                }
            }
        });
        Button switchAccountBtn = (Button) baseView.findViewById(getViewByR(context, "other_login_btn"));
        switchAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAgreeServiceTerms()) {
                    // Switching accounts is handed to the activity through the handler; this view
                    // does nothing further.
                    activityHandler.sendEmptyMessage(DALPlatformLoginActivity.ENTER_FIRST_LOGIN_FROM_NOTFIRST_LOGIN);
                } else {
                    showUnagreeServiceTerms();
                }
            }
        });
        ImageView dropbtn = (ImageView) baseView.findViewById(getViewByR(context, "dal_drop_icon_image"));
        dropbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
                // The database is queried on every tap so the list reflects deletions; with no
                // stored users the tap does nothing.
                List<DALDBUser> users = DALDBHelper.getInstance().query();
                if (users == null || users.size() == 0) {
                    return;
                }
                // The popup is built here rather than in createView because its size comes from
                // nameET and baseView, which only have real sizes after layout.
                initPopView(users);
                if (!mPopView.isShowing()) {
                    mPopView.showAsDropDown(nameET);
                } else {
                    mPopView.dismiss();
                }
            }
        });

        CheckBox checkBox = (CheckBox) baseView.findViewById(getViewByR(context, "dal_checkBox"));
        // A missing or unreadable terms flag counts as not agreed, so the box starts unchecked.
        if(isAgreeServiceTerms()){
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    // Stored as the string "true" or "false", matching the exact string comparison
                    // in isAgreeServiceTerms.
                    DALSharePreferenceUtils.saveString(context,"service_terms","true");
                }else {
                    DALSharePreferenceUtils.saveString(context,"service_terms","false");
                }
            }
        });

        TextView statementTV = (TextView) baseView.findViewById(getViewByR(context, "dal_statement_tv"));
        statementTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityHandler.sendEmptyMessage(DALPlatformLoginActivity.SHOW_STATEMENT_DAILOG);
            }
        });
    }

    /**
     * Sends the uid, username, ltime and qltoken of selectedUser to user/quicklogin; the gate is
     * on mUserName, which setAccount and the dropdown keep equal to selectedUser.userName.
     */
    private void doQuickLogin(String username) {
        if (isNullOrEmpty(mUserName)) {
            doShowToast(context, getStringByR(context, "dal_account_cannot_null"));
            return;
        }
        // The dialog is cancelled first in both callbacks, so it closes whether the request fails
        // or completes.
        doShowProgressDialog(context, getStringByR(context, "dal_is_logining"));
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", selectedUser.userId);
        params.put("username", selectedUser.userName);
        params.put("ltime", selectedUser.ltime);
        params.put("qltoken", selectedUser.ltoken);
        String url = BASE_API_URL + "user/quicklogin";
        DALLoginParser parser = new DALLoginParser();
        DALRequestListener listener = new DALRequestListener() {
            @Override
            public void onFailed(DALError error) {
                doCancelProgressDialog(context);
                doShowToast(context, error.message);
            }
            @Override
            public void onCompleted(DALHttpEntity object) {
                doCancelProgressDialog(context);
                // isCompleted false is a reply that rejects the login; its message is shown and
                // the screen stays open.
                if (object.isCompleted) {
                    DALUser user = (DALUser) object.object;
                    DALDataCenter.getInstance().mUser = user;
                    DALDBUser localUser = new DALDBUser();
                    localUser.userId = user.userId;
                    localUser.userName = user.userName;
                    // The password is blanked in the saved record, so on the next visit that
                    // record meets the quick-login condition of the login button.
                    localUser.password = "";
                    localUser.ltime = user.ltime;
                    localUser.ltoken = user.ltoken;
                    localUser.mobile = user.mobile;
                    DALDBHelper.getInstance().update(localUser);
                    // The static listener may be unset, so it is called only when present.
                    if (DALPlatformLoginActivity.mLoginListener != null) {
                        DALPlatformLoginActivity.mLoginListener.onLoginCompleted(user);
                    }
                    if (activityHandler != null) {
                        activityHandler.sendEmptyMessage(DALPlatformLoginActivity.ACTIVITY_FINISH);
                    }
                } else {
                    doShowToast(context, object.message);
                }
            }
        };
        parser.get(url, params, listener);
    }

    /**
     * Same success and failure handling as doQuickLogin; only the URL and the username/password
     * parameters differ.
     */
    private void doLoginGame() {
        String username = selectedUser.userName;
        String psw = selectedUser.password;
        // Username is checked before password, so with both empty the user sees the account
        // message.
        if (isNullOrEmpty(username)) {
            doShowToast(context, getStringByR(context, "dal_account_cannot_null"));
            return;
        }
        if (isNullOrEmpty(psw)) {
            doShowToast(context, getStringByR(context, "dal_pwd_cannot_null"));
            return;
        }
        doShowProgressDialog(context, getStringByR(context, "dal_is_logining"));
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", psw);
        String url = BASE_API_URL + "user/login";
        DALLoginParser parser = new DALLoginParser();
        DALRequestListener listener = new DALRequestListener() {
            @Override
            public void onFailed(DALError error) {
                doCancelProgressDialog(context);
                doShowToast(context, error.message);
            }
            @Override
            public void onCompleted(DALHttpEntity object) {
                doCancelProgressDialog(context);
                if (object.isCompleted) {
                    DALUser user = (DALUser) object.object;
                    DALDataCenter.getInstance().mUser = user;
                    DALDBUser localUser = new DALDBUser();
                    localUser.userId = user.userId;
                    localUser.userName = user.userName;
                    localUser.password = "";
                    localUser.ltime = user.ltime;
                    localUser.ltoken = user.ltoken;
                    localUser.mobile = user.mobile;
                    DALDBHelper.getInstance().update(localUser);
                    if (DALPlatformLoginActivity.mLoginListener != null) {
                        DALPlatformLoginActivity.mLoginListener.onLoginCompleted(user);
                    }
                    if (activityHandler != null) {
                        activityHandler.sendEmptyMessage(DALPlatformLoginActivity.ACTIVITY_FINISH);
                    }
                } else {
                    doShowToast(context, object.message);
                }
            }
        };
        parser.get(url, params, listener);
    }

    /**
     * Selects the last element of the list returned by query; a null or empty list leaves the
     * current selection unchanged. The null check on nameET lets this be called before createView.
     */
    public void setAccount() {
        List<DALDBUser> userList = DALDBHelper.getInstance().query();
        if (userList == null || userList.size() == 0) {
            return;
        }
        DALDBUser user = userList.get(userList.size() - 1);
        selectedUser = user;
        mUserName = user.userName;
        if (null != nameET) {
            nameET.setText(user.userName);
        }
    }

    /**
     * Each row map holds the account name and the delete icon; the row views themselves are built
     * in MyAdapter.getView, which inflates and fills them without the SimpleAdapter binding.
     */
    private void initPopView(List<DALDBUser> users) {
        List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
        for (DALDBUser user : users) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("name", user.userName);
            item.put("drawable", getDrawByR(context, "dal_del_acount"));
            mData.add(item);
        }
        MyAdapter adapter = new MyAdapter(context, mData, getLayoutByR(context, "dal_dropdown_item"), new String[] {
                "name", "drawable"
                }, new int[] {
                        getViewByR(context, "dal_pop_selected"), getViewByR(context, "dal_pop_textview"), getViewByR(context, "dal_pop_delete")
        });
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        // The divider comes from a color resource, with a one-pixel height.
        listView.setDivider(context.getResources().getDrawable(getColorByR(context, "PopViewDividerColor")));
        listView.setDividerHeight(1);
        listView.setCacheColorHint(0);
        // Width follows the account field and height is half the root view, so an 800-pixel root
        // gives a 400-pixel popup; focusable with outside touches enabled and a background
        // drawable, so a touch outside dismisses it.
        mPopView = new PopupWindow(listView, nameET.getWidth(), baseView.getHeight() / 2, true);
        mPopView.setFocusable(true);
        mPopView.setOutsideTouchable(true);
        mPopView.setBackgroundDrawable(context.getResources().getDrawable(getDrawByR(context, "dal_popview_bg")));
    }

    /**
     * Holds a row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    class ViewHolder {
        private ImageButton btn;
        private TextView tv;
        private ImageButton selected;
    }

    /**
     * Adapter over the row maps, keeping its own reference to the list to count rows and read
     * names by position.
     */
    class MyAdapter extends SimpleAdapter {
        private List<HashMap<String, Object>> data;

        public MyAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.data = data;
        }

        /**
         * Counts the same list that was passed to the superclass.
         */
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(getLayoutByR(context, "dal_dropdown_item"), null);
                holder.btn = (ImageButton) convertView.findViewById(getViewByR(context, "dal_pop_delete"));
                holder.tv = (TextView) convertView.findViewById(getViewByR(context, "dal_pop_textview"));
                holder.selected = (ImageButton) convertView.findViewById(getViewByR(context, "dal_pop_selected"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the row whose name equals mUserName shows the mark; INVISIBLE keeps the space
            // so the names stay aligned.
            if (data.get(position).get("name").toString().equals(mUserName)) {
                holder.selected.setVisibility(View.VISIBLE);
            } else {
                holder.selected.setVisibility(View.INVISIBLE);
            }
            holder.tv.setText(data.get(position).get("name").toString());
            // Listeners are set on every call because a recycled row may now show a different
            // position.
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name is read back from the tapped text and looked up; if no record
                    // matches, the selection stays as it was but the popup still closes.
                    String name = "" + ((TextView) view).getText().toString();
                    DALDBUser user = DALDBHelper.getInstance().queryWithUserName(name);
                    if (null != user) {
                        mUserName = user.userName;
                        selectedUser = user;
                        nameET.setText(user.userName);
                    }
                    mPopView.dismiss();
                    MyAdapter.this.notifyDataSetChanged();
                }
            });
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes first; the record is found by this row's name, and a delete
                    // result of -1 is reported as a failure.
                    mPopView.dismiss();
                    DALDBUser user = DALDBHelper.getInstance()
                            .queryWithUserName(data.get(position).get("name").toString());
                    if (null != user) {
                        long result = DALDBHelper.getInstance().delete(user);
                        if (result == -1) {
                            doShowToast(context, getStringByR(context, "dal_del_account_failed"));
                        } else {
                            List<DALDBUser> updatedUserList = DALDBHelper.getInstance().query();
                            // After a deletion a new, unshown popup is built from the remaining
                            // records, so the next drop-icon tap lists them.
                            initPopView(updatedUserList);
                            doShowToast(context, getStringByR(context, "dal_del_account_success"));
                            // With no records left, the selection is blanked in place; with
                            // userName and ltime empty, neither login condition holds and the
                            // login button shows the empty-account message.
                            if (updatedUserList.size() == 0) {
                                nameET.setText("");
                                mUserName = "";
                                selectedUser.userId = "";
                                selectedUser.userName = "";
                                selectedUser.ltime = "";
                                selectedUser.ltoken = "";
                                selectedUser.mobile = "";
                            } else {
                                // Otherwise the last remaining record is selected, the same rule
                                // setAccount uses.
                                selectedUser = updatedUserList.get(updatedUserList.size() - 1);
                                mUserName = selectedUser.userName;
                                nameET.setText(selectedUser.userName);
                            }
                        }
                    }
                    MyAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Only the exact string "true" counts as agreement; any exception while reading the preference
     * counts as not agreed.
     */
    private boolean isAgreeServiceTerms(){
        try {
            return "true".equals(DALSharePreferenceUtils.loadString(context,"service_terms", ""));
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * A failure to show the toast is printed instead of being thrown into the click handler.
     */
    private void showUnagreeServiceTerms(){
        try {
            Toast.makeText(context, getStringByR(context,"dal_ht_privacy_unagree"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
