/*
 * Passes the app's stats events on to the Gemius audience SDK. The constructor sets up the SDK for
 * the whole process: it records the app name and version, switches SDK output off, clears the
 * webkit cookie store, points the audience singleton at an https host built from the server
 * prefix, and sets the identifier. track turns each supported event kind into an event-type string
 * and hands it, with the event's params, to sendEvent, which joins the params into one query value
 * and sends it. stop shuts down the SDK service and only prints runtime failures.
 */
package root.nb;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.gemius.sdk.audience.BaseEvent;
import com.gemius.sdk.internal.log.LogLevel;

import java.util.Iterator;
import java.util.Map;

import com.gemius.sdk.audience.AudienceConfig;
import com.gemius.sdk.audience.EventBuilder;
import com.gemius.sdk.internal.CookieHeaders;
import com.gemius.sdk.internal.Dependencies;
import com.gemius.sdk.internal.HostRegistry;
import com.gemius.sdk.internal.SdkConfig;
import com.gemius.sdk.internal.SdkRegistry;
import com.gemius.sdk.internal.SdkService;
import com.gemius.sdk.internal.WebkitCookies;
import com.gemius.sdk.internal.log.Logger;

import kotlin.jvm.internal.Intrinsics;
import root.stats.SznStats;
import root.events.Event;
import root.events.StatsEvent;
import root.events.ExceptionEvent;
import root.events.ImpressionEvent;
import root.core.Params;
import root.kb.Session;
import root.events.Tracker;

public final class GemiusTracker implements Tracker {
    /**
     * Set by the constructor after the prefix override has been applied.
     */
    public GemiusConfig config;
    /**
     * Holds the application context rather than the caller's context, so a short-lived caller is
     * not retained; sendEvent builds each EventBuilder from it.
     */
    public final Context appContext;

    /**
     * Value holder whose equality, hash and text form cover all three fields, and any of those
     * fields may be null there.
     */
    public static final class GemiusConfig {
        public final String identifier;
        public final String appName;
        public final String serverPrefix;

        public GemiusConfig(String identifier, String appName, String serverPrefix) {
            this.identifier = identifier;
            this.appName = appName;
            this.serverPrefix = serverPrefix;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof GemiusConfig)) return false;
            GemiusConfig gemiusConfig = (GemiusConfig) other;
            return Intrinsics.areEqual(this.identifier, gemiusConfig.identifier) &&
                    Intrinsics.areEqual(this.appName, gemiusConfig.appName) &&
                    Intrinsics.areEqual(this.serverPrefix, gemiusConfig.serverPrefix);
        }

        @Override
        public int hashCode() {
            String value = this.identifier;
            // A null field counts as 0, so a config whose fields are all null hashes to
            // (0*31+0)*31+0 = 0.
            int result = (value != null ? value.hashCode() : 0) * 31;
            value = this.appName;
            int combined = (result + (value != null ? value.hashCode() : 0)) * 31;
            value = this.serverPrefix;
            combined += value != null ? value.hashCode() : 0;
            return combined;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("GemiusConfig(");
            builder.append("identifier=");
            builder.append(this.identifier);
            builder.append(", appName=");
            builder.append(this.appName);
            builder.append(", serverPrefix=");
            builder.append(this.serverPrefix);
            builder.append(")");
            return builder.toString();
        }
    }

    /**
     * The lifecycle hooks do nothing: the SDK is set up in the constructor and shut down only by
     * stop.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onClear() {

    }

    public GemiusTracker(Context context, String identifier, String appName, String serverPrefix, int defaultMask) {
        // When defaultMask has bit 8 set, for example a mask of 9 (9 & 8 = 8), the passed
        // serverPrefix is replaced by "spir". This happens before the null checks, so a null
        // prefix is accepted in that case.
        if ((defaultMask & 8) != 0) {
            serverPrefix = "spir";
        }

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(identifier, "identifier");
        Intrinsics.checkNotNullParameter(appName, "appName");
        Intrinsics.checkNotNullParameter(serverPrefix, "serverPrefix");
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        this.appContext = applicationContext;
        this.config = new GemiusConfig(identifier, appName, serverPrefix);

        String appVersion;
        SznStats stats = Session.stats;
        // If there is no session stats object, or it has no app version, the SDK receives the
        // version "-1.-1.-1".
        if (stats == null || (appVersion = stats.appVersion) == null) {
            appVersion = "-1.-1.-1";
        }
        SdkConfig.setAppInfo(this.config.appName, appVersion);
        Dependencies dependencies = Dependencies.getInstance(context.getApplicationContext());

        // If SDK output is on, null is written to it once, and then output is switched off.
        if (SdkConfig.outputEnabled) {
            SdkConfig.output.write(null);
        }
        SdkConfig.outputEnabled = false;

        WebkitCookies cookies = (WebkitCookies) dependencies.cookieHolder.value;
        if (cookies == null) {
            throw null;
        }
        // If the cookie manager cannot be obtained, a warning is logged and setup goes on without
        // clearing cookies.
        try {
            if (false) {
                throw (WebkitCookies.CookieManagerException) null;
            }
            cookies.getCookieManager().removeAllCookie();
        } catch (WebkitCookies.CookieManagerException exception) {
            Logger.log(LogLevel.WARN, "WebkitCookieP", "Could not clear all cookies", exception);
        }

        // The server address is the https scheme, then the configured prefix, then the fixed
        // hit-domain suffix.
        StringBuilder url = new StringBuilder("https://");
        url.append(this.config.serverPrefix);
        url.append(".hit.gemius.pl");

        AudienceConfig audienceConfig = AudienceConfig.getSingleton();
        Intrinsics.checkNotNullExpressionValue(audienceConfig, "AudienceConfig.getSingleton()");
        String urlString = url.toString();
        if (urlString == null) {
            audienceConfig.serverUri = null;
        } else {
            // A URI that parses is checked by CookieHeaders.checkUri before it becomes the
            // audience server URI and is registered as a host.
            Uri uri = Uri.parse(urlString);
            if (uri == null) {
                audienceConfig.serverUri = null;
            } else {
                CookieHeaders.checkUri(uri);
                audienceConfig.serverUri = uri;
                HostRegistry.Holder.INSTANCE.hosts.add(uri.toString(), true);
            }
        }
        // The raw string is registered whether or not parsing succeeded, so the host list has it
        // even when the URI branch was skipped.
        HostRegistry.Holder.INSTANCE.hosts.add(urlString, true);
        AudienceConfig currentConfig = AudienceConfig.getSingleton();
        Intrinsics.checkNotNullExpressionValue(currentConfig, "AudienceConfig.getSingleton()");
        currentConfig.identifier = this.config.identifier;
    }

    @Override
    public void track(StatsEvent event, boolean forcesImmediate) {
        Intrinsics.checkNotNullParameter(event, "event");
        String eventType;
        Params params;
        if (event instanceof ImpressionEvent) {
            eventType = "impress_null";
            params = event.params;
        } else if(event instanceof Event) {
            Event action = (Event) event;
            eventType = action.actionName;
            params = event.params;
        } else if(event instanceof ExceptionEvent) {
            String stackTrace = null;
            if (!TextUtils.isEmpty(stackTrace)) {
                event.addParam("stack_trace", stackTrace);
            }
            eventType = "error";
            params = event.params;
        } else {
            return;
        }

        this.sendEvent(eventType, params);
    }

    /**
     * Every event is sent as FULL_PAGEVIEW. The event type becomes the single parameter name, and
     * its value is the event's params joined in the map's iteration order. For example, {a=1,
     * b=null, c=x} builds "a=1&c=x&", which is trimmed to "a=1&c=x".
     */
    public final void sendEvent(String eventType, Params eventParams) {
        EventBuilder builder = new EventBuilder(this.appContext);
        builder.eventType = BaseEvent.EventType.FULL_PAGEVIEW;
        StringBuilder query = new StringBuilder();

        Iterator<Map.Entry<String, Object>> iterator = eventParams.entrySet().iterator();
        while(true) {
            while(true) {
                Map.Entry entry;
                do {
                    // Reaching the end of the params is the only way out of the nested loops, and
                    // it is where the event gets built and sent.
                    if (!iterator.hasNext()) {
                        String value = query.toString();
                        Intrinsics.checkNotNullExpressionValue(value, "stringBuilder.toString()");
                        boolean nonEmpty;
                        if (value.length() > 0) {
                            nonEmpty = true;
                        } else {
                            nonEmpty = false;
                        }

                        // Only a non-empty string has a trailing "&" to cut off. With no params,
                        // or only null ones, an empty value is sent.
                        if (nonEmpty) {
                            // drop the trailing "&"
                            String trimmed = value.substring(0, value.length() - 1);
                            Intrinsics.checkNotNullExpressionValue(trimmed, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                            value = trimmed;
                        }

                        builder.addParameter(eventType, value);
                        builder.send();
                        return;
                    }

                    entry = (Map.Entry) iterator.next();
                } while(entry.getValue() == null);

                Object rawValue = entry.getValue();
                // Non-null values are rendered with String.valueOf, that is, with their toString.
                String text = String.valueOf(rawValue);
                query.append(entry.getKey());
                query.append("=");
                query.append(text);
                query.append("&");
            }
        }
    }

    @Override
    public void stop() {
        try {
            Dependencies dependencies = Dependencies.instance;
            if (dependencies == null) {
                throw new IllegalStateException("Dependencies not initialized; Call any public Gemius SDK method that requires a Context first.");
            }

            SdkService sdkService;
            Context ctx = dependencies.appContext;
            // The registry is read while holding the SdkService class lock, the same monitor that
            // any static synchronized SdkService method would use. stop itself is then called
            // outside that lock.
            synchronized (SdkService.class) {
                SdkRegistry sdkRegistry = SdkRegistry.getInstance(ctx);
                sdkService = sdkRegistry.service;
            }

            sdkService.stop(ctx, true);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }

    }
}
