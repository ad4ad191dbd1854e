/*
 * Activity base that adds nothing of its own: onCreate only passes the saved state on to Activity.
 */
package com.jalmezo.platform.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

@SuppressLint("DefaultLocale")
public class DALBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
}
