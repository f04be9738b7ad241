/*
 * Wraps each server endpoint the app calls in one method that builds the request, sends it through
 * HttpRequest and reports the outcome to an Android Handler. Calls that change data mostly put
 * their fields into a JSONObject and POST it. Reads put query values into AjaxParams and GET them,
 * and removals append a hand-built query string to a DELETE URL. On success the reply text is
 * either parsed with the shared Gson from util into a model or list and sent as message code 10012
 * under the key "data", or a bare success is sent with no parsed result. Failures reach the
 * handler as code 10013 carrying the error text in obj. One Core instance is shared through
 * getInstance, and it keeps no other state between calls.
 */
package com.fenrinor.youyou.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenrinor.youyou.model.AdvModel;
import com.fenrinor.youyou.model.AgreeCountModel;
import com.fenrinor.youyou.model.AlbumModel;
import com.fenrinor.youyou.model.BlackMailModel;
import com.fenrinor.youyou.model.ChangePwModel;
import com.fenrinor.youyou.model.CityModel;
import com.fenrinor.youyou.model.CommentModel;
import com.fenrinor.youyou.model.CrowdInfoModel;
import com.fenrinor.youyou.model.CrowdOwnerResultModel;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.FriendSetStatusModel;
import com.fenrinor.youyou.model.GroupModel;
import com.fenrinor.youyou.model.GroupResultModel;
import com.fenrinor.youyou.model.InfoModel;
import com.fenrinor.youyou.model.MomentModel;
import com.fenrinor.youyou.model.NearByModel;
import com.fenrinor.youyou.model.OriginalModel;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.model.OtherInfoModel;
import com.fenrinor.youyou.model.PrivacyModel;
import com.fenrinor.youyou.model.PrivateChatInfoModel;
import com.fenrinor.youyou.model.QlevelModel;
import com.fenrinor.youyou.model.RongTokenModel;
import com.fenrinor.youyou.model.SearchFriendModel;
import com.fenrinor.youyou.model.SeedModel;
import com.fenrinor.youyou.model.UpdateDetailsModel;
import com.fenrinor.youyou.model.UpdateModel;
import com.fenrinor.youyou.model.UpdateResultModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.model.VerSionModel;
import com.fenrinor.youyou.utils.util;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method here follows the same shape: pack the arguments under the server's field
 * names, pick GET, POST or DELETE, and attach an anonymous callback that turns the reply into a
 * Handler message, so a new endpoint is added by copying one method and changing the keys, the URL
 * and the parsed type.
 */
public class Core {
	/**
	 * Lazily created shared instance; it stays null until the first getInstance call and is never
	 * reset afterwards.
	 */
	private static Core sCoreInstance;

	public static Core getInstance() {
		// The first call creates the instance and every later call returns that same object, so
		// all requests go through one Core.
		if (sCoreInstance == null) {
			sCoreInstance = new Core();
		}
		return sCoreInstance;
	}

	/**
	 * Private so that instances can only be obtained through getInstance.
	 */
	private Core() {
	}

	/**
	 * The onFail callbacks that report anything route here, so a receiver tells failures from
	 * successes by what being 10013 and reads the error text from obj rather than from the data
	 * Bundle.
	 */
	protected void sendErrMessageToUi(Handler mHandler, String errStr) {
		Message message = new Message();
		message.what = 10013;
		message.obj = errStr;
		// Unlike the send2HandlerData overloads, this method does not check the handler for null,
		// so callers must pass a non-null handler; delNearByStatus is the one caller that checks
		// before calling.
		mHandler.sendMessage(message);
	}

	/**
	 * Posts success code 10012 with the caller's Bundle attached as it is; a null handler makes
	 * the call do nothing, and a null Bundle still sends the success code with no data.
	 */
	protected void send2HandlerData(Handler mHandler, Bundle data) {
		if (mHandler != null) {
			Message message = new Message();
			message.what = 10012;
			if (data != null) {
				message.setData(data);
			}
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Used by every success path that parses a model or list. The value is wrapped under the key
	 * "data" so receivers read it with getSerializable("data").
	 */
	protected void send2HandlerData(Handler mHandler, Serializable data) {
		if (mHandler != null) {
			Message message = new Message();
			message.what = 10012;
			// When Gson returns null, for example for a reply body of just null, the message still
			// goes out as a success but without a Bundle, so reading "data" on the receiving side
			// yields null.
			if (data != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", data);
				message.setData(bundle);
			}
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Same as the two-argument form but also records countStr under "count" for paged replies; see
	 * getFriendInviteList.
	 */
	protected void send2HandlerData(Handler mHandler, Serializable data,
			String countStr) {
		if (mHandler != null) {
			Message message = new Message();
			message.what = 10012;
			// Both keys are written only when data is non-null, so a null list also drops the
			// count.
			if (data != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", data);
				bundle.putString("count", countStr);
				message.setData(bundle);
			}
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Overload for plain text: the String is stored with putSerializable, which works because
	 * String is Serializable, and receivers may read it back with getString or getSerializable.
	 */
	protected void send2HandlerData(Handler mHandler, String data) {
		if (mHandler != null) {
			Message message = new Message();
			message.what = 10012;
			// Methods with no parsed result call this with an empty string, so for them only the
			// what code carries information.
			if (data != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", data);
				message.setData(bundle);
			}
			mHandler.sendMessage(message);
		}
	}

	public void getSeed(String phoneNum, final Handler mHandler) {
		// Sends the phone number to the seeds endpoint and hands back a SeedModel; getVeriCode
		// later sends a seeds value as its secret field.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("mobile", phoneNum);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/seeds", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							// A null body sends nothing at all to the handler, so the caller gets
							// neither success nor failure; every success callback below has the
							// same guard.
							if (strResult != null) {
								if (strResult != null) {
									// Gson maps the body onto SeedModel's fields; a malformed body
									// makes fromJson throw JsonSyntaxException, which escapes the
									// callback before any message is sent.
									SeedModel seed = util.getGson().fromJson(
											strResult, SeedModel.class);
									send2HandlerData(mHandler, seed);
								}

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			// If building the JSON fails, the exception is only printed: the request is never sent
			// and the handler receives neither 10012 nor 10013. The same holds for every catch
			// block below.
			e.printStackTrace();
		}
	}

	/** 短信验证接口 **/
	public void getVeriCode(String seeds, String mobile, int type,
			String user_id, final Handler mHandler) {
		// Requests an SMS code. The seeds argument goes out as "secret", and type is an int, so it
		// is written as a JSON number rather than a string.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("mobile", mobile);
			obj.put("secret", seeds);
			obj.put("type", type);
			obj.put("user_id", user_id);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/vcodes/send", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								// The reply body is not parsed; success only tells the caller that
								// the server accepted the request.
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getRongToken(String vcode, String userId, String nickname,
			String avatar, final Handler mHandler) {
		// Fetches a chat token with a GET; the vcode argument is sent as the "token" query value,
		// together with user_id, nickname and avatar.
		AjaxParams params = new AjaxParams();
		params.put("token", vcode);
		params.put("user_id", userId);
		params.put("nickname", nickname);
		params.put("avatar", avatar);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/rongCloud/getToken", params,
				new BaseRequestCallBack() {

					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							// The reply is parsed into a RongTokenModel and passed on under
							// "data".
							RongTokenModel tokenModel = util.getGson()
									.fromJson(strResult, RongTokenModel.class);
							send2HandlerData(mHandler, tokenModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 验证码检验接口 **/
	public void checkVeriCode(String phoneNum, String pwd,
			final Handler mHandler) {
		// Checks an SMS code: the pwd argument is sent as "vcode" next to the mobile number, and
		// success carries no parsed body.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("vcode", pwd);
			obj.put("mobile", phoneNum);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/vcodes/verify", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 注册接口 **/
	public void register(String mobile, String nickname, String vcode,
			String password, String gender, String district, String header,
			final Handler mHandler) {
		// Registers an account in one step with every profile field and returns the created
		// UserAccount; registersec and submitInfo split the same work over two calls.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("mobile", mobile);
			obj.put("nickname", nickname);
			obj.put("password", password);
			obj.put("vcode", vcode);
			// Concatenating with "" turns a null gender into the text "null", whereas a null
			// passed straight to JSONObject.put removes the key instead, as happens to the other
			// null fields here.
			obj.put("gender", "" + gender);
			obj.put("district", district);
			obj.put("avatar", header);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/reg", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								// The reply is parsed into a UserAccount, the same model that
								// login, registersec and submitInfo return.
								UserAccount userAccount = util.getGson()
										.fromJson(strResult, UserAccount.class);
								send2HandlerData(mHandler, userAccount);
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 登录接口 **/
	public void login(String mobile, String password, String uuid,
			final Handler mHandler) {
		// Logs in with mobile, password and a device uuid; the reply is parsed into a UserAccount
		// and sent as "data".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("mobile", mobile);
			obj.put("uuid", uuid);
			obj.put("password", password);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/logon", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								UserAccount userAccount = util.getGson()
										.fromJson(strResult, UserAccount.class);
								send2HandlerData(mHandler, userAccount);
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** 更改密码接口 **/
	public void changepw(String userId, String mobile, String pw,
			String newPw, final Handler mHandler) {

		// Note the key mapping as written: the userId argument goes out under "mobile", the mobile
		// argument under "token", and pw and newPw as "oldPw" and "newPw".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("mobile", userId);
			obj.put("token", mobile);
			obj.put("oldPw", pw);
			obj.put("newPw", newPw);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/changePw", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								// Unlike most password calls here, the reply is parsed into a
								// ChangePwModel rather than just signalled.
								ChangePwModel chageModel = util.getGson()
										.fromJson(strResult,
												ChangePwModel.class);
								send2HandlerData(mHandler, chageModel);
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);

						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 忘记密码的恢复密码 **/
	public void resetPw(String mobile, String vcode, String pw,
			final Handler mHandler) {
		// Resets a forgotten password: the SMS code travels with the new password in the same
		// request, and success carries no parsed body.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("mobile", mobile);
			obj.put("vcode", vcode);
			obj.put("newPw", pw);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/resetPw", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);

						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取好友列表接口 **/
	public void getFriendList(String userId, String token, String pageSize,
			String pageNum, String type, final Handler mHandler) {
		// Pages through the friend list with a GET; page_size and page_num are passed as the
		// caller's strings without any numeric check.
		AjaxParams params = new AjaxParams();
		params.put("user_id", userId);
		params.put("token", token);
		params.put("page_size", pageSize);
		params.put("page_num", pageNum);
		// TextUtils.isEmpty is true for both null and "", so "type" is sent only when it has text;
		// for example type "" requests the unfiltered list and type "2" adds type=2.
		if (!TextUtils.isEmpty(type)) {
			params.put("type", type);
		}
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/dir", params,
				new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							// The anonymous TypeToken subclass keeps the full type
							// ArrayList<FriendModel> at runtime, which Gson needs to build
							// FriendModel elements; a plain class literal would lose the element
							// type, and the cast from Object is unchecked, hence the suppression.
							Type listType = new TypeToken<ArrayList<FriendModel>>() {
							}.getType();
							ArrayList<FriendModel> friendModelList = (ArrayList<FriendModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, friendModelList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);

					}
				}, false);
	}

	/** 添加好友 **/
	public void addFriend(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// Adds a friend: yyNum goes out as "user_id" and uuid as "friend_id".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			obj.put("friend_id", uuid);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friends/add", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 删除好友 **/
	public void deleteFriend(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// The DELETE query is built by string concatenation rather than AjaxParams, so each value
		// is inserted exactly as passed; the same pattern is used by every DELETE call below.
		HttpRequest.delete("https://api.example/youyou_server/index.php/Api/friends/delete" + "?user_id=" + yyNum
				+ "&token=" + token + "&friend_id=" + uuid,
				new BaseRequestCallBack() {

					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							send2HandlerData(mHandler, "");
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);

	}

	/** 获取好友分组列表信息 **/
	public void getFriendGroupList(String userId, String token,
			String pageSize, String pageNum, final Handler mHandler) {
		// Lists the user's friend groups page by page; the reply is parsed into a GroupModel list.
		AjaxParams params = new AjaxParams();
		params.put("user_id", userId);
		params.put("token", token);
		params.put("page_size", pageSize);
		params.put("page_num", pageNum);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friendSets/dir", params,
				new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<GroupModel>>() {
							}.getType();
							ArrayList<GroupModel> friendModelList = (ArrayList<GroupModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, friendModelList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);

					}
				}, false);
	}

	/** 添加好友分组 **/
	public void addFriendGroup(String userId, String token, String grounName,
			final Handler mHandler) {
		// Creates a named friend group; grounName is sent as "name" and the reply is not parsed.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("token", token);
			obj.put("name", grounName);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friendSets/add", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}

						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 删除好友分组 **/
	public void deleteFriendGroup(String userId, String token, String uuid,
			final Handler mHandler) {

		// Removes a friend group; the uuid argument is the group id and goes out as "set_id".
		HttpRequest.delete("https://api.example/youyou_server/index.php/Api/friendSets/delete" + "?user_id="
				+ userId + "&token=" + token + "&set_id=" + uuid,
				new BaseRequestCallBack() {

					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							send2HandlerData(mHandler, "");
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 获取分组成员列表 **/
	public void getFriendGroupNumber(String userId, String token, String uuid,
			final Handler mHandler) {
		// Fetches the members of one friend group; uuid is sent as "set_id", and members come back
		// as FriendModel items like the main friend list.
		AjaxParams params = new AjaxParams();
		params.put("user_id", userId);
		params.put("token", token);
		params.put("set_id", uuid);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friendSets/members/dir", params,
				new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<FriendModel>>() {
							}.getType();
							ArrayList<FriendModel> friendModelList = (ArrayList<FriendModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, friendModelList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);

					}
				}, false);
	}

	/** 添加分组成员 **/
	public void addGroupNumber(String userId, String token,
			String groupName, List<String> uuid,
			final Handler mHandler) {
		// Adds several friends to one group in a single request; despite its name, groupName is
		// sent as the group id "set_id".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("token", token);
			obj.put("set_id", groupName);
			// A null or empty list still sends "friend_ids" as an empty JSON array rather than
			// omitting the key; for example ["a","b"] becomes friend_ids:["a","b"] in list order.
			JSONArray array = new JSONArray();
			if (uuid != null && uuid.size() > 0) {
				for (int i = 0; i < uuid.size(); i++) {
					array.put(uuid.get(i));
				}
			}
			obj.put("friend_ids", array);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friendSets/members/add", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 删除分组成员 **/
	public void deleteGroupNumber(String userId, String token, String groupName,
			String uuid, final Handler mHandler) {

		// Removes one friend from a group; groupName again fills "set_id" and uuid fills
		// "friend_id".
		HttpRequest.delete("https://api.example/youyou_server/index.php/Api/friendSets/members/delete" + "?user_id="
				+ userId + "&token=" + token + "&set_id=" + groupName
				+ "&friend_id=" + uuid, new BaseRequestCallBack() {

			@Override
			public void onSuccess(String strResult) {
				if (strResult != null) {
					send2HandlerData(mHandler, "");
				}
			}

			@Override
			public void onFail(int errCode, String errStr) {
				sendErrMessageToUi(mHandler, errStr);
			}
		}, false);
	}

	/** 查找好友 **/
	public void searchFriend(String userId, String token, List<String> mobiles,
			String type, final Handler mHandler) {
		// Matches phone-book numbers against registered users; the numbers go out as the JSON
		// array "mobiles" and the type string is sent as given.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("token", token);
			obj.put("type", type);
			JSONArray array = new JSONArray();
			// An empty or null list still produces mobiles:[], so the server always receives the
			// key.
			if (mobiles != null && mobiles.size() > 0) {
				for (int i = 0; i < mobiles.size(); i++) {
					array.put(mobiles.get(i));
				}
			}
			obj.put("mobiles", array);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friends/mobileContactor", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								// Matches come back as FriendModel items; searchPhoneFriend posts
								// to the same endpoint without the type field.
								Type listType = new TypeToken<ArrayList<FriendModel>>() {
								}.getType();
								ArrayList<FriendModel> friendModelList = (ArrayList<FriendModel>) util
										.getGson().fromJson(strResult, listType);
								send2HandlerData(mHandler, friendModelList);
							}

						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);

						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取用户信息接口 **/
	public void getUserInfoUrl(String yyNum, String token,
			final Handler mHandler) {
		// Fetches the signed-in user's own profile by user_id and token and parses it into an
		// InfoModel; getOtherUserInfoUrl is the counterpart for another user.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/users/get", params,
				new BaseRequestCallBack() {

					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							InfoModel infoModel = util.getGson().fromJson(
									strResult, InfoModel.class);
							send2HandlerData(mHandler, infoModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 邀请好友 **/
	public void friendInvite(String yyNum, String token, String uuid,
			String title, final Handler mHandler) {
		// Sends a friend invitation: yyNum is the inviter, uuid the target, and title is sent as
		// "source".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("inviter_id", yyNum);
			obj.put("token", token);
			obj.put("target_id", uuid);
			obj.put("source", title);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friends/invite/send", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 拒绝 **/
	public void friendrefuseInvite(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// Declines an invitation; the uuid argument identifies the user who sent it and goes out
		// as "inviter_id".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			obj.put("inviter_id", uuid);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friends/invite/refuse", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取好友邀请信息 **/
	public void getFriendInviteList(String yyNum, String token,
			final Handler mHandler) {
		// Fetches pending friend invitations together with a total count from the server.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/invite/dir", params,
				new PagerRequestCallBack() {
					// Left empty because the reply is handled by the two-argument onSuccess below;
					// the single-argument override exists only to satisfy the callback type.
					@Override
					public void onSuccess(String strResult) {
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult, String count) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<FriendModel>>() {
							}.getType();
							ArrayList<FriendModel> friendModelList = (ArrayList<FriendModel>) util
									.getGson().fromJson(strResult, listType);
							// The count travels under "count" next to the list, so a receiver can
							// show a badge and the list from one message.
							send2HandlerData(mHandler, friendModelList, count);
						}

					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 更新信息 **/
	public void updateInfo(String yyNum, String token, String sex, String world,
			String spitch, String header, String bname, String bbir,
			String birSet, String bwork, String workSet, String bcompany,
			String bcompanySet, String bemail, String emailSet, String bscl,
			String bsclSet, String bhome, String bhomeSet, String hobby,
			String hobbySet, String socialSet, final Handler mHandler) {
		// Saves the whole profile in one request. Most visible fields have a matching set_ flag,
		// such as birthday with set_birthday, and socialSet is sent as "set_album".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			// Argument names differ from the keys: sex becomes gender, world district, spitch
			// signature, header avatar and bname nickname; any null argument removes its key from
			// the body instead of sending null.
			obj.put("gender", sex);
			obj.put("district", world);
			obj.put("signature", spitch);
			obj.put("avatar", header);
			obj.put("nickname", bname);
			obj.put("birthday", bbir);
			obj.put("set_birthday", birSet);
			obj.put("occupation", bwork);
			obj.put("set_occupation", workSet);
			obj.put("company", bcompany);
			obj.put("set_company", bcompanySet);
			obj.put("email", bemail);
			obj.put("set_email", emailSet);
			obj.put("school", bscl);
			obj.put("set_school", bsclSet);
			obj.put("hometown", bhome);
			obj.put("set_hometown", bhomeSet);
			obj.put("hobby", hobby);
			obj.put("set_hobby", hobbySet);
			obj.put("set_album", socialSet);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/update", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}

						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取阿里oss **/
	public void getOssParams(String yyNum, String token, final Handler mHandler) {
		// Fetches upload credentials for the object storage service used for pictures and parses
		// them into an OssModel.
		AjaxParams params = new AjaxParams();
		params.put("token", token);
		// Unlike every other call, the user id is prefixed here: a yyNum of "1024" is sent as
		// user_id "yy1024".
		params.put("user_id", "yy" + yyNum);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/aliyun/oss/getStsToken", params,
				new BaseRequestCallBack() {

					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							OssModel ossModel = util.getGson().fromJson(
									strResult, OssModel.class);
							send2HandlerData(mHandler, ossModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 添加群聊 **/
	public void addGroup(String yyNum, String token, String groupName,
			String bcHead, final Handler mHandler) {
		// Creates a group chat. yyNum is sent as the creator and bcHead as "deadline"; the
		// server's reply becomes a GroupResultModel describing the new group.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("creater", yyNum);
			obj.put("token", token);
			obj.put("group_name", groupName);
			obj.put("deadline", bcHead);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/ChatGroup/add", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								GroupResultModel groupResultModel = util
										.getGson().fromJson(strResult,
												GroupResultModel.class);
								send2HandlerData(mHandler, groupResultModel);

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取群聊列表信息 **/
	public void getCrowdList(String yyNum, String token,
			final Handler mHandler) {
		// Lists the group chats the user belongs to, each parsed as a GroupResultModel.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/ChatGroups/dir", params,
				new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<GroupResultModel>>() {
							}.getType();
							ArrayList<GroupResultModel> friendModelList = (ArrayList<GroupResultModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, friendModelList);
						}

					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);

					}
				}, false);
	}

	/** 获取群聊成员信息 **/
	public void getCrowdNumberList(String yyNum, String token, String setId,
			final Handler mHandler) {
		// Fetches a group chat's members; setId is sent as "group_id", and the members are parsed
		// with the same GroupResultModel type as the group list.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		params.put("group_id", setId);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/ChatGroups/members/dir", params,
				new BaseRequestCallBack() {
					// 获取群成员列表
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<GroupResultModel>>() {
							}.getType();
							ArrayList<GroupResultModel> friendModelList = (ArrayList<GroupResultModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, friendModelList);
						}

					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 添加群成员 **/
	public void addCrowdNumber(String yyNum, String groupId,
			List<String> friends, String token, final Handler mHandler) {
		// Invites several friends into a group chat. yyNum is the inviter, and the ids go out as
		// the array "new_members", which is empty when the list is null or empty.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("inviter", yyNum);
			obj.put("token", token);
			obj.put("group_id", groupId);
			JSONArray array = new JSONArray();
			if (friends != null && friends.size() > 0) {
				for (int i = 0; i < friends.size(); i++) {
					array.put(friends.get(i));
				}
			}
			obj.put("new_members", array);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/ChatGroups/members/add", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 判断是不是群主 **/
	public void isCrowOwner(String yyNum, String groudId, String token,
			final Handler mHandler) {
		// Asks whether the user owns the given group chat; the answer arrives as a
		// CrowdOwnerResultModel.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("group_id", groudId);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/ChatGroups/isOwner", params,
				new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							CrowdOwnerResultModel crowdOwnerResultModel = util
									.getGson().fromJson(strResult,
											CrowdOwnerResultModel.class);
							send2HandlerData(mHandler, crowdOwnerResultModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 修改群名称 **/
	public void modifyCrowdname(String userId, String setId,
			String friendId2, String token, final Handler mHandler) {
		// Renames a group chat; the friendId2 argument carries the new name and is sent as
		// "new_name".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("group_id", setId);
			obj.put("new_name", friendId2);
			obj.put("token", token);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/ChatGroups/rename", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 修改群公告 **/
	public void modifyCrowNotice(String userId, String setId, String notice,
			String token, final Handler mHandler) {
		// Replaces a group chat's announcement text; notice is sent as "announce".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("group_id", setId);
			obj.put("announce", notice);
			obj.put("token", token);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/ChatGroups/announce", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 群转让 **/
	public void changOwner(String userId, String setId, String newId,
			String token, final Handler mHandler) {
		// Transfers group ownership: userId is the current owner and newId goes out as
		// "new_owner".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("group_id", setId);
			obj.put("token", token);
			obj.put("new_owner", newId);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/ChatGroups/changeOwner", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/** 自由邀请好友 **/
	public void setFreeInvite(String userId, String setId, String status,
			String token, final Handler mHandler) {
		// Sets whether members may invite others freely; the status string is passed through as
		// "flag" without any check.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("group_id", setId);
			obj.put("flag", status);
			obj.put("token", token);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/ChatGroups/setFreeInvite", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 删除群聊 **/
	public void deleteCorwd(String userId, String groupId, String token,
			final Handler mHandler) {

		// Deletes a whole group chat identified by group_id.
		HttpRequest.delete("https://api.example/youyou_server/index.php/Api/ChatGroups/delete" + "?user_id=" + userId
				+ "&token=" + token + "&group_id=" + groupId,
				new BaseRequestCallBack() {

					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							send2HandlerData(mHandler, "");
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 获取群聊信息 **/
	public void getCrowdInfo(String userId, String token, String uuid,
			final Handler mHandler) {
		// Fetches one group chat's details; uuid is the group id, and the reply becomes a
		// CrowdInfoModel.
		AjaxParams params = new AjaxParams();
		params.put("user_id", userId);
		params.put("token", token);
		params.put("group_id", uuid);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/ChatGroups/members/groupInfo", params,
				new BaseRequestCallBack() {

					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							CrowdInfoModel messageInfoModel = util.getGson()
									.fromJson(strResult, CrowdInfoModel.class);
							send2HandlerData(mHandler, messageInfoModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 修改群备注 **/
	public void setCrowdname(String userId, String uuid, String nickname,
			String token, final Handler mHandler) {
		// Sets the user's own name within a group chat; nickname is sent as "name".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("group_id", uuid);
			obj.put("token", token);
			obj.put("name", nickname);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/ChatGroups/members/setName",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 设置群聊头像 **/
	public void setCrowdAvatar(String yyNum, String groupId, String avatar,
			String token, final Handler mHandler) {
		// Sets the group chat's picture, addressed by group_id; success carries no parsed body.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("group_id", groupId);
			obj.put("token", token);
			obj.put("avatar", avatar); // 头像
			HttpRequest.post(
					"https://api.example/youyou_server/index.php/Api/ChatGroups/members/setAvatar", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 置顶 **/
	public void setCrowdTop(String yyNum, String groupId, String status,
			String token, final Handler mHandler) {
		// Pins or unpins a group chat for this user; the status string is sent as "top_flag".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("group_id", groupId);
			obj.put("top_flag", status);
			obj.put("token", token);
			HttpRequest.post(
					"https://api.example/youyou_server/index.php/Api/ChatGroups/members/setTop", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 消息免打扰 **/
	public void setCrowdNoDisturb(String userId, String uuid, String status,
			String token, final Handler mHandler) {
		// Sets do-not-disturb for this user in a group chat; status is sent as "no_disturb_flag".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("group_id", uuid);
			obj.put("token", token);
			obj.put("no_disturb_flag", status);
			HttpRequest.post(
					"https://api.example/youyou_server/index.php/Api/ChatGroups/members/setNoDisturb", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 删除群成员 **/
	public void deleteCorwdNumber(String userId, String groupId, String token,
			final Handler mHandler) {
		// Removes the user from a group chat; the query carries only user_id, token and group_id.
		HttpRequest.delete("https://api.example/youyou_server/index.php/Api/ChatGroups/members/delete" + "?user_id="
				+ userId + "&token=" + token + "&group_id=" + groupId,
				new BaseRequestCallBack() {

					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							send2HandlerData(mHandler, "");
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 获取单聊人的信息 **/
	public void getPrivateChatInfo(String userId, String uuid, String token,
			final Handler mHandler) {
		// Fetches the chat partner's details for a one-to-one chat and parses them into a
		// PrivateChatInfoModel.
		AjaxParams params = new AjaxParams();
		params.put("user_id", userId);
		params.put("friend_id", uuid);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/getChatter", params,
				new BaseRequestCallBack() {

					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							PrivateChatInfoModel privateChatInfoModel = util
									.getGson().fromJson(strResult,
											PrivateChatInfoModel.class);
							send2HandlerData(mHandler, privateChatInfoModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 修改好友昵称 **/
	public void modifyPrivatename(String userId, String setId, String name,
			String token, final Handler mHandler) {
		// Sets a custom nickname for a friend; setId is the friend's id and goes out as
		// "friend_id".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("friend_id", setId);
			obj.put("nickname", name);
			obj.put("token", token);
			HttpRequest.post(
					"https://api.example/youyou_server/index.php/api/friends/customizeNickname", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 修改好友头像 **/
	public void setPrivateAvatar(String yyNum, String groupId, String avatar,
			String token, final Handler mHandler) {
		// Sets a custom picture for a friend; despite its name, groupId is the friend's id and is
		// sent as "friend_id".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("friend_id", groupId);
			obj.put("token", token);
			obj.put("avatar", avatar); // 头像
			HttpRequest.post(
					"https://api.example/youyou_server/index.php/api/friends/customizeAvatar", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 发布动态 **/
	public void publicUpdate(String yyNum, String token, String shuoshuotitle,
			String shuoshuoContent, String shuoshuoMusic1, String shuoshuoMusic2,
			List<String> shuoshuoImage, String shuoshuoFriends,
			String shuoshuoShow, String destroyTime, String tagPath,
			String tagTime, List<String> shuoshuoStu,
			List<String> shuoshuoParty, final Handler mHandler) {
		// Publishes a post. Scalar fields are sent as given, pictures become numbered keys, and
		// the two id lists become JSON arrays.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("author", yyNum);
			obj.put("token", token);
			obj.put("title", shuoshuotitle);
			obj.put("text", shuoshuoContent);
			// The second music argument goes out as "audio" and the first as "video", so callers
			// must pass them in that order.
			obj.put("audio", shuoshuoMusic2);
			obj.put("video", shuoshuoMusic1);
			// Each picture gets its own key rather than an array: three pictures become pic1, pic2
			// and pic3, and a null or empty list adds no pic keys.
			if (shuoshuoImage != null && shuoshuoImage.size() > 0) {
				for (int i = 0; i < shuoshuoImage.size(); i++) {
					obj.put("pic" + (i + 1), shuoshuoImage.get(i));
				}
			}
			obj.put("visibility", shuoshuoFriends);
			obj.put("flag_share", shuoshuoShow);
			obj.put("deadline", destroyTime);
			obj.put("burn_icon", tagPath);
			obj.put("burn_time", tagTime);
			// shuoshuoStu fills "whitelist" and shuoshuoParty fills "blacklist"; both keys are
			// always present, as empty arrays when their list is null or empty.
			JSONArray array = new JSONArray();
			if (shuoshuoStu != null && shuoshuoStu.size() > 0) {
				for (int i = 0; i < shuoshuoStu.size(); i++) {
					array.put(shuoshuoStu.get(i));
				}
			}
			obj.put("whitelist", array);
			JSONArray array2 = new JSONArray();
			if (shuoshuoParty != null && shuoshuoParty.size() > 0) {
				for (int i = 0; i < shuoshuoParty.size(); i++) {
					array2.put(shuoshuoParty.get(i));
				}
			}
			obj.put("blacklist", array2);
			HttpRequest.post(
					"https://api.example/youyou_server/index.php/Api/publishes/publish", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取动态列表 **/
	public void getUpdateList(String yyNum, String token, String str,
			int pageNum, final Handler mHandler) {
		// Fetches one page of the post feed; publish_type selects the feed kind and is passed
		// through as given.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		params.put("publish_type", str);
		// The int page is sent as text, so page 2 becomes "2".
		params.put("page_num", pageNum + "");
		// Always asks the server to include adverts, as the fixed value "1".
		params.put("adv", "1");
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/publishes/dir", params,
				new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							// The reply is a single UpdateResultModel wrapper rather than a list,
							// unlike getmineUpdateList.
							UpdateResultModel updateResultModel = util
									.getGson().fromJson(strResult,
											UpdateResultModel.class);
							send2HandlerData(mHandler, updateResultModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 删除动态 **/
	public void deleteupdate(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// Deletes a post; uuid is the post id and goes out as "publish_id".
		HttpRequest.delete("https://api.example/youyou_server/index.php/Api/publishes/delete" + "?user_id=" + yyNum
				+ "&token=" + token + "&publish_id=" + uuid,
				new BaseRequestCallBack() {

					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							send2HandlerData(mHandler, "");
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 动态点赞 **/
	public void agreeupdate(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// Likes a post. Argument positions do not match their names: the token argument is sent as
		// "publish_id" and the uuid argument as "token".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("publish_id", token);
			obj.put("token", uuid);
			HttpRequest.post(
					"https://api.example/youyou_server/index.php/Api/publishes/agree", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 广告点赞 **/
	public void agreeadv(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// Likes an advert, with the same argument shift as agreeupdate: token fills "publish_id"
		// and uuid fills "token".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("publish_id", token);
			obj.put("token", uuid);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/advs/agree",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 广告点击 **/
	public void visit(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// Records a click on an advert; the token argument is the advert id and uuid is the
		// session token.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("publish_id", token);
			obj.put("token", uuid);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/advs/visit",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取动态详情 **/
	public void getUpdateDetails(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// Fetches one post's details using the same shifted arguments: token fills "publish_id"
		// and uuid fills "token".
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("publish_id", token);
		params.put("token", uuid);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/publishes/detail", params,
				new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							UpdateDetailsModel detailsModel = util.getGson()
									.fromJson(strResult,
											UpdateDetailsModel.class);
							send2HandlerData(mHandler, detailsModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);

					}
				}, false);

	}

	/** 获取广告详情详情 **/
	public void getAdvDetails(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// Advert details are parsed into the same UpdateDetailsModel as post details, so one
		// screen can show both.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("publish_id", token);
		params.put("token", uuid);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/advs/detail", params,
				new BaseRequestCallBack() {

					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							UpdateDetailsModel detailsModel = util.getGson()
									.fromJson(strResult,
											UpdateDetailsModel.class);
							send2HandlerData(mHandler, detailsModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 动态评论 **/
	public void comment(String yyNum, String token, String uuid,
			String destory, String time, String adv01, String adv02,
			String adv03, String visibility, String start,
			final Handler mHandler) {
		// Posts a comment. Arguments map by position, not by name: destory goes out as text, time
		// as audio, adv01 video, adv02 pic, adv03 burn_icon, visibility burn_time and start as
		// "pid".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("publish_id", token);
			obj.put("token", uuid);
			obj.put("text", destory);
			obj.put("audio", time);
			obj.put("video", adv01);
			obj.put("pic", adv02);
			obj.put("burn_icon", adv03);
			obj.put("burn_time", visibility);
			obj.put("pid", start);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/comment/add",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 广告评论 **/
	public void advcomment(String yyNum, String token, String uuid,
			String destory, String time, String adv01, String adv02,
			String adv03, String visibility, String start,
			final Handler mHandler) {

		// Same field mapping as comment, including the shifted publish_id and token, but posted to
		// the advert comment endpoint.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("publish_id", token);
			obj.put("token", uuid);
			obj.put("text", destory);
			obj.put("audio", time);
			obj.put("video", adv01);
			obj.put("pic", adv02);
			obj.put("burn_icon", adv03);
			obj.put("burn_time", visibility);
			obj.put("pid", start);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/advs/comment",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取广告评论详情 **/
	public void getAdvCommentList(String yyNum, String token, String str,
			final Handler mHandler) {
		// Lists an advert's comments; token fills "publish_id" and the str argument fills "token".
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("publish_id", token);
		params.put("token", str);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/advs/listComment",
				params, new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<CommentModel>>() {
							}.getType();
							ArrayList<CommentModel> commentModelList = (ArrayList<CommentModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, commentModelList);
						}

					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);

	}

	/** 获取评论列表 **/
	public void getCommentList(String yyNum, String token, String str,
			final Handler mHandler) {

		// Lists a post's comments with the same argument shift; the reply is a CommentModel list
		// like the advert version.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("publish_id", token);
		params.put("token", str);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/comment/more",
				params, new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<CommentModel>>() {
							}.getType();
							ArrayList<CommentModel> commentModelList = (ArrayList<CommentModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, commentModelList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 只有自己可见 **/
	public void onlymeSee(String yyNum, String token, String uuid, String time,
			final Handler mHandler) {
		// Toggles whether a post is visible only to its author; the time argument carries the flag
		// value and goes out as "flag_private".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("publish_id", token);
			obj.put("token", uuid);
			obj.put("flag_private", time);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/publishes/setStatus",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 阅读可见性 **/
	public void updateVisit(String yyNum, String publishId, String token,
			String flag, final Handler mHandler) {
		// Sets whether a post's read count is shown. Here the arguments are named as sent:
		// publishId is the post and flag fills "flag_show_visit".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("publish_id", publishId);
			obj.put("flag_show_visit", flag);
			obj.put("token", token);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/publishes/setVisit",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 设置朋友圈保留天数 **/
	public void setDeadline(String yyNum, String publishId, String token,
			String deadline, final Handler mHandler) {
		// Sets how long a post is kept; deadline is passed through as text without a range check.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("publish_id", publishId);
			obj.put("deadline", deadline);
			obj.put("token", token);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/publishes/setDeadline", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 隐藏个人动态 **/
	public void hideoneUpdate(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// Hides one post for this user; token fills "publish_id" and uuid fills "token", as in the
		// other post calls.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("publish_id", token);
			obj.put("token", uuid);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/publishes/hideOne",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取Q等级 **/
	public void geQlevel(String yyNum, String token, final Handler mHandler) {
		// Fetches the user's level details and parses them into a QlevelModel.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/users/getQInfo", params,
				new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							QlevelModel qlevelModel = util.getGson().fromJson(
									strResult, QlevelModel.class);
							send2HandlerData(mHandler, qlevelModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 获取被赞数量 **/
	public void getagreecount(String yyNum, String token, final Handler mHandler) {
		// Fetches how many likes the user has received, parsed into an AgreeCountModel.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/users/getAgreeNum",
				params, new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							AgreeCountModel agreeCountModel = util.getGson()
									.fromJson(strResult,
											AgreeCountModel.class);
							send2HandlerData(mHandler, agreeCountModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);

	}

	/** 添加意见 **/
	public void feedback(String yyNum, String view, String token,
			String suggest, final Handler mHandler) {
		// Submits feedback with both a view and a suggest text field; the reply is not parsed.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("view", view);
			obj.put("suggest", suggest);
			obj.put("token", token);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/addSuggest", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取用户发布的动态列表 **/
	public void getmineUpdateList(String yyNum, String token, int pageNum,
			final Handler mHandler) {
		// Fetches one page of the user's own posts as a plain UpdateModel list, not the
		// UpdateResultModel wrapper used by the main feed.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		params.put("page_num", pageNum + "");
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/users/getPublish",
				params, new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<UpdateModel>>() {
							}.getType();
							ArrayList<UpdateModel> updateModelList = (ArrayList<UpdateModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, updateModelList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);

					}
				}, false);

	}

	/** 获取用户发布的动态列表 **/
	public void getOriginalList(String yyNum, String token,
			final Handler mHandler) {
		// Fetches the user's original posts without paging, parsed as an OriginalModel list.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/publishes/original",
				params, new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<OriginalModel>>() {
							}.getType();
							ArrayList<OriginalModel> originalModelList = (ArrayList<OriginalModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, originalModelList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);

					}
				}, false);

	}

	/** 获取赞的动态列表 **/
	public void getPraiseList(String yyNum, String token,
			final Handler mHandler) {
		// Fetches the posts the user has liked, using the same OriginalModel item type as
		// getOriginalList.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/publishes/praise",
				params, new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<OriginalModel>>() {
							}.getType();
							ArrayList<OriginalModel> originalModelList = (ArrayList<OriginalModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, originalModelList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 获取朋友圈设置信息 **/
	public void getPrivacy(String yyNum, String token, final Handler mHandler) {
		// Fetches the user's privacy settings as a PrivacyModel; the values are written back by
		// setPrivacy.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/users/privacy", params,
				new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							new TypeToken<ArrayList<OriginalModel>>() {
							}.getType();
							// The reply is a single object, so it is parsed straight into
							// PrivacyModel.
							PrivacyModel privacyModel = util.getGson()
									.fromJson(strResult, PrivacyModel.class);
							send2HandlerData(mHandler, privacyModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 朋友圈设置保存 **/
	public void setPrivacy(String yyNum, String token, int phone,
			int notie, int mode, int dynamic, final Handler mHandler) {

		// Saves four privacy switches in one request; the int arguments are sent as text fields.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			// Each int becomes a string, so phone 1 is sent as "1" and 0 as "0"; mode fills
			// "specify_name_uuid" and dynamic fills "public_last_3".
			obj.put("access_contacts", phone + "");
			obj.put("show_subscribed", notie + "");
			obj.put("specify_name_uuid", mode + "");
			obj.put("public_last_3", dynamic + "");
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/sPrivacy", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 查找好友 **/
	public void addFriendBysearch(String yyNum, String token, String phone,
			String num, final Handler mHandler) {
		// Looks up one user by phone number or id and returns a single SearchFriendModel rather
		// than a list.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		params.put("mobile", phone);
		params.put("uuid", num);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/mobile",
				params, new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							SearchFriendModel searchFriendModel = util
									.getGson().fromJson(strResult,
											SearchFriendModel.class);
							send2HandlerData(mHandler, searchFriendModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);

					}
				}, false);
	}

	/** 昵称添加好友 **/
	public void findFriendByNickname(String yyNum, String token,
			String friendNumber, String phone, String num, String remarks,
			final Handler mHandler) {
		// Sends a friend request found by nickname; remarks goes out as "pre_param", and the reply
		// is not parsed.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		params.put("friend_id", friendNumber);
		params.put("mobile", phone);
		params.put("uuid", num);
		params.put("pre_param", remarks);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/nickname", params,
				new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							send2HandlerData(mHandler, "");
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 投诉接口 **/
	public void complaint(String yyNum, String targetId, String token,
			String realName, String certId, String certFront,
			String certBack, String content, String type,
			List<String> images, final Handler mHandler) {
		// Files a complaint with identity details and numbered evidence pictures.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("target_id", targetId);
			obj.put("real_name", realName);
			obj.put("cert_id", certId);
			obj.put("cert_front", certFront);
			obj.put("cert_back", certBack);
			obj.put("content", content);
			obj.put("token", token);
			obj.put("type", type);
			// The images list is read without a null check, so callers must pass a list, possibly
			// empty; two images become evidence_pic_1 and evidence_pic_2.
			for (int i = 0; i < images.size(); i++) {
				obj.put("evidence_pic_" + (i + 1), images.get(i));
			}
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/Complaint/add",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取其他人的数据接口 **/
	public void getOtherUserInfoUrl(String yyNum, String uuid, String token,
			final Handler mHandler) {
		// Fetches another user's profile; uuid identifies that user and is sent as "friend_id".
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("friend_id", uuid);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/getOthers", params,
				new BaseRequestCallBack() {

					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							OtherInfoModel infoModel = util.getGson().fromJson(
									strResult, OtherInfoModel.class);
							send2HandlerData(mHandler, infoModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 通过ID添加好友 **/
	public void addFriendById(String yyNum, String token, String heUserId,
			String heUuid, String MyNum, String MyUuid, final Handler mHandler) {
		// Sends a friend request by id: heUserId and heUuid identify the target, while MyNum is
		// sent as "mobile" and MyUuid as "source".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("inviter_id", yyNum);
			obj.put("token", token);
			obj.put("target_id", heUserId);
			obj.put("uuid", heUuid);
			obj.put("mobile", MyNum);
			obj.put("source", MyUuid);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friends/invite/byUuid",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** 获取热门动态 **/
	public void getHotUpdateList(String yyNum, String token,
			final Handler mHandler) {
		// Fetches the trending posts in one unpaged list of UpdateModel items.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/publishes/hotPublish",
				params, new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<UpdateModel>>() {
							}.getType();
							ArrayList<UpdateModel> updateModelList = (ArrayList<UpdateModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, updateModelList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);

					}
				}, false);
	}

	/** 设置评论可见性 **/
	public void setCommentStatus(String yyNum, String token, String uuid,
			String time, final Handler mHandler) {
		// Changes a comment's visibility: token fills "comment_id", uuid fills "token" and time
		// fills "status".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("comment_id", token);
			obj.put("token", uuid);
			obj.put("status", time);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/comment/setStatus",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取相册列表 **/
	public void getAlbum(String yyNum, String token, final Handler mHandler) {
		// Fetches the user's photo album as an AlbumModel list.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/users/album",
				params, new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {

							// This callback has no unchecked suppression, unlike the other list
							// parsers, so the cast below compiles with a warning.
							Type listType = new TypeToken<ArrayList<AlbumModel>>() {

							}.getType();
							ArrayList<AlbumModel> albumModel = (ArrayList<AlbumModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, albumModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 添加相册 **/
	public void addAlbum(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// Adds one photo to the album: the token argument is the picture URL sent as "url", and
		// uuid carries the session token.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("url", token);
			obj.put("token", uuid);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/addPhoto",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 删除相册 **/
	public void deleteAlbum(String yyNum, String token, List<String> uuid,
			final Handler mHandler) {
		// Deletes several photos at once; ids go out as the array "photo_ids", which is empty when
		// the list is null or empty.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			JSONArray array = new JSONArray();
			if (uuid != null && uuid.size() > 0) {
				for (int i = 0; i < uuid.size(); i++) {
					array.put(uuid.get(i));
				}
			}
			obj.put("photo_ids", array);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/delPhoto",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 修改手机号码 **/
	public void updatMobile(String yyNum, String token, String uuid,
			String time, String adv01, final Handler mHandler) {
		// Changes the phone number: uuid is sent as "oldPw", time as the SMS "code" and adv01 as
		// the new "mobile".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			obj.put("oldPw", uuid);
			obj.put("code", time);
			obj.put("mobile", adv01);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/updateMobile",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 修改密码 **/
	public void updatPw(String yyNum, String token, String uuid, String time,
			final Handler mHandler) {
		// Changes the password of a signed-in user: uuid fills "oldPw" and time fills "newPw";
		// changepw posts to a different endpoint with different fields.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			obj.put("oldPw", uuid);
			obj.put("newPw", time);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/updatePw",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 修改邮箱 **/
	public void updatEmail(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// Changes the email address; the uuid argument carries the new address.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			obj.put("email", uuid);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/updateEma",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 冻结用户 **/
	public void frozen(String yyNum, String token, String time,
			final Handler mHandler) {
		// Sets the account's frozen state; the time argument carries the state value.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			obj.put("state", time);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/frozen",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取黑名单的信息 **/
	public void getBalkMailList(String yyNum, String uuid, String token,
			final Handler mHandler) {
		// Fetches one page of the block list. Argument names are shifted: uuid goes out as "token"
		// and token as "page_num".
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", uuid);
		params.put("page_num", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/blackMail",
				params, new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<BlackMailModel>>() {
							}.getType();
							ArrayList<BlackMailModel> blackMailList = (ArrayList<BlackMailModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, blackMailList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 获取不想看信息 **/
	public void getNotWantList(String yyNum, String uuid, String token,
			final Handler mHandler) {

		// Same argument shift as getBalkMailList; these users' posts are listed with the
		// BlackMailModel item type.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", uuid);
		params.put("page_num", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/notWant",
				params, new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<BlackMailModel>>() {
							}.getType();
							ArrayList<BlackMailModel> notWantList = (ArrayList<BlackMailModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, notWantList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 获取不让他看信息 **/
	public void getNotLetList(String yyNum, String uuid, String token,
			final Handler mHandler) {
		// Same shape and argument shift as getNotWantList, posting to the notLet endpoint.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", uuid);
		params.put("page_num", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/notLet",
				params, new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<BlackMailModel>>() {
							}.getType();
							ArrayList<BlackMailModel> notLetList = (ArrayList<BlackMailModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, notLetList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 查看他人设置状态 **/
	public void getFriendSetStatus(String yyNum, String token, String friendId,
			final Handler mHandler) {
		// Fetches how the user has set up a given friend and parses it into a
		// FriendSetStatusModel.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("friend_id", friendId);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/setShow",
				params, new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							FriendSetStatusModel notLetList = util.getGson()
									.fromJson(strResult,
											FriendSetStatusModel.class);
							send2HandlerData(mHandler, notLetList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 他的状态不看 **/
	public void friendnostatus(String yyNum, String token, String uuid,
			String time, final Handler mHandler) {
		// Sets whether the user sees a friend's posts; the time argument carries the status value.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			obj.put("friend_id", uuid);
			obj.put("status", time);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/chatGroups/members/dynamic",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 他的状态看 **/
	public void friendSeestatus(String yyNum, String token, String uuid,
			String time, final Handler mHandler) {
		// Mirrors friendnostatus with the same fields, posting to the active endpoint instead.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			obj.put("friend_id", uuid);
			obj.put("status", time);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/chatGroups/members/active",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 设置黑名单接口 **/
	public void setBlack(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// Adds a friend to the block list by friend_id; removeBlack reverses it.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			obj.put("friend_id", uuid);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friends/setBlack",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 撤销黑名单 **/
	public void removeBlack(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// Takes a friend off the block list with the same three fields as setBlack.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			obj.put("friend_id", uuid);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friends/resolveBlack",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 删除黑名单信息 **/
	public void delBlack(String yyNum, String token, List<String> uuid,
			final Handler mHandler) {
		// Deletes several block-list entries; ids go out as "black_ids", and delBlackList sends
		// the same body to the same endpoint.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			JSONArray array = new JSONArray();
			if (uuid != null && uuid.size() > 0) {
				for (int i = 0; i < uuid.size(); i++) {
					array.put(uuid.get(i));
				}
			}
			obj.put("black_ids", array);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friends/delBlack",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取朋友圈列表 **/
	public void getMomentList(String userId, String token, String pageNum,
			String sex, String district, final Handler mHandler) {
		// Fetches one page of the moments list filtered by gender and district, each passed
		// through as given.
		AjaxParams params = new AjaxParams();
		params.put("user_id", userId);
		params.put("token", token);
		params.put("page_num", pageNum);
		params.put("gender", sex);
		params.put("district", district);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/moment",
				params, new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<MomentModel>>() {
							}.getType();
							ArrayList<MomentModel> momentModelList = (ArrayList<MomentModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, momentModelList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);

					}
				}, false);
	}

	/** 获取省接口 **/
	public void getProListUrl(final Handler mHandler) {
		// Fetches the province list; the request carries no parameters and the reply is a
		// CityModel list.
		AjaxParams params = new AjaxParams();
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/users/province",
				params, new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {

							Type listType = new TypeToken<ArrayList<CityModel>>() {

							}.getType();
							ArrayList<CityModel> proList = (ArrayList<CityModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, proList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 获取市接口 **/
	public void getCityListUrl(String proId, final Handler mHandler) {
		// Fetches the cities of one province, using the same CityModel item type as the province
		// list.
		AjaxParams params = new AjaxParams();
		params.put("province_id", proId);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/users/city",
				params, new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {

							Type listType = new TypeToken<ArrayList<CityModel>>() {

							}.getType();
							ArrayList<CityModel> cityList = (ArrayList<CityModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, cityList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 获取附近人列表 **/
	public void getnewarByList(String userId, String token, String lat,
			String lng, String gender, final Handler mHandler) {
		// Lists users near the given coordinates, which are sent as text exactly as passed.
		AjaxParams params = new AjaxParams();
		params.put("user_id", userId);
		params.put("token", token);
		params.put("lat", lat);
		params.put("lng", lng);
		// The value "0" drops the gender filter entirely; any other value, including null, is
		// added as the gender parameter, so "1" sends gender=1.
		if (!"0".equals(gender)) {
			params.put("gender", gender);
		}

		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/nearby",
				params, new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<MomentModel>>() {
							}.getType();
							ArrayList<MomentModel> momentModelList = (ArrayList<MomentModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, momentModelList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 更新坐标接口 **/
	public void updatePosition(String userId, String token, String lat,
			String lng, Handler handler) {

		// Reports the user's position. Key order in the JSON body does not matter, so lng written
		// before lat is equivalent.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("token", token);
			obj.put("lng", lng);
			obj.put("lat", lat);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/locate", obj,
					new BaseRequestCallBack() {

						// Both callbacks are empty: the caller never receives a message for this
						// request, whether it succeeds or fails.
						@Override
						public void onSuccess(String strResult) {
						}

						@Override
						public void onFail(int errCode, String errStr) {
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取附近人是否显示状态 **/
	public void getNearByStatus(String userId, String token,
			final Handler mHandler) {
		// Fetches whether the user is shown in the nearby list, parsed into a single NearByModel.
		AjaxParams params = new AjaxParams();
		params.put("user_id", userId);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/nearbyStatus",
				params, new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							new TypeToken<ArrayList<MomentModel>>() {
							}.getType();
							// The reply is one object, so it is parsed directly into NearByModel.
							NearByModel momentModelList = util.getGson()
									.fromJson(strResult, NearByModel.class);
							send2HandlerData(mHandler, momentModelList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 设置附近人是否显示状态接口 **/
	public void setNearByStatus(String userId, String token, String status,
			final Handler mHandler) {

		// Turns the user's nearby visibility on or off; status goes out as "set_nearby".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("token", token);
			obj.put("set_nearby", status);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friends/setNearby", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);

						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 清除附近的人列表接口 **/
	public void delNearByStatus(String userId, String token,
			final Handler mHandler) {
		// Clears the user's entry from the nearby list; unlike the other calls, a null handler is
		// allowed here.
		AjaxParams params = new AjaxParams();
		params.put("user_id", userId);
		params.put("token", token);

		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/delNearBy",
				params, new BaseRequestCallBack() {

					@Override
					public void onSuccess(String strResult) {
						// Both callbacks check the handler before using it, so passing null makes
						// this fire-and-forget.
						if (strResult != null && mHandler != null) {
							send2HandlerData(mHandler, "");
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						if (mHandler != null) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}
				}, false);
	}

	/** 获取好友动态列表 **/
	public void getFriendUpdateListMore(String yyNum, String token,
			String detailsNumber, int pageNum, final Handler mHandler) {
		// Fetches one page of a friend's posts; detailsNumber is the friend's id and the int page
		// is sent as text.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		params.put("friend_id", detailsNumber);
		params.put("page_num", pageNum + "");
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/publishes/friendPublishs",
				params, new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							UpdateResultModel updateResultModel = util
									.getGson().fromJson(strResult,
											UpdateResultModel.class);
							send2HandlerData(mHandler, updateResultModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 获取好友动态列表 **/
	public void getFriendUpdateList(String yyNum, String token,
			String detailsNumber, final Handler mHandler) {
		// Unpaged variant posting to friendPublish rather than friendPublishs; the reply is the
		// same UpdateResultModel wrapper.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		params.put("friend_id", detailsNumber);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/publishes/friendPublish",
				params, new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							UpdateResultModel updateResultModel = util
									.getGson().fromJson(strResult,
											UpdateResultModel.class);
							send2HandlerData(mHandler, updateResultModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 获取版本信息 **/
	public void getVersion(final Handler mHandler) {
		// Fetches version details; the type parameter is always "1", and the reply becomes a
		// VerSionModel.
		AjaxParams params = new AjaxParams();
		params.put("type", "1");
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/users/version", params,
				new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							VerSionModel versionList = util.getGson().fromJson(
									strResult, VerSionModel.class);
							send2HandlerData(mHandler, versionList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);

					}
				}, false);

	}

	/** 查找手机好友列表接口 **/
	public void searchPhoneFriend(String userId, String token, List<String> str,
			final Handler mHandler) {
		// Matches phone-book numbers like searchFriend but sends no type field; the numbers go out
		// as "mobiles".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("token", token);
			JSONArray array = new JSONArray();
			if (str != null && str.size() > 0) {
				for (int i = 0; i < str.size(); i++) {
					array.put(str.get(i));
				}
			}
			obj.put("mobiles", array);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friends/mobileContactor", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								Type listType = new TypeToken<ArrayList<FriendModel>>() {
								}.getType();
								ArrayList<FriendModel> friendModelList = (ArrayList<FriendModel>) util
										.getGson().fromJson(strResult, listType);
								send2HandlerData(mHandler, friendModelList);
							}

						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);

						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 忽略某个联系人接口 **/
	public void ignore(String userId, String token, String id,
			final Handler mHandler) {
		// Marks one contact as ignored; id is sent as "friend_id".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("token", token);
			obj.put("friend_id", id);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friends/userIgnore", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 设置聊天背景 **/
	public void setChatBg(String id, String token, String str,
			final Handler mHandler) {
		// Sets the user's chat background; str is passed through as "background".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", id);
			obj.put("token", token);
			obj.put("background", str);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/background", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 删除某个黑名单的联系人 **/
	public void delBlackList(String yy, String mtoken, List<String> black_id,
			final Handler mHandler) {
		// Sends the same black_ids body to the same endpoint as delBlack.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yy);
			obj.put("token", mtoken);
			JSONArray array = new JSONArray();
			if (black_id != null && black_id.size() > 0) {
				for (int i = 0; i < black_id.size(); i++) {
					array.put(black_id.get(i));
				}
			}
			obj.put("black_ids", array);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friends/delBlack",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 删除不想看的列表 **/
	public void delwantList(String yyNum, String token, List<String> want_ids,
			final Handler mHandler) {
		// Removes users from the not-want list; ids go out as "friend_ids", as an empty array when
		// the list is null or empty.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			JSONArray array = new JSONArray();
			if (want_ids != null && want_ids.size() > 0) {
				for (int i = 0; i < want_ids.size(); i++) {
					array.put(want_ids.get(i));
				}
			}
			obj.put("friend_ids", array);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friends/delNotWant", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 删除不让看的列表 **/
	public void delNotLetList(String yyNum, String token, List<String> want_ids,
			final Handler mHandler) {
		// Same body as delwantList but posted to the delNotLet endpoint.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("token", token);
			JSONArray array = new JSONArray();
			if (want_ids != null && want_ids.size() > 0) {
				for (int i = 0; i < want_ids.size(); i++) {
					array.put(want_ids.get(i));
				}
			}
			obj.put("friend_ids", array);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/friends/delNotLet", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");
							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 删除手机联系人里的联系人 **/
	public void deleteMobileFriend(String userId, String token, String uuid,
			final Handler mHandler) {
		// Removes one phone-book contact; uuid goes out as "contactor_id".
		HttpRequest.delete(
				"https://api.example/youyou_server/index.php/Api/friends/removeMobileContactor" + "?user_id=" + userId
						+ "&token=" + token + "&contactor_id=" + uuid,
				new BaseRequestCallBack() {

					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							send2HandlerData(mHandler, "");
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);
	}

	/** 及时通信信息推送 **/
	public void chatNoti(String userId, String token, String uuid, String time,
			String time2) {
		// Logs a chat message to the server with sender, receiver, type and content; time fills
		// "msg_type" and time2 fills "content".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("from", userId);
			obj.put("token", token);
			obj.put("to", uuid);
			obj.put("msg_type", time);
			obj.put("content", time2);
			HttpRequest.post("https://api.example/youyou_server/index.php/api/chatLog",
					obj, new BaseRequestCallBack() {

						// No handler is taken and both callbacks are empty, so the outcome of the
						// log call is never reported.
						@Override
						public void onSuccess(String strResult) {
						}

						@Override
						public void onFail(int errCode, String errStr) {
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 删除评论 **/
	public void delComment(String userId, String token, String uuid,
			final Handler mHandler) {
		// Deletes a comment by its id, sent as "comment_id".
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", userId);
			obj.put("token", token);
			obj.put("comment_id", uuid);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/comment/del", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 热门动态点赞 **/
	public void agreehotupdate(String yyNum, String publishId, String detailId,
			String token, final Handler mHandler) {
		// Likes an item inside a trending post, identified by both publish_id and detail_id.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("publish_id", publishId);
			obj.put("token", token);
			obj.put("detail_id", detailId);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/publishHot/agree",
					obj, new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								send2HandlerData(mHandler, "");

							}
						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取热门动态详情 **/
	public void getHotUpdateDetails(String yyNum, String token, String uuid,
			final Handler mHandler) {
		// Fetches trending post details with the shifted arguments used elsewhere: token fills
		// "publish_id" and uuid fills "token".
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("publish_id", token);
		params.put("token", uuid);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/publishHot/detail",
				params, new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							UpdateDetailsModel detailsModel = util.getGson()
									.fromJson(strResult,
											UpdateDetailsModel.class);
							send2HandlerData(mHandler, detailsModel);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);

					}
				}, false);
	}

	/** 获取邀请数量接口 **/
	public void getInventNum(String yyNum, String token,
			final Handler mHandler) {
		// Fetches the number of pending invitations.
		AjaxParams params = new AjaxParams();
		params.put("user_id", yyNum);
		params.put("token", token);
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/friends/invite/num", params,
				new BaseRequestCallBack() {
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							// The reply is not parsed; the raw body string goes to the handler
							// under "data".
							send2HandlerData(mHandler, strResult);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);
					}
				}, false);

	}

	/** 注册接口2 **/
	public void registersec(String mobile, String vcode, String password,
			final Handler mHandler) {
		// First step of the split registration: creates the account from mobile, SMS code and
		// password and returns a UserAccount.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("mobile", mobile);
			obj.put("password", password);
			obj.put("vcode", vcode);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/register", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								UserAccount userAccount = util.getGson()
										.fromJson(strResult, UserAccount.class);
								send2HandlerData(mHandler, userAccount);
							}

						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 注册接口3 **/
	public void submitInfo(String yyNum, String nickname, String sex,
			String world, String detailsAvatar, final Handler mHandler) {
		// Second registration step: fills in nickname, gender, district and avatar for an existing
		// user and returns the updated UserAccount.
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("user_id", yyNum);
			obj.put("nickname", nickname);
			// As in register, adding "" turns a null sex into the text "null" instead of dropping
			// the key.
			obj.put("gender", sex + "");
			obj.put("district", world);
			obj.put("avatar", detailsAvatar);
			HttpRequest.post("https://api.example/youyou_server/index.php/Api/users/userInfo", obj,
					new BaseRequestCallBack() {

						@Override
						public void onSuccess(String strResult) {
							if (strResult != null) {
								UserAccount userAccount = util.getGson()
										.fromJson(strResult, UserAccount.class);
								send2HandlerData(mHandler, userAccount);
							}

						}

						@Override
						public void onFail(int errCode, String errStr) {
							sendErrMessageToUi(mHandler, errStr);
						}
					}, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** 获取群组广告位接口 **/
	public void getGroupAdv(final Handler mHandler) {
		// Fetches the group-chat advert slots with no parameters and parses them into an AdvModel
		// list.
		AjaxParams params = new AjaxParams();
		HttpRequest.get("https://api.example/youyou_server/index.php/Api/groupAdv", params,
				new BaseRequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String strResult) {
						if (strResult != null) {
							Type listType = new TypeToken<ArrayList<AdvModel>>() {
							}.getType();
							ArrayList<AdvModel> advModelList = (ArrayList<AdvModel>) util
									.getGson().fromJson(strResult, listType);
							send2HandlerData(mHandler, advModelList);
						}
					}

					@Override
					public void onFail(int errCode, String errStr) {
						sendErrMessageToUi(mHandler, errStr);

					}
				}, false);
	}
}
