/*
 * Part of the stand-in server (see StandInServer): group chats. Create, list, info, members with
 * their names and avatars in the group, invite (free or by the owner), owner check and transfer,
 * name, notice, leave, remove, dissolve, and the banner of burn groups.
 */
package server;

import static server.StandInServer.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.StandInServer.Fail;
import server.Store.Group;
import server.Store.Member;
import server.Store.User;

class GroupApi {
	static void register(StandInServer s) {
		s.on("Api/ChatGroup/add", r -> {
			User me = r.me("creater");
			Group g = new Group();
			g.group_id = r.store.id();
			g.group_name = r.need("group_name");
			g.owner = me.user_id;
			g.create_at = Store.now();
			String deadline = r.s("deadline", "");
			// a burn group ends at a time, given as such or as seconds from now
			if (deadline.matches("\\d+") && !"0".equals(deadline)) {
				deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date((g.create_at + Long.parseLong(deadline)) * 1000));
			}
			g.is_burn = deadline.isEmpty() || "0".equals(deadline) ? "0" : "1";
			g.deadline = "1".equals(g.is_burn) ? deadline : "";
			g.members.put(me.user_id, new Member());
			r.store.groups.put(g.group_id, g);
			return row(r.store, g, me.user_id);
		});
		s.on("Api/ChatGroups/dir", r -> {
			User me = r.me();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Group g : r.store.groups.values()) {
				if (g.members.containsKey(me.user_id)) {
					out.add(row(r.store, g, me.user_id));
				}
			}
			return out;
		});
		s.on("Api/ChatGroups/members/dir", r -> {
			Group g = group(r, r.me());
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (String id : g.members.keySet()) {
				out.add(row(r.store, g, id));
			}
			return out;
		});
		s.on("Api/ChatGroups/members/groupInfo", r -> {
			User me = r.me();
			Group g = group(r, me);
			Member m = g.members.get(me.user_id);
			return map("group_id", g.group_id, "group_name", g.group_name, "owner", g.owner, "announce", g.announce,
					"free_invite_flag", g.free_invite_flag, "is_burn", g.is_burn, "deadline", g.deadline,
					"is_owner", g.owner.equals(me.user_id) ? "1" : "0", "name_in_group", name(r.store, g, me.user_id),
					"avatar_in_group", avatar(r.store, g, me.user_id), "top_flag", m.top, "no_disturb_flag", m.noDisturb);
		});
		s.on("Api/ChatGroups/members/add", r -> {
			User me = r.me("inviter");
			Group g = group(r, me);
			if (!"1".equals(g.free_invite_flag) && !g.owner.equals(me.user_id)) {
				throw new Fail("只有群主可以邀请新成员");
			}
			for (String id : r.list("new_members")) {
				if (!r.store.users.containsKey(id)) {
					throw new Fail("用户不存在");
				} else if (!g.members.containsKey(id)) {
					g.members.put(id, new Member());
				}
			}
			return "";
		});
		s.on("Api/ChatGroups/isOwner", r -> {
			User me = r.me();
			return map("result", group(r, me).owner.equals(me.user_id));
		});
		s.on("Api/ChatGroups/rename", r -> {
			String name = r.need("new_name");
			if (name.length() > 18) {
				throw new Fail("群名称不能超过18个字");
			}
			group(r, r.me()).group_name = name;
			return "";
		});
		s.on("Api/ChatGroups/announce", r -> {
			group(r, r.me()).announce = r.need("announce");
			return "";
		});
		s.on("Api/ChatGroups/changeOwner", r -> {
			Group g = owned(r, r.me());
			String id = r.need("new_owner");
			if (!g.members.containsKey(id)) {
				throw new Fail("新群主不是群成员");
			}
			g.owner = id;
			return "";
		});
		s.on("Api/ChatGroups/setFreeInvite", r -> {
			String flag = r.need("flag");
			if (!"0".equals(flag) && !"1".equals(flag)) {
				throw new Fail("参数错误");
			}
			owned(r, r.me()).free_invite_flag = flag;
			return "";
		});
		s.on("Api/ChatGroups/delete", r -> {
			r.store.groups.remove(owned(r, r.me()).group_id);
			return "";
		});
		s.on("Api/ChatGroups/members/setName", r -> {
			member(r).name = r.need("name");
			return "";
		});
		s.on("Api/ChatGroups/members/setAvatar", r -> {
			member(r).avatar = r.need("avatar");
			return "";
		});
		s.on("Api/ChatGroups/members/setTop", r -> {
			member(r).top = r.need("top_flag");
			return "";
		});
		s.on("Api/ChatGroups/members/setNoDisturb", r -> {
			member(r).noDisturb = r.need("no_disturb_flag");
			return "";
		});
		// leave (user_id is the caller) or remove a member (user_id is the member, the token the owner's)
		s.on("Api/ChatGroups/members/delete", r -> {
			User caller = r.caller();
			Group g = group(r, caller);
			String id = r.user("user_id").user_id;
			if (!g.members.containsKey(id)) {
				throw new Fail("对方不是群成员");
			} else if (!id.equals(caller.user_id) && !g.owner.equals(caller.user_id)) {
				throw new Fail("只有群主可以移除成员");
			} else if (id.equals(g.owner) && g.members.size() > 1) {
				throw new Fail("请先转让群主");
			}
			g.members.remove(id);
			if (g.members.isEmpty()) {
				r.store.groups.remove(g.group_id);
			}
			return "";
		});
		s.on("Api/groupAdv", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Store.Post p : r.store.posts.values()) {
				if (p.advert != null) {
					out.add(0, map("image", p.pics.isEmpty() ? "" : p.pics.get(0), "link", p.advert.get("advertise_link")));
				}
			}
			return out;
		});
	}

	/** The group_id parameter's group, of which me must be a member. */
	private static Group group(Request r, User me) {
		Group g = r.store.groups.get(r.s("group_id", ""));
		if (g == null) {
			throw new Fail("群组不存在");
		} else if (!g.members.containsKey(me.user_id)) {
			throw new Fail("你不是该群成员");
		}
		return g;
	}

	private static Group owned(Request r, User me) {
		Group g = group(r, me);
		if (!g.owner.equals(me.user_id)) {
			throw new Fail("只有群主可以操作");
		}
		return g;
	}

	/** The caller's own membership in the group_id parameter's group. */
	private static Member member(Request r) {
		User me = r.me();
		return group(r, me).members.get(me.user_id);
	}

	/** One member's row of a group (GroupResultModel). */
	private static Map<String, Object> row(Store store, Group g, String id) {
		return map("group_id", g.group_id, "group_name", g.group_name, "user_id", id,
				"name_in_group", name(store, g, id), "avatar_in_group", avatar(store, g, id),
				"is_owner", g.owner.equals(id) ? "1" : "0", "is_burn", g.is_burn, "create_at", "" + g.create_at,
				"group_avatar", g.avatar.isEmpty() ? avatar(store, g, g.owner) : g.avatar);
	}

	private static String name(Store store, Group g, String id) {
		String name = g.members.get(id).name;
		return name.isEmpty() ? store.users.get(id).nickname : name;
	}

	private static String avatar(Store store, Group g, String id) {
		String avatar = g.members.get(id).avatar;
		return avatar.isEmpty() ? store.users.get(id).avatar : avatar;
	}
}
