package root.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings; the device report reads "old_build_version" from them.
 */
public class AppPreferences {

    public static AppPreferences instance;

    public final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }
}
