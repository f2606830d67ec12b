// Stand-in for the Gemius audience SDK (com.gemius.sdk), which no registry serves: only the
// members that root/nb/GemiusTracker.java calls. It sends nothing; it records each hit it is
// handed in SdkRegistry's service.
package com.gemius.sdk.audience

import android.content.Context
import android.net.Uri
import com.gemius.sdk.internal.SdkRegistry

open class BaseEvent {
    enum class EventType { FULL_PAGEVIEW }
}

class AudienceConfig {
    @JvmField var serverUri: Uri? = null
    @JvmField var identifier: String? = null

    companion object {
        private val singleton = AudienceConfig()

        @JvmStatic fun getSingleton(): AudienceConfig = singleton
    }
}

/** One hit as the SDK would send it to the hit collector. */
data class Hit(val serverUri: Uri?, val identifier: String?, val eventType: BaseEvent.EventType?, val parameters: Map<String, String>)

class EventBuilder(private val context: Context) : BaseEvent() {
    @JvmField var eventType: EventType? = null
    private val parameters = LinkedHashMap<String, String>()

    fun addParameter(name: String, value: String) {
        parameters[name] = value
    }

    fun send() {
        val config = AudienceConfig.getSingleton()
        SdkRegistry.getInstance(context).service.hits.add(Hit(config.serverUri, config.identifier, eventType, LinkedHashMap(parameters)))
    }
}
