/*
 * Hosts the Time plugin in one container and keeps the window title, the back key and the options
 * menu in step with whatever fragment fills that container. onCreate adds the plugin's root
 * fragment only on a fresh start. It then registers the activity as back stack listener and calls
 * onBackStackChanged once, so the first title is set. The imprint replaces the container's
 * fragment with a back stack entry, so popping it retitles the window again.
 */
package de.meldalio.it;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import de.meldalio.it.core.fragments.PluginRootFragment;
import de.meldalio.it.core.fragments.WindowTitlingFragment;
import de.meldalio.it.fragments.ImprintFragment;
import de.meldalio.it.zeit.plugin.TimePluginProvider;

/**
 * The launcher: does the host app's part for the Time plugin. It shows the plugin's root fragment,
 * titles the window after the fragment shown, hands back presses to the plugin and opens the
 * imprint from its options menu.
 */
public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    private static final int MENU_IMPRINT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Also schedules the sync job.
        Fragment plugin = new TimePluginProvider().getPluginDetails(this).getFragment();
        // On a restore the fragment manager brings back the container's fragment itself, so the
        // plugin fragment is only added on a fresh start.
        if (savedInstanceState == null) {
            // commitNow runs the add at once, so the onBackStackChanged call below already finds
            // the plugin fragment in the container.
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, plugin).commitNow();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // An add without a back stack entry does not fire the listener, so the first title is set
        // by this direct call.
        onBackStackChanged();
    }

    @Override
    public void onBackStackChanged() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (shown instanceof WindowTitlingFragment) {
            CharSequence title = ((WindowTitlingFragment) shown).proposeWindowTitle(this);
            // A null proposal falls back to the app name; a fragment that is not a
            // WindowTitlingFragment keeps the previous title.
            setTitle(title == null ? getString(R.string.app_name) : title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_IMPRINT, Menu.NONE, R.string.impressum);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_IMPRINT) {
            return super.onOptionsItemSelected(item);
        }
        // Being on the back stack, this transaction is undone by back, which shows the plugin
        // fragment again and fires onBackStackChanged.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new ImprintFragment())
                .addToBackStack(null).commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The default back (pop or finish) runs only when the shown fragment is no
        // PluginRootFragment or its onBackPressed returns false.
        if (!(shown instanceof PluginRootFragment) || !((PluginRootFragment) shown).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
