/*
 * Collects a snapshot of device details (build, package, battery, memory, MAC address, display,
 * storage, network, telephony, locale, currency) into public static fields. collectAsync starts a
 * new thread running CollectTask, which reads everything through the Activity it holds weakly,
 * then posts a NotifyRunnable to the main-thread handler so the callback fires on the UI thread.
 * Readers should wait for onInfoCollected; until then the fields hold their defaults (-1, "",
 * "Unknown") or values from an earlier run, and every run overwrites the same static state.
 * formatBytes turns byte counts into short strings with 1024-based units.
 */
package root.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import root.permission.Permissions;
import root.prefs.AppPreferences;

public class DeviceInfo {
    /**
     * Bound to the main looper, so runnables posted here, each NotifyRunnable included, run on the
     * UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    //保留2位小数
    public static String formatDecimal(double number){
        // The pattern "#.##" keeps at most two fraction digits and drops trailing zeros, e.g. 1.5
        // gives "1.5" and 2.0 gives "2"; the separator follows the default locale, and a new
        // formatter is built on every call.
        DecimalFormat format = new DecimalFormat("#.##");
        return format.format(number);
    }
    /**
     * Picks the unit by comparing against powers of 1024 and divides as a double, e.g. 1536 falls
     * in the Kb range and 1536 / 1024 = 1.5 gives "1.5 Kb"; any value below 1024, negatives
     * included such as the -1 used for unknown sizes, takes the first branch and gives e.g. "-1
     * byte".
     */
    public static String formatBytes(long bytes){
        if(bytes < 1024L) {                                    //B
            return formatDecimal(bytes) + " byte";
        } else if(bytes >= 1024L && bytes < 1048576L) {    //KB
            return formatDecimal((double) bytes / 1024L) + " Kb";
        } else if(bytes >= 1048576L && bytes < 1073741824L) {    //MB
            return formatDecimal((double) bytes / 1048576L) + " Mb";
        } else if(bytes >= 1073741824L && bytes < 1099511627776L) {    //GB
            return formatDecimal((double) bytes / 1073741824L) + " Gb";
        } else if(bytes >= 1099511627776L && bytes < 1125899906842624L) {    //TB
            return formatDecimal((double) bytes / 1099511627776L) + " Tb";
        } else if(bytes >= 1125899906842624L && bytes < 1152921504606846976L) {    //PB
            return formatDecimal((double) bytes / 1125899906842624L) + " Pb";
        } else if(bytes >= 1152921504606846976L) {    //EB
            return formatDecimal((double) bytes / 1152921504606846976L) + " Eb";
        }
        return "???";
    }
    /**
     * Stays null if the package lookup fails.
     */
    public static String packageName;
    /**
     * Written as versionName(versionCode), e.g. "1.2(34)".
     */
    public static String appVersion = "";
    /**
     * Written as the stored old_build_version (0 when absent), then " -> " and the current
     * versionCode, e.g. "0 -> 34".
     */
    public static String buildInfo = "";
    //device Id
    public static String deviceId = "Unknown";
    // os
    public static String osArch = "";
    public static String osVersion = "";
    public static String osCodename = "";
    /**
     * Set early in run because the phoneCount and currencyName steps read it later in the same
     * run.
     */
    public static int sdkVersion = -1;
    //element
    public static String manufacturer = "";
    public static String model = "";
    public static String serial = "";
    public static String androidId = "";

    /**
     * Uppercase hex bytes joined by colons, or empty when no address could be read.
     */
    public static String macAddress = "";
    //memory
    public static String totalMemory = "";
    public static int cpuCount = -1;
    //display
    public static int orientation = -1;
    public static String orientationName = "ORIENTATION_UNDEFINED";
    /**
     * Holds only the screen-size bits of Configuration.screenLayout.
     */
    public static int screenLayout = -1;
    public static int densityDpi = -1;
    /**
     * Width and height are stored in portrait terms and include the navigation bar height; see the
     * display step in run.
     */
    public static int screenWidthPixels = -1;
    public static int screenHeightPixels = -1;
    public static double screenDiagonalInches = -1;
    public static float refreshRate = -1;
    public static int batteryScale = -1;
    /**
     * Percent computed from the raw level and scale extras.
     */
    public static int batteryLevel = -1;
    public static int batteryHealth = -1;
    public static int batteryStatus = -1;
    public static int batteryVoltage = -1;
    public static int batteryTemperature = -1;
    //network
    public static boolean isWifiConnected;
    public static boolean isMobileDataConnected;
    public static boolean hasMobileNetwork;
    public static int phoneCount = -1;
    public static String networkOperatorName = "Unknown";
    public static String simCountryIso = "Unknown";
    public static String networkCountryIso = "Unknown";
    //i18n
    public static String countryIso3 = "";
    public static String language = "";
    public static String country = "";
    public static String timeZoneName = "";
    /**
     * Integer.MIN_VALUE marks that no time zone has been read yet.
     */
    public static int timeZoneOffsetHours = Integer.MIN_VALUE;
    public static String currencyName = "";
    public static String currencySymbol = "";
    public static String decimalSeparator = "";
    public static int screenBrightness = -1;
    // sensor
    public static boolean hasAccelerometer;
    public static boolean hasGyroscope;
    public static boolean hasCompass;
    public static boolean hasBarometer;
    // storage
    public static String totalStorage = "";
    public static String availableStorage = "";
    public static String usedStorage = "";
    public static String externalTotalStorage = "";
    public static String externalAvailableStorage = "";
    public static String externalUsedStorage = "";
    //other
    /**
     * Wall-clock time at which the device booted.
     */
    public static long bootTimeMillis = -1;

    /**
     * Called on the main thread when a collection run ends, whether or not the activity was still
     * alive.
     */
    public interface DeviceInfoCallback {
        void onInfoCollected();
    }
    /**
     * Holds the callback weakly, so a pending post doesn't keep it reachable; if it has been
     * collected by the time the runnable runs, nothing is called.
     */
    public static final class NotifyRunnable implements Runnable {
        public final WeakReference<DeviceInfoCallback> callbackRef;
        public NotifyRunnable(DeviceInfoCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }
        @Override
        public void run() {
            DeviceInfoCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onInfoCollected();
            }
        }
    }
    /**
     * Each call starts its own thread; overlapping calls write the same static fields.
     */
    public static void collectAsync(Activity activity, DeviceInfoCallback callback) {
        new Thread(new CollectTask(activity, callback)).start();
    }
    public static class CollectTask implements Runnable{
        /**
         * Held weakly, so the queued task doesn't keep the activity reachable; once run starts,
         * its local strong reference keeps the activity for the rest of the run.
         */
        public WeakReference<Activity> activityRef;
        public DeviceInfoCallback callback;
        public CollectTask(Activity activity, DeviceInfoCallback callback) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.callback = callback;
        }
        public void run() {
            Activity activity = this.activityRef.get();
            // With the activity gone nothing is collected, yet the callback is still posted so the
            // caller still learns that the run ended.
            if (activity == null) {
                // activity is gone: still notify the callback
                if (this.callback != null)
                    mainHandler.post(new DeviceInfo.NotifyRunnable(this.callback));
                return;
            }
            // Without READ_PHONE_STATE, deviceId keeps its current value, initially "Unknown".
            // From API 29 getDeviceId throws for apps without the privileged permission.
            if (Permissions.isGranted(activity, "android.permission.READ_PHONE_STATE"))
                try {
                    deviceId = ((TelephonyManager)activity
                            .getSystemService("phone")).getDeviceId();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            // Build constants need neither a permission nor a context.
            osVersion = Build.VERSION.RELEASE;
            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;
            serial = Build.SERIAL;
            sdkVersion = Build.VERSION.SDK_INT;
            osCodename = Build.VERSION.CODENAME;
            androidId = Settings.Secure.getString(activity
                    .getContentResolver(), "android_id");
            try {
                // Flags 0 ask for basic package info only; a NameNotFoundException leaves
                // appVersion, buildInfo and packageName unchanged.
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                appVersion = packageInfo.versionName + "("+packageInfo.versionCode+")";
                // Creates the shared AppPreferences on first use so buildInfo can read
                // old_build_version from it.
                if (AppPreferences.instance == null) {
                    AppPreferences.instance = new AppPreferences(activity);
                }
                buildInfo = AppPreferences.instance.prefs.getInt("old_build_version", 0) + " -> " + packageInfo.versionCode;
                packageName = packageInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            try {
                Context appContext = activity.getApplicationContext();
                IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // A null receiver with ACTION_BATTERY_CHANGED returns the current sticky battery
                // intent without registering anything; a null result leaves every battery field
                // unchanged.
                Intent batteryIntent = appContext.registerReceiver(null, batteryFilter);
                if (batteryIntent != null) {
                    int rawLevel = batteryIntent.getIntExtra("level", -1);
                    int scale = batteryIntent.getIntExtra("scale", -1);
                    batteryScale = scale;
                    // Float division before scaling, e.g. level 45 of scale 50 gives 0.9 * 100 =
                    // 90; the cast truncates any fraction.
                    batteryLevel = (int)((float) rawLevel / scale * 100.0F);
                    batteryIntent.getIntExtra("plugged", -1);
                    batteryHealth = batteryIntent.getIntExtra("health", 0);
                    batteryStatus = batteryIntent.getIntExtra("status", 0);
                    batteryIntent.getIntExtra("level", -1);
                    batteryVoltage = batteryIntent.getIntExtra("voltage", 0);
                    batteryTemperature = batteryIntent.getIntExtra("temperature", 0);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            osArch = System.getProperty("os.arch");
            long totalMemoryBytes = -1L;
            try {
                // Reads only the first line of /proc/meminfo, expected as "MemTotal:" followed by
                // a kB count; fields[1] is that count, times 1024 for bytes, e.g. 3891200 kB
                // becomes 3984588800 bytes, shown as "3.71 Gb". An IOException leaves -1, shown as
                // "-1 byte".
                FileReader memInfoReader = new FileReader("/proc/meminfo");
                BufferedReader reader = new BufferedReader(memInfoReader, 8192);
                String firstLine = reader.readLine();
                String fields[] = firstLine.split("\\s+");
                totalMemoryBytes = Long.valueOf(fields[1]).longValue() * 1024L;
                reader.close();
            } catch (IOException e) {
                totalMemoryBytes = -1L;
            }
            totalMemory = formatBytes(totalMemoryBytes);
            // Reset first so a run that finds no address doesn't keep an older value.
            macAddress = "";
            // From API 23 the address is read from the network interface list; older versions ask
            // WifiManager, and only when ACCESS_WIFI_STATE is granted.
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface networkInterface : interfaces) {
                        // Only an interface named wlan0, in any letter case, is used; the first
                        // one found ends the loop, with or without an address.
                        if (!networkInterface.getName().equalsIgnoreCase("wlan0"))
                            continue;
                        byte[] hardwareAddress = networkInterface.getHardwareAddress();
                        if (hardwareAddress == null) {
                            macAddress = "";
                            break;
                        }
                        StringBuilder builder = new StringBuilder();
                        int len = hardwareAddress.length;
                        // Each byte becomes two uppercase hex digits plus a colon; Formatter
                        // treats negative bytes as unsigned, so 0x0A and -1 give "0A:FF:", and
                        // removing the trailing colon leaves "0A:FF".
                        for (int i = 0; i < len; i++)
                            builder.append(String.format("%02X:", new Object[]{Byte.valueOf(hardwareAddress[i])}));
                        if (builder.length() > 0)
                            builder.deleteCharAt(builder.length() - 1);
                        macAddress = builder.toString();
                        break;
                    }
                } catch (Exception exception) {
                    // Any failure while listing interfaces or reading the address leaves the
                    // address empty.
                    macAddress = "";
                }
            } else if (Permissions.isGranted(activity, "android.permission.ACCESS_WIFI_STATE"))
                macAddress = ((WifiManager)activity.getApplicationContext().getSystemService("wifi")).getConnectionInfo().getMacAddress();
            Resources resources = activity.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Display display = ((WindowManager)activity
                    .getSystemService("window")).getDefaultDisplay();
            int outWidth = displayMetrics.widthPixels;
            int outHeight = displayMetrics.heightPixels;
            // getIdentifier returns 0 when the framework has no such dimension, and then no
            // navigation bar height is added.
            int navigationBarResId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            orientation = resources.getConfiguration().orientation;
            // The navigation bar height is added to the height in portrait and to the width in any
            // other orientation.
            if (navigationBarResId > 0) {
                int navigationBarHeight = resources.getDimensionPixelSize(navigationBarResId);
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    outHeight += navigationBarHeight;
                } else {
                    outWidth += navigationBarHeight;
                }
            }
            // Outside portrait, width and height are swapped so they are stored in portrait terms,
            // e.g. landscape metrics of 2000x1000 with a 100 px bar become 2100x1000, stored as
            // width 1000 and height 2100.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                screenWidthPixels = outWidth;
            } else {
                screenWidthPixels = outHeight;
            }
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                screenHeightPixels = outHeight;
            } else {
                screenHeightPixels = outWidth;
            }
            float xDpi = displayMetrics.xdpi;
            float yDpi = displayMetrics.ydpi;
            // Pixels divided by dpi give inches and the diagonal is their hypotenuse, e.g. 1080
            // and 1920 px at 400 dpi give 2.7 and 4.8 in, so sqrt(30.33) = 5.507..., which is
            // rounded to two decimals and stored as 5.51.
            double widthInches = screenWidthPixels / xDpi;
            double heightInches = screenHeightPixels / yDpi;
            double diag = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
            screenDiagonalInches = Math.round(diag * 100.0D) / 100.0D;
            screenLayout = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            densityDpi = displayMetrics.densityDpi;
            refreshRate = display.getRefreshRate();
            // Orientation codes outside these four cases leave orientationName as it was.
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    orientationName = "PORTRAIT";
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    orientationName = "LANDSCAPE";
                    break;
                case Configuration.ORIENTATION_SQUARE:
                    orientationName = "SQUARE";
                    break;
                case Configuration.ORIENTATION_UNDEFINED:
                    orientationName = "UNDEFINED";
                    break;
            }
            // Uses the default-locale number format; if it isn't a DecimalFormat, decimalSeparator
            // keeps its old value.
            NumberFormat numberFormat = NumberFormat.getInstance();
            if (numberFormat instanceof DecimalFormat) {
                DecimalFormat decimalFormat = (DecimalFormat)numberFormat;
                DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
                decimalSeparator = String.valueOf(decimalFormatSymbols.getDecimalSeparator());
            }
            try {
                // A missing setting is only logged, leaving screenBrightness unchanged.
                screenBrightness = Settings.System.getInt(activity.getContentResolver(), "screen_brightness");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            PackageManager packageManager = activity.getPackageManager();
            // Each flag comes from the features the package manager declares for the device.
            hasAccelerometer = packageManager.hasSystemFeature("android.hardware.sensor.accelerometer");
            hasGyroscope = packageManager.hasSystemFeature("android.hardware.sensor.gyroscope");
            hasCompass = packageManager.hasSystemFeature("android.hardware.sensor.compass");
            hasBarometer = packageManager.hasSystemFeature("android.hardware.sensor.barometer");
            // Totals are block count times block size.
            File internalDataDir = Environment.getDataDirectory();
            StatFs internalStatFs = new StatFs(internalDataDir.getPath());
            long internalBlockSize = internalStatFs.getBlockSize();
            long internalTotalBlocks = internalStatFs.getBlockCount();
            long internalTotalBytes = internalTotalBlocks * internalBlockSize;
            long externalTotalBytes = -1L;
            boolean externalStorageAvailable = false;
            boolean externalStorageWriteable = false;
            String state = Environment.getExternalStorageState();
            // Of the states "mounted" and "mounted_ro", a read-only volume counts as available but
            // not writeable, so only a writable mount is measured below; otherwise
            // externalTotalBytes stays -1.
            if ("mounted".equals(state)) {
                externalStorageAvailable = externalStorageWriteable = true;
            } else if ("mounted_ro".equals(state)) {
                externalStorageAvailable = true;
                externalStorageWriteable = false;
            } else {
                externalStorageAvailable = externalStorageWriteable = false;
            }
            if (externalStorageAvailable && externalStorageWriteable) {
                File extDataDir = Environment.getExternalStorageDirectory();
                StatFs externalStatFs = new StatFs(extDataDir.getPath());
                long externalBlockSize = externalStatFs.getBlockSize();
                long externalTotalBlocks = externalStatFs.getBlockCount();
                externalTotalBytes = externalTotalBlocks * externalBlockSize;
            }
            // The same directory is queried again, this time for the blocks available to apps.
            File internalDataDirectory = Environment.getDataDirectory();
            StatFs internalDataStats = new StatFs(internalDataDirectory.getPath());
            long internalDataBlockSize = internalDataStats.getBlockSize();
            long internalAvailableBlocks = internalDataStats.getAvailableBlocks();
            long internalAvailableBytes = internalAvailableBlocks * internalDataBlockSize;
            long externalAvailableBytes = -1L;
            // The state is read again and only "mounted" counts here, so a read-only volume also
            // leaves externalAvailableBytes at -1.
            state = Environment.getExternalStorageState();
            if ("mounted".equals(state)) {
                externalStorageAvailable = externalStorageWriteable = true;
            } else {
                externalStorageAvailable = externalStorageWriteable = false;
            }
            if (externalStorageAvailable && externalStorageWriteable) {
                File externalDataDirectory = Environment.getExternalStorageDirectory();
                StatFs externalDataStatFs = new StatFs(externalDataDirectory.getPath());
                long blockSize = externalDataStatFs.getBlockSize();
                long availableBlocks = externalDataStatFs.getAvailableBlocks();
                externalAvailableBytes = blockSize * availableBlocks;
            }
            totalStorage = formatBytes(internalTotalBytes);
            externalTotalStorage = formatBytes(externalTotalBytes);
            availableStorage = formatBytes(internalAvailableBytes);
            externalAvailableStorage = formatBytes(externalAvailableBytes);
            // Used space is total minus available.
            usedStorage = formatBytes(internalTotalBytes - internalAvailableBytes);
            externalUsedStorage = formatBytes(externalTotalBytes - externalAvailableBytes);
            // Without ACCESS_NETWORK_STATE the three network flags keep their previous values,
            // false at first.
            if (Permissions.isGranted(activity, "android.permission.ACCESS_NETWORK_STATE")) {
                NetworkInfo networkInfo;
                ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService("connectivity");
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isWifi = false;
                // Wi-Fi is set only when the active network is connected and of type TYPE_WIFI.
                if (activeNetwork != null && activeNetwork.isConnected())
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        isWifi = true;
                    } else {
                        activeNetwork.getType();
                        isWifi = false;
                    }
                isWifiConnected = isWifi;
                boolean hasNet = false;
                // A second lookup that also requires isAvailable; any exception leaves hasNet
                // false.
                try {
                    ConnectivityManager connectivity = (ConnectivityManager)activity.getSystemService("connectivity");
                    if (connectivity != null) {
                        networkInfo = connectivity.getActiveNetworkInfo();
                        if (networkInfo != null &&
                                networkInfo.isAvailable() &&
                                networkInfo.isConnected())
                            hasNet = true;
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                    ex.toString();
                }
                // Derived rather than queried: any available, connected active network that isn't
                // Wi-Fi counts.
                isMobileDataConnected = (hasNet && !isWifiConnected);
                ConnectivityManager cm = (ConnectivityManager)activity.getSystemService("connectivity");
                // True when the device reports a mobile network type at all, connected or not.
                networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                hasMobileNetwork = (networkInfo != null);
            }
            cpuCount = Runtime.getRuntime().availableProcessors();
            // Wall-clock now minus the time since boot (elapsedRealtime includes deep sleep), e.g.
            // now 1,000,000 and elapsed 400,000 give a boot time of 600,000 ms.
            bootTimeMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            // Without READ_PHONE_STATE or a TelephonyManager, the operator and country fields keep
            // "Unknown" and phoneCount keeps -1.
            if (Permissions.isGranted(activity, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService("phone");
                if (telephonyManager != null) {
                    networkOperatorName = telephonyManager.getNetworkOperatorName();
                    networkCountryIso = telephonyManager.getNetworkCountryIso();
                    simCountryIso = telephonyManager.getSimCountryIso();
                    // getPhoneCount exists from API 23, so older versions store -1.
                    phoneCount = (sdkVersion >= Build.VERSION_CODES.M) ? telephonyManager.getPhoneCount() : -1;
                }
            }
            // Uses the activity's configuration locale, while the separator and currency steps use
            // default-locale lookups.
            Locale locale = activity.getResources().getConfiguration().locale;
            if (locale != null) {
                countryIso3 = locale.getISO3Country();
                language = locale.getLanguage();
                country = locale.getCountry();
            }
            TimeZone timeZone = TimeZone.getDefault();
            if (timeZone != null) {
                timeZoneName = timeZone.getDisplayName();
                // The raw offset is in milliseconds and excludes daylight saving; integer division
                // truncates to whole hours, so +5:30 (19,800,000 ms) gives 5.
                timeZoneOffsetHours = timeZone.getRawOffset() / 1000 / 60 / 60;
            }
            Currency currency = null;
            try {
                // Throws IllegalArgumentException when the default locale has no supported
                // country, which leaves both currency fields unchanged.
                currency = Currency.getInstance(Locale.getDefault());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (currency != null) {
                // Currency.getDisplayName needs API 19, so older versions set only the symbol.
                if (sdkVersion >= Build.VERSION_CODES.KITKAT)
                    currencyName = currency.getDisplayName();
                currencySymbol = currency.getSymbol();
            }
            // Posting to mainHandler delivers the callback on the UI thread after every field has
            // been written.
            if (this.callback != null)
                mainHandler.post(new DeviceInfo.NotifyRunnable(this.callback));
        }
    }

}
