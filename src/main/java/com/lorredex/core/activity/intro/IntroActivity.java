/*
 * Builds an onboarding slide carousel from the list passed in the launching intent under the
 * "introSlide" extra, adding one slide per item in list order, then styles the skip and done
 * controls. Either control only closes the screen.
 */
package com.lorredex.core.activity.intro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorredex.citybankpush.R;
import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

import java.util.ArrayList;
import java.util.List;

import app.model.IntroItem;
import app.model.IntroList;

public class IntroActivity extends AppIntro {

    /**
     * Starts empty so that when no extra is given the loop adds no slides instead of failing on
     * null.
     */
    private List<IntroItem> introSlides = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Both the bundle and the key are checked because the activity can be started with no
        // extras at all.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("introSlide") != null) {
            introSlides = ((IntroList) getIntent().getExtras().get("introSlide")).getIntroObjectList();
        }
        for (IntroItem introSlide : introSlides) {
            // Title, description and image come from each item, while the three colors are the
            // same for every slide.
            addSlide(AppIntroFragment.newInstance(introSlide.getTitle(), introSlide.getDescription(), introSlide.getImageDrawable(), Color.parseColor("#FFFFFF"), Color.parseColor("#56565c"), Color.parseColor("#56565c")));
        }
        showSkipButton(true);
        setProgressButtonEnabled(true);
        setSkipText(getString(R.string.action_skip));
        setDoneText(getString(R.string.action_done));
        setSeparatorColor(Color.parseColor("#FFFFFF"));
        setColorSkipButton(Color.parseColor("#56565c"));
        setColorDoneText(Color.parseColor("#56565c"));
        setIndicatorColor(Color.parseColor("#56565c"), Color.parseColor("#aaacad"));

    }

    @Override
    public void onSkipPressed(Fragment fragment) {
        // Skip and done both only finish, so nothing here records that the intro was seen.
        finish();
    }

    @Override
    public void onDonePressed(Fragment fragment) {
        finish();
    }
}
