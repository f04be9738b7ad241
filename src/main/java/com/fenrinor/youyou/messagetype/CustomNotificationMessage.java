/*
 * A RongCloud message content that carries eight string fields plus optional sender user info, and
 * converts them two ways. encode and the byte[] constructor turn them into and out of UTF-8 JSON,
 * with keys equal to the field names. writeToParcel and the Parcel constructor (reached through
 * CREATOR) move them through an Android Parcel. The JSON path drops empty fields. The Parcel path
 * writes every field, nulls included, in a fixed order that must be read back in exactly that
 * order.
 */
package com.fenrinor.youyou.messagetype;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sender and receiver must use this same tag string, or the message is not decoded into this
 * class.
 */
@MessageTag(value = "RC:CustomNotificationMsg", flag = 1)
public class CustomNotificationMessage extends MessageContent {

    /**
     * Log tag used by encode only; the byte[] constructor logs under its own literal.
     */
    private static final String TAG = "CustomNotificationMessage";

    /**
     * Payload fields. In encode and the byte[] constructor each maps to a JSON key with the same
     * name; a null or empty value is left out of the JSON.
     */
    public String operation_name;
    public String operation_id;
    public String be_operation_name;
    public String bg_operation_id;
    public String target_id;
    public String mTag;
    public String userIds;
    public String ower_id;

    public CustomNotificationMessage() {
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // TextUtils.isEmpty treats null and "" alike, so an empty field is not sent and
            // decodes as null on the other side.
            if (!TextUtils.isEmpty(operation_name))
                jsonObj.put("operation_name", operation_name);
            if (!TextUtils.isEmpty(operation_id))
                jsonObj.put("operation_id", operation_id);
            if (!TextUtils.isEmpty(be_operation_name))
                jsonObj.put("be_operation_name", be_operation_name);
            if (!TextUtils.isEmpty(bg_operation_id))
                jsonObj.put("bg_operation_id", bg_operation_id);
            if (!TextUtils.isEmpty(target_id))
                jsonObj.put("target_id", target_id);
            if (!TextUtils.isEmpty(mTag))
                jsonObj.put("mTag", mTag);
            if (!TextUtils.isEmpty(userIds))
                jsonObj.put("userIds", userIds);
            if (!TextUtils.isEmpty(ower_id))
                jsonObj.put("ower_id", ower_id);
            // User info is nested as a JSON object under "user" only when the base class has one
            // set.
            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }
        } catch (JSONException e) {
            // On a JSON error the keys already put stay in, so a partial object is still encoded
            // and returned.
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        try {
            // UTF-8 here must match the charset the byte[] constructor decodes with.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Every Java platform must support UTF-8, so this null is not reached in practice.
        return null;
    }

    /**
     * Inverse of encode: fills only the fields whose keys are present and leaves the rest null.
     */
    public CustomNotificationMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            // The has() check keeps a missing key as null; optString alone would give "" instead.
            if (jsonObj.has("operation_name")) {
                operation_name = jsonObj.optString("operation_name");
            }
            if (jsonObj.has("operation_id")) {
                operation_id = jsonObj.optString("operation_id");
            }
            if (jsonObj.has("be_operation_name")) {
                be_operation_name = jsonObj.optString("be_operation_name");
            }
            if (jsonObj.has("bg_operation_id")) {
                bg_operation_id = jsonObj.optString("bg_operation_id");
            }
            if (jsonObj.has("target_id")) {
                target_id = jsonObj.optString("target_id");
            }

            if (jsonObj.has("mTag")) {
                mTag = jsonObj.optString("mTag");
            }

            if (jsonObj.has("userIds")) {
                userIds = jsonObj.optString("userIds");
            }

            if (jsonObj.has("ower_id")) {
                ower_id = jsonObj.optString("ower_id");
            }
            // getJSONObject throws if "user" is not an object; the catch below then keeps the
            // fields already read.
            if (jsonObj.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
        } catch (JSONException e) {
            // JSON errors are logged and swallowed, so the caller gets a partly filled message
            // instead of an exception.
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must match the read order in the Parcel constructor field for field, or
        // values land in the wrong fields.
        ParcelUtils.writeToParcel(dest, operation_name);
        ParcelUtils.writeToParcel(dest, operation_id);
        ParcelUtils.writeToParcel(dest, be_operation_name);
        ParcelUtils.writeToParcel(dest, bg_operation_id);
        ParcelUtils.writeToParcel(dest, target_id);
        ParcelUtils.writeToParcel(dest, mTag);
        ParcelUtils.writeToParcel(dest, userIds);
        ParcelUtils.writeToParcel(dest, ower_id);
        // User info goes last, after the eight strings.
        ParcelUtils.writeToParcel(dest, this.getUserInfo());

    }

    public static final Parcelable.Creator<CustomNotificationMessage> CREATOR = new Parcelable.Creator<CustomNotificationMessage>() {

        @Override
        public CustomNotificationMessage createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads fields in writeToParcel's order.
            return new CustomNotificationMessage(source);
        }

        @Override
        public CustomNotificationMessage[] newArray(int size) {
            return new CustomNotificationMessage[size];
        }
    };

    /**
     * Reads the eight strings and then the user info in the same sequence writeToParcel wrote
     * them.
     */
    public CustomNotificationMessage(Parcel in) {
        operation_name = ParcelUtils.readFromParcel(in);
        operation_id = ParcelUtils.readFromParcel(in);
        be_operation_name = ParcelUtils.readFromParcel(in);
        bg_operation_id = ParcelUtils.readFromParcel(in);
        target_id = ParcelUtils.readFromParcel(in);
        mTag = ParcelUtils.readFromParcel(in);
        userIds = ParcelUtils.readFromParcel(in);
        ower_id = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.<UserInfo>readFromParcel(in, UserInfo.class));
    }

}
