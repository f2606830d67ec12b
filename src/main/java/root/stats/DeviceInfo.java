/*
 * Builds a snapshot of the device from a Context: an OS label, a brand and model label, a coarse
 * form factor of tv, tablet or phone, and the ANDROID_ID secure setting. Each value is computed
 * once in the constructor and kept in a final field.
 */
package root.stats;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfo {
    public final String deviceId;
    public final String deviceModel;
    public final String deviceType;
    public final String osVersion;

    public DeviceInfo(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.osVersion = "Android_" + Build.VERSION.RELEASE;
        this.deviceModel = Build.BRAND + "_" + Build.MODEL;
        Resources resources = context.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "resources");
        Configuration configuration = resources.getConfiguration();
        String deviceType = "phone";
        // uiMode & 15 isolates the UI_MODE_TYPE bits, and 4 is UI_MODE_TYPE_TELEVISION, so
        // television modes win before any size check.
        if ((configuration.uiMode & 15) == 4) {
            deviceType = "tv";
        } else {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // Pixels divided by density give dp, and a smaller side above 500 dp counts as a
            // tablet. For example 1200x1920 px at density 2.0 gives 600 dp, so the device is a
            // tablet.
            if (Math.min(((float) displayMetrics.widthPixels) / displayMetrics.density, ((float) displayMetrics.heightPixels) / displayMetrics.density) > 500.0f) {
                float x = displayMetrics.xdpi;
                float y = displayMetrics.ydpi;
                // physical diagonal in inches, computed but not used
                Math.sqrt((double) (((((float) displayMetrics.widthPixels) / x) * (((float) displayMetrics.widthPixels) / x)) + ((((float) displayMetrics.heightPixels) / y) * (((float) displayMetrics.heightPixels) / y))));
                deviceType = "tablet";
            }
        }
        // A device that is neither tv nor over the size limit keeps "phone".
        this.deviceType = deviceType;
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // A missing or empty ANDROID_ID falls back to "unknownDeviceId".
        this.deviceId = androidId == null || androidId.length() == 0 ? "unknownDeviceId" : androidId;
    }
}
