/*
 * Builds a text report of app, device, network, locale, storage, battery, screen and sensor values
 * on a background thread, then shows it in the owning DeviceInfoSection's report view.
 * doInBackground resets the owner's htmlReport and passes each label and value, together with the
 * owner and one shared StringBuilder, to DeviceInfoSection.appendRow. The text gathered in that
 * builder is returned. onPostExecute runs on the UI thread and puts it into owner.reportView.
 * ExpandToggleListener starts this task each time the section is expanded, after cancelling any
 * earlier task.
 */
package root.feedbackinfo;

import android.os.AsyncTask;

import root.feedback.DeviceInfo;

public class CollectDeviceInfoTask extends AsyncTask<Void, Void, String> {
    /**
     * Section whose htmlReport is reset and whose reportView receives the result; the same object
     * is passed to every appendRow call.
     */
    public final DeviceInfoSection owner;

    public CollectDeviceInfoTask(DeviceInfoSection owner) {
        this.owner = owner;
    }

    @Override
    public String doInBackground(Void... params) {
        // Holds the text that is returned; every appendRow call receives this builder.
        StringBuilder builder = new StringBuilder();
        // A task cancelled before its work begins returns an empty string and leaves htmlReport
        // untouched. A cancelled AsyncTask hands its result to onCancelled rather than
        // onPostExecute, so reportView keeps its previous text.
        if (isCancelled()) {
            return builder.toString();
        }

        // Replaced on every run, before any row is appended, so rows from an earlier run are not
        // carried over.
        owner.htmlReport = new StringBuilder();
        // The final flag is true only for the lastUpdate, decimalSeparator, health, scale,
        // brightness and isBarometerAvailable rows; what it changes is decided inside appendRow.
        DeviceInfoSection.appendRow(owner, "appPackage", DeviceInfo.packageName, builder, false);
        DeviceInfoSection.appendRow(owner, "appVersion", DeviceInfo.appVersion, builder, false);
        DeviceInfoSection.appendRow(owner, "lastUpdate", DeviceInfo.buildInfo, builder, true);
        DeviceInfoSection.appendRow(owner, "manufacturer", DeviceInfo.manufacturer, builder, false);
        DeviceInfoSection.appendRow(owner, "model", DeviceInfo.model, builder, false);
        DeviceInfoSection.appendRow(owner, "systemName", DeviceInfo.osCodename, builder, false);
        // OS version and SDK version share one row, joined by two spaces; for example "13" and 33
        // give "13  33".
        DeviceInfoSection.appendRow(owner, "systemVersion", DeviceInfo.osVersion + "  " + DeviceInfo.sdkVersion, builder, false);
        DeviceInfoSection.appendRow(owner, "serialNumber", DeviceInfo.serial, builder, false);
        DeviceInfoSection.appendRow(owner, "deviceId", DeviceInfo.androidId, builder, false);
        DeviceInfoSection.appendRow(owner, "carrierName", DeviceInfo.networkOperatorName, builder, false);
        DeviceInfoSection.appendRow(owner, "carrierISOCountryCode", DeviceInfo.simCountryIso, builder, false);
        DeviceInfoSection.appendRow(owner, "carrierNetworkCountryCode", DeviceInfo.networkCountryIso, builder, false);
        DeviceInfoSection.appendRow(owner, "imei", DeviceInfo.deviceId, builder, false);
        DeviceInfoSection.appendRow(owner, "simCount", DeviceInfo.phoneCount, builder, false);
        DeviceInfoSection.appendRow(owner, "isConnectedViaWiFi", DeviceInfo.isWifiConnected, builder, false);
        DeviceInfoSection.appendRow(owner, "macAddress", DeviceInfo.macAddress, builder, false);
        DeviceInfoSection.appendRow(owner, "isConnectedViaCellular", DeviceInfo.isMobileDataConnected, builder, false);
        DeviceInfoSection.appendRow(owner, "canConnectViaCellular", DeviceInfo.hasMobileNetwork, builder, false);
        DeviceInfoSection.appendRow(owner, "locale", DeviceInfo.countryIso3, builder, false);
        DeviceInfoSection.appendRow(owner, "currentLanguage", DeviceInfo.language, builder, false);
        DeviceInfoSection.appendRow(owner, "currentTimeZone", DeviceInfo.timeZoneOffsetHours, builder, false);
        DeviceInfoSection.appendRow(owner, "currentTimeZoneName", DeviceInfo.timeZoneName, builder, false);
        DeviceInfoSection.appendRow(owner, "currentCountry", DeviceInfo.country, builder, false);
        DeviceInfoSection.appendRow(owner, "currentCurrency", DeviceInfo.currencyName, builder, false);
        DeviceInfoSection.appendRow(owner, "currentCurrencySymbol", DeviceInfo.currencySymbol, builder, false);
        DeviceInfoSection.appendRow(owner, "decimalSeparator", DeviceInfo.decimalSeparator, builder, true);
        DeviceInfoSection.appendRow(owner, "processorArchitecture", DeviceInfo.osArch, builder, false);
        DeviceInfoSection.appendRow(owner, "processorsNumber", DeviceInfo.cpuCount, builder, false);
        DeviceInfoSection.appendRow(owner, "physicalMemory", DeviceInfo.totalMemory, builder, false);
        DeviceInfoSection.appendRow(owner, "totalSpace", DeviceInfo.totalStorage, builder, false);
        DeviceInfoSection.appendRow(owner, "freeSpace", DeviceInfo.availableStorage, builder, false);
        DeviceInfoSection.appendRow(owner, "usedSpace", DeviceInfo.usedStorage, builder, false);
        // External rows are added only when the external total or available figure differs from
        // the internal one. Storage that reports the same numbers as internal storage therefore
        // adds no repeated rows. equals is called on the internal values, so they must be
        // non-null.
        if (!DeviceInfo.totalStorage.equals(DeviceInfo.externalTotalStorage)
                || !DeviceInfo.availableStorage.equals(DeviceInfo.externalAvailableStorage)) {
            DeviceInfoSection.appendRow(owner, "totalSpaceExternal", DeviceInfo.externalTotalStorage, builder, false);
            DeviceInfoSection.appendRow(owner, "freeSpaceExternal", DeviceInfo.externalAvailableStorage, builder, false);
            DeviceInfoSection.appendRow(owner, "usedSpaceExternal", DeviceInfo.externalUsedStorage, builder, false);
        }
        DeviceInfoSection.appendRow(owner, "bootTime", DeviceInfo.bootTimeMillis, builder, false);
        DeviceInfoSection.appendRow(owner, "level", DeviceInfo.batteryLevel, builder, false);
        DeviceInfoSection.appendRow(owner, "state", DeviceInfo.batteryStatus, builder, false);
        DeviceInfoSection.appendRow(owner, "voltage", DeviceInfo.batteryVoltage, builder, false);
        DeviceInfoSection.appendRow(owner, "temperature", DeviceInfo.batteryTemperature, builder, false);
        DeviceInfoSection.appendRow(owner, "health", DeviceInfo.batteryHealth, builder, true);
        DeviceInfoSection.appendRow(owner, "orientation", DeviceInfo.orientationName, builder, false);
        DeviceInfoSection.appendRow(owner, "sizeClass", DeviceInfo.screenLayout, builder, false);
        DeviceInfoSection.appendRow(owner, "width", DeviceInfo.screenWidthPixels, builder, false);
        DeviceInfoSection.appendRow(owner, "height", DeviceInfo.screenHeightPixels, builder, false);
        DeviceInfoSection.appendRow(owner, "density", DeviceInfo.densityDpi, builder, false);
        DeviceInfoSection.appendRow(owner, "inches", DeviceInfo.screenDiagonalInches, builder, false);
        DeviceInfoSection.appendRow(owner, "refreshRate", DeviceInfo.refreshRate, builder, false);
        DeviceInfoSection.appendRow(owner, "scale", DeviceInfo.batteryScale, builder, true);
        DeviceInfoSection.appendRow(owner, "brightness", DeviceInfo.screenBrightness, builder, true);
        DeviceInfoSection.appendRow(owner, "isAccelerometerAvailable", DeviceInfo.hasAccelerometer, builder, false);
        DeviceInfoSection.appendRow(owner, "isGyroAvailable", DeviceInfo.hasGyroscope, builder, false);
        DeviceInfoSection.appendRow(owner, "isMagnetometerAvailable", DeviceInfo.hasCompass, builder, false);
        DeviceInfoSection.appendRow(owner, "isBarometerAvailable", DeviceInfo.hasBarometer, builder, true);

        return builder.toString();
    }

    @Override
    public void onPostExecute(String report) {
        super.onPostExecute(report);
        // Runs on the UI thread, so the view may be touched here; any text the view already had is
        // replaced.
        owner.reportView.setText(report);
    }
}
