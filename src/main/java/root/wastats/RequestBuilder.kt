/*
 * Builds the JSON parts of a statistics request. prepareHeader describes the app and device from
 * Session.stats and Config. prepareAction makes an action object stamped with a UTC time, the
 * phone id, a random id and the A/B group. Callers such as stopSession build the header and action
 * separately, put the action name and a data object into the action, and then add impression
 * fields. The current impression is read under Impression.lock, which stopSession also uses to
 * clear it.
 */
package root.wastats

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import org.json.JSONObject
import root.connectivity.ConnectionInfo
import root.connectivity.ConnectivityMonitor
import root.stats.DeviceInfo
import root.stats.SznStats
import root.stats2.Config
import root.stats2.Impression
import root.kb.Session

class RequestBuilder {

    // Cellular connections are reported in lower case and carry the operator, if known.
    fun addConnectionInfo(json: JSONObject, connectionInfo: ConnectionInfo) {
        val type = connectionInfo.connectionType
        if (type === ConnectivityMonitor.ConnectionType.Cellular) {
            val typeName = type.name.lowercase(Locale.US)
            json.put("connection_type", typeName)
            val operator: String? = connectionInfo.operatorId
            // TextUtils.isEmpty is true for both null and "", so in either case the
            // connection_operator key is left out.
            if (!TextUtils.isEmpty(operator)) {
                json.put("connection_operator", operator)
            }
        } else {
            // Non-cellular types keep the enum constant's exact name, so only the cellular value
            // is lower case.
            json.put("connection_type", type.name)
        }
    }

    fun addCurrentImpression(json: JSONObject) {
        // Takes a snapshot of Impression.current under the shared lock and builds the JSON after
        // the lock is released.
        val current: Impression?
        synchronized(Impression.lock) { current = Impression.current }
        addImpression(json, current)
    }

    fun addImpression(json: JSONObject, impression: Impression?) {
        // A null impression leaves json untouched. For a non-null impression, view and url are
        // skipped when empty, but id is always written.
        if (impression != null) {
            if (!TextUtils.isEmpty(impression.view)) {
                json.put("view", impression.view)
            }
            if (!TextUtils.isEmpty(impression.url)) {
                json.put("url", impression.url)
            }
            json.put("id", impression.uuid)
        }
    }

    fun prepareAction(config: Config): JSONObject {
        val action = JSONObject()
        action.put("create_tst", formatTimestamp(System.currentTimeMillis()))
        // A missing session or phone id becomes "", which omits szn_phone_id. Unlike
        // prepareHeader, this does not throw.
        val phoneId: String = Session.stats?.phoneId ?: ""
        if (phoneId.length > 0) {
            action.put("szn_phone_id", phoneId)
        }
        // Each action gets a fresh UUID, so two actions built in the same millisecond still
        // differ.
        val random: String = UUID.randomUUID().toString()
        action.put("random", random)
        if (!TextUtils.isEmpty(config.abGroup)) {
            action.put("ab", config.abGroup)
        }
        return action
    }

    /**
     * Throws if Session.stats or its deviceInfo is null, so the session must be set up first. A
     * missing app version is sent as "-1.-1.-1".
     */
    fun prepareHeader(config: Config): JSONObject {
        val header = JSONObject()
        header.put("version", "1.1")
        val stats: SznStats = Session.stats ?: throw RuntimeException("SznStats not initialized!")
        header.put("os", stats.platform ?: "")
        val deviceInfo: DeviceInfo = stats.deviceInfo ?: throw RuntimeException("SznStats not initialized!")
        header.put("os_version", deviceInfo.osVersion)
        header.put("app", config.appName)
        header.put("app_version", stats.appVersion ?: "-1.-1.-1")
        header.put("device_type", deviceInfo.deviceType)
        header.put("device_model", deviceInfo.deviceModel)
        header.put("device_id", deviceInfo.deviceId)
        // Missing platform, aaid or installId become empty strings, so these keys are always
        // present in the header.
        header.put("advertising_id", stats.aaid ?: "")
        header.put("install_id", stats.installId ?: "")
        return header
    }

    /**
     * Creates fresh SimpleDateFormat instances on every call, so no formatter state is shared
     * between threads. For example, timestamp 0 gives "19700101T00:00:00.000".
     */
    fun formatTimestamp(timestamp: Long): String {
        val utc: TimeZone = TimeZone.getTimeZone("UTC")
        val format = SimpleDateFormat("yyyyMMdd", Locale.US)
        format.setTimeZone(utc)
        val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
        timeFormat.setTimeZone(utc)
        val date = Date(timestamp)
        return format.format(date) + "T" + timeFormat.format(date)
    }

}
