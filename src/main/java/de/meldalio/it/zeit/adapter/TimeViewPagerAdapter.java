package de.meldalio.it.zeit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.meldalio.it.zeit.views.CurrentTimeFragment;
import de.meldalio.it.zeit.views.ManualTimeFragment;

/**
 * The two clock-in pages of TimeFragment. The swap buttons of the pages rely on these positions:
 * 0 is the current time, 1 the manual time.
 */
public class TimeViewPagerAdapter extends FragmentPagerAdapter {

    public TimeViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new CurrentTimeFragment();
        }
        return new ManualTimeFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
