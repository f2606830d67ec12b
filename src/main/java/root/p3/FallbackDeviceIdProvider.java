/*
 * Chooses the device id: the source's id when cookies are enabled and that id is non-empty,
 * otherwise the system Android ID; with cookies disabled it returns null.
 */
package root.p3;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import root.b3.SdkSettings;
import root.m3.Logger;
import root.r3.ValueProvider;

public class FallbackDeviceIdProvider implements ValueProvider {
    public final ValueProvider<String> idSource;
    public final Context appContext;

    public FallbackDeviceIdProvider(Context context, ValueProvider<String> source) {
        appContext = context;
        idSource = source;
    }

    @Override
    public Object get() {
        String advertisingId = null;
        // The global settings flag is read on every call, so a change takes effect on the next
        // get.
        if( SdkSettings.cookiesEnabled) {
            advertisingId = idSource.get();
            // TextUtils.isEmpty treats null and the empty string alike, so either one triggers the
            // fallback.
            if(TextUtils.isEmpty(advertisingId)){
                //fallback to android id
                advertisingId =  Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                Logger.log("DeviceID", "No Advertising ID, falling back to Android ID: " + advertisingId);
            } else {
                Logger.log("DeviceID", "Advertising ID: " + advertisingId);
            }

        } else {
            Logger.log("DeviceID", "Cookies disabled, not using Device ID");
        }

        return advertisingId;
    }

}
