/*
 * Replacement of the IM SDK's io.rong.imlib.model.MentionedInfo (RongCloud IMLib, served by no registry):
 * the "@" of a group message: everyone (ALL) or the listed user ids (PART), and the text shown for it.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MentionedInfo implements Parcelable {
	/**
	 * Only ALL and PART exist here; the SDK's MentionedType also has NONE.
	 */
	public enum MentionedType {
		ALL, PART
	}

	private MentionedType type;
	private List<String> mentionedUserIdList;
	/**
	 * No getter here, unlike the SDK's getMentionedContent(); MessageContent reads this field
	 * directly.
	 */
	String mentionedContent;

	public MentionedInfo() {
	}

	public MentionedType getType() {
		return type;
	}

	public void setType(MentionedType type) {
		this.type = type;
	}

	public List<String> getMentionedUserIdList() {
		return mentionedUserIdList;
	}

	public void setMentionedUserIdList(List<String> mentionedUserIdList) {
		this.mentionedUserIdList = mentionedUserIdList;
	}

	public void setMentionedContent(String mentionedContent) {
		this.mentionedContent = mentionedContent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type == null ? null : type.name());
		dest.writeStringList(mentionedUserIdList);
		dest.writeString(mentionedContent);
	}

	public static final Creator<MentionedInfo> CREATOR = new Creator<MentionedInfo>() {
		@Override
		public MentionedInfo createFromParcel(Parcel in) {
			MentionedInfo info = new MentionedInfo();
			String type = in.readString();
			info.type = type == null ? null : MentionedType.valueOf(type);
			info.mentionedUserIdList = new ArrayList<>();
			in.readStringList(info.mentionedUserIdList);
			info.mentionedContent = in.readString();
			return info;
		}

		@Override
		public MentionedInfo[] newArray(int size) {
			return new MentionedInfo[size];
		}
	};
}
