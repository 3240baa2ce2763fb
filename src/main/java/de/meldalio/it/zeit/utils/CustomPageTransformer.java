/*
 * Keeps the clock-in and clock-out buttons and their labels visually still while a ViewPager page
 * slides. Each callback looks up the four views inside the page and shifts them by the opposite of
 * the page's offset. Pages fully off screen (position outside -1..1) and the resting page
 * (position 0) get their shift reset to zero, so a reused page never keeps a stale translation.
 */
package de.meldalio.it.zeit.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

import de.meldalio.it.zeit.R;

/**
 * Swipe animation for ViewPager
 */
public class CustomPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        View clockInBtn = view.findViewById(R.id.btn_clock_in);
        View clockInBtnLabel = view.findViewById(R.id.tv_clock_in_label);
        View clockOutBtn = view.findViewById(R.id.btn_clock_out);
        View clockOutBtnLabel = view.findViewById(R.id.tv_clock_out_label);
        final float MAX_POSITION = 1.f;

        // position between -1 and 1
        if (!(position <= MAX_POSITION && position >= -MAX_POSITION)) {
            clockInBtn.setTranslationX(0);
            clockOutBtn.setTranslationX(0);
            clockInBtnLabel.setTranslationX(0);
            clockOutBtnLabel.setTranslationX(0);
        } else if (position != 0) {
            // Example: at position 0.5 on a 1080 px wide page the views shift by -540, cancelling
            // the half page the pager moved them to the right.
            float translation = - (position * view.getWidth());

            clockInBtn.setTranslationX(translation);
            clockOutBtn.setTranslationX(translation);
            clockInBtnLabel.setTranslationX(translation);
            clockOutBtnLabel.setTranslationX(translation);
        } else {
            clockInBtn.setTranslationX(0);
            clockOutBtn.setTranslationX(0);
            clockInBtnLabel.setTranslationX(0);
            clockOutBtnLabel.setTranslationX(0);
        }
    }
}
