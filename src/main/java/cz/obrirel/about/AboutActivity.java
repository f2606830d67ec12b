/*
 * Shows an about screen whose theme, toolbar title and list of items all come from the launching
 * intent's extras. onCreate reads the extras, applies the theme before inflating the layout, sets
 * up the toolbar with an up arrow, and fills a vertical RecyclerView with the parcelled items. The
 * activity acts as both the adapter's listener and the items' delegate, handing itself out through
 * getItemDelegate and getActivity.
 */
package cz.obrirel.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import root.aboutitem.ItemAction;
import root.aboutlist.ItemsRecyclerViewAdapter;
import root.feedback.IdRes;
import root.feedback.LayoutRes;

public final class AboutActivity extends AppCompatActivity implements ItemsRecyclerViewAdapter.Listener, ItemAction.Delegate {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle extras = getIntent().getExtras();
    // With no extras the method returns before setContentView, so no layout is shown; extras that
    // exist but lack KEY_CHECK throw instead.
    if (extras == null || extras.isEmpty()) {
      return;
    } else if (!extras.containsKey("KEY_CHECK")) {
      throw new IllegalStateException("AboutActivity#IntentBuilder!!!");
    }

    int theme = extras.getInt("KEY_THEME");
    // getInt returns 0 for a missing key, so 0 keeps the manifest theme; setTheme must run before
    // setContentView to take effect.
    if (theme != 0) {
      setTheme(theme);
    }

    setContentView(LayoutRes.act_about);

    Toolbar toolbar = findViewById(IdRes.act_about_toolbar);
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      // The title extra is used as a string resource id.
      actionBar.setTitle(extras.getInt("KEY_TOOLBAR_TITLE"));
    }

    List items = extras.getParcelableArrayList("KEY_ITEMS");
    // A null or empty list leaves the recycler with no layout manager and no adapter.
    if (items != null && !items.isEmpty()) {
      RecyclerView recycler = findViewById(IdRes.act_about_recycler);
      recycler.setLayoutManager(new LinearLayoutManager(AboutActivity.this, RecyclerView.VERTICAL, false));
      recycler.setAdapter(new ItemsRecyclerViewAdapter(items, AboutActivity.this));
    }
  }

  @Override
  public ItemAction.Delegate getItemDelegate() {
    return this;
  }

  @Override
  public Activity getActivity() {
    return this;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = super.onOptionsItemSelected(item);
    // The up arrow closes the screen; other ids keep what the superclass returned.
    if (item.getItemId() == android.R.id.home) {
      finish();
      handled = true;
    }
    return handled;
  }

}
