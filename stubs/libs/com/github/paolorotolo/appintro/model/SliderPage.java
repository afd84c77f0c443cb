// Stand-in for AppIntro's SliderPage (intro-slides library, not available here): a plain holder
// for the title, description, image and background colour of one slide.
package com.github.paolorotolo.appintro.model;

/**
 * Values for one intro slide. The same instance may be refilled for several slides, because
 * {@link com.github.paolorotolo.appintro.AppIntroFragment#newInstance(SliderPage)} copies them.
 */
public class SliderPage {

    private CharSequence title;
    private CharSequence description;
    private int imageDrawable;
    private int bgColor;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    /** Returns the drawable resource id of the slide's image (0 = none). */
    public int getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    /** Returns the background colour as an ARGB int. */
    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
