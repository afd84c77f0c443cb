/*
 * Shows a five-page onboarding carousel built on the AppIntro library and decides where to go when
 * the user taps Done. onCreate reads a launch flag from the starting Intent, builds the slides,
 * then hides the skip button and the status bar. The flag is kept in a field and read again in
 * onDonePressed. When it is set, the screen closes back to its caller; otherwise it opens the
 * login screen and closes itself.
 */
package com.lanmebex.itbullsjava.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.lanmebex.itbullsjava.R;

public class IntroActivity extends AppIntro {

    /**
     * True only when the starting Intent carries this extra set to true. LoginActivity starts this
     * screen without the extra, so on that path it stays false and Done leads to the login screen.
     */
    private boolean isIntroCalledFromMenu;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        isIntroCalledFromMenu = intent.getBooleanExtra("isIntroCalledFromMenu", false);
        
        setFlowAnimation();
        setIntroSlides();
        
        // With the skip button hidden, Done is the library button that ends the carousel, so
        // onDonePressed is where the next screen is chosen.
        showSkipButton(false);
        showStatusBar(false);

    }

    private void setIntroSlides() {
        // One SliderPage is refilled for each of the five slides. Every block sets all four fields
        // before addSlide, so no field is left over from the previous block. Slides appear in the
        // order they are added.
        SliderPage sliderPage = new SliderPage();
        sliderPage.setTitle(getResources().getString(R.string.splash1_title));
        sliderPage.setDescription(getResources().getString(R.string.splash1_desc));
        sliderPage.setImageDrawable(R.drawable.cap_smaller);
        sliderPage.setBgColor(getResources().getColor(R.color.splash1));
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage.setTitle(getResources().getString(R.string.splash2_title));
        sliderPage.setDescription(getResources().getString(R.string.splash2_desc));
        sliderPage.setImageDrawable(R.drawable.certificate_smaller);
        sliderPage.setBgColor(getResources().getColor(R.color.splash2));
        addSlide(AppIntroFragment.newInstance(sliderPage));
        
        sliderPage.setTitle(getResources().getString(R.string.splash3_title));
        sliderPage.setDescription(getResources().getString(R.string.splash3_desc));
        sliderPage.setImageDrawable(R.drawable.practice_smaller);
        sliderPage.setBgColor(getResources().getColor(R.color.splash3));
        addSlide(AppIntroFragment.newInstance(sliderPage));
        
        sliderPage.setTitle(getResources().getString(R.string.splash4_title));
        sliderPage.setDescription(getResources().getString(R.string.splash4_desc));
        sliderPage.setImageDrawable(R.drawable.points_smaller);
        sliderPage.setBgColor(getResources().getColor(R.color.splash4));
        addSlide(AppIntroFragment.newInstance(sliderPage));
        
        sliderPage.setTitle(getResources().getString(R.string.splash5_title));
        sliderPage.setDescription(getResources().getString(R.string.splash5_desc));
        sliderPage.setImageDrawable(R.drawable.user_smaller);
        sliderPage.setBgColor(getResources().getColor(R.color.splash5));
        addSlide(AppIntroFragment.newInstance(sliderPage));
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        if (isIntroCalledFromMenu) {
            // Uses back navigation so the user returns to the screen that opened the intro; finish
            // then closes this activity.
            super.onBackPressed();
            finish();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);

    }
}
