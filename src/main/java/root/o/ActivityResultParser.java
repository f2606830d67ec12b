package root.o;

import android.content.Intent;

public final class ActivityResultParser extends a {
    @Override
    public Object a(int resultCode, Intent intent) {
        return new root.n.a(resultCode, intent);
    }
}
