/*
 * Shows the time-tracking settings screen and hands every user action to a TimeSettingsPresenter
 * built in onCreate from preference and local-time repositories. The presenter calls back through
 * the ITimeSettingsView methods to set the delayed-sending switch, show or hide the registration
 * section, run the loading and success indicator and open dialogs. Device registration starts
 * either from a QR scan, whose result returns in onActivityResult, or from a deep-link URI in the
 * launching intent; both pass a manufacturer-and-model device label to the presenter.
 * Loading-state callbacks hop to the UI thread, so the presenter may call them from background
 * threads.
 */
package de.meldalio.it.zeit.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.zeit.R;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.presenter.ITimeSettingsPresenter;
import de.meldalio.it.zeit.presenter.TimeSettingsPresenter;

import java.util.List;

import timber.log.Timber;

public class TimeSettingsActivity extends AppCompatActivity implements ITimeSettingsView {

    /**
     * Mirrors the presenter's delayed-sending setting; it changes through setWaitSixtySecsSwitch
     * and reports user changes through its listener.
     */
    @BindView(R.id.switch_wait_sixty)
    Switch waitSixtySecsSwitch;

    @BindView(R.id.settings_time_registration)
    ViewGroup timeRegistrationContainer;
    @BindView(R.id.settings_time_is_registered)
    TextView isRegisteredText;
    @BindView(R.id.zeit_settings_registration_loading_progress)
    ImageView registrationLoadingProgress;

    private ITimeSettingsPresenter presenter;
    /**
     * Spins the registration icon while a request runs; it is built in onCreate and started or
     * cancelled by the loading methods.
     */
    private ObjectAnimator loadingAnimation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_activity_time_settings);
        // Views must be bound before the listener, the presenter's first callbacks and the
        // animator touch them.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        presenter = new TimeSettingsPresenter(this,
                PreferencesRepository.getInstance(this),
                TimePreferencesRepository.getInstance(this),
                ClockedTimeLocalRepository.getInstance(this));

        // Because this listener is attached before loadInitialData, a later setChecked that
        // changes the state also reports back to the presenter.
        waitSixtySecsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                presenter.waitSixtySecsSwitched(isChecked);
            }
        });

        presenter.loadInitialData();

        // One full turn every 500 ms, repeated without end until cancel is called.
        loadingAnimation = ObjectAnimator.ofFloat(registrationLoadingProgress, "rotation", 0f, 360f);
        loadingAnimation.setDuration(500);
        // Both callbacks reset the rotation so the icon never stays tilted after the spin stops.
        loadingAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                registrationLoadingProgress.setRotation(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                registrationLoadingProgress.setRotation(0);
            }
        });
        loadingAnimation.setEvaluator(new FloatEvaluator());
        loadingAnimation.setRepeatCount(ValueAnimator.INFINITE);

        // deep linking

        Uri data = getIntent().getData();
        // The scheme must contain "zapp" and at least one path segment must exist; the authority
        // becomes the base URL, the first segment becomes the registration token, and any further
        // segments are ignored.
        if (data != null && data.getScheme().contains("zapp") && !data.getPathSegments().isEmpty()) {
            String baseUrl = data.getAuthority();
            // The device label is the manufacturer and model joined by one space.
            String device = Build.MANUFACTURER + " " + Build.MODEL;
            List<String> pathSegments = data.getPathSegments();
            String registrationToken = pathSegments.get(0);
            presenter.deepLinkRegistration(device, baseUrl, registrationToken);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for a request that was not a scan, and null contents
        // mean the scan ended without a code.
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                String device = Build.MANUFACTURER + " " + Build.MODEL;

                presenter.scannedQrcode(device, result.getContents());

            } else Timber.d("QRCode Result is null");
        }
        // The superclass still receives every result, whether or not it came from the scanner.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setWaitSixtySecsSwitch(boolean delayedModeActive) {
        waitSixtySecsSwitch.setChecked(delayedModeActive);
    }

    @Override
    public void hideQrCodeRegistration() {
        timeRegistrationContainer.setVisibility(View.GONE);
    }

    @Override
    public void showQrCodeRegistration() {
        timeRegistrationContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only the text changes between the registered and unregistered strings; nothing here alters
     * visibility.
     */
    @Override
    public void setIsDeviceRegistered(boolean isRegistered) {
        int isRegisteredTextId;
        if (isRegistered) {
            isRegisteredTextId = R.string.time_settings_device_registered_text;
        } else {
            isRegisteredTextId = R.string.time_settings_device_not_registered_text;
        }
        isRegisteredText.setText(isRegisteredTextId);
    }

    /**
     * The whole row acts as a toggle: it sends the inverse of the current switch state to the
     * presenter rather than flipping the switch itself.
     */
    @OnClick(R.id.time_settings_delayed_sending_container)
    public void onDelayedSendingClicked() {
        boolean switchIsChecked = waitSixtySecsSwitch.isChecked();
        presenter.waitSixtySecsSwitched(!switchIsChecked);
    }

    /**
     * Configures the ZXing scan with a prompt, no beep and a free orientation; the scanned text
     * arrives later in onActivityResult.
     */
    @OnClick(R.id.settings_time_registration)
    public void scanQrcodeClicked() {

        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.setPrompt(getString(R.string.time_settings_qrcode_prompt));
        scanIntegrator.setBeepEnabled(false);
        scanIntegrator.setOrientationLocked(false);

        scanIntegrator.initiateScan();
    }

    @Override
    public void showRegistrationLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the process icon and starts spinning it; hideRegistrationLoading or
                // showRegistrationSuccess stops it.
                loadingAnimation.start();
                Drawable drawable = TimeSettingsActivity.this.getDrawable(R.drawable.time_ic_icon_process);
                registrationLoadingProgress.setImageDrawable(drawable);
                registrationLoadingProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideRegistrationLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling fires onAnimationCancel, which resets the rotation before the icon is
                // hidden.
                loadingAnimation.cancel();
                registrationLoadingProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showRegistrationSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the spin if one is running, then swaps in the success icon and keeps it
                // visible.
                if (loadingAnimation.isRunning()) {
                    loadingAnimation.cancel();
                }
                Drawable drawable = TimeSettingsActivity.this.getDrawable(R.drawable.time_ic_icon_success);
                registrationLoadingProgress.setImageDrawable(drawable);
                registrationLoadingProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showQrCodeNotAcceptedError() {
        // The body of this dialog comes from a layout resource rather than a message string; its
        // only button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(TimeSettingsActivity.this);
        AlertDialog alertDialog = builder.setTitle(R.string.time_settings_registration_error_dialog_title)
                .setView(R.layout.time_qr_code_not_accepted_dialog)
                .setPositiveButton(R.string.time_settings_registration_error_dialog_pos_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).create();

        alertDialog.show();
    }

    @Override
    public void showRegistrationError() {
        // Shares the title and button with the QR error dialog but uses the server-error layout as
        // its body.
        AlertDialog.Builder builder = new AlertDialog.Builder(TimeSettingsActivity.this);
        AlertDialog alertDialog = builder.setTitle(R.string.time_settings_registration_error_dialog_title)
                .setView(R.layout.time_server_error_dialog)
                .setPositiveButton(R.string.time_settings_registration_error_dialog_pos_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).create();

        alertDialog.show();
    }

    @Override
    public void showConfirmationDialogToClearTimes(boolean offerKeepOption) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TimeSettingsActivity.this);
        builder
                .setCancelable(false)
                .setTitle(R.string.time_settings_removal_confirmation_dialog_title)
                .setMessage(R.string.time_settings_removal_confirmation_dialog_message)
                .setPositiveButton(R.string.time_settings_removal_confirmation_dialog_pos_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.clearAllTimes();
                            }
                        }
                );

        if (offerKeepOption) {
            builder.setNegativeButton(R.string.time_settings_removal_confirmation_dialog_neg_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.keepAllTimes();
                        }
                    }
            );
        }
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * The toolbar's up arrow behaves like the back button; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
