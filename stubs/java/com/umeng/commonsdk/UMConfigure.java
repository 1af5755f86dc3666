/*
 * Stand-in for com.umeng.commonsdk.UMConfigure of the Umeng common SDK (not served here; the
 * served com.umeng.analytics:analytics:6.0.1 predates it). Like the real init(Context,int,String)
 * it reads the app key and channel from the manifest meta-data (UMENG_APPKEY, UMENG_CHANNEL)
 * and starts the served analytics with them.
 */
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * deviceType and pushSecret serve Umeng push, which the analytics SDK does not have.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context,
                AnalyticsConfig.getAppkey(context), AnalyticsConfig.getChannel(context)));
    }
}
