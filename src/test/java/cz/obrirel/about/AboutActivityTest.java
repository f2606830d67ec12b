/*
 * Robolectric test that opens AboutActivity from a parcelled intent carrying a theme, a title
 * resource and one ItemAction. It checks the toolbar title and the single list row, taps the row
 * to check that it starts the item's view intent, and taps home to check that the screen finishes.
 */
package cz.obrirel.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cz.obrirel.radio.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import root.aboutitem.ItemAction;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTitleAndItemsRunsAnItemAndHomeFinishes() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/about"));
        ArrayList<Parcelable> items = new ArrayList<>();
        items.add(new ItemAction("Web", link));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)
                .putExtra("KEY_CHECK", true)
                .putExtra("KEY_THEME", R.style.Theme_AppRadio)
                .putExtra("KEY_TOOLBAR_TITLE", R.string.app_name)
                .putParcelableArrayListExtra("KEY_ITEMS", items);
        // The intent travels as a parcel, as it does when another program starts the screen.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Without the activity's class loader, unparcelling the ItemAction inside the extras would
        // not find its class.
        received.setExtrasClassLoader(AboutActivity.class.getClassLoader());
        parcel.recycle();

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, received).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.act_about_toolbar);
        assertEquals("Radio", toolbar.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.act_about_recycler);
        // RecyclerView creates its rows only on layout, so the list is measured and laid out at
        // 480 by 800 before its children are counted.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        TextView row = (TextView) list.getChildAt(0);
        assertEquals("Web", row.getText().toString());

        row.performClick();
        // The row's click must start an intent with the same action and URI as the one stored in
        // the ItemAction.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link.getData(), started.getData());

        // The home (up) item is expected to finish the activity rather than navigate elsewhere.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
