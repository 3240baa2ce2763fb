/*
 * Shows a clock-in screen: a ViewPager whose pages come from TimeViewPagerAdapter, above a
 * vertical list of clocked times. Swipe and remove events on list rows become presenter.removeItem
 * calls. The TimePresenter built in onViewCreated drives the screen back through setData and
 * showSnackbar. Two options menu entries vibrate briefly, then either open TimeInfoFragment
 * through the navigation controller or start TimeSettingsActivity. Setup follows the lifecycle in
 * order: the vibrator in onCreate, bound views and the accessibility manager in onCreateView,
 * adapters and the presenter in onViewCreated, and the presenter stops observing in onDestroyView.
 */
package de.meldalio.it.zeit.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.meldalio.it.core.fragments.PluginSceneFragment;
import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.zeit.R;
import de.meldalio.it.zeit.adapter.ClockedTimesAdapter;
import de.meldalio.it.zeit.adapter.TimeViewPagerAdapter;
import de.meldalio.it.zeit.models.ClockedTime;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.presenter.ITimePresenter;
import de.meldalio.it.zeit.presenter.TimePresenter;
import de.meldalio.it.zeit.utils.CustomPageTransformer;
import de.meldalio.it.zeit.utils.ItemSwipeCallback;

import java.util.List;

public class TimeFragment extends PluginSceneFragment implements ITimeView {

    /**
     * Created at the end of onViewCreated, so it is null before the view exists; the row listeners
     * that call it can only fire once the list is on screen.
     */
    private ITimePresenter presenter;
    /**
     * Taken in onCreate and used for the 50 ms pulse on menu clicks and row swipes.
     */
    private Vibrator vibrator;
    /**
     * Kept as a field so the click listener can compare against it and onHiddenChanged can change
     * its visibility.
     */
    private MenuItem timeInfoItem;
    @BindView(R.id.vp_container)
    ViewPager viewPager;
    @BindView(R.id.rv_clocked_times)
    RecyclerView rvClockedTimes;
    private ClockedTimesAdapter rvAdapter;
    /**
     * Checked before every accessibility event, because sendAccessibilityEvent throws an
     * IllegalStateException when accessibility is turned off.
     */
    private AccessibilityManager accessibilityManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_fragment_clockin, container, false);
        ButterKnife.bind(this, view);
        // Without this call onCreateOptionsMenu is not invoked, and neither menu entry appears.
        setHasOptionsMenu(true);
        accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item is added in code with no fixed id, and is always shown in the app bar with the
        // info icon.
        timeInfoItem = menu.add(R.string.time_info_options_item);
        timeInfoItem.setVisible(true);
        timeInfoItem.setIcon(R.drawable.time_ic_icon_info);
        timeInfoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        timeInfoItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.equals(timeInfoItem)){
                    // Vibrates for 50 milliseconds as touch feedback before navigating; returning
                    // true marks the click as handled.
                    vibrator.vibrate(50);
                    getNavigationController().goTo(new TimeInfoFragment());
                    return true;
                }
                return false;
            }
        });

        final MenuItem timeSettings = menu.add(R.string.time_settings_menu_label);
        timeSettings.setVisible(true);
        timeSettings.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        timeSettings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.equals(timeSettings)){
                    vibrator.vibrate(50);
                    startActivity(new Intent(getContext(), TimeSettingsActivity.class));
                    return true;
                }
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden && timeInfoItem != null) {
            timeInfoItem.setVisible(false);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TimeViewPagerAdapter viewPagerAdapter = new TimeViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        // The false argument keeps the pages in their normal drawing order while
        // CustomPageTransformer animates them.
        viewPager.setPageTransformer(false, new CustomPageTransformer());

        // Both listeners ask the presenter to remove the same item. Only the swipe path also
        // vibrates, and both send a click event so a screen reader gives feedback.
        rvAdapter = new ClockedTimesAdapter(getContext(), new ClockedTimesAdapter.ItemSwipeListener() {
            @Override
            public void onSwipe(ClockedTime clockedTime) {
                presenter.removeItem(clockedTime);
                vibrator.vibrate(50);
                if(accessibilityManager.isEnabled()) {
                    accessibilityManager.sendAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
                }
            }
        }, new ClockedTimesAdapter.ItemRemoveListener() {
            @Override
            public void onRemove(ClockedTime clockedTime) {
                presenter.removeItem(clockedTime);
                if(accessibilityManager.isEnabled()) {
                    accessibilityManager.sendAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
                }
            }
        });

        DividerItemDecoration divider = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        LinearLayoutManager layoutManager =  new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        rvClockedTimes.setLayoutManager(layoutManager);
        rvClockedTimes.setAdapter(rvAdapter);
        rvClockedTimes.addItemDecoration(divider);

        // Swipe gestures on rows are handled by ItemSwipeCallback, which is given the adapter so
        // it can act on the swiped row.
        ItemTouchHelper.Callback callback = new ItemSwipeCallback(rvAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rvClockedTimes);
        // Built after rvAdapter and the list are ready, since setData writes straight into
        // rvAdapter; each repository is fetched through getInstance with the current context.
        presenter = new TimePresenter(this,
                ClockedTimeLocalRepository.getInstance(getContext()),
                TimePreferencesRepository.getInstance(getContext()),
                PreferencesRepository.getInstance(getContext()));

        // Notify the screen reader that the time fragment is shown now.
        if(accessibilityManager.isEnabled()) {
            accessibilityManager.sendAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
        }
        // Moves focus to the window's root view, so focus starts from the top of this screen.
        getActivity().getWindow().getDecorView().requestFocus();
    }

    @Override
    public void onDestroyView() {
        // The presenter made in onViewCreated stops taking the store's lists for this view.
        presenter.stopObservingStore();
        super.onDestroyView();
    }

    /**
     * Gives other code direct access to the pager bound from vp_container; it is null before
     * onCreateView binds it.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void setData(List<ClockedTime> data) {
        rvAdapter.setItems(data);
        if(accessibilityManager.isEnabled()) {
            accessibilityManager.sendAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
            // Focus goes to the first row the layout manager holds, and only when the list has at
            // least one child, so an empty list is skipped.
            if(rvClockedTimes.getChildCount() > 0 ) {
                rvClockedTimes.getLayoutManager().getChildAt(0).requestFocus();
            }
        }
    }

    @Override
    public void showSnackbar(int resMsgId, int btnLabel, @Nullable final Runnable actionFunction) {
        // getView() must be non-null here, so this may only be called while the fragment's view
        // exists; the message shows for the long duration.
        Snackbar snackbar = Snackbar.make(getView(), resMsgId, Snackbar.LENGTH_LONG);
        // With a null action no button is added and btnLabel is ignored; otherwise a tap on the
        // button runs the Runnable.
        if(actionFunction != null) {
            snackbar.setAction(btnLabel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionFunction.run();
                }
            });
        }
        snackbar.show();
    }
}
