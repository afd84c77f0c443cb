// Stand-in for AppIntro's AppIntro base activity (intro-slides library, not available here): a
// ViewPager of slide fragments over a Next/Done button, built in code.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity for an intro: subclasses call {@link #addSlide(Fragment)} after
 * {@code super.onCreate} and override {@link #onDonePressed}, {@link #onSkipPressed} and
 * {@link #onSlideChanged} as needed.
 */
public abstract class AppIntro extends AppCompatActivity {

    private static final String STATE_PAGER_ID = "appIntroPagerId";

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private SlidesAdapter adapter;
    private Button nextButton;
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        pager = new ViewPager(this);
        // A recreated activity reuses the old pager id, so the fragment manager's restored slides
        // still find their container.
        int pagerId = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_PAGER_ID, View.NO_ID) : View.NO_ID;
        pager.setId(pagerId != View.NO_ID ? pagerId : View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        nextButton = new Button(this);
        nextButton.setOnClickListener(v -> onNextClicked());
        root.addView(nextButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);

        adapter = new SlidesAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment oldFragment = slideAt(currentPosition);
                currentPosition = position;
                updateNextButton();
                onSlideChanged(oldFragment, slideAt(position));
            }
        });
        updateNextButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGER_ID, pager.getId());
    }

    /** Appends a slide to the pager. */
    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
        updateNextButton();
    }

    /** Selects the slide transition; a no-op here, slides use the pager's default scroll. */
    public void setFlowAnimation() {
    }

    /** Does nothing: there is no Skip button. */
    public void showSkipButton(boolean show) {
    }

    /** Makes the window fullscreen; the app only hides the status bar. */
    public void showStatusBar(boolean show) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Never called here, as there is no Skip button; empty in the base. */
    public void onSkipPressed(Fragment currentFragment) {
    }

    /** Called when Done is tapped on the last slide; empty in the base. */
    public void onDonePressed(Fragment currentFragment) {
    }

    /** Called after the shown slide changes; empty in the base. */
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }

    private void onNextClicked() {
        if (isLastSlide()) {
            onDonePressed(getCurrentSlide());
        } else {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    private boolean isLastSlide() {
        return pager.getCurrentItem() >= slides.size() - 1;
    }

    private void updateNextButton() {
        nextButton.setText(isLastSlide() ? "Done" : "Next");
    }

    private Fragment getCurrentSlide() {
        return slideAt(pager.getCurrentItem());
    }

    private Fragment slideAt(int position) {
        return position >= 0 && position < slides.size() ? slides.get(position) : null;
    }

    /** Pages the added slides. */
    private class SlidesAdapter extends FragmentPagerAdapter {

        SlidesAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return slides.get(position);
        }

        @Override
        public int getCount() {
            return slides.size();
        }
    }
}
