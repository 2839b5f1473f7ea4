/*
 * Holds one contest entry as Gson decodes it from the rank and personal-works answers. It can be
 * parcelled to pass between Android components. Identity rests on the work id alone, so a
 * refreshed copy of a work equals the old one in lists and sets.
 */
package com.melnetor.beautycontest.model.infos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One contest entry: its image, likes, the share of works it beats (percent), post time and the
 * author's Instagram id. Two infos are equal when their work ids are.
 */
public class DetailWorkInfo implements Parcelable {
    private int workId;
    private String imgUrl;
    private int likesCount;
    private int defeatCount;
    private String createTime;
    private String instagramId;

    public int getWorkId() {
        return workId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getDefeatCount() {
        return defeatCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getInstagramId() {
        return instagramId;
    }

    /**
     * Only workId is compared, so two infos with different like counts but the same id are equal.
     * For example, List.remove or contains will find the stale copy.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DetailWorkInfo && ((DetailWorkInfo) o).workId == workId;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which keeps hashCode consistent with equals.
        return workId;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them (int, String, int, int,
     * String, String). Otherwise the values shift into the wrong fields.
     */
    protected DetailWorkInfo(Parcel in) {
        workId = in.readInt();
        imgUrl = in.readString();
        likesCount = in.readInt();
        defeatCount = in.readInt();
        createTime = in.readString();
        instagramId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must also be read at the same place in the Parcel constructor.
        dest.writeInt(workId);
        dest.writeString(imgUrl);
        dest.writeInt(likesCount);
        dest.writeInt(defeatCount);
        dest.writeString(createTime);
        dest.writeString(instagramId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to declare.
        return 0;
    }

    /**
     * Android finds this field by its exact name, CREATOR, to rebuild instances from a Parcel.
     */
    public static final Creator<DetailWorkInfo> CREATOR = new Creator<DetailWorkInfo>() {
        @Override
        public DetailWorkInfo createFromParcel(Parcel in) {
            return new DetailWorkInfo(in);
        }

        @Override
        public DetailWorkInfo[] newArray(int size) {
            return new DetailWorkInfo[size];
        }
    };
}
