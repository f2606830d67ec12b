package root.feedbackinfo;

import android.os.AsyncTask;

import root.feedback.DeviceInfo;

/**
 * Builds the report text in doInBackground. onPostExecute then puts it into reportView on the main
 * thread.
 */
public class CollectDeviceInfoTask extends AsyncTask<Void, Void, String> {
    public final FeedbackInfoItem owner;

    public CollectDeviceInfoTask(FeedbackInfoItem owner) {
        this.owner = owner;
    }

    @Override
    public String doInBackground(Void... params) {
        StringBuilder builder = new StringBuilder();
        // If cancelled before any row is built, it returns an empty string. AsyncTask does not
        // call onPostExecute for a cancelled task.
        if (isCancelled()) {
            return builder.toString();
        }

        // Starts a fresh htmlReport on each run, from the background thread.
        owner.htmlReport = new StringBuilder();
        // Rows appear in the report in the order of these calls.
        FeedbackInfoItem.appendRow(owner, "appPackage", DeviceInfo.packageName, builder, false);
        FeedbackInfoItem.appendRow(owner, "appVersion", DeviceInfo.appVersion, builder, false);
        FeedbackInfoItem.appendRow(owner, "lastUpdate", DeviceInfo.buildInfo, builder, true);
        FeedbackInfoItem.appendRow(owner, "manufacturer", DeviceInfo.manufacturer, builder, false);
        FeedbackInfoItem.appendRow(owner, "model", DeviceInfo.model, builder, false);
        FeedbackInfoItem.appendRow(owner, "systemName", DeviceInfo.osCodename, builder, false);
        // Version and SDK level are joined by two spaces, for example "13  33".
        FeedbackInfoItem.appendRow(owner, "systemVersion", DeviceInfo.osVersion + "  " + DeviceInfo.sdkVersion, builder, false);
        FeedbackInfoItem.appendRow(owner, "serialNumber", DeviceInfo.serial, builder, false);
        FeedbackInfoItem.appendRow(owner, "deviceId", DeviceInfo.androidId, builder, false);
        FeedbackInfoItem.appendRow(owner, "carrierName", DeviceInfo.networkOperatorName, builder, false);
        FeedbackInfoItem.appendRow(owner, "carrierISOCountryCode", DeviceInfo.simCountryIso, builder, false);
        FeedbackInfoItem.appendRow(owner, "carrierNetworkCountryCode", DeviceInfo.networkCountryIso, builder, false);
        FeedbackInfoItem.appendRow(owner, "imei", DeviceInfo.deviceId, builder, false);
        FeedbackInfoItem.appendRow(owner, "simCount", DeviceInfo.phoneCount, builder, false);
        FeedbackInfoItem.appendRow(owner, "isConnectedViaWiFi", DeviceInfo.isWifiConnected, builder, false);
        FeedbackInfoItem.appendRow(owner, "macAddress", DeviceInfo.macAddress, builder, false);
        FeedbackInfoItem.appendRow(owner, "isConnectedViaCellular", DeviceInfo.isMobileDataConnected, builder, false);
        FeedbackInfoItem.appendRow(owner, "canConnectViaCellular", DeviceInfo.hasMobileNetwork, builder, false);
        FeedbackInfoItem.appendRow(owner, "locale", DeviceInfo.countryIso3, builder, false);
        FeedbackInfoItem.appendRow(owner, "currentLanguage", DeviceInfo.language, builder, false);
        FeedbackInfoItem.appendRow(owner, "currentTimeZone", DeviceInfo.timeZoneOffsetHours, builder, false);
        FeedbackInfoItem.appendRow(owner, "currentTimeZoneName", DeviceInfo.timeZoneName, builder, false);
        FeedbackInfoItem.appendRow(owner, "currentCountry", DeviceInfo.country, builder, false);
        FeedbackInfoItem.appendRow(owner, "currentCurrency", DeviceInfo.currencyName, builder, false);
        FeedbackInfoItem.appendRow(owner, "currentCurrencySymbol", DeviceInfo.currencySymbol, builder, false);
        FeedbackInfoItem.appendRow(owner, "decimalSeparator", DeviceInfo.decimalSeparator, builder, true);
        FeedbackInfoItem.appendRow(owner, "processorArchitecture", DeviceInfo.osArch, builder, false);
        FeedbackInfoItem.appendRow(owner, "processorsNumber", DeviceInfo.cpuCount, builder, false);
        FeedbackInfoItem.appendRow(owner, "physicalMemory", DeviceInfo.totalMemory, builder, false);
        FeedbackInfoItem.appendRow(owner, "totalSpace", DeviceInfo.totalStorage, builder, false);
        FeedbackInfoItem.appendRow(owner, "freeSpace", DeviceInfo.availableStorage, builder, false);
        FeedbackInfoItem.appendRow(owner, "usedSpace", DeviceInfo.usedStorage, builder, false);
        // External rows are added only when total or free space differs from the internal values.
        // totalStorage and availableStorage must be non-null, because equals is called on them.
        if (!DeviceInfo.totalStorage.equals(DeviceInfo.externalTotalStorage)
                || !DeviceInfo.availableStorage.equals(DeviceInfo.externalAvailableStorage)) {
            FeedbackInfoItem.appendRow(owner, "totalSpaceExternal", DeviceInfo.externalTotalStorage, builder, false);
            FeedbackInfoItem.appendRow(owner, "freeSpaceExternal", DeviceInfo.externalAvailableStorage, builder, false);
            FeedbackInfoItem.appendRow(owner, "usedSpaceExternal", DeviceInfo.externalUsedStorage, builder, false);
        }
        FeedbackInfoItem.appendRow(owner, "bootTime", DeviceInfo.bootTimeMillis, builder, false);
        FeedbackInfoItem.appendRow(owner, "level", DeviceInfo.batteryLevel, builder, false);
        FeedbackInfoItem.appendRow(owner, "state", DeviceInfo.batteryStatus, builder, false);
        FeedbackInfoItem.appendRow(owner, "voltage", DeviceInfo.batteryVoltage, builder, false);
        FeedbackInfoItem.appendRow(owner, "temperature", DeviceInfo.batteryTemperature, builder, false);
        FeedbackInfoItem.appendRow(owner, "health", DeviceInfo.batteryHealth, builder, true);
        FeedbackInfoItem.appendRow(owner, "orientation", DeviceInfo.orientationName, builder, false);
        FeedbackInfoItem.appendRow(owner, "sizeClass", DeviceInfo.screenLayout, builder, false);
        FeedbackInfoItem.appendRow(owner, "width", DeviceInfo.screenWidthPixels, builder, false);
        FeedbackInfoItem.appendRow(owner, "height", DeviceInfo.screenHeightPixels, builder, false);
        FeedbackInfoItem.appendRow(owner, "density", DeviceInfo.densityDpi, builder, false);
        FeedbackInfoItem.appendRow(owner, "inches", DeviceInfo.screenDiagonalInches, builder, false);
        FeedbackInfoItem.appendRow(owner, "refreshRate", DeviceInfo.refreshRate, builder, false);
        FeedbackInfoItem.appendRow(owner, "scale", DeviceInfo.batteryScale, builder, true);
        FeedbackInfoItem.appendRow(owner, "brightness", DeviceInfo.screenBrightness, builder, true);
        FeedbackInfoItem.appendRow(owner, "isAccelerometerAvailable", DeviceInfo.hasAccelerometer, builder, false);
        FeedbackInfoItem.appendRow(owner, "isGyroAvailable", DeviceInfo.hasGyroscope, builder, false);
        FeedbackInfoItem.appendRow(owner, "isMagnetometerAvailable", DeviceInfo.hasCompass, builder, false);
        FeedbackInfoItem.appendRow(owner, "isBarometerAvailable", DeviceInfo.hasBarometer, builder, true);

        return builder.toString();
    }

    @Override
    public void onPostExecute(String report) {
        super.onPostExecute(report);
        // Runs on the main thread, so setting the view's text is allowed here.
        owner.reportView.setText(report);
    }
}
