/*
 * Reads the device advertising ID in a global-scope coroutine and, unless limit ad tracking is on,
 * stores it in shared preferences and on the stats object. Any exception from the lookup or the
 * writes is caught and dropped.
 */
package root.stats

import android.content.SharedPreferences
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class LoadAdvertisingIdCoroutine(private val stats: SznStats, private val prefsRef: Ref.ObjectRef<SharedPreferences>) {

    fun launch(): Job = GlobalScope.launch { load() }

    suspend fun load() {
        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(stats.application)
            if (!info.isLimitAdTrackingEnabled) {
                info.id?.also { id ->
                    withContext(Dispatchers.Main) {
                        prefsRef.element.edit().putString("webAnalAaid", id).apply()
                        stats.aaid = id
                    }
                }
            }
        } catch (e: Exception) {
            e.toString()
        }
    }

}
