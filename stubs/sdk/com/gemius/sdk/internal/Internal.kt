// Stand-in for the Gemius SDK's set-up and service (com.gemius.sdk.internal): only the members
// that root/nb/GemiusTracker.java calls; see stubs/sdk/com/gemius/sdk/audience/Audience.kt.
package com.gemius.sdk.internal

import android.content.Context
import android.net.Uri
import android.webkit.CookieManager
import com.gemius.sdk.audience.Hit

object SdkConfig {
    @JvmField var appName: String? = null
    @JvmField var appVersion: String? = null
    @JvmField var outputEnabled = false
    @JvmField val output = Output()

    @JvmStatic fun setAppInfo(name: String, version: String) {
        appName = name
        appVersion = version
    }

    class Output {
        fun write(line: Any?) {
            println(line)
        }
    }
}

class ValueHolder<T>(@JvmField val value: T)

class Dependencies private constructor(@JvmField val appContext: Context) {
    @JvmField val cookieHolder = ValueHolder(WebkitCookies())

    companion object {
        @JvmField var instance: Dependencies? = null

        @JvmStatic fun getInstance(context: Context): Dependencies =
            instance ?: Dependencies(context.applicationContext).also { instance = it }
    }
}

class WebkitCookies {
    fun getCookieManager(): CookieManager = CookieManager.getInstance()

    class CookieManagerException(cause: Throwable?) : Exception(cause)
}

object CookieHeaders {
    @JvmStatic fun checkUri(uri: Uri) {
        require(uri.host != null) { "no host in $uri" }
    }
}

class HostRegistry {
    object Holder {
        @JvmField val hosts = Hosts()
    }

    class Hosts {
        val entries = LinkedHashMap<String, Boolean>()

        fun add(host: String, secure: Boolean) {
            entries[host] = secure
        }
    }
}

class SdkService {
    /** The hits handed to the SDK, oldest first. */
    val hits: MutableList<Hit> = java.util.Collections.synchronizedList(ArrayList())

    fun stop(context: Context, force: Boolean) {
        // nothing runs in the background here
    }
}

class SdkRegistry private constructor() {
    @JvmField val service = SdkService()

    companion object {
        private val registry = SdkRegistry()

        @JvmStatic fun getInstance(context: Context): SdkRegistry = registry
    }
}
