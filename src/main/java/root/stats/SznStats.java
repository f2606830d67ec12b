/*
 * Central analytics object. Its constructor gathers identifiers and app data: a phone id from a
 * content provider, device info, the version name, the first-install time, an optional advertising
 * id and a persisted random install id. It then hooks activity lifecycle events so each Tracker in
 * clients hears of start, stop, resume and pause. Events go out through dispatchEvent to every
 * tracker in order. The constructor ends by storing the instance in Session.stats, which
 * getInstance reads.
 */
package root.stats;

import android.app.Application;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;
import java.util.UUID;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;
import root.sid.SidManager;
import root.events.StatsEvent;
import root.kb.Session;
import root.tracking.SznStatsConfig;
import root.events.Tracker;

public final class SznStats {
    public final Application application;
    /**
     * Null when the provider query returns no cursor or no rows, or when it throws.
     */
    public String phoneId;
    public final SharedPreferences prefs;
    public final Lazy<Boolean> isPreinstalled;
    public final List<Tracker> clients;
    public final SidManager sidManager;
    public final String appVersion;
    /**
     * -1 when the package lookup fails.
     */
    public final long installTime;
    public final DeviceInfo deviceInfo;
    public final String platform;
    public final SznStatsConfig config;
    public String installId;
    /**
     * Empty unless config.aaidEnabled, in which case it is first loaded from saved prefs.
     */
    public String aaid;

    public final SidManager getSidManager() {
        return this.sidManager;
    }

    /**
     * Returns whatever Session.stats holds; each constructor run sets it as its last step.
     */
    public static SznStats getInstance() {
        return Session.stats;
    }

    /**
     * The same event object goes to every tracker in list order, and an exception from one tracker
     * stops delivery to the rest.
     */
    public final void dispatchEvent(StatsEvent event, boolean immediate) {
        Intrinsics.checkNotNullParameter(event, "event");
        for (Tracker tracker : this.clients) {
            tracker.track(event, immediate);
        }
    }

    public SznStats(Application context, SznStatsConfig sznStatsConfig, List<? extends Tracker> clients) {
        String versionName;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sznStatsConfig, "sznStatsConfig");
        Intrinsics.checkNotNullParameter(clients, "clients");
        this.application = context;
        this.config = sznStatsConfig;
        // The caller's list is stored by reference, so later changes to that list change which
        // trackers receive events.
        this.clients = (List<Tracker>) clients;
        Uri.Builder builder = new Uri.Builder();
        String phoneIdValue = null;
        Uri uri = builder.scheme("content").authority("cz.obrirel.phone.stats.PhoneIdContentProvider").path("getPhoneId").build();
        try {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                String firstColumn = null;
                // Only the first column of the first row is read, and an empty cursor leaves the
                // id null.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    firstColumn = cursor.getString(0);
                }
                phoneIdValue = firstColumn;
                cursor.close();
            }
        } catch (Exception ex) {
            // Any exception from the query is swallowed here, so phoneId stays null and
            // construction goes on.
            ex.toString();
        }
        this.phoneId = phoneIdValue;
        this.deviceInfo = new DeviceInfo(context);
        this.platform = "Android";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Intrinsics.checkNotNullExpressionValue(versionName, "context.packageManager.g…ckageName, 0).versionName");
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback version string used when the package cannot be found.
            versionName = "-1.-1.-1";
        }
        this.appVersion = versionName;
        Intrinsics.checkNotNullExpressionValue(context.getPackageName(), "context.packageName");
        // Kept as -1 if the lookup below throws.
        long firstInstallTime = -1;
        try {
            firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
        }
        this.installTime = firstInstallTime;
        try {
            long lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
        }
        this.aaid = "";
        this.installId = "";
        this.sidManager = new SidManager(context);
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences("SznStatsPrefs", 0);
        // Deferred so the package flags are read only when isPreinstalled is first needed, which
        // is at the first activity start. A failed lookup counts as not preinstalled.
        final class PreinstalledCheck extends Lambda<Boolean> implements Function0<Boolean> {
            @Override
            public Boolean invoke() {
                boolean preinstalled = false;
                try {
                    PackageInfo packageInfo = SznStats.this.application.getPackageManager().getPackageInfo(SznStats.this.application.getPackageName(), 0);
                    // system app or updated system app
                    if ((packageInfo.applicationInfo.flags & 1) != 0 || (packageInfo.applicationInfo.flags & 0x80) != 0) {
                        preinstalled = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                return preinstalled;
            }

            public PreinstalledCheck() {
                super(0);
            }
        }
        PreinstalledCheck preinstalledCheck = new PreinstalledCheck();
        Intrinsics.checkNotNullParameter(preinstalledCheck, "initializer");
        this.isPreinstalled = LazyKt.lazy(preinstalledCheck);
        if (this.config.aaidEnabled) {
            // aaid is set from the saved value, or empty, before the coroutine is launched with
            // this instance and the same prefs reference.
            ObjectRef aaidPrefs = new ObjectRef();
            aaidPrefs.element = context.getSharedPreferences("webAnalPrefs", 0);
            String storedAaid = ((SharedPreferences) aaidPrefs.element).getString("webAnalAaid", "");
            this.aaid = storedAaid != null ? storedAaid : "";
            new LoadAdvertisingIdCoroutine(this, aaidPrefs).launch();
        }
        SharedPreferences installIdPrefs = context.getSharedPreferences("webAnalInstallId", 0);
        String installIdStr = installIdPrefs.getString("webAnalInstallId", null);
        // On first run a random UUID is generated and saved with apply, which writes in the
        // background. Later runs read the same value back, so the id stays stable across launches.
        if (installIdStr == null) {
            String uuid = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(uuid, "UUID.randomUUID().toString()");
            installIdStr = uuid;
            SharedPreferences.Editor prefsEditor = installIdPrefs.edit();
            prefsEditor.putString("webAnalInstallId", installIdStr).apply();
        }
        this.installId = installIdStr;
        Application app = this.application;
        LifecycleCallback startedCallback = new LifecycleCallback(0, this);
        Intrinsics.checkNotNullParameter(app, "$this$onActivityStarted");
        Intrinsics.checkNotNullParameter(startedCallback, "callback");
        // One dispatcher carries all four callbacks, each a LifecycleCallback whose id selects the
        // event.
        LifecycleDispatcher dispatcher = new LifecycleDispatcher();
        Intrinsics.checkNotNullParameter(startedCallback, "callback");
        dispatcher.onStartedCallback = startedCallback;
        // Registered once the start slot is filled; the other three slots are set right after,
        // still inside the constructor.
        app.registerActivityLifecycleCallbacks(dispatcher);
        LifecycleCallback stoppedCallback = new LifecycleCallback(1, this);
        Intrinsics.checkNotNullParameter(stoppedCallback, "callback");
        dispatcher.onStoppedCallback = stoppedCallback;
        LifecycleCallback resumedCallback = new LifecycleCallback(2, this);
        Intrinsics.checkNotNullParameter(resumedCallback, "callback");
        dispatcher.onResumedCallback = resumedCallback;
        LifecycleCallback pausedCallback = new LifecycleCallback(3, this);
        Intrinsics.checkNotNullParameter(pausedCallback, "callback");
        dispatcher.onPausedCallback = pausedCallback;
        // Set last, so on this thread getInstance sees the instance only after every field has
        // been assigned.
        Session.stats = this;
    }
}
