/*
 * Activity result contract whose parsing wraps the returned result code and Intent, unchanged,
 * into an ActivityResult object.
 */
package root.o;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;

public final class ActivityResultParser extends ActivityResultContract {
    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }
}
