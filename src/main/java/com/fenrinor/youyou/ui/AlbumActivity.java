/*
 * Shows the logged-in user's album in a grid and keeps it in sync with the server through Core,
 * with each reply going to a resultHandler whose kind picks the action. onCreate requests the
 * upload credentials and the album at the same time. A picked picture goes through putPicture, and
 * the upload result comes back to updateHandler, which adds the URL to the album. Adding or
 * deleting a photo leaves edit mode and reloads the list. setEdit is the single place that syncs
 * the title button, the add and delete bars and the adapter with isEdit and selectList.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.AblumAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.AlbumModel;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.UriUtil;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的相册: my photos in a grid. A tap opens the pager; "upload" adds a picture (uploaded to OSS,
 * then Core.addAlbum); in edit mode taps mark photos and the delete bar removes them
 * (Core.deleteAlbum). Every change reloads the album.
 */
public class AlbumActivity extends BaseActivity {
	/**
	 * onActivityResult accepts only this request code.
	 */
	private static final int PICK_IMAGE_REQUEST = 1;
	private ImageView mBackImg;
	private TextView editTv, countTv, addTv, deleteTv;
	private GridView gridView;
	private AblumAdapter mAdapter;
	/**
	 * The adapter holds this same list, which is only ever cleared and refilled, never replaced.
	 */
	private List<AlbumModel> albumList = new ArrayList<>();
	/**
	 * Holds the photo_ids of the marked photos; a second tap unmarks one, and leaving edit mode
	 * clears them all.
	 */
	private List<String> selectList = new ArrayList<>();
	private boolean isEdit = false;
	private Core mCore;
	private UserAccount userAccount;
	/**
	 * Null until the kind 0 reply comes, and putPicture does nothing while it is null.
	 */
	private OssModel ossmodel;

	/** what 1: the uploaded picture's URL is added to the album. */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A failed upload (what 0) only closes the progress dialog; a successful add then
			// reloads the album through kind 1.
			if (msg.what == 1) {
				mCore.addAlbum(userAccount.user_id, (String) msg.obj, userAccount.token, new resultHandler(AlbumActivity.this, 1));
			} else {
				util.dismissProgress();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		mCore = Core.getInstance();
		userAccount = LoginManager.getInstance().getAccount();
		((TextView) findViewById(R.id.title_tv)).setText(util.getText(this, R.string.album));
		mBackImg = (ImageView) findViewById(R.id.title_back_img);
		editTv = (TextView) findViewById(R.id.title_edit_tv);
		editTv.setVisibility(View.VISIBLE);
		countTv = (TextView) findViewById(R.id.album_count_tv);
		addTv = (TextView) findViewById(R.id.album_add_tv);
		deleteTv = (TextView) findViewById(R.id.album_delete_tip_tv);
		gridView = (GridView) findViewById(R.id.album_gridview);
		mAdapter = new AblumAdapter(this, albumList);
		gridView.setAdapter(mAdapter);
		mBackImg.setOnClickListener(this);
		editTv.setOnClickListener(this);
		addTv.setOnClickListener(this);
		deleteTv.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AlbumModel model = albumList.get(position);
				if (isEdit) {
					if (selectList.contains(model.photo_id)) {
						selectList.remove(model.photo_id);
					} else {
						selectList.add(model.photo_id);
					}
					// Runs again in edit mode so the delete bar's count and the adapter's marks
					// follow the tap.
					setEdit(true);
				} else {
					// The pager gets every photo's URL along with the tapped index, so it can
					// swipe through the whole album.
					ArrayList<String> urls = new ArrayList<>();
					for (AlbumModel albumModel : albumList) {
						urls.add(albumModel.url);
					}
					Intent intent = new Intent(AlbumActivity.this, ImagePagerActivity.class);
					intent.putStringArrayListExtra("image_urls", urls);
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			}
		});
		setEdit(false);
		// The credentials and the album list are requested together; their replies can come back
		// in either order.
		mCore.getOssParams(userAccount.user_id, userAccount.token, new resultHandler(this, 0));
		getAlbum();
	}

	private void getAlbum() {
		util.showProgress();
		mCore.getAlbum(userAccount.user_id, userAccount.token, new resultHandler(this, 2));
	}

	@SuppressLint("WrongConstant")
	private void setEdit(boolean edit) {
		isEdit = edit;
		if (!edit) {
			selectList.clear();
		}
		editTv.setText(util.getText(this, edit ? R.string.album_done : R.string.edit));
		deleteTv.setVisibility(edit ? View.VISIBLE : View.GONE);
		// The count follows the label in parentheses; with two photos marked it ends in "(2)".
		deleteTv.setText(util.getText(this, R.string.delete) + "(" + selectList.size() + ")");
		addTv.setVisibility(edit ? View.GONE : View.VISIBLE);
		mAdapter.setDate(albumList, edit, selectList);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mBackImg) {
			finish();
		} else if (v == editTv) {
			setEdit(!isEdit);
		} else if (v == deleteTv) {
			// Nothing is sent and no progress dialog appears when no photo is marked.
			if (selectList.size() > 0) {
				util.showProgress();
				mCore.deleteAlbum(userAccount.user_id, userAccount.token, selectList, new resultHandler(this, 1));
			}
		} else if (v == addTv) {
			pickPicture(PICK_IMAGE_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The upload's what is 1, which updateHandler handles by adding the URL to the album.
			putPicture(ossmodel, userAccount.user_id, UriUtil.getImageAbsolutePath(this, data.getData()), 1, updateHandler);
		}
	}

	/**
	 * kind 0: OSS credentials; 1: a photo was added or deleted (reload); 2: the album list.
	 */
	static class resultHandler extends Handler {
		/**
		 * A weak reference, so a late reply does not keep a closed screen alive; in that case it
		 * only closes the progress dialog.
		 */
		private WeakReference<AlbumActivity> yiref;
		private int kind;

		public resultHandler(AlbumActivity activity, int kind) {
			yiref = new WeakReference<AlbumActivity>(activity);
			this.kind = kind;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			AlbumActivity activity = yiref.get();
			util.dismissProgress();
			if (activity == null) return;
			// Any what other than 10012 shows obj as a toast, and the screen stays as it was.
			if (msg.what != 10012) {
				util.showToast((String) msg.obj);
			} else if (kind == 0) {
				activity.ossmodel = (OssModel) msg.getData().get("data");
			} else if (kind == 1) {
				// Leaving edit mode first drops the old selection, and the reload then brings back
				// the server's list.
				activity.setEdit(false);
				activity.getAlbum();
			} else {
				List<AlbumModel> list = (List<AlbumModel>) msg.getData().get("data");
				activity.albumList.clear();
				if (list != null) {
					activity.albumList.addAll(list);
				}
				// Twelve photos show "12P".
				activity.countTv.setText(activity.albumList.size() + "P");
				// Keeps the current mode and selection but hands the adapter the refreshed list.
				activity.setEdit(activity.isEdit);
			}
			super.handleMessage(msg);
		}
	}
}
