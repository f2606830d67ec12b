// Stand-in for the Gemius SDK's logging (com.gemius.sdk.internal.log): see stubs/sdk/com/gemius/sdk/audience/Audience.kt.
package com.gemius.sdk.internal.log

import android.util.Log

enum class LogLevel { WARN }

object Logger {
    @JvmStatic fun log(level: LogLevel, tag: String, message: String, thrown: Throwable?) {
        if (level == LogLevel.WARN) Log.w(tag, message, thrown)
    }
}
