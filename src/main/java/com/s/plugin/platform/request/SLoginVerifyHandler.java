/*
 * Runs the login-verification flow: it posts the login parameters, parses the reply into
 * SLoginVerify and then either reports to the listener or first shows a dialog. The
 * activation-code, update, login-limit, platform-protection and network-retry dialogs all call
 * back into the same listener, so every outcome reaches onLoginVerifySuccess,
 * onLoginVerifyFailure, onGameUpdate or onActivateCanceled, or ends the process. The parsed reply
 * is kept in a field because the dialog callbacks run later and read from it. The request starts
 * in the constructor.
 */
package com.s.plugin.platform.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.s.core.common.SDataCenter;
import com.s.core.common.SProgressDialogHandler;
import com.s.core.common.SUtils;
import com.s.core.entity.SError;
import com.s.core.entity.SHttpEntityBase;
import com.s.core.helper.SAPKUpdateHelper;
import com.s.core.language.SLanguage;
import com.s.core.network.SHttpUtils;
import com.s.core.network.SRequest;
import com.s.core.network.SRequestListenner;
import com.s.plugin.platform.entity.SErrorPlatform;
import com.s.plugin.platform.entity.SLoginVerify;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录验证
 * 
 * 
 */
public final class SLoginVerifyHandler extends SProgressDialogHandler {

    /**
     * 请求发生错误
     */
    private static final int ERROR_REQUEST_FAILED = -1;
    /**
     * The preference file and key hold a flag that records whether the platform-protection dialog
     * has already been shown on this install.
     */
    private static final String SPPP_SP_NAME = "_sppp_name_";
    private static final String SPPP_KEY = "_sppp_key_";

    private Map<String, String> params;

    private SLoginVerifyListener loginVerifyListener;

    /**
     * Set when the user taps retry; after that, a second network failure goes straight to the
     * listener instead of showing another retry dialog.
     */
    private boolean isRetried;

    /**
     * Created once and reused each time the activation dialog is shown again after a failed
     * activation.
     */
    private EditText _activateCodeEditText;
    
    private SLoginVerify loginVerify;

    /**
     * The request starts right away, so the listener must be ready before the handler is built.
     */
    public SLoginVerifyHandler(Context context, Map<String, String> params, SLoginVerifyListener listener) {
        super(context);
        this.params = params;

        this.loginVerifyListener = listener;

        asyncExecute();
    }

    private void asyncExecute() {
        showProgressDialog(SLanguage.getInstance().getLocalizedString("loading"));
        SHttpUtils.requestWithPath(getContext(), SRequest.POST, "login", params, new SRequestListenner() {
            @Override
            public void onSuccess(String response) {
                dismissProgressDialog();
                loginVerify = new SLoginVerify(response);

                if (loginVerify.success) {
                    // An enabled activation prompt holds back the success callback until a code is
                    // accepted or the prompt is cancelled.
                    if (null != loginVerify.activate && 1 == loginVerify.activate.status) {
                        showActivate(loginVerify.activate);
                    } else {
                        loginVerifyListener.onLoginVerifySuccess(loginVerify);
                    }
                } else {
                    switch (loginVerify.code) {
                        case SLoginVerify.LOGIN_TOKEN_TIME_OUT:
                            loginVerifyListener.onLoginVerifyFailure(new SError(SLoginVerify.LOGIN_TOKEN_TIME_OUT, "登录token超时"));
                            break;
                        case SLoginVerify.LOGIN_PLATFORM_PROTECT:
                            SharedPreferences sp = getContext().getSharedPreferences(
                                    SPPP_SP_NAME, Activity.MODE_PRIVATE);
                            boolean protectDialogShown = sp.getBoolean(SPPP_KEY, false);

                            // The dialog shows on the first protection reply, or whenever the
                            // server forces it. Later replies act as if cancel were pressed: 0
                            // lets the login through, 1 reports a failure, 2 exits, and any other
                            // value does nothing.
                            if(!protectDialogShown || loginVerify.platformProtect.showMessageBox) {
                                showDialog(loginVerify.code, loginVerify.title, loginVerify.message);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean(SPPP_KEY, true);
                                editor.commit();
                            } else if(loginVerify.platformProtect.cancelAction == 0) {
                                loginVerifyListener.onLoginVerifySuccess(loginVerify);
                            } else if(loginVerify.platformProtect.cancelAction == 1) {
                                loginVerifyListener.onLoginVerifyFailure(new SError(SLoginVerify.LOGIN_TOKEN_TIME_OUT,
                                        SLanguage.getInstance().getLocalizedString("error_login_fail")));
                            } else if(loginVerify.platformProtect.cancelAction == 2) {
                                exitApp();
                            }
                            break;
                        // The update, limit and any other failure codes all go through showDialog,
                        // where the code picks the button labels and actions.
                        case SLoginVerify.LOGIN_NEW_VERSION:
                        case SLoginVerify.LOGIN_LIMIT:
                        default:
                            showDialog(loginVerify.code, loginVerify.title, loginVerify.message);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                dismissProgressDialog();

                // The first network failure offers a retry dialog; the retry sets isRetried and
                // calls asyncExecute again.
                if (!isRetried) {
                    showDialog(ERROR_REQUEST_FAILED,
                            SLanguage.getInstance().getLocalizedString("hint"),
                            errorMessage);
                } else {
                    loginVerifyListener.onLoginVerifyFailure(SErrorPlatform
                            .getLoginFailure());
                }
            }
        });
    }

    /**
     * Shows a non-cancelable dialog with a text field for the activation code; confirm sends the
     * code to the server, and cancel optionally opens the server's page and then reports the
     * cancellation.
     */
    private void showActivate(final SLoginVerify.SLoginActivate activate) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        String cardNo = _activateCodeEditText.getText().toString();
                        // An empty entry leaves the dialog open and shows a toast, so the user can
                        // type again.
                        if (cardNo != null && cardNo.length() > 0) {
                            dialog.dismiss();
                            requestActivate(cardNo);
                        } else {
                            SUtils.showToast(getContext(), "激活码输入不能为空");
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        if (!activate.url.isEmpty()) {
                            // 需要打开网页
                            SUtils.openURL(getContext(), activate.url);
                        }
                        loginVerifyListener.onActivateCanceled();
                        break;
                }
            }
        };

        // An Android view can have only one parent, so the reused field is first detached from the
        // previous dialog before setView adds it again.
        if (null == _activateCodeEditText) {
            _activateCodeEditText = new EditText(getContext());
            _activateCodeEditText.setMaxLines(1);
        } else if (null != _activateCodeEditText.getParent()) {
            ((ViewGroup) _activateCodeEditText.getParent()).removeView(_activateCodeEditText);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(activate.title);
        builder.setMessage(activate.message);
        builder.setView(_activateCodeEditText);
        builder.setCancelable(false);
        // The server's labels are used when present, otherwise the localized confirm and cancel
        // strings.
        builder.setPositiveButton(null == activate.confirmTitle ? SLanguage.getInstance()
                .getLocalizedString("confirm") : activate.confirmTitle, listener);
        builder.setNegativeButton(null == activate.cancelTitle ? SLanguage.getInstance()
                .getLocalizedString("cancel") : activate.cancelTitle, listener);
        builder.show();
    }

    /**
     * Builds a non-cancelable alert whose positive label and positive action depend on code; only
     * the update code (when not forced) and the protection code get a negative button.
     */
    private void showDialog(final int code, String title, final String message) {
        String confirmTitle = SLanguage.getInstance().getLocalizedString("confirm");
        switch (code) {
            case SLoginVerify.LOGIN_LIMIT:
                confirmTitle = SLanguage.getInstance().getLocalizedString("confirm");
                break;
            case SLoginVerify.LOGIN_NEW_VERSION:
                confirmTitle = SLanguage.getInstance().getLocalizedString("update_now");
                break;
            case ERROR_REQUEST_FAILED:
                confirmTitle = SLanguage.getInstance().getLocalizedString("retry");
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(confirmTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (code) {
                    case SLoginVerify.LOGIN_LIMIT:
                        loginVerifyListener.onLoginVerifyFailure(new SError(
                                SLoginVerify.LOGIN_LIMIT, message));
                        exitApp();
                        break;
                    case SLoginVerify.LOGIN_NEW_VERSION:
                        // Self-update either opens the URL in a browser or downloads the APK
                        // inside the app; otherwise the game itself handles the update through
                        // onGameUpdate.
                        if (loginVerify.isUpdateBySelf) {
                            if (loginVerify.openType == SLoginVerify.OPEN_TYPE_BROWSER) {
                                SUtils.openURL(getContext(), loginVerify.appUpdateInfo.url);
                            } else if (loginVerify.openType == SLoginVerify.OPEN_TYPE_IN_APP) {
                                //检查是否有文件夹，如果没有就新建
                                String dir_path = Environment.getExternalStorageDirectory() + "/SDownload/";
                                // The download folder under external storage is created if it does
                                // not exist; mkdir creates only this last level.
                                File dir = new File(dir_path);
                                if (!dir.exists()) {
                                    dir.mkdir();
                                }

                                // The APK name comes from the app's short name; for example "demo"
                                // gives "demo_update.apk" in that folder.
                                String file_path = dir_path + SDataCenter.getInstance().getAppInfo().shortName + "_update.apk";
                                //更新对话框，下载APK
                                SAPKUpdateHelper.downloadAPK(getContext(), file_path, loginVerify.appUpdateInfo);
                            }
                        } else {
                            loginVerifyListener.onGameUpdate(loginVerify.appUpdateInfo);
                        }
                        break;
                    case ERROR_REQUEST_FAILED:
                        isRetried = true;
                        asyncExecute();
                        break;
                    // Confirming the protection dialog ends the login as a failure and opens the
                    // download page.
                    case SLoginVerify.LOGIN_PLATFORM_PROTECT:
                        loginVerifyListener.onLoginVerifyFailure(SErrorPlatform.getLoginFailure());
                        SUtils.openURL(getContext(), loginVerify.platformProtect.downloadURL);
                        break;
                }
            }
        });
        // A forced update has no cancel button, so the user can only update; a non-forced one lets
        // the login finish as it is.
        if (SLoginVerify.LOGIN_NEW_VERSION == code && !loginVerify.appUpdateInfo.isForce) {
            builder.setNegativeButton(SLanguage.getInstance().getLocalizedString("cancel"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            loginVerifyListener.onLoginVerifySuccess(loginVerify);
                        }
                    });
        } else if (SLoginVerify.LOGIN_PLATFORM_PROTECT == code) {
            builder.setNegativeButton(SLanguage.getInstance().getLocalizedString("cancel"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // These are the same cancelAction values that are used when the dialog
                            // is skipped: 0 succeeds, 1 fails, and 2 exits.
                            switch (loginVerify.platformProtect.cancelAction) {
                                case 0:
                                    loginVerifyListener.onLoginVerifySuccess(loginVerify);
                                    break;
                                case 1:
                                    SError e = new SError(SLoginVerify.LOGIN_TOKEN_TIME_OUT,
                                            SLanguage.getInstance().getLocalizedString("error_login_fail"));
                                    loginVerifyListener.onLoginVerifyFailure(e);
                                    break;
                                case 2:
                                    exitApp();
                                    break;
                            }
                        }
                    });
        }
        builder.show();
    }

    /**
     * Sends the entered code with the platform user id; a rejected code or a network error shows a
     * toast and reopens the activation dialog, so the user can try again.
     */
    private void requestActivate(String cardno) {
        showProgressDialog(SLanguage.getInstance().getLocalizedString("loading"));
        Map<String, String> params = new HashMap<String, String>();
        params.put("cardno", cardno);
        // Needs loginVerify.user, which is null if the login data lacked any required user key.
        params.put("puid", loginVerify.user.platformUserId);
        SHttpUtils.requestWithPath(getContext(), 2, "activate", params, new SRequestListenner() {
            @Override
            public void onSuccess(String response) {
                dismissProgressDialog();
                SHttpEntityBase entity = new SHttpEntityBase(response);
                if (entity.success) {
                    loginVerifyListener.onLoginVerifySuccess(loginVerify);
                } else {
                    SUtils.showToast(getContext(), entity.message);
                    showActivate(loginVerify.activate);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                dismissProgressDialog();
                SUtils.showToast(getContext(), errorMessage);
                showActivate(loginVerify.activate);
            }
        });
    }

    /**
     * Closes the current activity and then ends the process with System.exit, so nothing runs
     * after this call.
     */
    private void exitApp() {
        Activity activity = (Activity) getContext();
        if (null != activity) {
            activity.finish();
        }
        // 杀掉进程
        System.exit(0);
    }
}
