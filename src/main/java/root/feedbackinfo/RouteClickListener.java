/*
 * Click handler for one route row. It starts an activity from the stored intent, using the
 * activity held by the section's weak reference.
 */
package root.feedbackinfo;

import android.content.Intent;
import android.view.View;

public class RouteClickListener implements View.OnClickListener {

  public final RouteSection route;
  public final Intent intent;

  public RouteClickListener(RouteSection route, Intent intent) {
    this.route = route;
    this.intent = intent;
  }

  @Override
  public void onClick(View v) {
    // Nothing happens when there is no intent or when the activity has been garbage-collected.
    if (intent == null || route.activityRef.get() == null) {
      return;
    }

    Intent newIntent;
    try {
      // When a component is set, a new explicit Intent is built for that class name from the
      // current activity; it carries only the class and the extras, not action, data or flags.
      // Without a component, the stored intent is started as it is.
      if (intent.getComponent() != null) {
        newIntent = new Intent(route.activityRef.get(),
                Class.forName(intent.getComponent().getClassName()));
      } else {
        newIntent = intent;
      }

      if (intent.getExtras() != null) {
        newIntent.putExtras(intent.getExtras());
      }

      route.activityRef.get().startActivity(newIntent);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
  }
}
