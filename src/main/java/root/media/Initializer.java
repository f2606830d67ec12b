package root.media;

import android.content.Context;

public interface Initializer {
    Context getContext();

    String getSessionTag();
}
