package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Play services' availability check: a(Context) is 0 when the Play services package
 * is installed on the device, else the code for a missing service.
 */
public final class e {

    static final String PACKAGE = "com.google.android.gms";
    static final int SERVICE_MISSING = 1;

    public static int a(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException notInstalled) {
            return SERVICE_MISSING;
        }
    }
}
