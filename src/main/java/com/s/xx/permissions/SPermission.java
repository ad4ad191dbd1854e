/*
 * Requests runtime permissions through the XXPermissions builder and maps the result to a success
 * callback or to one of two dialogs that send the player to the app's permission settings. In
 * forced mode, any outcome short of every permission being granted shows a dialog that cannot be
 * dismissed and ends the process after opening settings. Without force, only a quick denial
 * prompts the player. In both modes the listener is called only when all permissions are granted.
 */
package com.s.xx.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.s.core.common.SLog;
import com.s.core.language.SLanguage;

import java.util.List;

public class SPermission {
    private Activity mActivity;

    public SPermission(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * @param permissions 要获取的权限名称
     * @param mustMessage 当权限在游戏运行中必须要获取的时候，提示游戏中获取权限的提示语
     */
    public void checkPermission(String[] permissions, final String mustMessage, final boolean isForce, final PermissionListener permissionListener) {
        // isForce goes to constantRequest and also steers the callbacks below.
        XXPermissions.with(mActivity)
                .constantRequest(isForce)
                .permission(permissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        SLog.d("请求成功的权限组 granted:" + granted + ", isAll:" + all);
                        if (all) {
                            permissionListener.onRequestSuccess();
                        } else {
                            // A partial grant in non-forced mode ends here with no callback and no
                            // dialog.
                            if (isForce) {
                                showForcePermissionDialog(mustMessage);
                            }
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        SLog.d("请求失败的权限组 denied:" + denied + ", quick:" + quick);
                        if (isForce) {
                            showForcePermissionDialog(mustMessage);
                        } else {
                            // A denial that is not quick gets no further handling in non-forced
                            // mode.
                            if (quick) {
                                showMissingPermissionDialog(mustMessage);
                            }
                        }
                    }
                });
    }

    private void showMissingPermissionDialog(String mustMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(SLanguage.getInstance().getLocalizedString("hint"));
        builder.setMessage(mustMessage);
        // Cancelable because this path is not forced; dismissing it leaves the app running without
        // the permission.
        builder.setCancelable(true);
        builder.setPositiveButton(SLanguage.getInstance().getLocalizedString("got_it"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                XXPermissions.gotoPermissionSettings(mActivity);
            }
        });
        builder.show();
    }

    private void showForcePermissionDialog(String mustMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(SLanguage.getInstance().getLocalizedString("hint"));
        builder.setMessage(mustMessage);
        // Not cancelable, so the button is the only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(SLanguage.getInstance().getLocalizedString("got_it"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                XXPermissions.gotoPermissionSettings(mActivity);
                // After settings are opened, the app kills its own process and exits, so it does
                // not go on running without the permission.
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        });
        builder.show();
    }
}
