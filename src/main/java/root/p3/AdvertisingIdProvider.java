/*
 * Looks up the advertising identifier through Play Services on demand and caches the outcome in
 * two volatile fields. Once fetched is set, later calls return the stored value without another
 * lookup.
 */
package root.p3;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.concurrent.Executors;

import root.h6.AdIdClient;
import root.i6.PlayServicesException;
import root.m3.Log;
import root.o3.NamedThreadFactory;
import root.r3.ValueProvider;

/**
 * Provides Advertising Id.
 */
public final class AdvertisingIdProvider implements ValueProvider {
    public final Context appContext;
    /**
     * Set once a lookup has a final answer, either an id or a Play Services failure; until then
     * each get call tries again.
     */
    public volatile boolean fetched = false;
    public volatile String advertisingId = null;

    public AdvertisingIdProvider(Context context) {
        Executors.newSingleThreadExecutor(new NamedThreadFactory("GSDK.AdvertisingId"));
        appContext = context.getApplicationContext();
    }

    @Override
    public Object get() {
        if(fetched){
            return advertisingId;
        }

        try {
            if (isPlayServicesAvailable()) {
                advertisingId = AdIdClient.getInfo(appContext).id;
                fetched = true;
                return advertisingId;
            } else {
                // Play Services being unavailable leaves fetched false, so the next call checks
                // again.
                Log.warn("", "Google Play Services not available on device");
            }
        } catch (PlayServicesException e) {
            Log.error("Google Play Services not available. GemiusSDK needs Google Play Services library for acquiring AdvertisingId. Without this lib, events will still be sent using AndroidID as DeviceId", e);
            // This failure is cached as a null id, so no later call retries.
            advertisingId = null;
            fetched = true;

        } catch (IOException e) {
            // An I/O failure is not cached; this call returns null and the next one retries.
            Log.error("GemiusSDK needs Google Play Services library for acquiring AdvertisingId. Without this lib, events will still be sent using AndroidID as DeviceId", e);
        }
        return null;
    }

    public final boolean isPlayServicesAvailable() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        return api.isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS;
    }
}
