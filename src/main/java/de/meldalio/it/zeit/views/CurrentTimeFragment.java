/*
 * Live-clock page of the time pager. It builds a CurrentTimePresenter over the shared
 * repositories, lets the base TimeInputFragment inflate the layout and wire the presenter in, then
 * starts the presenter's timer once the view exists and stops it when the view is destroyed.
 * Pressing the clocking button asks the presenter to update the time and hides the timer progress
 * bar until release; the swap button moves the parent pager to page 1.
 */
package de.meldalio.it.zeit.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.zeit.R;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.presenter.CurrentTimePresenter;
import de.meldalio.it.zeit.presenter.ICurrentTimePresenter;

/**
 * UI setup for Current Time Page of the ViewPager
 */
public class CurrentTimeFragment extends TimeInputFragment implements ICurrentTimeView {


    private ICurrentTimePresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is built for every new view, so the field always belongs to the current
        // view.
        presenter = new CurrentTimePresenter(this,
                ClockedTimeLocalRepository.getInstance(getContext()),
                TimePreferencesRepository.getInstance(getContext()),
                PreferencesRepository.getInstance(getContext()));

        View view =  super.onCreateView(R.layout.time_fragment_current_time, inflater, container, presenter);
        // Binds this class's own fields after the base class has inflated the view.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Started here rather than in onCreateView, so the timer ticks only once the view is fully
        // created.
        presenter.startTimer();
    }

    @Override
    public void onDestroyView() {
        // Ends the timer that onViewCreated started; a new view starts its own.
        presenter.stopTimer();
        super.onDestroyView();
    }

    @Override
    protected void onClockingButtonPressed() {
        presenter.updateTime();
        // The bar stays hidden while the button is held and comes back on release.
        if (timerProgressBar != null) {
            timerProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onClockingButtonReleased() {
        pbButtonPressed.setVisibility(View.GONE);
        if (timerProgressBar != null) {
            timerProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swapping between Pages of the ViewPager
     */
    @Override
    public void onSwapBtnClick() {
        // A short 50 ms buzz confirms the tap; the cast below requires this fragment to sit inside
        // a TimeFragment.
        vibrator.vibrate(50);
        // calling TimeFragment ViewPager to move to the next page
        ((TimeFragment)getParentFragment()).getViewPager().setCurrentItem(1, true);
    }
}
