/*
 * Builder-style runtime permission request: with, constantRequest and permission configure one
 * request, and request either answers at once or passes the work to a PermissionFragment with no
 * view that is added to the activity. The fragment asks the system, sorts the results into granted
 * and denied lists, may ask again, then removes itself and reports to OnPermission. permission
 * must be called before request, because request iterates over mPermissions.
 */
package com.s.xx.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限请求：XXPermissions.with(activity).constantRequest(b).permission(p).request(call)
 */
public final class XXPermissions {

    private Activity mActivity;
    private boolean mConstant;
    private String[] mPermissions;

    private XXPermissions(Activity activity) {
        this.mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /**
     * @param constant 被拒绝但仍可再次询问时，是否继续请求
     */
    public XXPermissions constantRequest(boolean constant) {
        this.mConstant = constant;
        return this;
    }

    public XXPermissions permission(String[] permissions) {
        this.mPermissions = permissions;
        return this;
    }

    /**
     * 已全部授予时立即回调，否则向系统请求，结果由PermissionFragment回调
     */
    public void request(OnPermission call) {
        boolean all = true;
        // Below API 23 permissions are granted at install time, so all stays true and the call
        // succeeds at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : mPermissions) {
                if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    all = false;
                    break;
                }
            }
        }
        if (all) {
            // A new modifiable list is passed, so the callback can change it without touching the
            // mPermissions array.
            call.hasPermission(new ArrayList<String>(Arrays.asList(mPermissions)), true);
        } else {
            PermissionFragment fragment = new PermissionFragment();
            fragment.mPermissions = mPermissions;
            fragment.mConstant = mConstant;
            fragment.mCall = call;
            // commitAllowingStateLoss lets the add go through even after the activity's state has
            // been saved; the fragment has no view and is added under TAG.
            mActivity.getFragmentManager().beginTransaction().add(fragment, PermissionFragment.TAG).commitAllowingStateLoss();
        }
    }

    /**
     * 打开本应用的系统设置页面
     */
    public static void gotoPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * 不可见的Fragment，代为请求权限并接收结果，回调后移除自己
     */
    public static final class PermissionFragment extends Fragment {
        public static final String TAG = "XXPermissions";
        private static final int REQUEST_CODE = 0x5858;

        private String[] mPermissions;
        private boolean mConstant;
        private OnPermission mCall;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment is retained, so the instance and its mCall survive a configuration
            // change while the system dialog is open.
            setRetainInstance(true);
            if (mCall == null) {
                // 被系统重建，请求已失效
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(mPermissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mCall == null) {
                return;
            }
            List<String> granted = new ArrayList<String>();
            List<String> denied = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                // grantResults matches permissions index by index.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                }
            }
            // 拒绝后不再显示说明，即被永久拒绝
            boolean quick = false;
            // quick becomes true if any denied permission no longer shows a rationale; for example
            // denied = [A, B] with a rationale only for A gives quick = true.
            for (String permission : denied) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    quick = true;
                    break;
                }
            }
            // With constantRequest on, the full set is requested again while something is denied
            // and nothing is permanently denied. This repeats until the user grants everything or
            // chooses not to be asked again.
            if (mConstant && !denied.isEmpty() && !quick) {
                requestPermissions(mPermissions, REQUEST_CODE);
                return;
            }

            OnPermission call = mCall;
            // mCall is cleared before the callbacks, so any later result is ignored by the null
            // check above.
            mCall = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Both callbacks can run for one request: a partial grant calls hasPermission with all
            // set to false, then noPermission.
            if (!granted.isEmpty()) {
                call.hasPermission(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                call.noPermission(denied, quick);
            }
        }
    }
}
