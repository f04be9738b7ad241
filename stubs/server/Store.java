/*
 * Part of the stand-in server (see StandInServer): all its state, in memory, saved to and loaded
 * from a JSON file when the server is given one. Users with their tokens and profiles, SMS codes,
 * friendships and the settings between two users, invitations, friend sets, group chats, posts
 * with their comments and likes, albums, feedback, complaints and the chat log.
 */
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store implements ImDirectory {
	/** An account; info holds the profile fields, their set_* switches and the privacy switches. */
	static class User {
		String user_id, uuid, mobile, password, token, im_token;
		String nickname = "", avatar = "", email = "", state = "1", background = "";
		Map<String, String> info = new HashMap<String, String>();
		Double lat, lng;
		long seenOriginal, seenPraise;
	}

	/** What one user keeps about another: friendship, black list, feed switches, remarks. */
	static class Link {
		boolean friend, black, notLet, notWant, hidden;
		long since;
		String nickname, avatar;
	}

	static class Invite {
		String inviter, target, source;
		long time;
	}

	/** A friend set ("zu") of its owner's friends. */
	static class FriendSet {
		String set_id, owner, name;
		long create_at;
		List<String> members = new ArrayList<String>();
	}

	static class Member {
		String name = "", avatar = "", top = "0", noDisturb = "0";
	}

	static class Group {
		String group_id, group_name, owner, announce = "", free_invite_flag = "1", is_burn = "0", deadline = "",
				avatar = "";
		long create_at;
		LinkedHashMap<String, Member> members = new LinkedHashMap<String, Member>();
	}

	/** A post, or an ad when advert is set (advertise_name, advertise_avatar, advertise_link, …). */
	static class Post {
		String publish_id, author, title = "", text = "", audio = "", video = "", visibility = "1",
				flag_share = "1", burn_icon = "0", burn_time = "0", flag_private = "0", flag_show_visit = "1";
		long create_at, deadline, deadlineFrom;
		List<String> pics = new ArrayList<String>(), whitelist = new ArrayList<String>(),
				blacklist = new ArrayList<String>();
		LinkedHashMap<String, Long> likes = new LinkedHashMap<String, Long>();
		Set<String> readers = new HashSet<String>(), hiddenFor = new HashSet<String>();
		Map<String, String> advert;
	}

	/** A comment on a post; pid names the comment it replies to. */
	static class Comment {
		String comment_id, publish_id, user_id, pid, text = "", pic = "", audio = "", video = "", burn_icon = "0",
				burn_time = "0", visibility = "1";
		int state;
		long create_at, publicAt;
	}

	int nextUser = 10001, nextId = 1;
	Map<String, User> users = new LinkedHashMap<String, User>();
	Map<String, Integer> seeds = new HashMap<String, Integer>();
	/** SMS codes by type + ":" + mobile. */
	Map<String, String> codes = new HashMap<String, String>();
	/** Links by "a>b": what a keeps about b. */
	Map<String, Link> links = new HashMap<String, Link>();
	List<Invite> invites = new ArrayList<Invite>();
	Map<String, FriendSet> sets = new LinkedHashMap<String, FriendSet>();
	Map<String, Group> groups = new LinkedHashMap<String, Group>();
	Map<String, Post> posts = new LinkedHashMap<String, Post>();
	Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
	/** Album photos, feedback, complaints and the 1:1 chat log, as the app sent them. */
	List<Map<String, String>> photos = new ArrayList<Map<String, String>>(),
			feedback = new ArrayList<Map<String, String>>(), complaints = new ArrayList<Map<String, String>>(),
			chatLog = new ArrayList<Map<String, String>>();

	/** The user that rongCloud/getToken issued this IM token to, or null. */
	public synchronized String userIdForImToken(String token) {
		for (User u : users.values()) {
			if (u.im_token != null && u.im_token.equals(token)) {
				return u.user_id;
			}
		}
		return null;
	}

	/** The member ids of a group chat (empty for an unknown group). */
	public synchronized List<String> groupMemberIds(String groupId) {
		Group g = groups.get(groupId);
		return g == null ? new ArrayList<String>() : new ArrayList<String>(g.members.keySet());
	}

	/**
	 * Adds an ad (the operator's work: no endpoint of the app makes one). It shows in the feeds
	 * as publish_type "4", and its image and link are the group chats' banner.
	 */
	public synchronized String addAdvert(String name, String avatar, String link, String image, String title,
			String text) {
		Post p = new Post();
		p.publish_id = id();
		p.author = "1";
		p.title = title;
		p.text = text;
		p.pics.add(image);
		p.create_at = now();
		p.advert = new HashMap<String, String>();
		p.advert.put("advertise_name", name);
		p.advert.put("advertise_avatar", avatar);
		p.advert.put("advertise_link", link);
		p.advert.put("advertise_type", "2");
		posts.put(p.publish_id, p);
		return p.publish_id;
	}

	String id() {
		return String.valueOf(nextId++);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	User byUuid(String uuid) {
		for (User u : users.values()) {
			if (u.uuid.equals(uuid)) {
				return u;
			}
		}
		return null;
	}

	/** What a keeps about b, made on first use. */
	Link link(String a, String b) {
		Link l = links.get(a + ">" + b);
		if (l == null) {
			l = new Link();
			links.put(a + ">" + b, l);
		}
		return l;
	}

	/** What a keeps about b, without making it. */
	Link peek(String a, String b) {
		Link l = links.get(a + ">" + b);
		return l == null ? new Link() : l;
	}

	boolean friends(String a, String b) {
		Link l = links.get(a + ">" + b);
		return l != null && l.friend;
	}

	/** The ids of a user's friends, oldest friendship first. */
	List<String> friendIds(String a) {
		List<String> out = new ArrayList<String>();
		for (Map.Entry<String, Link> e : links.entrySet()) {
			if (e.getValue().friend && e.getKey().startsWith(a + ">")) {
				out.add(e.getKey().substring(a.length() + 1));
			}
		}
		out.sort((x, y) -> Long.compare(link(a, x).since, link(a, y).since));
		return out;
	}

	/** The invitation from inviter to target, or null. */
	Invite invite(String inviter, String target) {
		for (Invite i : invites) {
			if (i.inviter.equals(inviter) && i.target.equals(target)) {
				return i;
			}
		}
		return null;
	}

	/** One page (1-based) of a list. */
	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.min(all.size(), (page - 1) * size);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static Store load(File file) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			return StandInServer.GSON.fromJson(in, Store.class);
		}
	}

	void save(File file) {
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			StandInServer.GSON.toJson(this, out);
		} catch (IOException e) {
			System.out.println("stand-in server: state not saved: " + e);
		}
	}
}
