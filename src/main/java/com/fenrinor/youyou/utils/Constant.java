package com.fenrinor.youyou.utils;

/**
 * Values shared by the chat screens and the local message db.
 */
public class Constant {
	/** The type column of a private chat's rows in the local db (DBService keys them "private"). */
	public static final String TYPE_SINGLE_CHAT = "private";
	/** The type column of a group chat's rows in the local db. */
	public static final String TYPE_GROUP_CHAT = "group";
	/** True while the updates feed (SecondFragment, HottestUpdateActivity) is in front. */
	public static boolean isStop;
}
