/*
 * Runs a paged onboarding flow in a ViewPager with a page indicator. The pages are driven by an
 * OnboardingParams parcelable that the launching intent carries in its extras under
 * ONBOARDING_PARAMS. The pager adapter builds one CoreOnboardingPageFragment per page and caches
 * the params in the onboardingParams field, which continueButtonClicked and getOnboardingParams
 * read later. Each page calls back with its page number, and the activity either moves to the next
 * page or finishes. Every exit plays a custom slide transition.
 */
package de.meldalio.it.core.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.meldalio.it.core.R;
import de.meldalio.it.core.R2;
import de.meldalio.it.core.base.BaseActivity;
import de.meldalio.it.core.customviews.MPagingIndicator;
import de.meldalio.it.core.models.OnboardingParams;

import timber.log.Timber;

public class CoreOnboardingActivity extends BaseActivity implements CoreOnboardingPageFragment.OnboardingClickListener{

    /**
     * The same key names the params in the intent extras and in each page fragment's arguments.
     */
    public static final String ONBOARDING_PARAMS = "onboarding_params";
    /**
     * Stays null until getItem or getCount runs with params present in the extras.
     */
    private OnboardingParams onboardingParams;

    @BindView(R2.id.onboarding_vp)
    ViewPager viewPager;
    @BindView(R2.id.mpaging_indicator)
    MPagingIndicator indicator;
    @BindView(R2.id.onboarding_activity)
    ViewGroup onboardingActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Timber.i("Onboarding started.");
        this.setContentView(R.layout.core_activity_onboarding);
        ButterKnife.bind(this);

        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position){
                // Without params the activity finishes itself but still returns an empty fragment,
                // because the adapter must hand back a non-null page.
                if(getIntent().getExtras() == null || getIntent().getExtras().getParcelable(ONBOARDING_PARAMS) == null){
                    finish();
                    return new CoreOnboardingPageFragment();
                } else {
                    onboardingParams = getIntent().getExtras().getParcelable(ONBOARDING_PARAMS);
                    return CoreOnboardingPageFragment.newInstance(position, onboardingParams);
                }
            }

            @Override
            public int getCount(){
                // Missing params give a count of zero, so the pager shows no pages.
                if(getIntent().getExtras() == null || getIntent().getExtras().getParcelable(ONBOARDING_PARAMS) == null){
                    return 0;
                } else {
                    onboardingParams = getIntent().getExtras().getParcelable(ONBOARDING_PARAMS);
                    return onboardingParams.getTotalPages();
                }
            }
        });
        indicator.attachViewPager(viewPager);
    }

    @Override
    public void continueButtonClicked(int pageNumber){
        // With 3 total pages, page 2 finishes the activity, while page 0 smooth-scrolls to page 1.
        if(pageNumber == onboardingParams.getTotalPages() - 1){
            finish();
        } else{
            viewPager.setCurrentItem(pageNumber + 1, true);
        }
    }

    /**
     * Overriding finish means the close button, the last page and the missing-params path all get
     * the same exit animation.
     */
    @Override
    public void finish(){
        super.finish();
        overridePendingTransition(R.anim.core_left_out, R.anim.core_right_in);
    }

    @OnClick(R2.id.onboarding_btn_close)
    public void closeButtonClicked() {
        Timber.i("Onboarding not finished.");
        finish();
    }

    @Override
    protected String getSupportContentJson(){
        // No support content JSON is supplied for this screen.
        return null;
    }

    @Override
    protected OnboardingParams getOnboardingParams(){
        return onboardingParams;
    }
}
