/*
 * Implements AsusAnalyticsService on top of the Google Analytics library, and AsusTracker forwards
 * its calls here. getTracker lazily creates one Tracker per TrackerName and caches it, and
 * initTracker configures it once with the app name, advertising-ID collection, automatic activity
 * tracking and custom dimensions 1 to 6 taken from Build fields and the tracker's client ID.
 * activityStart reapplies the logger, opt-out and dry-run settings through init before reporting
 * the start. sendEvents uses the tracker the caller names. sendSettings always uses
 * SETTING_TRACKER, and only when the mask has the GA bit set.
 */
package com.teltario.livewallpaper.asusmywater.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsService extends AsusAnalyticsService{
    public static enum TrackerName {
        SETTING_TRACKER,      // Tracker used only in this setting
        TEST_ANALYTICS_TRACKER  // test in global tracker
    }
    private static final String TAG = GoogleAnalyticsService.class.getSimpleName();
    private static final String SETTING_TRACKER_ID = "UA-59617522-1"; 
    private static final String TEST_ANALYTICS_TRACKER_ID = "UA-59615123-1"; 
    private static final double MILLESIMAL_SAMPLING_RATE = 0.1;
    private static final double ONE_TENTH_SAMPLING_RATE = 10.0;
    /**
     * Each instance keeps its own map; access goes only through the synchronized getTracker.
     */
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    private synchronized Tracker getTracker(Context ctx, TrackerName trackerId){
        // Any name other than SETTING_TRACKER, which here means TEST_ANALYTICS_TRACKER, gets the
        // second ID.
        if(!mTrackers.containsKey(trackerId)){
        	GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx.getApplicationContext());
    		Tracker mTracker = null;
            
    		if ( trackerId == TrackerName.SETTING_TRACKER ){
    			mTracker = analytics.newTracker(SETTING_TRACKER_ID);
    		} else {
    			mTracker = analytics.newTracker(TEST_ANALYTICS_TRACKER_ID);
    		}
    		
    		// Configuration runs before the tracker is stored, so a cached tracker always carries
    		// the dimensions.
    		initTracker( trackerId, mTracker, ctx );
            mTrackers.put(trackerId, mTracker);
        }
        return mTrackers.get(trackerId);
    }

    private void initTracker(TrackerName trackerId, Tracker mTracker, Context ctx){
        mTracker.setAppName("ASUS LIVEWATER");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableAutoActivityTracking(true);
        
        // String concatenation with the int gives "&cd1", the Measurement Protocol parameter for
        // custom dimension 1; the next lines fill dimensions 2 to 5 the same way.
        mTracker.set("&cd" + AsusTracker.DefaultDimension.BUILD_MODEL, Build.MODEL );
        mTracker.set("&cd" + AsusTracker.DefaultDimension.BUILD_FINGERPRINT, Build.FINGERPRINT );
        mTracker.set("&cd" + AsusTracker.DefaultDimension.BUILD_TYPE, Build.TYPE );
        mTracker.set("&cd" + AsusTracker.DefaultDimension.BUILD_DEVICE, Build.DEVICE );
        mTracker.set("&cd" + AsusTracker.DefaultDimension.PRODUCT_NAME, Build.PRODUCT );
        
        // Reads the client ID the tracker already holds and stores it as dimension 6, so every hit
        // from this tracker carries it.
        String clientId = mTracker.get("&cid");
        
        mTracker.set("&cd" + AsusTracker.DefaultDimension.BUILD_DIC, clientId );
    }

    @Override
    protected void activityStart( Activity activity ){
        // Runs on every activity start, so these global flags are set again each time rather than
        // once.
        init( activity );
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
    }

    @Override
    protected void activityStop( Activity activity ){
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
    }

    /**
     * Sets the logger level, opt-out and dry-run flags.
     */
    @Override
    protected void init( Context ctx ){
        GoogleAnalytics.getInstance(ctx).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        GoogleAnalytics.getInstance(ctx).setAppOptOut(false);

        GoogleAnalytics.getInstance(ctx).setDryRun(false);
    }

    @Override
    protected void sendEvents(Context ctx, TrackerName trackerName, String category, String action, String label, Long value) {
        Tracker tracer = getTracker(ctx, trackerName);
        // getTracker creates a tracker when none is cached, so this check only matters if
        // newTracker returns null.
        if(tracer!=null){
            tracer.send(new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label)
                            .setValue(value)
                            .build()
            );
        }
    }

    @Override
    protected void sendSettings( Context ctx, String category, String action, String label, int availableServices ){
        if (isServiceAvailable( availableServices )) {
            Tracker tracer = getTracker(ctx, TrackerName.SETTING_TRACKER);

            if (tracer != null) {
                tracer.send(new HitBuilders.EventBuilder()
                                .setCategory(category)
                                .setAction(action)
                                .setLabel(label)
                                .build()
                );
            }
        }
    }

    @Override
    protected boolean isServiceAvailable(int availableServices) {
        // Masking with 0x01 leaves 0 or 1; for example SERVICE_DEFAULT 3 & 1 gives 1 (true), while
        // SERVICE_FLURRY 2 & 1 gives 0 (false).
        return (availableServices & AsusTracker.SERVICE_GA) == 1;
    }

}
