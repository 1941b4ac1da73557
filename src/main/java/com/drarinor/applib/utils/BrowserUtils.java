/*
 * Builds an ACTION_VIEW intent for the parsed URL and starts it only when some installed app can
 * handle it; otherwise nothing happens.
 */
package com.drarinor.applib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an address in the system browser.
 */
public class BrowserUtils {

    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, because there is no task to join.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (IntentUtils.canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
    }
}
