// Stand-in for the feedback SDK's entry point (not served by any registry): init keeps the
// configuration and launchUserVoice logs the forum, topic and colour it would open the portal with.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

public class UserVoice {
    static final String TAG = "UserVoice";
    private static ConfigInterface sConfig;

    public static void init(ConfigInterface config, Context context) {
        sConfig = config;
    }

    public static void launchUserVoice(Context context) {
        if (sConfig == null) {
            Log.w(TAG, "launchUserVoice called before init");
            return;
        }
        Log.i(TAG, String.format("feedback portal for %s: forum %d, topic %d, colour #%08X",
                context.getPackageName(), sConfig.getForumID(), sConfig.getTopicID(), sConfig.getPrimaryColor()));
    }
}
