/*
 * Part of the stand-in server (see StandInServer): accounts. SMS seeds and codes (no SMS here: the
 * code goes to the server's log), sign-up, login, passwords, profile and privacy, the IM token,
 * upload credentials, album, feedback, complaints, province/city lists and version info.
 */
package server;

import static server.StandInServer.map;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import server.StandInServer.Fail;
import server.Store.User;

class AccountApi {
	/** Profile fields that users/update sets and users/get answers. */
	static final List<String> PROFILE = Arrays.asList("gender", "district", "signature", "birthday", "occupation",
			"company", "school", "hometown", "hobby", "set_birthday", "set_occupation", "set_company", "set_email",
			"set_school", "set_hometown", "set_hobby", "set_album");
	static final List<String> PRIVACY = Arrays.asList("access_contacts", "show_subscribed", "specify_name_uuid",
			"public_last_3");
	static final Random RANDOM = new Random();
	/** Province id → name, city id → name, and province id → its city ids, from regions.txt. */
	static final Map<String, String> PLACES = new HashMap<String, String>();
	static final Map<String, List<String>> CITIES = new HashMap<String, List<String>>();
	static final List<String> PROVINCES = new ArrayList<String>();

	static void register(StandInServer s) {
		place(null);
		s.on("Api/seeds", r -> {
			String mobile = mobile(r.need("mobile"));
			int seed = 1 + RANDOM.nextInt(9999);
			r.store.seeds.put(mobile, seed);
			return map("seed", seed);
		});
		s.on("Api/vcodes/send", r -> {
			String mobile = mobile(r.need("mobile"));
			Integer seed = r.store.seeds.remove(mobile);
			if (seed == null || !md5(mobile + (seed * 3 + 45)).equalsIgnoreCase(r.s("secret", ""))) {
				throw new Fail("验证失败，请重新获取验证码");
			}
			String type = r.need("type");
			boolean taken = r.store.byMobile(mobile) != null;
			if (taken && !"2".equals(type)) {
				throw new Fail("该手机号已注册");
			} else if (!taken && "2".equals(type)) {
				throw new Fail("该手机号未注册");
			}
			String code = String.valueOf(100000 + RANDOM.nextInt(900000));
			r.store.codes.put(type + ":" + mobile, code);
			System.out.println("[stand-in server] SMS code for " + mobile + ": " + code);
			return "";
		});
		s.on("Api/vcodes/verify", r -> {
			String code = r.store.codes.get("1:" + r.need("mobile"));
			if (code == null || !code.equals(r.s("vcode"))) {
				throw new Fail("验证码错误");
			}
			return "";
		});
		s.on("Api/users/register", r -> account(newUser(r)));
		s.on("Api/users/reg", r -> {
			User u = newUser(r);
			profile(r, u, Arrays.asList("gender", "district"));
			u.nickname = r.s("nickname", u.nickname);
			u.avatar = r.s("avatar", "");
			return account(u);
		});
		s.on("Api/users/logon", r -> {
			String mobile = r.s("mobile", "");
			User u = mobile.isEmpty() ? r.store.byUuid(r.s("uuid", "")) : r.store.byMobile(mobile);
			if (u == null) {
				throw new Fail("账号不存在");
			}
			password(u, r.s("password"));
			u.info.put("login", String.valueOf(Store.now()));
			return account(u);
		});
		s.on("Api/rongCloud/getToken", r -> {
			User u = r.me();
			if (u.im_token == null) {
				u.im_token = Store.random();
			}
			return map("user_id", u.user_id, "token", u.im_token);
		});
		s.on("Api/users/changePw", r -> {
			User u = r.caller();
			password(u, r.s("oldPw"));
			u.password = r.need("newPw");
			return map("token", u.token);
		});
		s.on("Api/users/resetPw", r -> {
			String mobile = r.need("mobile");
			User u = r.store.byMobile(mobile);
			if (u == null) {
				throw new Fail("该手机号未注册");
			}
			code(r, "2", mobile, "vcode");
			u.password = r.need("newPw");
			return "";
		});
		// sign-up's profile step: the app sends no token here
		s.on("Api/users/userInfo", r -> {
			User u = r.user("user_id");
			u.nickname = r.s("nickname", u.nickname);
			u.avatar = r.s("avatar", u.avatar);
			profile(r, u, Arrays.asList("gender", "district"));
			return account(u);
		});
		s.on("Api/users/update", r -> {
			User u = r.me();
			u.nickname = r.s("nickname", u.nickname);
			u.avatar = r.s("avatar", u.avatar);
			u.email = r.s("email", u.email);
			profile(r, u, PROFILE);
			return "";
		});
		s.on("Api/users/get", r -> info(r.me()));
		s.on("Api/aliyun/oss/getStsToken", r -> {
			String id = r.need("user_id").replaceFirst("^yy", "");
			// sign-up asks with the new user's mobile and no token
			if (r.s("token", "").isEmpty() ? r.store.byMobile(id) == null : r.store.users.get(id) == null
					|| !r.store.users.get(id).token.equals(r.s("token"))) {
				throw new Fail(401, "登录已失效，请重新登录");
			}
			// The reply has the shape of an Alibaba Cloud STS AssumeRole answer, but its keys and
			// token are random strings with a fixed, far-off expiry. Real STS credentials are
			// issued by that service and expire after a limited time, so these cannot be used for
			// a real OSS upload.
			return map("RequestId", Store.random(), "bucket", "youyou",
					"endpoint", System.getProperty("youyou.oss.endpoint", "oss.youyou.test:8081"),
					"Credentials", map("AccessKeyId", "STS." + Store.random(), "AccessKeySecret", Store.random(),
							"SecurityToken", Store.random(), "Expiration", "2099-01-01T00:00:00Z"));
		});
		s.on("Api/users/updateMobile", r -> {
			User u = r.me();
			password(u, r.s("oldPw"));
			String mobile = mobile(r.need("mobile"));
			code(r, "3", mobile, "code");
			u.mobile = mobile;
			return "";
		});
		s.on("Api/users/updatePw", r -> {
			User u = r.me();
			password(u, r.s("oldPw"));
			u.password = r.need("newPw");
			return "";
		});
		s.on("Api/users/updateEma", r -> {
			r.me().email = r.need("email");
			return "";
		});
		s.on("Api/users/frozen", r -> {
			User u = r.me();
			String state = r.need("state");
			if (!"1".equals(state) && !"2".equals(state)) {
				throw new Fail("参数错误");
			}
			u.state = state;
			return "";
		});
		s.on("Api/users/privacy", r -> {
			User u = r.me();
			Map<String, Object> out = map();
			for (String key : PRIVACY) {
				out.put(key, Integer.parseInt(u.info.get(key)));
			}
			return out;
		});
		s.on("Api/users/sPrivacy", r -> {
			User u = r.me();
			for (String key : PRIVACY) {
				u.info.put(key, String.valueOf(Integer.parseInt(r.s(key, u.info.get(key)))));
			}
			return "";
		});
		s.on("Api/users/background", r -> {
			r.me().background = r.s("background", "");
			return "";
		});
		s.on("Api/users/addSuggest", r -> {
			User u = r.me();
			if (r.s("view", "").trim().isEmpty() && r.s("suggest", "").trim().isEmpty()) {
				throw new Fail("请填写意见或建议");
			}
			r.store.feedback.add(text("user_id", u.user_id, "view", r.s("view", ""), "suggest", r.s("suggest", "")));
			return "";
		});
		s.on("Api/users/Complaint/add", r -> {
			User u = r.me();
			Map<String, String> c = text("user_id", u.user_id, "target_id", r.need("target_id"), "type", r.need("type"),
					"content", r.need("content"), "real_name", r.s("real_name", ""), "cert_id", r.s("cert_id", ""),
					"cert_front", r.s("cert_front", ""), "cert_back", r.s("cert_back", ""));
			for (int i = 1; r.s("evidence_pic_" + i) != null; i++) {
				c.put("evidence_pic_" + i, r.s("evidence_pic_" + i));
			}
			r.store.complaints.add(c);
			return "";
		});
		s.on("Api/users/version", r -> map("version_no", System.getProperty("youyou.server.version", "1.0"),
				"desc", System.getProperty("youyou.server.versionDesc", ""),
				"path", System.getProperty("youyou.server.versionPath", "")));
		s.on("Api/users/getQInfo", r -> {
			User u = r.me();
			int agrees = 0;
			for (Store.Post p : r.store.posts.values()) {
				agrees += u.user_id.equals(p.author) ? p.likes.size() : 0;
			}
			return map("attention_sum", String.valueOf(r.store.friendIds(u.user_id).size()),
					"agree_sum", String.valueOf(agrees), "level", String.valueOf(1 + agrees / 10));
		});
		s.on("Api/users/getAgreeNum", r -> {
			User u = r.me();
			Calendar now = Calendar.getInstance();
			int[] n = new int[7];
			for (Store.Post p : r.store.posts.values()) {
				if (u.user_id.equals(p.author)) {
					count(n, 0, p.create_at, now);
					for (Store.Comment c : r.store.comments.values()) {
						if (c.publish_id.equals(p.publish_id) && !c.user_id.equals(u.user_id)) {
							count(n, 1, c.create_at, now);
						}
					}
					n[6] += p.likes.size();
				}
			}
			return map("total_ori", "" + n[0], "ori_year", "" + n[2], "ori_month", "" + n[4], "total_res", "" + n[1],
					"res_year", "" + n[3], "res_month", "" + n[5], "total_agree", "" + n[6]);
		});
		// the profile screens ask for another user's album with their own token
		s.on("Api/users/album", r -> {
			User me = r.caller();
			User owner = r.user("user_id");
			if (!FriendApi.shows(r.store, owner, me, owner.info.get("set_album"))) {
				throw new Fail("对方未公开相册");
			}
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> p : r.store.photos) {
				if (owner.user_id.equals(p.get("user_id"))) {
					out.add(p);
				}
			}
			return out;
		});
		s.on("Api/users/addPhoto", r -> {
			User u = r.me();
			r.store.photos.add(text("user_id", u.user_id, "photo_id", r.store.id(), "url", r.need("url")));
			return "";
		});
		s.on("Api/users/delPhoto", r -> {
			User u = r.me();
			List<String> ids = r.list("photo_ids");
			for (Iterator<Map<String, String>> it = r.store.photos.iterator(); it.hasNext();) {
				Map<String, String> p = it.next();
				if (u.user_id.equals(p.get("user_id")) && ids.contains(p.get("photo_id"))) {
					it.remove();
				}
			}
			return "";
		});
		s.on("Api/users/province", r -> places(PROVINCES));
		s.on("Api/users/city", r -> {
			List<String> ids = CITIES.get(r.s("province_id", ""));
			if (ids == null) {
				throw new Fail("省份不存在");
			}
			return places(ids);
		});
		s.on("Api/users/locate", r -> {
			User u = r.me();
			u.lat = Double.valueOf(r.need("lat"));
			u.lng = Double.valueOf(r.need("lng"));
			return "";
		});
	}

	/** The account as users/logon answers it (UserAccount). */
	static Map<String, Object> account(User u) {
		return map("user_id", u.user_id, "uuid", u.uuid, "mobile", u.mobile, "nickname", u.nickname,
				"avatar", u.avatar, "email", u.email, "state", u.state, "token", u.token, "background", u.background);
	}

	/** The whole profile (InfoModel) with the names of the city and its province. */
	static Map<String, Object> info(User u) {
		Map<String, Object> out = map("nickname", u.nickname, "avatar", u.avatar, "email", u.email);
		for (String key : PROFILE) {
			out.put(key, u.info.get(key));
		}
		String city = u.info.get("district");
		out.put("city_name", place(city));
		out.put("province_name", city.length() > 2 ? place(city.substring(0, city.length() - 2)) : "");
		return out;
	}

	/** users/register and users/reg: a new account for a mobile that its SMS code proves. */
	private static User newUser(Request r) {
		String mobile = mobile(r.need("mobile"));
		if (r.store.byMobile(mobile) != null) {
			throw new Fail("该手机号已注册");
		}
		String password = r.need("password");
		code(r, "1", mobile, "vcode");
		User u = new User();
		u.user_id = String.valueOf(r.store.nextUser++);
		u.uuid = "8" + u.user_id;
		u.mobile = mobile;
		u.password = password;
		u.token = Store.random();
		u.nickname = "用户" + mobile.substring(7);
		for (String key : PROFILE) {
			u.info.put(key, key.startsWith("set_") ? "2" : "");
		}
		u.info.put("gender", "0");
		u.info.put("birthday", "0000-00-00");
		u.info.put("access_contacts", "1");
		u.info.put("show_subscribed", "1");
		u.info.put("specify_name_uuid", "2");
		u.info.put("public_last_3", "1");
		u.info.put("set_nearby", "1");
		u.info.put("login", String.valueOf(Store.now()));
		r.store.users.put(u.user_id, u);
		return u;
	}

	private static void profile(Request r, User u, List<String> keys) {
		for (String key : keys) {
			if (r.s(key) != null) {
				u.info.put(key, r.s(key));
			}
		}
	}

	private static void password(User u, String password) {
		if (!u.password.equals(password)) {
			throw new Fail("密码错误");
		}
	}

	/** Checks and uses up the SMS code of this type sent to mobile. */
	private static void code(Request r, String type, String mobile, String key) {
		String code = r.store.codes.get(type + ":" + mobile);
		if (code == null || !code.equals(r.s(key))) {
			throw new Fail("验证码错误");
		}
		r.store.codes.remove(type + ":" + mobile);
	}

	private static String mobile(String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail("请输入正确的手机号");
		}
		return mobile;
	}

	/** Counts a time in total, this year and this month: n[i], n[i + 2], n[i + 4]. */
	private static void count(int[] n, int i, long time, Calendar now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time * 1000);
		boolean year = c.get(Calendar.YEAR) == now.get(Calendar.YEAR);
		n[i]++;
		n[i + 2] += year ? 1 : 0;
		n[i + 4] += year && c.get(Calendar.MONTH) == now.get(Calendar.MONTH) ? 1 : 0;
	}

	static Map<String, String> text(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The name of a province or city id ("" when unknown). */
	static synchronized String place(String id) {
		if (PROVINCES.isEmpty()) {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					AccountApi.class.getResourceAsStream("/server/regions.txt"), "UTF-8"))) {
				int p = 10;
				for (String line; (line = in.readLine()) != null; p++) {
					String[] parts = line.split(":");
					PROVINCES.add("" + p);
					PLACES.put("" + p, parts[0]);
					List<String> cities = new ArrayList<String>();
					String[] names = parts[1].split(",");
					for (int c = 0; c < names.length; c++) {
						cities.add(p + String.format("%02d", c + 1));
						PLACES.put(p + String.format("%02d", c + 1), names[c]);
					}
					CITIES.put("" + p, cities);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		String name = id == null ? null : PLACES.get(id);
		return name == null ? "" : name;
	}

	private static List<Map<String, Object>> places(List<String> ids) {
		place(null);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String id : ids) {
			out.add(map("city_id", id, "name", place(id)));
		}
		return out;
	}
}
