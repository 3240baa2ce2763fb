/*
 * Shows a support screen whose content comes from a JSON asset named in the launch intent, falling
 * back to default_support.json when that name is missing or empty. onCreate binds the views and
 * creates a SupportPresenter, which must happen before onPostCreate loads the asset, because the
 * presenter parses it and calls back display, and display writes into the bound views. Email and
 * hotline taps go through the presenter, which calls back sendMail or callNumber to start mail or
 * dialer intents. Two accelerometer "chop" gestures reveal a hidden section whose buttons open a
 * debug console, wipe data, remove the mapi token or exit the app, each destructive action behind
 * a confirmation dialog.
 */
package de.meldalio.it.core.activities.support;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.meldalio.it.core.R;
import de.meldalio.it.core.activities.CoreOnboardingActivity;
import de.meldalio.it.core.activities.ExitActivity;
import de.meldalio.it.core.customviews.SupportFaqItemView;
import de.meldalio.it.core.models.OnboardingParams;
import de.meldalio.it.core.models.SupportViewContent;
import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.core.sensors.ChopMovementListener;
import de.meldalio.it.log.DebugConsoleActivity;

import java.io.IOException;

import timber.log.Timber;

public class SupportActivity extends AppCompatActivity implements ISupportView {
    /**
     * Intent key for the asset file name; onPostCreate reads it, and a null or empty value selects
     * the default asset.
     */
    protected static final String FILENAME_EXTRA = "FILENAME";
    private static final String ONBOARDING_CLASS = "ONBOARDING_CLASS";

    /**
     * These fields are null until ButterKnife.bind in onCreate fills them, so nothing may touch
     * them earlier.
     */
    @BindView(R.id.support_info_text) TextView supportInfoText;
    @BindView(R.id.support_email) TextView supportEmail;
    @BindView(R.id.support_hotline) TextView supportHotline;
    @BindView(R.id.support_servicetimes) TextView supportServiceTimes;
    @BindView(R.id.support_faq_title) TextView faqTitle;
    @BindView(R.id.support_faq_container)  LinearLayout faqContainer;
    @BindView(R.id.support_faq_divider) View faqDivider;
    @BindView(R.id.support_onboarding_title) TextView onboardingTitle;
    @BindView(R.id.support_show_onboarding_button) Button onboardingButton;
    @BindView(R.id.support_current_versionnumber) TextView currentVersionNumberText;

    /**
     * Created in onCreate and used from onPostCreate onward; the presenter keeps the parsed
     * content that the click handlers rely on.
     */
    private ISupportPresenter presenter;
    /**
     * Stays null when the intent has no onboarding extra; in that case the onboarding button and
     * title are hidden.
     */
    private OnboardingParams onboardingParams;

    /**
     * Counts chops toward revealing the extended functions; it is reset to 0 each time it reaches
     * 2.
     */
    private int debugCounter = 0;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private ChopMovementListener chopListener;

    /**
     * Static launcher. A null or empty fileName is allowed and selects default_support.json.
     */
    public static void open(Context context, OnboardingParams onboardingParams, String fileName) {
        Intent intent = new Intent(context, SupportActivity.class);
        intent.putExtra(FILENAME_EXTRA, fileName);
        // If onboardingParams is set, add it here. If not, we don't display the onboarding button.
        if (onboardingParams != null) {
            // The CoreOnboardingActivity.ONBOARDING_PARAMS key must match the one read in
            // onPostCreate and forwarded in onRestartOnboardingClicked.
            intent.putExtra(CoreOnboardingActivity.ONBOARDING_PARAMS, onboardingParams);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("Support Activity started.");
        setContentView(R.layout.core_activity_support);
        // Must run after setContentView, because binding looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);
        // Created only after binding, so that a later display callback finds its views in place.
        presenter = new SupportPresenter(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setTitle(R.string.core_support_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //register chop listener to enable developer functions
        SensorManager sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Worked trace: the first chop vibrates, sets the counter to 1 and shows a toast; the
        // second sets it to 2, resets it to 0 and makes the extended section visible. Later chops
        // repeat the cycle on a section that is already visible.
        chopListener = new ChopMovementListener() {

            @Override
            public void onChop() {
                // Vibrates for 100 milliseconds as feedback for each detected chop.
                vibrator.vibrate(100);
                debugCounter++;
                if (debugCounter == 2) {
                    debugCounter = 0;
                    findViewById(R.id.support_extended_functions).setVisibility(View.VISIBLE);
                }

                Toast.makeText(SupportActivity.this, "CHOP!", Toast.LENGTH_SHORT).show();
            }
        };

        // SENSOR_DELAY_UI sets a rate suited to the user interface for the accelerometer events
        // the chop listener inspects.
        sensorManager.registerListener(chopListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate, so released here.
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(chopListener);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent intent = getIntent();
        final String fileNameExtraValue = intent.getStringExtra(FILENAME_EXTRA);
        // For example, a null or "" extra from open(context, params, null) loads
        // default_support.json instead.
        if (fileNameExtraValue != null && !fileNameExtraValue.isEmpty()) {
            loadJSONFromAsset(fileNameExtraValue);
        }
        else {
            loadJSONFromAsset("default_support.json");
        }
        // Check for, and store, onboarding params or hide onboarding button
        if (intent.hasExtra(CoreOnboardingActivity.ONBOARDING_PARAMS)) {
            this.onboardingParams = intent.getParcelableExtra(CoreOnboardingActivity.ONBOARDING_PARAMS);
        } else {
            // INVISIBLE hides the button and title but keeps their layout space, unlike GONE.
            onboardingButton.setVisibility(View.INVISIBLE);
            onboardingTitle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key; the item is still passed to super
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An IOException from opening the asset is only logged; the screen then keeps the layout's
     * default texts and the presenter holds no content.
     */
    private void loadJSONFromAsset(String fileName) {
        try {
            // load content
            presenter.loadJsonFromInputStream(getAssets().open(fileName));
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    @Override
    public void display(SupportViewContent content) {
        // The version line comes from stored preferences, not from the JSON content.
        PreferencesRepository repository = PreferencesRepository.getInstance(this);
        String versionString = repository.getAppVersionName();
        currentVersionNumberText.setText("Version: " + versionString);
        // An empty title keeps whatever text the layout already has. Title and faq must be
        // non-null, because isEmpty and length are called on them.
        if (!content.title.isEmpty()) {
            supportInfoText.setText(content.title);
        }
        supportEmail.setText(content.emailAddress);
        supportEmail.setContentDescription(getString(R.string.core_support_email_contentdescription, content.emailAddress));
        // The public-holidays note is appended directly after the number with no separator added
        // here.
        supportHotline.setText(content.hotlineNumber + getString(R.string.core_support_hotline_pubholidays));
        supportHotline.setContentDescription(getString(R.string.core_support_call_contentdescription, content.hotlineNumber));
        supportServiceTimes.setText(content.serviceTimes);
        // Add faq entries or hide everything related to faq
        SupportViewContent.Faq[] faq = content.faq;
        // With zero entries the container becomes invisible while its title and divider are
        // removed from the layout.
        if (faq.length > 0) {
            for (SupportViewContent.Faq entry : faq) {
                // Each FAQ entry becomes one SupportFaqItemView, added in the array's order.
                SupportFaqItemView item = new SupportFaqItemView(this);
                item.setFaqAnswers(entry.items);
                item.setFaqQuestionText(entry.title);
                faqContainer.addView(item);
            }
        } else {
            faqContainer.setVisibility(View.INVISIBLE);
            faqTitle.setVisibility(View.GONE);
            faqDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void sendMail(String address, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + address)); // only email apps should handle this
        // The address also goes into EXTRA_EMAIL as a one-element array, in addition to the mailto
        // data.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(intent);
    }

    @Override
    public void callNumber(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    @OnClick(R.id.support_email)
    public void onEmailClicked() {
        presenter.onEmailClicked();
    }

    @OnClick(R.id.support_hotline)
    public void onHotlineClicked() {
        presenter.onHotlineClicked();
    }

    @OnClick(R.id.support_show_onboarding_button)
    public void onRestartOnboardingClicked() {
        Intent intent = new Intent(this, CoreOnboardingActivity.class);
        intent.putExtra(CoreOnboardingActivity.ONBOARDING_PARAMS, onboardingParams);
        startActivity(intent);
    }

    @OnClick(R.id.support_debug_console_button)
    public void onDebugConsoleButtonClicked() {
        Intent intent = new Intent(this, DebugConsoleActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.support_wipe_data_button)
    public void onWipeDataButtonClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.core_support_wipe_data_message)
                .setTitle(R.string.core_support_important_message_title)
                .setIcon(R.drawable.ic_warning)
                .setPositiveButton(R.string.core_support_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        am.clearApplicationUserData();
                    }
                })
                .setNegativeButton(R.string.core_support_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create()
                .show();
    }

    @OnClick(R.id.support_wipe_mapi_token)
    public void onWipeMapiTokenClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.core_support_wipe_mapi_token_message)
                .setTitle(R.string.core_support_important_message_title)
                .setIcon(R.drawable.ic_warning)
                .setPositiveButton(R.string.core_support_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PreferencesRepository preferencesRepository = PreferencesRepository.getInstance(getApplicationContext());
                        preferencesRepository.clearAccessToken(preferencesRepository.getAppName());
                        preferencesRepository.setDeviceRegistered(false);
                    }
                })
                .setNegativeButton(R.string.core_support_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create()
                .show();
    }

    @OnClick(R.id.support_kill_app)
    public void onKillAppClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.core_support_kill_app_message)
                .setTitle(R.string.core_support_important_message_title)
                .setIcon(R.drawable.ic_warning)
                .setPositiveButton(R.string.core_support_kill_app_pos_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ExitActivity.exitApplication(getApplicationContext());
                    }
                })
                .setNegativeButton(R.string.core_support_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create()
                .show();
    }
}
