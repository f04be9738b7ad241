/*
 * Part of the stand-in server (see StandInServer): friends. Invitations, the friend list, search by
 * phone or YY id, phone-contact matching, someone's profile as a viewer may see it, black list and
 * the feed switches between two users, chat remarks, friend sets ("zu"), nearby and "this moment",
 * and the server's copy of 1:1 messages.
 */
package server;

import static server.StandInServer.map;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import server.StandInServer.Fail;
import server.Store.FriendSet;
import server.Store.Invite;
import server.Store.Link;
import server.Store.User;

class FriendApi {
	/** Profile fields of OtherInfoModel and the set_* switch that guards each. */
	static final String[][] GUARDED = { { "birthday", "set_birthday" }, { "occupation", "set_occupation" },
			{ "company", "set_company" }, { "school", "set_school" }, { "hometown", "set_hometown" },
			{ "hobby", "set_hobby" } };

	static void register(StandInServer s) {
		s.on("Api/friends/dir", r -> {
			User me = r.me();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (String id : r.store.friendIds(me.user_id)) {
				User f = r.store.users.get(id);
				Link l = r.store.link(me.user_id, id);
				List<Map<String, Object>> sets = new ArrayList<Map<String, Object>>();
				for (FriendSet set : r.store.sets.values()) {
					if (set.owner.equals(me.user_id) && set.members.contains(id)) {
						sets.add(set(set));
					}
				}
				out.add(map("user_id", me.user_id, "friend_id", id, "friend_nickname", name(l, f),
						"friend_avatar", l.avatar != null ? l.avatar : f.avatar, "mobile", f.mobile,
						"create_at", "" + l.since, "status", "1", "is_black", l.black ? "1" : "0", "groups", sets));
			}
			return Store.page(out, r.page(), Integer.parseInt(r.s("page_size", "20")));
		});
		s.on("Api/friends/invite/send", r -> invite(r, r.me("inviter_id"), r.user("target_id")));
		s.on("Api/friends/invite/byUuid", r -> {
			User target = r.user("target_id");
			if (!target.uuid.equals(r.s("uuid")) && !target.mobile.equals(r.s("mobile"))) {
				throw new Fail("YY号或手机号不正确");
			}
			return invite(r, r.me("inviter_id"), target);
		});
		s.on("Api/friends/add", r -> {
			User me = r.me();
			User f = r.user("friend_id");
			if (r.store.friends(me.user_id, f.user_id)) {
				throw new Fail("你们已经是好友了");
			}
			Invite i = r.store.invite(f.user_id, me.user_id);
			if (i == null) {
				throw new Fail("对方没有申请添加你为好友");
			}
			r.store.invites.remove(i);
			r.store.invites.remove(r.store.invite(me.user_id, f.user_id));
			for (Link l : new Link[] { r.store.link(me.user_id, f.user_id), r.store.link(f.user_id, me.user_id) }) {
				l.friend = true;
				l.since = Store.now();
			}
			return "";
		});
		s.on("Api/friends/delete", r -> {
			User me = r.me();
			String id = friend(r, me);
			r.store.link(me.user_id, id).friend = false;
			r.store.link(id, me.user_id).friend = false;
			for (FriendSet set : r.store.sets.values()) {
				set.members.remove(set.owner.equals(me.user_id) ? id : me.user_id);
			}
			return "";
		});
		s.on("Api/friends/invite/dir", r -> {
			User me = r.me();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Invite i : r.store.invites) {
				if (i.target.equals(me.user_id)) {
					User u = r.store.users.get(i.inviter);
					out.add(0, map("user_id", u.user_id, "nickname", u.nickname, "avatar", u.avatar, "mobile", u.mobile,
							"source", i.source, "create_at", "" + i.time, "status", "0"));
				}
			}
			return new StandInServer.Counted(out, out.size());
		});
		s.on("Api/friends/invite/num", r -> {
			User me = r.me();
			int n = 0;
			for (Invite i : r.store.invites) {
				n += i.target.equals(me.user_id) ? 1 : 0;
			}
			return n;
		});
		s.on("Api/friends/invite/refuse", r -> dropInvite(r, r.me(), "inviter_id"));
		s.on("Api/friends/userIgnore", r -> dropInvite(r, r.me(), "friend_id"));
		s.on("Api/friends/mobileContactor", r -> {
			User me = r.me();
			List<String> mobiles = new ArrayList<String>();
			for (String m : r.list("mobiles")) {
				String digits = m.replaceAll("\\D", "");
				mobiles.add(digits.substring(Math.max(0, digits.length() - 11)));
			}
			boolean recommend = !"2".equals(r.s("type"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (User u : r.store.users.values()) {
				boolean friend = r.store.friends(me.user_id, u.user_id);
				if (u == me || !mobiles.contains(u.mobile) || !"1".equals(u.info.get("access_contacts"))
						|| recommend && (friend || r.store.peek(me.user_id, u.user_id).hidden)) {
					continue;
				}
				out.add(map("user_id", u.user_id, "nickname", u.nickname, "avatar", u.avatar, "mobile", u.mobile,
						"status", friend ? "2" : r.store.invite(me.user_id, u.user_id) != null ? "3" : "1"));
			}
			// The app draws a letter header on the first row of each initial: rows come A-Z.
			out.sort(Comparator.comparing(m -> initial((String) m.get("nickname"))));
			return out;
		});
		s.on("Api/friends/removeMobileContactor", r -> {
			r.store.link(r.me().user_id, r.user("contactor_id").user_id).hidden = true;
			return "";
		});
		s.on("Api/friends/mobile", r -> {
			User me = r.me();
			String mobile = r.s("mobile", "");
			User u = mobile.isEmpty() ? r.store.byUuid(r.s("uuid", "")) : r.store.byMobile(mobile);
			if (u == null) {
				throw new Fail("该用户不存在");
			} else if (u == me) {
				throw new Fail("不能添加自己为好友");
			}
			return map("friend_id", u.user_id, "pre_param", mobile.isEmpty() ? "2" : "1",
					"specify_name_uuid", Integer.parseInt(u.info.get("specify_name_uuid")));
		});
		// the second step of a search: the other identifier of a user who asks for it
		s.on("Api/friends/nickname", r -> {
			r.me();
			User u = r.user("friend_id");
			if ("1".equals(r.s("pre_param")) ? !u.uuid.equals(r.s("uuid")) : !u.mobile.equals(r.s("mobile"))) {
				throw new Fail("YY号或手机号不正确");
			}
			return "";
		});
		s.on("Api/friends/getOthers", r -> {
			User me = r.me();
			User u = r.user("friend_id");
			boolean friend = r.store.friends(me.user_id, u.user_id);
			Map<String, Object> out = AccountApi.info(u);
			for (String[] g : GUARDED) {
				out.put(g[0], shows(r.store, u, me, u.info.get(g[1])) ? u.info.get(g[0]) : "");
			}
			if (!shows(r.store, u, me, u.info.get("set_email"))) {
				out.put("email", "");
			}
			Invite mine = r.store.invite(me.user_id, u.user_id);
			Invite theirs = r.store.invite(u.user_id, me.user_id);
			out.put("is_relation", u == me ? "4" : friend ? "1" : mine != null ? "2" : theirs != null ? "3" : "0");
			out.put("is_black", r.store.peek(me.user_id, u.user_id).black ? "1" : "0");
			out.put("is_agree", theirs != null ? "1" : "0");
			out.put("uuid", u.uuid);
			out.put("mobile", friend ? u.mobile : "");
			out.put("specify_name_uuid", u.info.get("specify_name_uuid"));
			out.put("access_contacts", u.info.get("access_contacts"));
			out.put("show_subscribed", u.info.get("show_subscribed"));
			out.put("public_last_3", Integer.parseInt(u.info.get("public_last_3")));
			out.put("about_num", "" + r.store.friendIds(u.user_id).size());
			return out;
		});
		s.on("Api/friends/getChatter", r -> {
			User me = r.me();
			User f = r.user("friend_id");
			Link l = r.store.peek(me.user_id, f.user_id);
			return map("user_nickname", me.nickname, "user_avatar", me.avatar, "friend_nickname", name(l, f),
					"friend_avatar", l.avatar != null ? l.avatar : f.avatar);
		});
		s.on("api/friends/customizeNickname", r -> {
			r.store.link(r.me().user_id, r.user("friend_id").user_id).nickname = r.need("nickname");
			return "";
		});
		s.on("api/friends/customizeAvatar", r -> {
			r.store.link(r.me().user_id, r.user("friend_id").user_id).avatar = r.need("avatar");
			return "";
		});
		s.on("Api/friends/setShow", r -> {
			User me = r.me();
			Link l = r.store.peek(me.user_id, r.user("friend_id").user_id);
			return map("friend_id", r.s("friend_id"), "is_let", l.notLet ? "1" : "0", "is_want", l.notWant ? "1" : "0",
					"is_black", l.black ? "1" : "0");
		});
		s.on("Api/chatGroups/members/dynamic", r -> feedSwitch(r, true));
		s.on("Api/chatGroups/members/active", r -> feedSwitch(r, false));
		s.on("Api/friends/setBlack", r -> {
			User me = r.me();
			User u = r.user("friend_id");
			if (u == me) {
				throw new Fail("不能屏蔽自己");
			}
			r.store.link(me.user_id, u.user_id).black = true;
			// a blocked user's friend request goes with it (the new-friends list reloads after a block)
			r.store.invites.remove(r.store.invite(u.user_id, me.user_id));
			return "";
		});
		s.on("Api/friends/resolveBlack", r -> {
			r.store.link(r.me().user_id, r.user("friend_id").user_id).black = false;
			return "";
		});
		s.on("Api/friends/blackMail", r -> links(r, 0));
		s.on("Api/friends/notLet", r -> links(r, 1));
		s.on("Api/friends/notWant", r -> links(r, 2));
		s.on("Api/friends/delBlack", r -> unlink(r, "black_ids", 0));
		s.on("Api/friends/delNotLet", r -> unlink(r, "friend_ids", 1));
		s.on("Api/friends/delNotWant", r -> unlink(r, "friend_ids", 2));
		s.on("api/chatLog", r -> {
			User me = r.me("from");
			r.store.chatLog.add(AccountApi.text("from", me.user_id, "to", r.user("to").user_id,
					"msg_type", r.s("msg_type", "1"), "content", r.s("content", ""), "time", "" + Store.now()));
			return "";
		});

		// friend sets ("zu")
		s.on("Api/friendSets/dir", r -> {
			User me = r.me();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (FriendSet set : r.store.sets.values()) {
				if (set.owner.equals(me.user_id)) {
					out.add(set(set));
				}
			}
			return Store.page(out, r.page(), Integer.parseInt(r.s("page_size", "20")));
		});
		s.on("Api/friendSets/add", r -> {
			User me = r.me();
			String name = r.need("name");
			if (name.length() > 10) {
				throw new Fail("分组名称不能超过10个字");
			}
			for (FriendSet set : r.store.sets.values()) {
				if (set.owner.equals(me.user_id) && set.name.equals(name)) {
					throw new Fail("分组已存在");
				}
			}
			FriendSet set = new FriendSet();
			set.set_id = r.store.id();
			set.owner = me.user_id;
			set.name = name;
			set.create_at = Store.now();
			r.store.sets.put(set.set_id, set);
			return "";
		});
		s.on("Api/friendSets/delete", r -> {
			r.store.sets.remove(ownSet(r, r.me()).set_id);
			return "";
		});
		s.on("Api/friendSets/members/dir", r -> {
			FriendSet set = ownSet(r, r.me());
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (String id : set.members) {
				User u = r.store.users.get(id);
				out.add(map("user_id", id, "friend_id", id, "nickname", u.nickname, "avatar", u.avatar,
						"mobile", u.mobile));
			}
			return out;
		});
		s.on("Api/friendSets/members/add", r -> {
			User me = r.me();
			FriendSet set = ownSet(r, me);
			for (String id : r.list("friend_ids")) {
				if (!r.store.friends(me.user_id, id)) {
					throw new Fail("只能添加好友");
				} else if (!set.members.contains(id)) {
					set.members.add(id);
				}
			}
			return "";
		});
		s.on("Api/friendSets/members/delete", r -> {
			if (!ownSet(r, r.me()).members.remove(r.s("friend_id", ""))) {
				throw new Fail("该好友不在分组中");
			}
			return "";
		});

		// nearby and "this moment"
		s.on("Api/friends/nearbyStatus", r -> {
			User me = r.me();
			return map("user_id", me.user_id, "set_nearby", me.info.get("set_nearby"));
		});
		s.on("Api/friends/setNearby", r -> {
			String status = r.need("set_nearby");
			if (!status.matches("[123]")) {
				throw new Fail("参数错误");
			}
			r.me().info.put("set_nearby", status);
			return "";
		});
		s.on("Api/friends/delNearBy", r -> {
			User me = r.me();
			me.lat = me.lng = null;
			return "";
		});
		s.on("Api/friends/nearby", r -> {
			User me = r.me();
			double lat = Double.parseDouble(r.need("lat")), lng = Double.parseDouble(r.need("lng"));
			List<User> found = new ArrayList<User>();
			for (User u : r.store.users.values()) {
				if (u != me && u.lat != null && !"3".equals(u.info.get("set_nearby")) && gender(r, u)) {
					found.add(u);
				}
			}
			found.sort((a, b) -> Double.compare(km(lat, lng, a), km(lat, lng, b)));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (User u : found) {
				out.add(moment(u, lat, lng));
			}
			return out;
		});
		s.on("Api/friends/moment", r -> {
			User me = r.me();
			String district = r.s("district", "");
			List<User> found = new ArrayList<User>();
			for (User u : r.store.users.values()) {
				if (u != me && "1".equals(u.state) && gender(r, u)
						&& (district.isEmpty() || district.equals(u.info.get("district")))) {
					found.add(u);
				}
			}
			found.sort((a, b) -> b.info.get("login").compareTo(a.info.get("login")));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (User u : Store.page(found, r.page(), 20)) {
				out.add(moment(u, me.lat, me.lng));
			}
			return out;
		});
	}

	/** Whether viewer may see a field of owner guarded by flag: "2" all, "3" friends, else only the owner. */
	static boolean shows(Store store, User owner, User viewer, String flag) {
		return owner == viewer || "2".equals(flag) || "3".equals(flag) && store.friends(owner.user_id, viewer.user_id);
	}

	/** The name a user gives a friend: the remark, else the friend's nickname. */
	static String name(Link l, User f) {
		return l.nickname != null ? l.nickname : f.nickname;
	}

	private static Object invite(Request r, User me, User target) {
		if (target == me) {
			throw new Fail("不能添加自己为好友");
		} else if (r.store.friends(me.user_id, target.user_id)) {
			throw new Fail("你们已经是好友了");
		} else if (r.store.peek(target.user_id, me.user_id).black) {
			throw new Fail("对方拒绝了你的好友申请");
		}
		Invite i = r.store.invite(me.user_id, target.user_id);
		if (i == null) {
			i = new Invite();
			i.inviter = me.user_id;
			i.target = target.user_id;
			r.store.invites.add(i);
		}
		i.source = r.s("source", "");
		i.time = Store.now();
		return "";
	}

	private static Object dropInvite(Request r, User me, String key) {
		if (!r.store.invites.remove(r.store.invite(r.s(key, ""), me.user_id))) {
			throw new Fail("好友申请不存在");
		}
		return "";
	}

	/** The friend_id parameter, which must name a friend of me. */
	private static String friend(Request r, User me) {
		String id = r.user("friend_id").user_id;
		if (!r.store.friends(me.user_id, id)) {
			throw new Fail("对方不是你的好友");
		}
		return id;
	}

	private static Object feedSwitch(Request r, boolean on) {
		Link l = r.store.link(r.me().user_id, r.user("friend_id").user_id);
		String status = r.need("status");
		if ("1".equals(status)) {
			l.notLet = on;
		} else if ("2".equals(status)) {
			l.notWant = on;
		} else {
			throw new Fail("参数错误");
		}
		return "";
	}

	/** The black list (0), not-let-see (1) or not-see (2) list, 10 a page. */
	private static Object links(Request r, int kind) {
		User me = r.me();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Link> e : r.store.links.entrySet()) {
			Link l = e.getValue();
			if (e.getKey().startsWith(me.user_id + ">") && (kind == 0 ? l.black : kind == 1 ? l.notLet : l.notWant)) {
				User u = r.store.users.get(e.getKey().substring(me.user_id.length() + 1));
				out.add(map("black_id", u.user_id, "friend_id", u.user_id, "nickname", u.nickname, "avatar", u.avatar));
			}
		}
		return Store.page(out, r.page(), 10);
	}

	private static Object unlink(Request r, String key, int kind) {
		User me = r.me();
		for (String id : r.list(key)) {
			Link l = r.store.links.get(me.user_id + ">" + id);
			if (l != null) {
				l.black &= kind != 0;
				l.notLet &= kind != 1;
				l.notWant &= kind != 2;
			}
		}
		return "";
	}

	private static FriendSet ownSet(Request r, User me) {
		FriendSet set = r.store.sets.get(r.s("set_id", ""));
		if (set == null || !set.owner.equals(me.user_id)) {
			throw new Fail("分组不存在");
		}
		return set;
	}

	private static Map<String, Object> set(FriendSet set) {
		return map("set_id", set.set_id, "name", set.name, "create_at", "" + set.create_at,
				"num_member", "" + set.members.size());
	}

	/** The gender filter: absent or "0" lets everyone through. */
	private static boolean gender(Request r, User u) {
		String g = r.s("gender", "0");
		return "0".equals(g) || g.equals(u.info.get("gender"));
	}

	private static Map<String, Object> moment(User u, Double lat, Double lng) {
		String distance = "";
		if (lat != null && lng != null && u.lat != null) {
			double km = km(lat, lng, u);
			distance = km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
		}
		return map("user_id", u.user_id, "nickname", u.nickname, "avatar", u.avatar, "gender", u.info.get("gender"),
				"district", u.info.get("district"), "city_name", AccountApi.place(u.info.get("district")),
				"distance", distance);
	}

	/** Great-circle distance in km from (lat, lng) to the user's last position. */
	private static double km(double lat, double lng, User u) {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(u.lat);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(u.lng - lng) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	/** The letter the app files a name under: its first letter, or a Chinese one's pinyin initial; "#" else. */
	static String initial(String name) {
		String n = name == null ? "" : name.trim();
		String[] pinyin = n.isEmpty() ? null : PinyinHelper.toHanyuPinyinStringArray(n.charAt(0));
		char c = Character.toUpperCase(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : n.isEmpty() ? '#' : n.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}
}
