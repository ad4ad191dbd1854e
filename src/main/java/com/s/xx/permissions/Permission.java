/*
 * Constant holder that cannot be instantiated; Group.STORAGE lists the read and write external
 * storage permissions to request together.
 */
package com.s.xx.permissions;

import android.Manifest;

/**
 * 权限常量
 */
public final class Permission {

    private Permission() {
    }

    /**
     * 权限组
     */
    public static final class Group {
        /**
         * 存储（读、写外部存储）
         */
        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
