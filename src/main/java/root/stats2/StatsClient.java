/*
 * Turns tracked stats events into JSON requests for the session's dispatcher, and forwards
 * lifecycle calls to that session. The constructor wires one StatsSession from a
 * ConnectivityMonitor, a WaRequestDispatcher and a RequestBuilder, all built on the application
 * context. track picks an action type from the event's class, then builds a header string and a
 * JSON body that carries connection info. It queues the result as a Request. An event that matches
 * none of the checked classes queues nothing, and JSON errors are rethrown unchecked.
 */
package root.stats2;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import root.connectivity.ConnectionInfo;
import root.connectivity.ConnectivityMonitor;
import root.parse.Request;
import root.qb.WaRequestDispatcher;
import root.events.Event;
import root.events.StatsEvent;
import root.events.ExceptionEvent;
import root.events.ImpressionEvent;
import root.events.Tracker;
import root.wastats.RequestBuilder;

public final class StatsClient implements Tracker {
  public static final Companion Companion = new Companion(null);
  public final StatsSession session;

  /**
   * The monitor and dispatcher get the application context rather than the context passed in, so
   * they can outlive it.
   */
  public StatsClient(Context context, Config config) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(config, "config");
    Context app = context.getApplicationContext();
    Intrinsics.checkNotNullExpressionValue(app, "context.applicationContext");
    ConnectivityMonitor connectivity = new ConnectivityMonitor(app);
    Context appContext = context.getApplicationContext();
    Intrinsics.checkNotNullExpressionValue(appContext, "context.applicationContext");
    WaRequestDispatcher requestDispatcher = new WaRequestDispatcher(appContext, config);
    RequestBuilder requestBuilder = new RequestBuilder();

    this.session = new StatsSession(context, config, connectivity, requestDispatcher, requestBuilder);
  }

  /**
   * Start, resume and stop drive the session; pause is ignored.
   */
  @Override
  public void onStart() {
    session.activityStarted();
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onResume() {
    session.activityResumed();
  }

  @Override
  public void onStop() {
    session.activityStopped();
  }

  @Override
  public void track(StatsEvent event, boolean immediate) {
    // The immediate flag is not used to build the request; it is passed unchanged to addRequest at
    // the end.
    try {
      Intrinsics.checkNotNullParameter(event, "event");
      StatsSession statsSession = session;
      Request request = null;
      if (statsSession == null) {
        throw null;
      }
      Intrinsics.checkNotNullParameter(event, "event");
      if (statsSession.config.debug) {
        String message = "logEvent " + event;
      }
      // The class checks run in order, so an event that matches an earlier branch never reaches a
      // later one. The branches set action to impress, event or error. Only impressions replace
      // the shared current impression; the other two attach the existing one through
      // addCurrentImpression.
      if (event instanceof ImpressionEvent) {
        RequestBuilder requestBuilder = statsSession.requestBuilder;
        Config config = statsSession.config;
        ImpressionEvent impression = (ImpressionEvent) event;
        // Network state is sampled when the event is tracked, not when the request is later sent.
        ConnectionInfo connectionInfo = statsSession.connectivity.getNetworkState();
        if (requestBuilder != null) {
          Intrinsics.checkNotNullParameter(config, "config");
          Intrinsics.checkNotNullParameter(impression, "action");
          Intrinsics.checkNotNullParameter(connectionInfo, "connectionInfo");
          // The header is the string form of prepareHeader, and the body starts from
          // prepareAction, then gets action, impression and data keys.
          String header = requestBuilder.prepareHeader(config).toString();
          Intrinsics.checkNotNullExpressionValue(header, "prepareHeader(config).toString()");
          JSONObject data = requestBuilder.prepareAction(config);
          data.put("action", "impress");
          Impression current;
          // Every impression installs a new current impression with a new UUID. Creation and
          // publication happen under one lock, so readers of current see a complete impression.
          synchronized (Impression.lock) {
            Impression.current = new Impression(impression.view, impression.url);
            current = Impression.current;
          }
          // addImpression gets the impression captured inside the lock, not a second read of
          // current, which another thread may already have replaced.
          requestBuilder.addImpression(data, current);
          // Event params become the data object, and connection info is written into that same
          // object, so its keys sit beside the event params.
          JSONObject params = StringParams.toJson(impression);
          requestBuilder.addConnectionInfo(params, connectionInfo);
          data.put("data", params);
          String apiCall = data.toString();
          Intrinsics.checkNotNullExpressionValue(apiCall, "prepareImpressAction(con\u2026onnectionInfo).toString()");
          request = new Request(header, apiCall);
        } else {
          throw null;
        }
      } else if (event instanceof Event) {
        RequestBuilder requestBuilder = statsSession.requestBuilder;
        Config config = statsSession.config;
        Event eventAction = (Event) event;
        ConnectionInfo connectionInfo = statsSession.connectivity.getNetworkState();
        if (requestBuilder != null) {
          Intrinsics.checkNotNullParameter(config, "config");
          Intrinsics.checkNotNullParameter(eventAction, "action");
          Intrinsics.checkNotNullParameter(connectionInfo, "connectionInfo");
          String header = requestBuilder.prepareHeader(config).toString();
          Intrinsics.checkNotNullExpressionValue(header, "prepareHeader(config).toString()");
          JSONObject data = requestBuilder.prepareAction(config);
          data.put("action", "event");
          requestBuilder.addCurrentImpression(data);
          JSONObject params = StringParams.toJson(eventAction);
          requestBuilder.addConnectionInfo(params, connectionInfo);
          // A non-empty action name overwrites any action key the params put inside data; the
          // outer action stays event, for example data.action = actionName while action = event.
          if (!TextUtils.isEmpty(eventAction.actionName)) {
            params.put("action", eventAction.actionName);
          }
          data.put("data", params);
          String apiCall = data.toString();
          Intrinsics.checkNotNullExpressionValue(apiCall, "prepareEventAction(confi\u2026onnectionInfo).toString()");
          request = new Request(header, apiCall);
        } else {
          throw null;
        }
      } else if (event instanceof ExceptionEvent) {
        RequestBuilder requestBuilder = statsSession.requestBuilder;
        Config config = statsSession.config;
        ExceptionEvent action = (ExceptionEvent) event;
        ConnectionInfo connectionInfo = statsSession.connectivity.getNetworkState();
        if (requestBuilder != null) {
          Intrinsics.checkNotNullParameter(config, "config");
          Intrinsics.checkNotNullParameter(action, "action");
          Intrinsics.checkNotNullParameter(connectionInfo, "connectionInfo");
          String header = requestBuilder.prepareHeader(config).toString();
          Intrinsics.checkNotNullExpressionValue(header, "prepareHeader(config).toString()");
          JSONObject data = requestBuilder.prepareAction(config);
          data.put("action", "error");
          requestBuilder.addCurrentImpression(data);
          JSONObject params = StringParams.toJson(action);
          requestBuilder.addConnectionInfo(params, connectionInfo);
          String label = null;
          if (!TextUtils.isEmpty(label)) {
            params.put("label", label);
          }
          String stackTrace = null;
          if (!TextUtils.isEmpty(stackTrace)) {
            params.put("stack_trace", stackTrace);
          }
          data.put("data", params);
          String apiCall = data.toString();
          Intrinsics.checkNotNullExpressionValue(apiCall, "prepareErrorAction(confi\u2026onnectionInfo).toString()");
          request = new Request(header, apiCall);
        } else {
          throw null;
        }
      }
      // request stays null only when the event matched no branch, so such events are dropped
      // without error.
      if (request != null) {
        statsSession.dispatcher.addRequest(request, immediate);
      }
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original exception object is thrown as is. The
    // RuntimeException return type only lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }

  public static final class Companion {

    public Companion(DefaultConstructorMarker defaultMarker) {
    }

  }
}
