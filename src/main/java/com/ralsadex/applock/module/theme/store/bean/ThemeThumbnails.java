/*
 * Carries one theme's preview images between components, as a Parcelable and as a Serializable.
 * writeToParcel and the Parcel constructor move all seven fields, three strings and then four
 * ints, in one fixed order.
 */
package com.ralsadex.applock.module.theme.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Preview images of one theme. The server sends image URLs and a background colour under the
 * capitalised names; bundled themes set drawable and colour resource ids instead (0 = none).
 */
public class ThemeThumbnails implements Parcelable, Serializable {
    private String Small;
    private String Large;
    private String BgColor;
    private int smallId;
    private int middleId;
    private int largeId;
    private int bgColorId;

    public ThemeThumbnails() {
    }

    public String getSmall() {
        return Small;
    }

    public String getLarge() {
        return Large;
    }

    /** A colour string such as "#FF102030", or null. */
    public String getBgColor() {
        return BgColor;
    }

    public int getSmallId() {
        return smallId;
    }

    public void setSmallId(int smallId) {
        this.smallId = smallId;
    }

    public void setMiddleId(int middleId) {
        this.middleId = middleId;
    }

    public int getLargeId() {
        return largeId;
    }

    public void setLargeId(int largeId) {
        this.largeId = largeId;
    }

    public int getBgColorId() {
        return bgColorId;
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Small);
        dest.writeString(Large);
        dest.writeString(BgColor);
        dest.writeInt(smallId);
        dest.writeInt(middleId);
        dest.writeInt(largeId);
        dest.writeInt(bgColorId);
    }

    /**
     * Must read in exactly the order writeToParcel writes: Small, Large, BgColor, then smallId,
     * middleId, largeId, bgColorId. A field added or moved on only one side shifts every later
     * value, so a Large URL could land in BgColor.
     */
    protected ThemeThumbnails(Parcel in) {
        Small = in.readString();
        Large = in.readString();
        BgColor = in.readString();
        smallId = in.readInt();
        middleId = in.readInt();
        largeId = in.readInt();
        bgColorId = in.readInt();
    }

    /**
     * Android finds this static field by its name to rebuild the object from a parcel; newArray
     * only makes a typed array of that size.
     */
    public static final Parcelable.Creator<ThemeThumbnails> CREATOR = new Parcelable.Creator<ThemeThumbnails>() {
        @Override
        public ThemeThumbnails createFromParcel(Parcel source) {
            return new ThemeThumbnails(source);
        }

        @Override
        public ThemeThumbnails[] newArray(int size) {
            return new ThemeThumbnails[size];
        }
    };
}
