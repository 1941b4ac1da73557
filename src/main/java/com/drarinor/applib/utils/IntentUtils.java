package com.drarinor.applib.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Whether some installed app can handle an Intent.
 */
public class IntentUtils {

    public static boolean canResolveIntent(Context context, Intent intent) {
        return context != null && intent != null
                && intent.resolveActivity(context.getPackageManager()) != null;
    }
}
