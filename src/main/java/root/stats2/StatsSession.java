/*
 * Runs the analytics session lifecycle. Starting enables the dispatcher and connectivity
 * monitoring, and the first start on an instance also queues a start_session action. Stopping
 * halts monitoring and launches a stop job on a single-thread coroutine dispatcher. A listener
 * registered at construction handles connection type changes when tracking is on: it updates the
 * dispatcher's connected flag and queues an eConnectionChange event. State shared across calls is
 * the last seen connectionType, the pending stopJob and the sessionStarted flag.
 */
package root.stats2;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.Job;
import root.connectivity.ConnectionInfo;
import root.connectivity.ConnectivityMonitor;
import root.connectivity.ConnectivityMonitor.ConnectionListener;
import root.connectivity.ConnectivityMonitor.ConnectionType;
import root.connectivity.NetworkStateMonitor;
import root.core.SessionLifecycle;
import root.parse.Request;
import root.qb.WaRequestDispatcher;
import root.stats.SznStats;
import root.core.Params;
import root.kb.Session;
import root.wastats.RequestBuilder;
import root.wastats.StopSessionKt;

public final class StatsSession extends SessionLifecycle {
  public final ConnectivityMonitor connectivity;
  public final Config config;
  /**
   * Last type seen by the listener. It starts null, so the first reported type always differs from
   * it and counts as a change when tracking is on.
   */
  public ConnectionType connectionType;
  public WaRequestDispatcher dispatcher;
  public RequestBuilder requestBuilder;
  /**
   * Pending stop job, or null. stopSession cancels the previous job before replacing it, and
   * startSession cancels and clears it.
   */
  public Job stopJob;
  /**
   * Set by the first startSession. While it stays true, later starts on this instance skip the
   * start_session request.
   */
  public boolean sessionStarted;
  /**
   * Coroutine dispatcher over one dedicated thread, created per session and passed to
   * launchStopSession.
   */
  public ExecutorCoroutineDispatcher stopDispatcher;
  public final Context appContext;

  public StatsSession(Context context, Config config, ConnectivityMonitor connectivity,
      WaRequestDispatcher requestDispatcher, RequestBuilder requestBuilder) {
    super();
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(config, "config");
    Intrinsics.checkNotNullParameter(connectivity, "connectivity");
    Intrinsics.checkNotNullParameter(requestDispatcher, "requestDispatcher");
    Intrinsics.checkNotNullParameter(requestBuilder, "requestBuilder");
    this.config = config;
    this.connectivity = connectivity;
    this.dispatcher = requestDispatcher;
    this.requestBuilder = requestBuilder;
    Context appContext2 = context.getApplicationContext();
    Intrinsics.checkNotNullExpressionValue(appContext2, "context.applicationContext");
    this.appContext = appContext2;
    ExecutorService service = Executors.newSingleThreadExecutor();
    Intrinsics.checkNotNullExpressionValue(service, "Executors.newSingleThreadExecutor()");
    this.stopDispatcher = ExecutorsKt.from(service);

    ConnectivityMonitor monitor = this.connectivity;
    // Ignores reports unless trackConnectionChanges is on and the type differs from the stored
    // one, so repeated reports of the same type queue nothing.
    ConnectionListener listener = new ConnectionListener() {
      @Override
      public void onConnectionTypeChanged(ConnectionType connectionType) {
        try {
          Intrinsics.checkNotNullParameter(connectionType, "connectionType");
          StatsSession owner = StatsSession.this;
          Config config = owner.config;
          // With tracking off, neither connectionType nor the dispatcher's connected flag changes
          // here; only startSession sets that flag then.
          if (config.trackConnectionChanges && owner.connectionType != connectionType) {
            if (config.debug) {
              String message = "Connection changed: " + connectionType;
            }
            StatsSession session = StatsSession.this;
            session.connectionType = connectionType;
            // Connected means any type other than None, for example None gives false and a Wi-Fi
            // type gives true. The flag is updated before the event is queued.
            session.dispatcher.setConnected(connectionType != ConnectionType.None);
            StatsSession current = StatsSession.this;
            Config currentConfig = current.config;
            WaRequestDispatcher dispatcher = current.dispatcher;
            RequestBuilder requestBuilder = current.requestBuilder;
            // Connection info is read fresh from the monitor after the stored type changes, so the
            // event describes the new network.
            ConnectionInfo connectionInfo = current.connectivity.getNetworkState();
            if (requestBuilder != null) {
              Intrinsics.checkNotNullParameter(currentConfig, "config");
              Intrinsics.checkNotNullParameter(connectionInfo, "connectionInfo");
              String header = requestBuilder.prepareHeader(currentConfig).toString();
              Intrinsics.checkNotNullExpressionValue(header, "prepareHeader(config).toString()");
              JSONObject data = requestBuilder.prepareAction(currentConfig);
              data.put("action", "event");
              requestBuilder.addCurrentImpression(data);
              // The change event has no event params: data holds only action eConnectionChange
              // plus connection info, and it is queued with immediate false.
              JSONObject params = new JSONObject();
              params.put("action", "eConnectionChange");
              requestBuilder.addConnectionInfo(params, connectionInfo);
              data.put("data", params);
              String apiCall = data.toString();
              Intrinsics.checkNotNullExpressionValue(apiCall, "prepareConnectionChangeA\u2026onnectionInfo).toString()");
              dispatcher.addRequest(new Request(header, apiCall), false);
            } else {
              throw null;
            }
          }
        } catch (JSONException e) {
          throw sneakyThrow(e);
        }
      }

    };
    if (monitor != null) {
      Intrinsics.checkNotNullParameter(listener, "listener");
      // Registration holds the lock on the listeners list, matching any other code that uses that
      // list under the same lock.
      synchronized (monitor.listeners) {
        monitor.listeners.add(listener);
      }
    } else {
      throw null;
    }
  }

  /**
   * Order of steps: cancel a pending stop job, set connected from the current type, mark the
   * dispatcher running, start periodic sending if connected, start monitoring, then send
   * start_session once.
   */
  @Override
  public void startSession() {
    try {
      // A stop job left by stopSession is cancelled and cleared before the session restarts.
      Job stopJob = this.stopJob;
      if (stopJob != null) {
        stopJob.cancel(null);
        this.stopJob = null;
      }
      // The type is read directly from the underlying monitor, cast to NetworkStateMonitor, rather
      // than waiting for a listener callback.
      boolean isConnected = ((NetworkStateMonitor) this.connectivity.monitor).currentConnectionType() != ConnectionType.None;
      this.dispatcher.setConnected(isConnected);
      WaRequestDispatcher requestDispatcher = this.dispatcher;
      requestDispatcher.running = true;
      // Periodic sending starts here only when the dispatcher is connected at start time.
      if (requestDispatcher.connected) {
        requestDispatcher.startPeriodicSend();
      }
      this.connectivity.start();
      if (!this.sessionStarted) {
        this.sessionStarted = true;
        Params params = new Params();
        Resources resources = this.appContext.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // For example, a 1080 by 1920 display gives screen 1080x1920.
        params.put("screen", String.valueOf(metrics.widthPixels) + "x" + metrics.heightPixels);
        SznStats installStats = Session.stats;
        // -1 stands for no SznStats, and only values above -1 are sent.
        long firstInstallTimeMs = installStats != null ? installStats.installTime : -1L;
        if (firstInstallTimeMs > -1) {
          // formatTimestamp turns the millisecond install time into the string that is sent.
          params.put("first_install", this.requestBuilder.formatTimestamp(firstInstallTimeMs));
        }
        SznStats referrerStats = Session.stats;
        // A missing SznStats and a stored null both become empty, and an empty referrer is left
        // out.
        CharSequence installReferrer = referrerStats != null ? referrerStats.prefs.getString("install_referrer", "") : "";
        if (installReferrer == null) {
          installReferrer = "";
        }
        if (installReferrer.length() > 0) {
          params.put("install_referrer", installReferrer);
        }
        SznStats partnerStats = Session.stats;
        // -1 covers both no SznStats and no stored partner id; that case is left out.
        int partnerId = partnerStats != null ? partnerStats.application.getSharedPreferences("webAnalPrefs", 0).getInt("webAnalPartnerId", -1) : -1;
        if (partnerId != -1) {
          params.put("partner_id", String.valueOf(partnerId));
        }
        WaRequestDispatcher requestDispatcher2 = this.dispatcher;
        RequestBuilder requestBuilder = this.requestBuilder;
        Config config = this.config;
        ConnectivityMonitor connectivityMonitor = this.connectivity;
        ConnectionInfo connectionInfo = connectivityMonitor.getNetworkState();
        if (requestBuilder != null) {
          Intrinsics.checkNotNullParameter(config, "config");
          Intrinsics.checkNotNullParameter(params, "data");
          Intrinsics.checkNotNullParameter(connectionInfo, "connectionInfo");
          String header = requestBuilder.prepareHeader(config).toString();
          Intrinsics.checkNotNullExpressionValue(header, "prepareHeader(config).toString()");
          // All Params values become their toString text before they are wrapped in JSON, so
          // screen, first_install and partner_id are sent as strings.
          StringParams stringParams = StringParams.from(params);
          JSONObject data = requestBuilder.prepareAction(config);
          JSONObject paramsJson = new JSONObject(stringParams);
          requestBuilder.addConnectionInfo(paramsJson, connectionInfo);
          data.put("action", "start_session");
          data.put("data", paramsJson);
          // Attaches the shared current impression, which StatsClient.track replaces on each
          // impression event.
          requestBuilder.addCurrentImpression(data);
          String apiCall = data.toString();
          Intrinsics.checkNotNullExpressionValue(apiCall, "createStartSessionAction\u2026onnectionInfo).toString()");
          // Queued with immediate false, like connection-change events.
          requestDispatcher2.addRequest(new Request(header, apiCall), false);
        } else {
          throw null;
        }
      }
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Stops monitoring, then replaces any pending stop job with a new one launched on
   * stopDispatcher. A later startSession cancels that job if it is still held.
   */
  @Override
  public void stopSession() {
    this.connectivity.stop();
    Job job = this.stopJob;
    if (job != null) {
      job.cancel(null);
    }
    // Any previous job is cancelled before the new one replaces it, so only the latest stop
    // job is stored.
    this.stopJob = StopSessionKt.launchStopSession(this, this.stopDispatcher);
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Used for JSONException in the listener and in startSession, neither of which can declare it.
    throw (T) thrown;
  }

}
