/*
 * Shows one onboarding page. newInstance puts the page number and OnboardingParams into the
 * arguments, onCreate reads them back, and onCreateView uses them to index the params arrays for
 * the image, headline and caption. The call order is onAttach, then onCreate, then onCreateView,
 * so the listener and the arguments are both in place before the views are filled. On the last
 * page the finish button replaces the continue button. Both buttons report to the hosting activity
 * through OnboardingClickListener, which onAttach requires and onDetach releases.
 */
package de.meldalio.it.core.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.meldalio.it.core.R;
import de.meldalio.it.core.R2;
import de.meldalio.it.core.models.OnboardingParams;

public class CoreOnboardingPageFragment extends Fragment {

    @BindView(R2.id.top_image)
    ImageView imageView;
    @BindView(R2.id.onboarding_headline)
    TextView title;
    @BindView(R2.id.onboarding_caption)
    TextView caption;
    @BindView(R2.id.onboarding_button_continue)
    Button btn_continue;
    @BindView(R2.id.onboarding_button_finish)
    Button btn_finish;
    @BindView(R2.id.onboarding_fragment)
    ViewGroup onboarding_fragment;

    /**
     * Argument key for the page index.
     */
    private static final String PAGE_NUMBER = "PageNumber";
    private int pageNumber;
    private OnboardingClickListener clickListener;
    private OnboardingParams onboardingParams;

    /**
     * The host activity must implement this so that it can decide whether to advance or finish for
     * a given page number.
     */
    interface OnboardingClickListener{

        void continueButtonClicked(int pageNumber);
    }

    /**
     * The values go into the arguments Bundle rather than fields, so they survive fragment
     * recreation by the pager.
     */
    public static CoreOnboardingPageFragment newInstance(int pageNumber, OnboardingParams onboardingParams){
        CoreOnboardingPageFragment pageFragment = new CoreOnboardingPageFragment();

        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, pageNumber);
        args.putParcelable(CoreOnboardingActivity.ONBOARDING_PARAMS, onboardingParams);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            pageNumber = getArguments().getInt(PAGE_NUMBER);
            onboardingParams = getArguments().getParcelable(CoreOnboardingActivity.ONBOARDING_PARAMS);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so a detached fragment does not keep it.
        clickListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View pageView = inflater.inflate(R.layout.core_fragment_onboarding_page, container,
              false);
        ButterKnife.bind(this, pageView);

        getActivity().setTitle(onboardingParams.getOnboardingTitle());
        // Every params array must hold at least totalPages entries, because pageNumber indexes
        // them directly.
        imageView.setImageResource(onboardingParams.getOnboardingImages()[pageNumber]);
        // The page title also serves as the image's content description.
        imageView.setContentDescription(onboardingParams.getOnboardingTitleList()[pageNumber]);
        title.setText(onboardingParams.getOnboardingTitleList()[pageNumber]);
        caption.setText(onboardingParams.getOnboardingCaptions()[pageNumber]);
        // With totalPages 4, only page 3 hides continue and shows finish.
        if (pageNumber == onboardingParams.getTotalPages() - 1) {
            btn_continue.setVisibility(View.GONE);
            btn_finish.setVisibility(View.VISIBLE);
        }
        // Focuses the headline so that it gets focus first when the page appears.
        title.requestFocus();
        return pageView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails immediately with a
        // ClassCastException carrying a message from a string resource.
        if(getActivity() instanceof OnboardingClickListener){
            clickListener = (OnboardingClickListener) getActivity();
        } else{
            throw new ClassCastException(getString(R.string.onboarding_missing_clicklistener));
        }
    }

    /**
     * Both buttons send the same page number, so the activity's page check alone decides between
     * advancing and finishing.
     */
    @OnClick({R2.id.onboarding_button_continue, R2.id.onboarding_button_finish})
    public void continueButtonClicked() {
        clickListener.continueButtonClicked(pageNumber);
    }
}
