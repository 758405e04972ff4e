/*
 * Carries the content of one intro page: a title, a description and an image, plus colors for the
 * background, the title and the description. All fields are set in one constructor and can be
 * changed later through setters; IntroList groups these pages.
 */
package app.model;

import java.io.Serializable;

public class IntroItem implements Serializable {

    private String title;
    private String description;
    /**
     * The image and the three colors are held as ints, unlike the hex text stored for tag colors.
     */
    private int imageDrawable;
    private int bgColor;
    private int titleColor;
    private int descColor;

    /**
     * Takes the six values in declaration order; the last four are all int, so swapping two of
     * them still compiles without any warning.
     */
    public IntroItem(String title, String description, int imageDrawable, int bgColor, int titleColor, int descColor) {
        this.title = title;
        this.description = description;
        this.imageDrawable = imageDrawable;
        this.bgColor = bgColor;
        this.titleColor = titleColor;
        this.descColor = descColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getDescColor() {
        return descColor;
    }

    public void setDescColor(int descColor) {
        this.descColor = descColor;
    }
}
