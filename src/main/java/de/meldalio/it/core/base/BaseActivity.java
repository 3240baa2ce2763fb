/*
 * Base activity that adds a support entry to its options menu. Choosing the entry vibrates briefly
 * and opens SupportActivity with onboarding parameters and support JSON that each subclass
 * supplies. It also offers helpers to start another activity and to hide the soft keyboard.
 */
package de.meldalio.it.core.base;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import de.meldalio.it.core.R;
import de.meldalio.it.core.activities.support.SupportActivity;
import de.meldalio.it.core.models.OnboardingParams;
import de.meldalio.it.core.utils.KeyboardUtils;

public abstract class BaseActivity extends AppCompatActivity {
    protected MenuItem supportItem;
    protected Vibrator vibrator;

    /**
     * Starts the given activity class with a plain explicit intent and no extras, using the passed
     * context rather than this activity.
     */
    public void open(Context context, Class<? extends BaseActivity> activity) {
        Intent starterIntent = new Intent(context, activity);
        context.startActivity(starterIntent);
    }

    public void hideSoftKeyboard() {
        KeyboardUtils.hideSoftKeyboard(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Fetched once here because the menu listener below needs it.
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Added with no explicit id or order, under the support title string, and kept in the
        // overflow menu.
        this.supportItem = menu.add(R.string.core_support_menu_title);
        supportItem.setVisible(true);
        supportItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        supportItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.equals(supportItem)) {
                    vibrator.vibrate(50);
                    openSupportActivity();
                }
                // Returning false leaves the click unconsumed, so normal menu handling for the
                // item still runs.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    public void openSupportActivity() {
        String supportContentJson = getSupportContentJson();
        OnboardingParams onboardingParams = getOnboardingParams();
        // A null JSON string is replaced by an empty one before being passed on.
        SupportActivity.open(getApplicationContext(), onboardingParams, supportContentJson == null ? "" : supportContentJson);
    }
    protected abstract OnboardingParams getOnboardingParams();
    protected abstract String getSupportContentJson();
}
