/*
 * Holds the app wall's styling as nine int values and carries them across components as a
 * Parcelable, for example as a Bundle argument of the tab fragments. A new instance has every
 * field at 0, and the setters store any value unchecked. The Parcel constructor and writeToParcel
 * share one field order, and that order is the whole serialized format.
 */
package com.bralavo.ad.appwall.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Look of the app wall, as resource ids; 0 keeps the default.
 */
public class AppwallConfig implements Parcelable {
    private int titleBackground;
    private int backIcon;
    private int title;
    private int titleTextColor;
    private int tabBackground;
    private int tabTextSelectedColor;
    private int tabTextUnselectedColor;
    private int underlineColor;
    private int ctaColor;

    public AppwallConfig() {
    }

    /**
     * Reads the ints in exactly the order writeToParcel wrote them. Reordering either side without
     * the other shifts every later value into the wrong field, for instance putting the title text
     * colour into tabBackground.
     */
    protected AppwallConfig(Parcel in) {
        titleBackground = in.readInt();
        backIcon = in.readInt();
        title = in.readInt();
        titleTextColor = in.readInt();
        tabBackground = in.readInt();
        tabTextSelectedColor = in.readInt();
        tabTextUnselectedColor = in.readInt();
        underlineColor = in.readInt();
        ctaColor = in.readInt();
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel, so it
     * must keep its name and stay static.
     */
    public static final Creator<AppwallConfig> CREATOR = new Creator<AppwallConfig>() {
        @Override
        public AppwallConfig createFromParcel(Parcel in) {
            return new AppwallConfig(in);
        }

        @Override
        public AppwallConfig[] newArray(int size) {
            return new AppwallConfig[size];
        }
    };

    /**
     * All nine ints are always written, so a parcel of this class has a fixed size; flags are not
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleBackground);
        dest.writeInt(backIcon);
        dest.writeInt(title);
        dest.writeInt(titleTextColor);
        dest.writeInt(tabBackground);
        dest.writeInt(tabTextSelectedColor);
        dest.writeInt(tabTextUnselectedColor);
        dest.writeInt(underlineColor);
        dest.writeInt(ctaColor);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getTitleBackground() { return titleBackground; }
    public void setTitleBackground(int titleBackground) { this.titleBackground = titleBackground; }
    public int getBackIcon() { return backIcon; }
    public void setBackIcon(int backIcon) { this.backIcon = backIcon; }
    public int getTitle() { return title; }
    public void setTitle(int title) { this.title = title; }
    public int getTitleTextColor() { return titleTextColor; }
    public void setTitleTextColor(int titleTextColor) { this.titleTextColor = titleTextColor; }
    public int getTabBackground() { return tabBackground; }
    public void setTabBackground(int tabBackground) { this.tabBackground = tabBackground; }
    public int getTabTextSelectedColor() { return tabTextSelectedColor; }
    public void setTabTextSelectedColor(int color) { this.tabTextSelectedColor = color; }
    public int getTabTextUnselectedColor() { return tabTextUnselectedColor; }
    public void setTabTextUnselectedColor(int color) { this.tabTextUnselectedColor = color; }
    public int getUnderlineColor() { return underlineColor; }
    public void setUnderlineColor(int underlineColor) { this.underlineColor = underlineColor; }
    public int getCtaColor() { return ctaColor; }
    public void setCtaColor(int ctaColor) { this.ctaColor = ctaColor; }
}
