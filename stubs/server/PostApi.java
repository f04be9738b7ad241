/*
 * Part of the stand-in server (see StandInServer): posts ("updates"). Publish with its visibility,
 * white/black list, share flag, deadline and burn effect; the feed of oneself and one's friends,
 * someone's posts, my posts, the hot list, details with likes and comments, the owner's switches,
 * ads, and the notices on my posts (comments, comments set public, likes).
 */
package server;

import static server.StandInServer.map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import server.StandInServer.Fail;
import server.Store.Comment;
import server.Store.Link;
import server.Store.Post;
import server.Store.User;

class PostApi {
	static void register(StandInServer s) {
		s.on("Api/publishes/publish", r -> {
			User me = r.me("author");
			Post p = new Post();
			p.publish_id = r.store.id();
			p.author = me.user_id;
			p.title = r.s("title", "").trim();
			if (p.title.isEmpty()) {
				throw new Fail("标题不能为空");
			}
			p.text = r.s("text", "");
			p.audio = r.s("audio", "");
			p.video = r.s("video", "");
			for (int i = 1; i <= 9; i++) {
				if (!r.s("pic" + i, "").isEmpty()) {
					p.pics.add(r.s("pic" + i));
				}
			}
			p.visibility = r.s("visibility", "1");
			p.flag_share = r.s("flag_share", "1");
			p.deadline = Long.parseLong(r.s("deadline", "0"));
			p.burn_icon = r.s("burn_icon", "0");
			p.burn_time = r.s("burn_time", "0");
			p.whitelist = r.list("whitelist");
			p.blacklist = r.list("blacklist");
			p.create_at = p.deadlineFrom = Store.now();
			r.store.posts.put(p.publish_id, p);
			return "";
		});
		s.on("Api/publishes/dir", r -> {
			User me = r.me();
			List<Post> posts = new ArrayList<Post>();
			for (Post p : r.store.posts.values()) {
				Link l = r.store.peek(me.user_id, p.author);
				if (p.advert == null && sees(r.store, me, p) && (p.author.equals(me.user_id)
						|| l.friend && !l.notWant && !l.black && !p.hiddenFor.contains(me.user_id))) {
					posts.add(0, p);
				}
			}
			List<Map<String, Object>> list = rows(r.store, me, Store.page(posts, r.page(), 10));
			if (r.page() == 1) {
				List<Post> hot = hot(r.store, me);
				if (!hot.isEmpty()) {
					Map<String, Object> entry = row(r.store, me, hot.get(0));
					entry.put("publish_type", "5");
					entry.put("hot_num", "" + hot.size());
					list.add(0, entry);
				}
				for (Post p : r.store.posts.values()) {
					if (p.advert != null && "1".equals(r.s("adv"))) {
						list.add(0, row(r.store, me, p));
					}
				}
			}
			return map("ori", tile(notices(r.store, me, false), me.seenOriginal),
					"rea", tile(notices(r.store, me, true), me.seenPraise), "list", list);
		});
		s.on("Api/users/getPublish", r -> {
			User me = r.me();
			List<Post> posts = new ArrayList<Post>();
			for (Post p : r.store.posts.values()) {
				if (p.author.equals(me.user_id) && sees(r.store, me, p)) {
					posts.add(0, p);
				}
			}
			return rows(r.store, me, Store.page(posts, r.page(), 10));
		});
		s.on("Api/publishes/friendPublish", r -> map("ori", null, "rea", null,
				"list", rows(r.store, r.me(), Store.page(posts(r), 1, 3))));
		s.on("Api/publishes/friendPublishs", r -> map("ori", null, "rea", null,
				"list", rows(r.store, r.me(), Store.page(posts(r), r.page(), 10))));
		s.on("Api/publishes/hotPublish", r -> {
			User me = r.me();
			return rows(r.store, me, hot(r.store, me));
		});
		s.on("Api/publishes/detail", r -> detail(r, false));
		s.on("Api/publishHot/detail", r -> detail(r, false));
		s.on("Api/advs/detail", r -> detail(r, true));
		s.on("Api/advs/listComment", r -> {
			User me = r.me();
			return comments(r.store, me, post(r, me, true));
		});
		s.on("Api/comment/more", r -> {
			User me = r.me();
			return comments(r.store, me, post(r, me, false));
		});
		s.on("Api/comment/add", r -> comment(r, false));
		s.on("Api/advs/comment", r -> comment(r, true));
		s.on("Api/comment/del", r -> {
			User me = r.me();
			Comment c = comment(r);
			if (!c.user_id.equals(me.user_id) && !r.store.posts.get(c.publish_id).author.equals(me.user_id)) {
				throw new Fail("无权删除该评论");
			}
			for (Iterator<Comment> it = r.store.comments.values().iterator(); it.hasNext();) {
				Comment x = it.next();
				if (x == c || c.comment_id.equals(x.pid)) {
					it.remove();
				}
			}
			return "";
		});
		s.on("Api/comment/setStatus", r -> {
			User me = r.me();
			Comment c = comment(r);
			if (!r.store.posts.get(c.publish_id).author.equals(me.user_id)) {
				throw new Fail("只有作者可以设置评论权限");
			}
			c.visibility = r.need("status");
			c.publicAt = "2".equals(c.visibility) ? Store.now() : 0;
			return "";
		});
		s.on("Api/publishes/agree", r -> agree(r, false));
		s.on("Api/publishHot/agree", r -> agree(r, false));
		s.on("Api/advs/agree", r -> agree(r, true));
		s.on("Api/advs/visit", r -> {
			User me = r.me();
			post(r, me, true).readers.add(me.user_id);
			return "";
		});
		s.on("Api/publishes/delete", r -> {
			Post p = own(r);
			r.store.posts.remove(p.publish_id);
			r.store.comments.values().removeIf(c -> c.publish_id.equals(p.publish_id));
			return "";
		});
		s.on("Api/publishes/setStatus", r -> {
			own(r).flag_private = "1".equals(r.need("flag_private")) ? "1" : "0";
			return "";
		});
		s.on("Api/publishes/setVisit", r -> {
			own(r).flag_show_visit = "1".equals(r.need("flag_show_visit")) ? "1" : "0";
			return "";
		});
		s.on("Api/publishes/setDeadline", r -> {
			Post p = own(r);
			p.deadline = Long.parseLong(r.need("deadline"));
			p.deadlineFrom = Store.now();
			return "";
		});
		s.on("Api/publishes/hideOne", r -> {
			User me = r.me();
			post(r, me, false).hiddenFor.add(me.user_id);
			return "";
		});
		s.on("Api/publishes/original", r -> {
			User me = r.me();
			me.seenOriginal = Store.now();
			return notices(r.store, me, false);
		});
		s.on("Api/publishes/praise", r -> {
			User me = r.me();
			me.seenPraise = Store.now();
			return notices(r.store, me, true);
		});
	}

	/** Whether viewer may see post: not past its deadline, and allowed by the author's choices. */
	static boolean sees(Store store, User viewer, Post p) {
		if (p.advert != null || p.author.equals(viewer.user_id)) {
			return p.advert != null || remaining(p) != 0;
		}
		Link l = store.peek(p.author, viewer.user_id);
		return "0".equals(p.flag_private) && remaining(p) != 0 && !l.notLet && !l.black
				&& ("2".equals(p.visibility) ? p.whitelist.contains(viewer.user_id)
						: !"3".equals(p.visibility) || !p.blacklist.contains(viewer.user_id));
	}

	/** Seconds left before the post's deadline; -1 for a post without one. */
	static long remaining(Post p) {
		return p.deadline <= 0 ? -1 : Math.max(0, p.deadlineFrom + p.deadline - Store.now());
	}

	/** The friend_id's posts that I may see; a stranger's only if they show their last three. */
	private static List<Post> posts(Request r) {
		User me = r.me();
		User u = r.user("friend_id");
		boolean friend = u == me || r.store.friends(me.user_id, u.user_id);
		List<Post> out = new ArrayList<Post>();
		for (Post p : r.store.posts.values()) {
			if (p.author.equals(u.user_id) && sees(r.store, me, p) && (friend || "1".equals(p.visibility))) {
				out.add(0, p);
			}
		}
		return friend ? out : "1".equals(u.info.get("public_last_3")) ? Store.page(out, 1, 3) : new ArrayList<Post>();
	}

	/** The viewer's hot list: liked public posts of friends and oneself, most liked first. */
	private static List<Post> hot(Store store, User me) {
		List<Post> out = new ArrayList<Post>();
		for (Post p : store.posts.values()) {
			if (p.advert == null && !p.likes.isEmpty() && "1".equals(p.visibility) && sees(store, me, p)
					&& (p.author.equals(me.user_id) || store.friends(me.user_id, p.author))) {
				out.add(p);
			}
		}
		out.sort((a, b) -> b.likes.size() - a.likes.size());
		return out;
	}

	/** The publish_id parameter's post (or ad), which me must be allowed to see. */
	private static Post post(Request r, User me, boolean advert) {
		Post p = r.store.posts.get(r.s("publish_id", ""));
		if (p == null || advert != (p.advert != null) || !sees(r.store, me, p)) {
			throw new Fail("该内容不存在或已删除");
		}
		return p;
	}

	/** The publish_id parameter's post, which must be the caller's. */
	private static Post own(Request r) {
		User me = r.me();
		Post p = post(r, me, false);
		if (!p.author.equals(me.user_id)) {
			throw new Fail("只能操作自己发布的内容");
		}
		return p;
	}

	private static Comment comment(Request r) {
		Comment c = r.store.comments.get(r.s("comment_id", ""));
		if (c == null) {
			throw new Fail("评论不存在");
		}
		return c;
	}

	private static Object detail(Request r, boolean advert) {
		User me = r.me();
		Post p = post(r, me, advert);
		Map<String, Object> out = row(r.store, me, p);
		out.put("user_id", p.author);
		out.put("pic", p.pics);
		p.readers.add(me.user_id);
		out.put("sum_read", "" + p.readers.size());
		return out;
	}

	private static Object comment(Request r, boolean advert) {
		User me = r.me();
		Post p = post(r, me, advert);
		Comment c = new Comment();
		c.text = r.s("text", "");
		c.pic = r.s("pic", "");
		c.audio = r.s("audio", "");
		c.video = r.s("video", "");
		if ((c.text + c.pic + c.audio + c.video).trim().isEmpty()) {
			throw new Fail("评论内容不能为空");
		}
		c.pid = r.s("pid", "");
		if (!c.pid.isEmpty() && (!r.store.comments.containsKey(c.pid)
				|| !r.store.comments.get(c.pid).publish_id.equals(p.publish_id))) {
			throw new Fail("评论不存在");
		}
		c.comment_id = r.store.id();
		c.publish_id = p.publish_id;
		c.user_id = me.user_id;
		c.burn_icon = r.s("burn_icon", "0");
		c.burn_time = r.s("burn_time", "0");
		c.visibility = advert ? "2" : "1";
		c.create_at = Store.now();
		r.store.comments.put(c.comment_id, c);
		return "";
	}

	/** Likes the post, or takes the like back. */
	private static Object agree(Request r, boolean advert) {
		User me = r.me();
		Post p = post(r, me, advert);
		if (p.likes.remove(me.user_id) == null) {
			p.likes.put(me.user_id, Store.now());
		}
		return "";
	}

	private static List<Map<String, Object>> rows(Store store, User me, List<Post> posts) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Post p : posts) {
			out.add(row(store, me, p));
		}
		return out;
	}

	/** A post as the viewer me gets it (UpdateModel; detail adds to it). */
	private static Map<String, Object> row(Store store, User me, Post p) {
		User a = store.users.get(p.author);
		String name = a == null ? "" : a.nickname, avatar = a == null ? "" : a.avatar;
		List<Map<String, Object>> likes = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Long> e : p.likes.entrySet()) {
			User u = store.users.get(e.getKey());
			likes.add(map("user_id", u.user_id, "nickname", u.nickname, "avatar", u.avatar, "create_at", "" + e.getValue()));
		}
		List<Map<String, Object>> comments = comments(store, me, p);
		long left = remaining(p);
		boolean burnt = !p.author.equals(me.user_id) && !"0".equals(p.burn_time) && !p.burn_time.isEmpty()
				&& p.readers.contains(me.user_id);
		Map<String, Object> out = map("publish_id", p.publish_id, "detail_id", p.publish_id,
				"publish_type", p.advert != null ? "4" : "1", "state", "0", "author", p.author, "author_id", p.author,
				"publisher_id", p.author, "author_name", name, "publisher_name", name, "nickname", name, "avatar", avatar,
				"title", p.title, "text", p.text, "pic1", p.pics.isEmpty() ? "" : p.pics.get(0), "audio", p.audio,
				"video", p.video, "create_at", "" + p.create_at, "burn_icon", p.burn_icon, "burn_time", p.burn_time,
				"deadline", "" + (left < 0 ? 0 : left), "visibility", p.visibility, "flag_share", p.flag_share,
				"flag_private", p.flag_private, "flag_show_visit", p.flag_show_visit, "flag_read", burnt ? "1" : "0",
				"flag_agree", p.likes.containsKey(me.user_id) ? "1" : "0", "sum_agree", "" + p.likes.size(),
				"sum_read", "" + p.readers.size(), "sum_comment", "" + comments.size(),
				"praise_num", "" + p.likes.size(), "comment_num", "" + comments.size(),
				"hot_num", "" + (p.likes.size() + comments.size()), "agree_list", likes, "comment_list", comments);
		if (p.advert != null) {
			out.putAll(p.advert);
		}
		return out;
	}

	/** The post's comments that me may see: public ones, and the private ones me takes part in. */
	private static List<Map<String, Object>> comments(Store store, User me, Post p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Comment c : store.comments.values()) {
			Comment parent = store.comments.get(c.pid == null ? "" : c.pid);
			if (!c.publish_id.equals(p.publish_id) || !"2".equals(c.visibility) && !me.user_id.equals(p.author)
					&& !me.user_id.equals(c.user_id) && (parent == null || !me.user_id.equals(parent.user_id))) {
				continue;
			}
			User u = store.users.get(c.user_id);
			User to = parent == null ? null : store.users.get(parent.user_id);
			out.add(map("comment_id", c.comment_id, "publish_id", c.publish_id, "user_id", c.user_id,
					"comment_nickname", u.nickname, "pid", c.pid, "reply_id", to == null ? "" : to.user_id,
					"reply_nickname", to == null ? "" : to.nickname, "state", c.state, "text", c.text, "pic", c.pic,
					"audio", c.audio, "video", c.video, "burn_icon", c.burn_icon, "burn_time", c.burn_time,
					"visibility", c.visibility, "create_at", "" + c.create_at));
		}
		return out;
	}

	/**
	 * The notices on my posts, newest first: others' comments (type 1) and my comments set public
	 * (type 2), or, for praise, others' likes of my posts (type 3).
	 */
	private static List<Map<String, Object>> notices(Store store, User me, boolean praise) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Post p : store.posts.values()) {
			if (praise && p.author.equals(me.user_id)) {
				for (Map.Entry<String, Long> e : p.likes.entrySet()) {
					if (!e.getKey().equals(me.user_id)) {
						out.add(notice(store, p, 3, store.users.get(e.getKey()), e.getValue(), null));
					}
				}
			}
		}
		for (Comment c : store.comments.values()) {
			Post p = store.posts.get(c.publish_id);
			if (!praise && p.author.equals(me.user_id) && !c.user_id.equals(me.user_id)) {
				out.add(notice(store, p, 1, store.users.get(c.user_id), c.create_at, c));
			} else if (!praise && c.user_id.equals(me.user_id) && c.publicAt > 0 && !p.author.equals(me.user_id)) {
				out.add(notice(store, p, 2, me, c.publicAt, c));
			}
		}
		out.sort((a, b) -> ((String) b.get("create_at")).compareTo((String) a.get("create_at")));
		return out;
	}

	private static Map<String, Object> notice(Store store, Post p, int type, User who, long time, Comment c) {
		User a = store.users.get(p.author);
		return map("id", p.publish_id + ":" + (c == null ? who.user_id : c.comment_id), "type", type,
				"publish_id", p.publish_id, "detail_id", p.publish_id, "title", p.title, "user_id", who.user_id,
				"nickname", who.nickname, "visibility", Integer.parseInt(p.visibility), "author", p.author,
				"author_nickname", a.nickname, "author_avatar", p.pics.isEmpty() ? a.avatar : p.pics.get(0),
				"commenter", who.user_id, "commenter_nickname", who.nickname, "commenter_avatar", who.avatar,
				"comment_id", c == null ? "" : c.comment_id, "comment_text", c == null ? "" : c.text,
				"pic", c == null ? "" : c.pic, "audio", c == null ? "" : c.audio, "video", c == null ? "" : c.video,
				"burn_icon", c == null ? p.burn_icon : c.burn_icon, "burn_time", c == null ? p.burn_time : c.burn_time,
				"is_reply", c != null && !c.pid.isEmpty() ? "1" : "0", "create_at", "" + time);
	}

	/** A feed tile: the count of notices newer than seen and the latest one's avatar; null with none. */
	private static Map<String, Object> tile(List<Map<String, Object>> notices, long seen) {
		if (notices.isEmpty()) {
			return null;
		}
		int n = 0;
		for (Map<String, Object> m : notices) {
			n += Long.parseLong((String) m.get("create_at")) > seen ? 1 : 0;
		}
		return map("count", "" + n, "avatar", notices.get(0).get("commenter_avatar"));
	}
}
