/*
 * Callback for success only: it has no failure method and carries no permission list.
 */
package com.s.xx.permissions;

/**
 * SPermission的结果：所需权限全部获得
 */
public interface PermissionListener {

    void onRequestSuccess();
}
