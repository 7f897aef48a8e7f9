// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi.SDKInitializer): there is no
// native engine to start, so it only records the application context it is given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext = null;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
