/*
 * Gates every analytics call behind one static enable flag and forwards the allowed calls to a
 * list of analytics services. The flag is recomputed by checkEnableState: a system setting read as
 * an int (1 means on), or the app preference once that setting has been found missing.
 * activityStart refreshes the flag and, when tracking is on, fills the service list (only a
 * GoogleAnalyticsService) and schedules the periodic task once. The send methods and activityStop
 * only read the flag and loop over the list. Calls made before the first enabled activityStart
 * find an empty list and do nothing.
 */
package com.teltario.livewallpaper.asusmywater.analytics;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.teltario.livewallpaper.asusmywater.ReflectionMethods;
import com.teltario.livewallpaper.asusmywater.settings.GeneralPreferences;

import java.util.ArrayList;

public class AsusTracker {

	public static final String TAG = "AsusTracker";
    public static final boolean DEBUG = false;

	/**
	 * Computed once at class load; when the "debug.monkey" lookup returns true this is false, and
	 * setEnableState can then never turn tracking on.
	 */
	private static final boolean TRACKER_SWITCHER = !ReflectionMethods.getSystemProperties("debug.monkey", false);
   
    public static final String ASUS_SETTINGS_GA_KEY = ReflectionMethods.getSettingsField("ASUS_ANALYTICS", "asus_analytics" );
    /**
     * Written only by setEnableState; the send methods and activityStop read it as left by the
     * last checkEnableState call, without rereading settings.
     */
    private static boolean sEnableTracker;
    /**
     * Flips to false the first time the setting lookup throws and is never reset, so later checks
     * go straight to the preference.
     */
    private static boolean sHasAsusSettingsGaKey = true;
    private static boolean sHasStartPeriodicTrackingTask = false;
    private static AsusPeriodicTrackingHelper sAsusPeriodicTrackingHelper;

    public static final int SERVICE_GA = 0x01;
    public static final int SERVICE_FLURRY = 0x02;
    /**
     * Equals 0x03, both service bits; sendSettings passes it so each service's own
     * isServiceAvailable decides.
     */
    public static final int SERVICE_DEFAULT = SERVICE_GA | SERVICE_FLURRY;
    private static final ArrayList<AsusAnalyticsService> sServices = new ArrayList<AsusAnalyticsService>();

    /**
     * Check if the ASUS_SETTINGS_GA_KEY setting is available in current build.
     * Some build does not support this field.
     */
    public static boolean hasAsusSettingsGaKey( Context ctx ){
        // The value read is ignored; only whether getInt throws SettingNotFoundException decides
        // the result.
        boolean result = false;
        try {
            Settings.System.getInt(ctx.getApplicationContext().getContentResolver(), ASUS_SETTINGS_GA_KEY );
            result = true;
        } catch ( Settings.SettingNotFoundException neve ){
        }
        return result;
    }

    public static void checkEnableState( Context ctx ){
        boolean newState = false;
        if ( sHasAsusSettingsGaKey ) {
            try{
                int val = Settings.System.getInt(ctx.getApplicationContext().getContentResolver(), ASUS_SETTINGS_GA_KEY );

                // Any stored value other than exactly 1, such as 0 or 2, turns tracking off.
                if (val == 1) {
                    newState = true;
                } else {
                    newState = false;
                }
            } catch ( Settings.SettingNotFoundException neve ){
                sHasAsusSettingsGaKey = false;
                // Falls back to the preference on this call as well, not only on later ones.
                newState = GeneralPreferences.getLiveWaterAnalytics( ctx );
            }
        } else {
            newState = GeneralPreferences.getLiveWaterAnalytics( ctx );
        }
        setEnableState(newState);
    }
    
    public static void setEnableState( boolean enable ){
        sEnableTracker = enable && TRACKER_SWITCHER;
    }

    public static void sendEvents( Context ctx, GoogleAnalyticsService.TrackerName trackerName, String category, String action, String label, Long value ){
        if ( sEnableTracker ){
            // The list is empty until an activityStart runs with tracking enabled, so events sent
            // earlier are dropped.
            for ( AsusAnalyticsService mService : sServices ){
                mService.sendEvents(ctx, trackerName, category, action, label, value);
            }
        }
    }

    public static void sendSettings( Context ctx, String category, String action, String label ){
        if ( sEnableTracker ){
            for(AsusAnalyticsService mService:sServices){
                mService.sendSettings(ctx, category, action, label, SERVICE_DEFAULT);
            }
        }
    }

    public static boolean isEnableTracker( Context context ){
        checkEnableState( context );
        return sEnableTracker;
    }

    /**
     * Synchronized so that two concurrent first starts cannot both see an empty list and add two
     * services.
     */
    private synchronized static void createServicesIfNeeded( Context ctx ) {
        if(sServices.isEmpty()) {
            // add SERVICE_GA
            sServices.add(new GoogleAnalyticsService());
        }
    }

    public static void activityStart( Activity activity  ){
        // Refreshes the flag first, so a setting changed while the app was in the background takes
        // effect at the next start.
        checkEnableState(activity);
        if ( sEnableTracker ){
            createServicesIfNeeded( activity );
            setPeriodicTrackingTaskIfNeeded( activity );
            for(AsusAnalyticsService mService:sServices){
                mService.activityStart( activity );
            }
        }
    }

    public static void activityStop( Activity activity ){
        // Uses the flag as set by the last check instead of rereading the setting.
        if ( sEnableTracker ){
            for(AsusAnalyticsService mService:sServices){
                mService.activityStop( activity );
            }
        }
    }

    /**
     * Set periodic tracking task at first activity start time.
     */
    private synchronized static void setPeriodicTrackingTaskIfNeeded(Context ctx) {
        // The flag is set before scheduling, so the schedule call happens at most once per class
        // load.
        if (!sHasStartPeriodicTrackingTask) {
            sHasStartPeriodicTrackingTask = true;
            sAsusPeriodicTrackingHelper = AsusPeriodicTrackingHelper.getInstance(ctx);
            sAsusPeriodicTrackingHelper.schedulePeriodicTasks();
        }
    }

    public static final String USE_ACTION = "Use";

    /**
     * Custom dimension flag
     */
    public static class DefaultDimension{
        /**
         * These numbers become custom dimension indices; GoogleAnalyticsService prefixes them with
         * "&cd", giving keys "&cd1" to "&cd6".
         */
        public static final int BUILD_MODEL = 1;
        public static final int BUILD_FINGERPRINT = 2;
        public static final int BUILD_TYPE = 3;
        public static final int BUILD_DEVICE = 4;
        public static final int PRODUCT_NAME = 5;
        public static final int BUILD_DIC = 6;
    }
}
