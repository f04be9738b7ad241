package com.fenrinor.youyou.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.fenrinor.youyou.model.PhoneModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts, read on a background thread (the logic of TestContact in
 * PhoneContactActivity and NewFriendsActivity). Every number goes into the phone list, spaces and
 * "+86" removed; each contact gives one PhoneModel whose name and number are the last of its rows.
 * When the read is done, what 1 is sent to the handler of the latest caller.
 */
public class GetContactList {
	private static GetContactList instance;
	private final Context mContext;
	private Handler mHandler;
	private volatile List<String> phoneList = new ArrayList<>();
	private volatile List<PhoneModel> phoneModelList = new ArrayList<>();

	private GetContactList(Context context) {
		mContext = context.getApplicationContext();
	}

	/** Starts a fresh read (when contacts may be read) and keeps the lists of the last one meanwhile. */
	public static synchronized GetContactList getInstance(Context ctx, Handler handler) {
		if (instance == null || instance.mContext != ctx.getApplicationContext()) {
			instance = new GetContactList(ctx);
		}
		instance.mHandler = handler;
		if (util.checkcontact(ctx)) {
			instance.read();
		}
		return instance;
	}

	public List<String> getphoneList() {
		return phoneList;
	}

	public List<PhoneModel> getPhoneModelList() {
		return phoneModelList;
	}

	private void read() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> phones = new ArrayList<>();
				List<PhoneModel> models = new ArrayList<>();
				ContentResolver resolver = mContext.getContentResolver();
				Cursor cursor = null;
				try {
					cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
							new String[]{ContactsContract.Contacts._ID}, null, null, null);
					while (cursor != null && cursor.moveToNext()) {
						Uri uri = Uri.parse("content://com.android.contacts/contacts/" + cursor.getInt(0) + "/data");
						Cursor cursor2 = resolver.query(uri, new String[]{"mimetype", "data1", "data2"}, null, null, null);
						PhoneModel phoneModel = new PhoneModel();
						while (cursor2 != null && cursor2.moveToNext()) {
							String data = cursor2.getString(cursor2.getColumnIndex("data1"));
							String type = cursor2.getString(cursor2.getColumnIndex("mimetype"));
							if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
								phoneModel.name = data;
							} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type) && data != null) {
								String dt = data.replace(" ", "").replace("+86", "");
								phones.add(dt);
								phoneModel.phone = dt;
							}
						}
						if (cursor2 != null) {
							cursor2.close();
						}
						models.add(phoneModel);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				phoneList = phones;
				phoneModelList = models;
				Handler handler = mHandler;
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
}
