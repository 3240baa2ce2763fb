/*
 * Shows an info screen of three expandable cards: working time, tips and data privacy.
 * onViewCreated opens HTML files from the app's assets: a German or English data privacy text,
 * chosen by the device language, plus a working time text. It passes each stream with its
 * TimeInfoType to TimeInfoPresenter, which hands text back through setDataprivacyText and
 * setWorkingTimeText. Each card's arrow button and its container share one click method, which
 * expands or retracts the card depending on whether its content is currently visible.
 */
package de.meldalio.it.zeit.views;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.meldalio.it.core.fragments.PluginSceneFragment;
import de.meldalio.it.zeit.R;
import de.meldalio.it.zeit.presenter.ITimeInfoPresenter;
import de.meldalio.it.zeit.presenter.TimeInfoPresenter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import timber.log.Timber;

public class TimeInfoFragment extends PluginSceneFragment implements ITimeInfoView {

    @BindView(R.id.timeinfo_workingtime_container)
    View workingtimeContainer;

    @BindView(R.id.timeinfo_workingtime_more_container)
    ViewGroup workingtimeMoreContainer;

    @BindView(R.id.timeinfo_workingtime_content)
    View workingtimeContent;

    @BindView(R.id.timeinfo_workingtime_content_text)
    TextView workingtimeContentText;

    @BindView(R.id.timeinfo_workingtime_more_btn)
    View workingtimeMoreButton;

    @BindView(R.id.timeinfo_tips_container)
    View tipsContainer;

    @BindView(R.id.timeinfo_tips_more_container)
    ViewGroup tipsMoreContainer;

    @BindView(R.id.timeinfo_tips_content)
    View tipsContent;

    @BindView(R.id.timeinfo_tips_more_btn)
    View tipsMoreButton;

    @BindView(R.id.timeinfo_dataprivacy_container)
    View dataprivacyContainer;

    @BindView(R.id.timeinfo_dataprivacy_more_container)
    ViewGroup dataprivacyMoreContainer;

    @BindView(R.id.timeinfo_dataprivacy_content)
    View dataprivacyContent;

    @BindView(R.id.timeinfo_dataprivacy_content_text)
    TextView dataprivacyContentText;

    @BindView(R.id.timeinfo_dataprivacy_more_btn)
    View dataprivacyMoreButton;

    private ITimeInfoPresenter presenter;
    /**
     * Card margin in pixels, set once in onCreateView and applied on all four sides of an expanded
     * card.
     */
    private int extendedCardMargin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_fragment_time_info, container, false);

        ButterKnife.bind(this, view);
        // Converts 8 dp to pixels for the current screen; at a density of 2.0 this gives 16
        // pixels, and the cast drops any fraction.
        extendedCardMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new TimeInfoPresenter(this);
        InputStream inputStream;
        Locale currentLocale = getCurrentLocale();

        try {
            // With no activity attached, no asset is opened and both text cards stay empty.
            if(getActivity() != null) {
                // Only the language code is compared, so any German locale such as de_AT gets the
                // German text, and every other language falls back to English.
                if (currentLocale.getLanguage().equals(new Locale("de").getLanguage())){
                    inputStream = getActivity().getAssets().open("DataPrivacyGerman.html");
                    presenter.loadAssetText(TimeInfoType.DataPrivacyGerman, inputStream);
                } else {
                    inputStream = getActivity().getAssets().open("DataPrivacyEnglish.html");
                    presenter.loadAssetText(TimeInfoType.DataPrivacyEnglish, inputStream);
                }
                inputStream = getActivity().getAssets().open("workingtime.html");
                presenter.loadAssetText(TimeInfoType.WorkingTime, inputStream);
            }
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    @OnClick({R.id.timeinfo_tips_more_btn, R.id.timeinfo_tips_more_container})
    public void onTipsClicked() {
        // VISIBLE means the card is expanded, and any other visibility counts as collapsed. The
        // string passed becomes the content description for the next tap: the "less" label after
        // expanding and the "more" label after retracting.
        if (tipsContent.getVisibility() == View.VISIBLE) {
            retractCard(tipsContent, tipsContainer, tipsMoreButton, tipsMoreContainer, getString(R.string.time_more_tips));
        } else {
            expandCard(tipsContent, tipsContainer, tipsMoreButton, tipsMoreContainer, getString(R.string.time_less_tips));
        }
    }

    @OnClick({R.id.timeinfo_workingtime_more_btn, R.id.timeinfo_workingtime_more_container})
    public void onWorkingtimeClicked() {
        if (workingtimeContent.getVisibility() == View.VISIBLE) {
            retractCard(workingtimeContent, workingtimeContainer, workingtimeMoreButton, workingtimeMoreContainer, getString(R.string.time_more_workingtime));
        } else {
            expandCard(workingtimeContent, workingtimeContainer, workingtimeMoreButton, workingtimeMoreContainer, getString(R.string.time_less_workingtime));
        }
    }

    @OnClick({R.id.timeinfo_dataprivacy_more_btn, R.id.timeinfo_dataprivacy_more_container})
    public void onDataprivacyClicked() {
        if (dataprivacyContent.getVisibility() == View.VISIBLE) {
            retractCard(dataprivacyContent, dataprivacyContainer, dataprivacyMoreButton, dataprivacyMoreContainer, getString(R.string.time_more_dataprivacy));
        } else {
            expandCard(dataprivacyContent, dataprivacyContainer, dataprivacyMoreButton, dataprivacyMoreContainer, getString(R.string.time_less_dataprivacy));
        }
    }

    /**
     * Shows the content and copies the container's current layout params into new LinearLayout
     * params with the margin on every side. It then turns the arrow 180 degrees and updates both
     * content descriptions. The final focus event asks accessibility services to move to the
     * opened card.
     */
    private void expandCard(View card, View container, View moreButton, ViewGroup moreButtonContainer, String contentDesc) {
        card.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(container.getLayoutParams());
        layout.setMargins(extendedCardMargin, extendedCardMargin, extendedCardMargin, extendedCardMargin);
        container.setLayoutParams(layout);
        moreButton.setRotation(180);
        moreButtonContainer.setContentDescription(contentDesc);
        moreButton.setContentDescription(contentDesc);
        card.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Reverses expandCard: margins go back to zero, the arrow back to 0 degrees, and the content
     * is set to GONE so it takes no space in the layout.
     */
    private void retractCard(View card, View container, View moreButton, ViewGroup moreButtonContainer, String contentDesc) {
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(container.getLayoutParams());
        layout.setMargins(0, 0, 0, 0);
        container.setLayoutParams(layout);
        moreButton.setRotation(0);
        moreButton.setContentDescription(contentDesc);
        moreButtonContainer.setContentDescription(contentDesc);
        card.setVisibility(View.GONE);
    }

    /**
     * On Android N and later, the first entry of the configuration's locale list is used; older
     * versions only have the single locale field.
     */
    private Locale getCurrentLocale(){
        Locale locale;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            locale = getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            locale = getResources().getConfiguration().locale;
        }
        return locale;
    }

    @Override
    public void setDataprivacyText(String stringFromAssets) {
        // The asset text is parsed as HTML, so its markup shows as formatted text.
        dataprivacyContentText.setText(Html.fromHtml(stringFromAssets));
    }

    @Override
    public void setWorkingTimeText(String stringFromAssets) {
        workingtimeContentText.setText(Html.fromHtml(stringFromAssets));
    }

    /**
     * Tells the presenter which asset a stream holds, so it can route the text to the matching
     * setter.
     */
    public enum TimeInfoType {
        DataPrivacyGerman,
        DataPrivacyEnglish,
        WorkingTime
    }
}
