// Stand-in for the Adjust SDK's AdjustConfig: the app token, environment and log level that Adjust is started with.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    public final String appToken;
    public final String environment;
    public LogLevel logLevel = null;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
