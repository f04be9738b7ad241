/*
 * Replacement of the IM SDK's io.rong.imlib.model.UserInfo (RongCloud IMLib, served by no registry): the
 * sender's id, name and portrait that a message body carries.
 */
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
	/**
	 * No getter here, unlike the SDK's getUserId(); MessageContent reads this field directly.
	 */
	final String id;
	private final String name;
	private final Uri portraitUri;

	public UserInfo(String id, String name, Uri portraitUri) {
		this.id = id;
		this.name = name;
		this.portraitUri = portraitUri;
	}

	public String getName() {
		return name;
	}

	public Uri getPortraitUri() {
		return portraitUri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(portraitUri == null ? null : portraitUri.toString());
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			String id = in.readString();
			String name = in.readString();
			String portrait = in.readString();
			return new UserInfo(id, name, portrait == null ? null : Uri.parse(portrait));
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
