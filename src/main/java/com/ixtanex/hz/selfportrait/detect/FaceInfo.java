/*
 * Carries one face's regions between components as a Parcelable, together with an optional array
 * of marks. The constructor that reads a Parcel must take the fields in exactly the order
 * writeToParcel writes them, so a new field has to be added to both at the same place.
 */
package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One face in image coordinates: the face box, both eyes and the mouth. edited is set once the
 * user has moved a point by hand.
 */
public class FaceInfo implements Parcelable {
	public Rect faceRect = new Rect();
	public Rect leftEye = new Rect();
	public Rect rightEye = new Rect();
	public Rect mouth = new Rect();
	public boolean edited = false;
	/**
	 * May stay null; writeIntArray and createIntArray carry a null array through as null.
	 */
	public int[] marks = null;

	public FaceInfo() {
	}

	protected FaceInfo(Parcel in) {
		faceRect = in.readParcelable(Rect.class.getClassLoader());
		leftEye = in.readParcelable(Rect.class.getClassLoader());
		rightEye = in.readParcelable(Rect.class.getClassLoader());
		mouth = in.readParcelable(Rect.class.getClassLoader());
		// The boolean travels as an int, 1 for true.
		edited = in.readInt() != 0;
		marks = in.createIntArray();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(faceRect, flags);
		dest.writeParcelable(leftEye, flags);
		dest.writeParcelable(rightEye, flags);
		dest.writeParcelable(mouth, flags);
		dest.writeInt(edited ? 1 : 0);
		dest.writeIntArray(marks);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<FaceInfo> CREATOR = new Creator<FaceInfo>() {
		@Override
		public FaceInfo createFromParcel(Parcel in) {
			return new FaceInfo(in);
		}

		@Override
		public FaceInfo[] newArray(int size) {
			return new FaceInfo[size];
		}
	};
}
