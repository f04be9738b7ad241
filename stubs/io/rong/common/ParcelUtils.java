/*
 * Replacement of the IM SDK's io.rong.common.ParcelUtils (RongCloud IMLib, served by no registry): the
 * helpers the message classes use to write and read their fields. A Parcelable is written as a presence
 * flag and its own fields, and read back through its CREATOR.
 */
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {
	public static void writeToParcel(Parcel out, String value) {
		out.writeString(value);
	}

	public static <T extends Parcelable> void writeToParcel(Parcel out, T model) {
		out.writeInt(model == null ? 0 : 1);
		if (model != null) {
			model.writeToParcel(out, 0);
		}
	}

	public static String readFromParcel(Parcel in) {
		return in.readString();
	}

	public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> type) {
		if (in.readInt() == 0) {
			return null;
		}
		try {
			return type.cast(((Parcelable.Creator<?>) type.getField("CREATOR").get(null)).createFromParcel(in));
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(type + " has no CREATOR", e);
		}
	}
}
