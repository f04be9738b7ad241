/*
 * Shows one published update, picked by the "publishid" intent extra, and hides its content once
 * it has been viewed for the update's burn_time. Each resume fetches the details through Core, and
 * DeatailsHandler stores them in mModel and calls initDate to fill the views. When the local
 * DBService record for the update exists and its status is not "2", initDate shows the content and
 * starts a once-per-second tick on mHandler. Each tick raises the stored known_time until it
 * reaches burn_time, then plays an optional effect animation and sets the record to status "2".
 * The action methods send requests through Core with small handlers that hold the activity weakly
 * and reload the details when the reply's what is 10012.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.DetailsCommentAdapter;
import com.fenrinor.youyou.Adapter.UpdateHeadAdapter;
import com.fenrinor.youyou.Adapter.ValidateAdapter;
import com.fenrinor.youyou.Adapter.publicUpdatePicAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.dialog.DeleteDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.CommentModel;
import com.fenrinor.youyou.model.TimeModel;
import com.fenrinor.youyou.model.UpdateDbModel;
import com.fenrinor.youyou.model.UpdateDetailsModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.TimeUtils;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.AnimationImageView;
import com.fenrinor.youyou.view.CircleImageView;
import com.fenrinor.youyou.view.MyGridView;
import com.fenrinor.youyou.view.MyListView;
import com.fenrinor.youyou.widget.updatePopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotUpdateDetailsActivity
  extends BaseActivity
{
  private DetailsCommentAdapter commentAdapter;
  private DBService dbService;
  private MyGridView headGridView;
  private MyListView listview;
  private ImageView mBackImg;
  private TextView mCommentTv;
  private MyGridView mContentGridview;
  private LinearLayout mContentLayout;
  private TextView mContentTv;
  private Core mCore;
  private LinearLayout mFenLayout;
  private CircleImageView mHeadImg;
  /**
   * Stays null until the first details reply arrives, and each reload replaces it; the tick
   * handler, initDate and most click paths read it.
   */
  private UpdateDetailsModel mModel;
  private TextView mNameTv;
  private LinearLayout mPraiseLayout;
  private TextView mPraiseTv;
  private TextView mReadTv;
  private ImageView mSettingImg;
  private ImageView mShareImg;
  private TextView mShareTv;
  private TextView mTimeTv;
  private TextView mTipTv;
  private TextView mYxqTv;
  private publicUpdatePicAdapter picAdapter;
  /**
   * One player, created in initViews and reused for every audio source; onDestroy stops it,
   * releases it and sets it to null.
   */
  private MediaPlayer player;
  /**
   * Read from the intent in onCreate; it keys both the local DB record and every Core request
   * about this update.
   */
  public String publish_id;
  private LinearLayout statusLayout;
  private TextView statusTv;
  private UserAccount userAccount;
  /**
   * Rebuilt on every createValidateDialog call; picking a row sends the request and dismisses it.
   */
  public Dialog validateDialog;
  private ImageView videoImg;
  private FrameLayout videoLayout;
  private ImageView voidImg;
  private LinearLayout voidLayout;
  private AnimationImageView xiaoguoImg;
  private TextView youxiaoqiTv;
  /**
   * Avatar options: an empty URI or a failed load shows img_me_head_bg, and loaded images are
   * cached in memory and on disk.
   */
  protected DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.img_me_head_bg).showImageOnFail(R.mipmap.img_me_head_bg).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
  // Counts the seconds the content has been viewed and burns it once burn_time is reached
  private Handler mHandler = new Handler()
  {
    @Override
    @SuppressLint({"WrongConstant"})
    public void handleMessage(Message message)
    {
      super.handleMessage(message);
      // Only what == 1 is handled; initDate queues it and each tick below queues the next one.
      if (message.what == 1)
      {
        // The record is read again on every tick, so a missing record or status "2" ends the
        // chain, because nothing queues the next tick on that path.
        UpdateDbModel model = HotUpdateDetailsActivity.this.dbService.findUpdateDbModelByid(HotUpdateDetailsActivity.this.publish_id);
        if ((model == null) || ("2".equals(model.status))) {
          return;
        }
        // An empty known_time counts as 1, so the first tick stores 2. Example: known_time "4" and
        // burn_time "6" give 5, which is below 6, so "5" is stored and one more tick is queued;
        // that tick gives 6, which is not below 6, and the burn path runs. Both fields must parse
        // as int, or Integer.parseInt throws.
        int knownTime = (!TextUtils.isEmpty(model.known_time) ? Integer.parseInt(model.known_time) : 1) + 1;
        if (knownTime < Integer.parseInt(HotUpdateDetailsActivity.this.mModel.burn_time))
        {
          HotUpdateDetailsActivity.this.dbService.updateUpdateMsgByid(HotUpdateDetailsActivity.this.publish_id, "" + knownTime, "1");
          HotUpdateDetailsActivity.this.mHandler.sendEmptyMessageDelayed(1, 1000L);
          return;
        }
        // The burn_icon value is turned into an effect string, which is then compared against
        // localized string resources.
        String effect = util.getInt2burn(HotUpdateDetailsActivity.this.mModel.burn_icon);
        // With the xg_default text or no effect, the content is hidden at once with no animation,
        // and known_time is cleared.
        if ((util.getText(HotUpdateDetailsActivity.this, R.string.xg_default).equals(effect)) || (TextUtils.isEmpty(effect)))
        {
          HotUpdateDetailsActivity.this.dbService.updateUpdateMsgByid(HotUpdateDetailsActivity.this.publish_id, "", "2");
          HotUpdateDetailsActivity.this.mFenLayout.setVisibility(0);
          HotUpdateDetailsActivity.this.mContentLayout.setVisibility(8);
          HotUpdateDetailsActivity.this.mHandler.removeMessages(1);
          return;
        }
        // Each of the six effect strings maps to one animation-list drawable.
        int animationRes = 0;
        if (util.getText(HotUpdateDetailsActivity.this, R.string.xg_hp).equals(effect)) {
          animationRes = R.drawable.animation_liest_sp;
        } else if (util.getText(HotUpdateDetailsActivity.this, R.string.xg_xp).equals(effect)) {
          animationRes = R.drawable.animation_list_xp;
        } else if (util.getText(HotUpdateDetailsActivity.this, R.string.xg_pl).equals(effect)) {
          animationRes = R.drawable.animation_list_pl;
        } else if (util.getText(HotUpdateDetailsActivity.this, R.string.xg_hm).equals(effect)) {
          animationRes = R.drawable.animation_list_hm;
        } else if (util.getText(HotUpdateDetailsActivity.this, R.string.xg_ss).equals(effect)) {
          animationRes = R.drawable.animation_list_ss;
        } else if (util.getText(HotUpdateDetailsActivity.this, R.string.xg_sd).equals(effect)) {
          animationRes = R.drawable.animation_list_sd;
        }
        // The overlay takes the measured size of the content layout so the animation covers
        // exactly the visible content; the cast requires xiaoguoImg to sit in a FrameLayout.
        int height = HotUpdateDetailsActivity.this.mContentLayout.getMeasuredHeight();
        int width = HotUpdateDetailsActivity.this.mContentLayout.getMeasuredWidth();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)HotUpdateDetailsActivity.this.xiaoguoImg.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        HotUpdateDetailsActivity.this.xiaoguoImg.setLayoutParams(layoutParams);
        HotUpdateDetailsActivity.this.xiaoguoImg.setVisibility(0);
        // Status "2" is written only when the animation ends. No tick is queued on this path, and
        // removeMessages clears a tick that a reload through initDate may have queued meanwhile.
        HotUpdateDetailsActivity.this.xiaoguoImg.loadAnimation(animationRes, new AnimationImageView.OnFrameAnimationListener()
        {
          @Override
          public void onEnd()
          {
            HotUpdateDetailsActivity.this.xiaoguoImg.setVisibility(8);
            HotUpdateDetailsActivity.this.dbService.updateUpdateMsgByid(HotUpdateDetailsActivity.this.publish_id, "", "2");
            HotUpdateDetailsActivity.this.mFenLayout.setVisibility(0);
            HotUpdateDetailsActivity.this.mContentLayout.setVisibility(8);
            HotUpdateDetailsActivity.this.mHandler.removeMessages(1);
          }
          
          @Override
          public void onStart() {}
        });
      }
    }
  };
  /**
   * The audio source last loaded into player; null means none, and playVoice compares against it
   * to choose between toggling and loading.
   */
  private String path = null;
  
  /**
   * Opens the remote URL with an empty header map and returns the frame chosen by
   * getFrameAtTime(), or null when setDataSource rejects the URL. It blocks on the network, so
   * initDate calls it from a background thread; release runs in finally on both paths.
   */
  public static Bitmap getNetVideoBitmap(String url)
  {
    try
    {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try
      {
        retriever.setDataSource(url, new HashMap<String, String>());
        return retriever.getFrameAtTime();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      finally
      {
        retriever.release();
      }
      return null;
    }
    catch (Throwable thrown)
    {
      // sneakyThrow never returns; writing throw lets the compiler accept the method without a
      // trailing return.
      throw sneakyThrow(thrown);
    }
  }
  
  // Rethrows any throwable (e.g. from release()) without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is erased at runtime, so the original throwable leaves unchanged and needs no
    // throws clause in the caller.
    throw (T) thrown;
  }
  
  /**
   * Must run after setContentView because it looks up views. The account captured here supplies
   * user_id and token to every later request; the comment adapter starts empty and is bound to the
   * list at once.
   */
  private void initViews()
  {
    this.player = new MediaPlayer();
    ArrayList<CommentModel> list = new ArrayList<>();
    this.commentAdapter = new DetailsCommentAdapter(this, list);
    this.dbService = DBService.getInstance(this);
    this.mCore = Core.getInstance();
    this.userAccount = LoginManager.getInstance().getAccount();
    TextView titleTv = (TextView)findViewById(R.id.title_tv);
    titleTv.setText(util.getText(this, R.string.update));
    this.mBackImg = ((ImageView)findViewById(R.id.title_back_img));
    this.mHeadImg = ((CircleImageView)findViewById(R.id.item_head_img));
    this.mNameTv = ((TextView)findViewById(R.id.item_update_name_tv));
    this.mTimeTv = ((TextView)findViewById(R.id.item_update_time_tv));
    this.mTipTv = ((TextView)findViewById(R.id.item_update_tip_tv));
    this.mSettingImg = ((ImageView)findViewById(R.id.item_update_setting));
    this.mContentTv = ((TextView)findViewById(R.id.item_update_content_tv));
    this.mReadTv = ((TextView)findViewById(R.id.item_update_read_tv));
    this.mShareImg = ((ImageView)findViewById(R.id.item_update_share_tv));
    this.mPraiseTv = ((TextView)findViewById(R.id.item_update_praise_tv));
    this.mCommentTv = ((TextView)findViewById(R.id.item_update_comment_tv));
    this.statusLayout = ((LinearLayout)findViewById(R.id.item_update_status_layout));
    this.statusTv = ((TextView)findViewById(R.id.item_update_status_tv));
    this.mContentGridview = ((MyGridView)findViewById(R.id.item_content_gridview));
    this.voidLayout = ((LinearLayout)findViewById(R.id.voice_layout));
    this.voidImg = ((ImageView)findViewById(R.id.voice_img));
    this.videoLayout = ((FrameLayout)findViewById(R.id.vido_layout));
    this.videoImg = ((ImageView)findViewById(R.id.vido_img));
    this.mPraiseLayout = ((LinearLayout)findViewById(R.id.item_praise_layout));
    this.headGridView = ((MyGridView)findViewById(R.id.item_updte_gridview));
    this.listview = ((MyListView)findViewById(R.id.listview));
    this.listview.setAdapter(this.commentAdapter);
    findViewById(R.id.item_update_line);
    this.mFenLayout = ((LinearLayout)findViewById(R.id.update_fen_layout));
    this.mContentLayout = ((LinearLayout)findViewById(R.id.update_content_layout));
    this.mShareTv = ((TextView)findViewById(R.id.item_update_status_share_tv));
    this.mYxqTv = ((TextView)findViewById(R.id.item_update_youxiao_tv));
    this.youxiaoqiTv = ((TextView)findViewById(R.id.item_update_youxiao_tv));
    this.xiaoguoImg = ((AnimationImageView)findViewById(R.id.xiaoguo_imageview));
  }
  
  private void setListener()
  {
    // The activity is the click listener for these views, and onClick tells them apart by
    // identity.
    this.mBackImg.setOnClickListener(this);
    this.mSettingImg.setOnClickListener(this);
    this.voidLayout.setOnClickListener(this);
    this.videoLayout.setOnClickListener(this);
    this.mPraiseTv.setOnClickListener(this);
    this.mCommentTv.setOnClickListener(this);
    // A picture tap opens the pager with the full picture list and the tapped position as the
    // starting index.
    this.mContentGridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        Intent intent = new Intent(HotUpdateDetailsActivity.this, ImagePagerActivity.class);
        // The cast requires mModel.pic to be an ArrayList at runtime.
        intent.putStringArrayListExtra("image_urls", (ArrayList<String>)HotUpdateDetailsActivity.this.mModel.pic);
        intent.putExtra("image_index", position);
        HotUpdateDetailsActivity.this.startActivity(intent);
      }
    });
  }
  
  /**
   * Like the other request methods that use pariseresultHandler, it shows progress; the handler
   * dismisses it and reloads the details on 10012.
   */
  public void commentstatus(String publishId, String status)
  {
    util.showProgress();
    this.mCore.setCommentStatus(this.userAccount.user_id, publishId, this.userAccount.token, status, new pariseresultHandler(this));
  }
  
  @SuppressLint({"WrongConstant"})
  public void createValidateDialog(final String publishId)
  {
    View view = LayoutInflater.from(this).inflate(R.layout.update_liucunqi_layout, null);
    List<TimeModel> list = new ArrayList<>();
    TimeModel halfHourModel = new TimeModel();
    halfHourModel.mName = util.getText(this, R.string.half_hour);
    halfHourModel.time = 1800;
    list.add(halfHourModel);
    // Every hour up to 24, then every 12 hours up to 72
    for (int i = 1; i <= 72; i++)
    {
      TimeModel hourModel = new TimeModel();
      hourModel.mName = (i + util.getText(this, R.string.update_hour));
      // Example: i = 36 gives 129600 seconds, which is kept because 36 % 12 == 0; i = 30 is
      // skipped.
      hourModel.time = (i * 3600);
      if (i <= 24) {
        list.add(hourModel);
      } else if ((i > 24) && (i % 12 == 0)) {
        list.add(hourModel);
      }
    }
    TimeModel foreverModel = new TimeModel();
    foreverModel.mName = util.getText(this, R.string.yongjiu);
    // Zero matches initDate's check, where a deadline of "0" shows the same yongjiu text.
    foreverModel.time = 0;
    list.add(foreverModel);
    ListView timeListView = (ListView)view.findViewById(R.id.listview);
    timeListView.setAdapter(new ValidateAdapter(this, list));
    timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
      {
        // The chosen TimeModel comes from the row view's tag stored under the validate_item_layout
        // key, so ValidateAdapter must set that tag; the seconds are sent as a decimal string.
        TimeModel timeModel = (TimeModel)itemView.getTag(R.layout.validate_item_layout);
        util.showProgress();
        HotUpdateDetailsActivity.this.mCore.setDeadline(HotUpdateDetailsActivity.this.userAccount.user_id, publishId, HotUpdateDetailsActivity.this.userAccount.token, "" + timeModel.time, new HotUpdateDetailsActivity.deadlineresultHandler(HotUpdateDetailsActivity.this));
        HotUpdateDetailsActivity.this.validateDialog.dismiss();
      }
    });
    this.validateDialog = new Dialog(this, R.style.CustomDialog);
    this.validateDialog.setContentView(view);
    this.validateDialog.setCanceledOnTouchOutside(false);
    Window window = this.validateDialog.getWindow();
    // 17 is Gravity.CENTER.
    window.setGravity(17);
    window.setWindowAnimations(R.style.mystyle);
    this.validateDialog.show();
    this.validateDialog.setCanceledOnTouchOutside(true);
    Display display = getWindowManager().getDefaultDisplay();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // Set after show, to 90% of the display width; for example, a 1080 px display gives 972 px.
    layoutParams.width = ((int)(display.getWidth() * 0.9D));
    window.setAttributes(layoutParams);
  }
  
  public void deleteComment(String commentId)
  {
    util.showProgress();
    this.mCore.delComment(this.userAccount.user_id, this.userAccount.token, commentId, new pariseresultHandler(this));
  }
  
  /**
   * Only the confirm button sends the delete request, and deleteresultHandler reloads the details
   * when the reply arrives.
   */
  public void deleteUpdate(final String publishId)
  {
    final DeleteDialog deleteDialog = new DeleteDialog(this);
    TextView tvSure = deleteDialog.getTvSure();
    TextView tvCancel = deleteDialog.getTvCancel();
    deleteDialog.getTvMember().setText(util.getText(this, R.string.scdt));
    deleteDialog.show();
    tvSure.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        util.showProgress();
        HotUpdateDetailsActivity.this.mCore.deleteupdate(HotUpdateDetailsActivity.this.userAccount.user_id, HotUpdateDetailsActivity.this.userAccount.token, publishId, new HotUpdateDetailsActivity.deleteresultHandler(HotUpdateDetailsActivity.this));
        deleteDialog.dismiss();
      }
    });
    tvCancel.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        deleteDialog.dismiss();
      }
    });
  }
  
  /**
   * The single load path: onResume and every result handler call it. It shows no progress itself;
   * onResume shows it first and DeatailsHandler dismisses it.
   */
  public void getUpdateDetails()
  {
    this.mCore.getHotUpdateDetails(this.userAccount.user_id, this.publish_id, this.userAccount.token, new DeatailsHandler(this));
  }
  
  public void hideoneUpdate(String publishId)
  {
    util.showProgress();
    this.mCore.hideoneUpdate(this.userAccount.user_id, publishId, this.userAccount.token, new pariseresultHandler(this));
  }
  
  @SuppressLint({"WrongConstant"})
  public void initDate()
  {
    if (this.mModel == null) {
      return;
    }
    if ("0".equals(this.mModel.deadline)) {
      this.youxiaoqiTv.setText(util.getText(this, R.string.yongjiu));
    } else {
      // Any deadline other than "0" must parse as a long before TimeUtils formats it.
      this.youxiaoqiTv.setText(TimeUtils.getHours(Long.parseLong(this.mModel.deadline)) + util.getText(this, R.string.update_hour));
    }
    this.mTipTv.setText(this.mModel.title);
    this.mNameTv.setText(this.mModel.nickname);
    this.mTimeTv.setText(util.longtimeToString(this.mModel.create_at));
    if (!TextUtils.isEmpty(this.mModel.avatar)) {
      MyApplication.getInstance().imageLoader.displayImage(this.mModel.avatar, this.mHeadImg, this.options);
    }
    // A null or empty agree_list leaves the grid's current adapter in place.
    if ((this.mModel.agree_list != null) && (this.mModel.agree_list.size() > 0))
    {
      UpdateHeadAdapter headAdapter = new UpdateHeadAdapter(this, this.mModel.agree_list);
      this.headGridView.setAdapter(headAdapter);
    }
    this.mPraiseTv.setEnabled(true);
    this.mCommentTv.setEnabled(true);
    boolean bool = false;
    // On the viewer's own update, praise and comment are disabled, and the same flag goes to the
    // comment adapter.
    if (LoginManager.getInstance().getAccount().user_id.equals(this.mModel.user_id))
    {
      this.mPraiseTv.setEnabled(false);
      this.mCommentTv.setEnabled(false);
      bool = true;
    }
    if (this.mModel.comment_list != null)
    {
      // The comment list is replaced whenever one arrives, so an empty list clears the old rows.
      this.commentAdapter.setListView(this.listview);
      this.commentAdapter.setData(this.mModel.comment_list);
      this.commentAdapter.setbool(bool);
    }
    this.mPraiseTv.setText(this.mModel.sum_agree);
    this.mCommentTv.setText(this.mModel.sum_comment);
    this.mReadTv.setText(this.mModel.sum_read);
    // The read count is shown only when flag_show_visit is "1".
    if ("1".equals(this.mModel.flag_show_visit)) {
      this.mReadTv.setVisibility(0);
    } else {
      this.mReadTv.setVisibility(8);
    }
    // Whether the content is still shown comes from the local DB record, not from the server
    // model; a missing record leads to the same hidden state as status "2".
    UpdateDbModel updateDbModel = this.dbService.findUpdateDbModelByid(this.publish_id);
    if ((updateDbModel != null) && (!"2".equals(updateDbModel.status)))
    {
      // The first tick fires one second after the details load, and each later tick queues the
      // next one. A pending tick is removed first, so a reload does not start a second chain.
      this.mHandler.removeMessages(1);
      this.mHandler.sendEmptyMessageDelayed(1, 1000L);
      this.mFenLayout.setVisibility(8);
      this.mContentLayout.setVisibility(0);
      this.mContentTv.setText(this.mModel.text);
      // The picture grid gets an adapter only when there is at least one picture.
      if ((this.mModel.pic != null) && (this.mModel.pic.size() > 0))
      {
        this.picAdapter = new publicUpdatePicAdapter(this, this.mModel.pic);
        this.mContentGridview.setAdapter(this.picAdapter);
      }
      // The voice row is shown only for a non-empty audio URL, so tapping it always finds one.
      if (!TextUtils.isEmpty(this.mModel.audio)) {
        this.voidLayout.setVisibility(0);
      }
      if (!TextUtils.isEmpty(this.mModel.video))
      {
        this.videoLayout.setVisibility(0);
        // getNetVideoBitmap reads the remote video on a background thread, and the frame is set on
        // the UI thread.
        final String videoUrl = this.mModel.video;
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            final Bitmap bitmap = getNetVideoBitmap(videoUrl);
            runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                HotUpdateDetailsActivity.this.videoImg.setImageBitmap(bitmap);
              }
            });
          }
        }).start();
      }
    }
    else
    {
      this.mFenLayout.setVisibility(0);
      this.mContentLayout.setVisibility(8);
    }
    // The status row and the praise-avatar row are hidden on every call, whatever the model holds.
    this.statusLayout.setVisibility(8);
    // flag_share "1" shows the share and interaction controls; any other value hides them and
    // changes the settings icon.
    if ("1".equals(this.mModel.flag_share))
    {
      this.mPraiseTv.setVisibility(0);
      this.mCommentTv.setVisibility(0);
      this.mShareImg.setVisibility(0);
      this.mShareTv.setText(util.getText(this, R.string.share));
      this.mShareTv.setVisibility(0);
      this.mSettingImg.setImageResource(R.mipmap.icon_permission_img);
    }
    else
    {
      this.mPraiseTv.setVisibility(8);
      this.mCommentTv.setVisibility(8);
      this.mSettingImg.setImageResource(R.mipmap.icon_grey_down_arrow_img);
      this.mShareImg.setVisibility(8);
      this.mShareTv.setVisibility(8);
    }
    this.mPraiseLayout.setVisibility(8);
  }
  
  /**
   * Sends status "2" for the given user through friendnostatus, then reloads the details like the
   * other request methods.
   */
  public void noSeeHeUpdate(String userId)
  {
    util.showProgress();
    this.mCore.friendnostatus(this.userAccount.user_id, this.userAccount.token, userId, "2", new pariseresultHandler(this));
  }
  
  @Override
  public void onClick(View view)
  {
    // The base class sees every click first; the checks below then test each view by identity.
    super.onClick(view);
    if (view == this.mBackImg)
    {
      finish();
      return;
    }
    if ((view == this.mSettingImg) && (this.mModel != null))
    {
      // The popup gets ownership and share state so it can offer the owner's actions. It needs
      // mModel, which stays null until the first details load succeeds; a tap before does nothing.
      boolean isOwner = LoginManager.getInstance().getAccount().user_id.equals(this.mModel.user_id);
      boolean isShared = "1".equals(this.mModel.flag_share);
      updatePopWindow popWindow = new updatePopWindow(this, isOwner, isShared, this.publish_id, this.mModel.flag_show_visit, this.mModel.user_id, this.mModel.flag_private);
      popWindow.showPopupWindow(view);
      return;
    }
    // Passes the same burn_time and effect string that the tick handler uses, together with the
    // update id.
    if (view == this.videoLayout)
    {
      Intent intent = new Intent(this, PlayViewActivity.class);
      intent.putExtra("videoPath", this.mModel.video);
      intent.putExtra("id", this.publish_id);
      intent.putExtra("tag", "5");
      intent.putExtra("time", this.mModel.burn_time);
      intent.putExtra("effect", util.getInt2burn(this.mModel.burn_icon));
      startActivity(intent);
      return;
    }
    if (view == this.voidLayout)
    {
      // Requires mModel, which is set by the time this row can be visible.
      playVoice(this.mModel.audio);
      return;
    }
    if (view == this.mPraiseTv)
    {
      praise(this.publish_id);
      return;
    }
    // The comment screen gets only the update id; the next onResume reload brings in the new
    // counts.
    if (view == this.mCommentTv)
    {
      Intent intent = new Intent(this, CommentActivity.class);
      intent.putExtra("publishid", this.publish_id);
      startActivity(intent);
    }
  }
  
  /**
   * The order matters: the window flag is set before the content view, publish_id is read before
   * the views and listeners that use it are set up, and loading waits for onResume.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // FLAG_SECURE: block screenshots of the content
    getWindow().addFlags(8192);
    setContentView(R.layout.activity_update_details);
    this.publish_id = getIntent().getStringExtra("publishid");
    initViews();
    setListener();
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Leaving the screen sets the record to status "2" with an empty known_time, however long the
    // content was viewed, so the next visit shows mFenLayout.
    this.dbService.updateUpdateMsgByid(this.publish_id, "", "2");
    if (this.commentAdapter != null) {
      this.commentAdapter.removeHandler();
    }
    if (this.player != null)
    {
      // stop comes before release, and the field is set to null so nothing uses the released
      // player.
      this.player.stop();
      this.player.release();
      this.player = null;
    }
  }
  
  /**
   * Refetches on every resume, including the first, so the screen reflects any change made in
   * another activity.
   */
  @Override
  protected void onResume()
  {
    super.onResume();
    util.showProgress();
    getUpdateDetails();
  }
  
  public void onlymeSee(String publishId, String status)
  {
    util.showProgress();
    this.mCore.onlymeSee(this.userAccount.user_id, publishId, this.userAccount.token, status, new pariseresultHandler(this));
  }
  
  /**
   * path must not be null. Example: tapping source A loads and starts it, tapping A again pauses
   * it, and tapping source B stops playback, resets the player and loads B.
   */
  public void playVoice(String path)
  {
    if (path.equals(this.path))
    {
      // Same audio: toggle pause/resume
      if (this.player.isPlaying()) {
        this.player.pause();
      } else {
        this.player.start();
      }
    }
    else
    {
      this.path = path;
      try
      {
        // A new source needs reset() before setDataSource. prepare() blocks until the source is
        // ready. On IOException the path is cleared, so the next tap loads the source again.
        if (this.player.isPlaying()) {
          this.player.stop();
        }
        this.player.reset();
        this.player.setDataSource(this.path);
        this.player.prepare();
        this.player.start();
      }
      catch (IOException e)
      {
        e.printStackTrace();
        this.path = null;
        return;
      }
    }
    // The listener is set again on each call, replacing the earlier one; on completion the
    // animation is stopped and the static icon is shown.
    this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer)
      {
        HotUpdateDetailsActivity.this.voidImg.setImageResource(R.drawable.voice_right_img);
        ((AnimationDrawable)HotUpdateDetailsActivity.this.voidImg.getDrawable()).stop();
        HotUpdateDetailsActivity.this.voidImg.setImageResource(R.mipmap.icon_right_three);
      }
    });
    this.voidImg.setImageResource(R.drawable.voice_right_img);
    // The cast requires voice_right_img to be an AnimationDrawable; a looping animation runs until
    // completion replaces it.
    AnimationDrawable drawable = (AnimationDrawable)this.voidImg.getDrawable();
    drawable.setOneShot(false);
    drawable.start();
  }
  
  public void praise(String publishId)
  {
    util.showProgress();
    this.mCore.agreeupdate(this.userAccount.user_id, publishId, this.userAccount.token, new pariseresultHandler(this));
  }
  
  /**
   * Rebinds the adapter from mModel.comment_list, so mModel must already be set.
   */
  public void setComment(List<CommentModel> list)
  {
    boolean bool = LoginManager.getInstance().getAccount().user_id.equals(this.publish_id);
    if (this.mModel.comment_list != null)
    {
      this.commentAdapter.setListView(this.listview);
      this.commentAdapter.setData(this.mModel.comment_list);
      this.commentAdapter.setbool(bool);
    }
  }
  
  /**
   * Only opens the duration dialog; the deadline request is sent when a row is picked.
   */
  public void setDeadline(String publishId)
  {
    createValidateDialog(publishId);
  }
  
  public void showVisitUrl(String publishId, String status)
  {
    util.showProgress();
    this.mCore.updateVisit(this.userAccount.user_id, publishId, this.userAccount.token, status, new pariseresultHandler(this));
  }
  
  /**
   * Weakly holds an UpdateDetailsActivity and, on 10012, passes the message's "data" list to its
   * setComment.
   */
  static class commentHandler
    extends Handler
  {
    private WeakReference<UpdateDetailsActivity> yiref;
    
    public commentHandler(UpdateDetailsActivity activity)
    {
      this.yiref = new WeakReference<>(activity);
    }
    
    @Override
    public void handleMessage(Message message)
    {
      UpdateDetailsActivity activity = this.yiref.get();
      util.dismissProgress();
      if (activity == null) {
        return;
      }
      if (message.what == 10012) {
        activity.setComment((List)message.getData().get("data"));
      } else {
        util.showToast((String)message.obj);
      }
      super.handleMessage(message);
    }
  }
  
  /**
   * The weak reference keeps a pending reply from holding a finished activity. Progress is
   * dismissed before the null check, so the spinner closes even when the activity is gone.
   */
  static class DeatailsHandler
    extends Handler
  {
    private WeakReference<HotUpdateDetailsActivity> yiref;
    
    public DeatailsHandler(HotUpdateDetailsActivity activity)
    {
      this.yiref = new WeakReference<>(activity);
    }
    
    @Override
    public void handleMessage(Message message)
    {
      HotUpdateDetailsActivity activity = this.yiref.get();
      util.dismissProgress();
      if (activity == null) {
        return;
      }
      if (message.what == 10012)
      {
        // The new model fully replaces the old one before initDate redraws every view from it.
        activity.mModel = ((UpdateDetailsModel)message.getData().get("data"));
        activity.initDate();
      }
      else
      {
        util.showToast((String)message.obj);
      }
      super.handleMessage(message);
    }
  }
  
  /**
   * Picking a deadline in the validate dialog leads here; on 10012 the details are reloaded so the
   * new deadline text appears.
   */
  static class deadlineresultHandler
    extends Handler
  {
    private WeakReference<HotUpdateDetailsActivity> yiref;
    
    public deadlineresultHandler(HotUpdateDetailsActivity activity)
    {
      this.yiref = new WeakReference<>(activity);
    }
    
    @Override
    public void handleMessage(Message message)
    {
      HotUpdateDetailsActivity activity = this.yiref.get();
      util.dismissProgress();
      if (activity == null) {
        return;
      }
      if (message.what == 10012) {
        activity.getUpdateDetails();
      } else {
        util.showToast((String)message.obj);
      }
      super.handleMessage(message);
    }
  }
  
  /**
   * Receives the reply to the confirmed delete; on 10012 it reloads the details, otherwise it
   * shows the message text.
   */
  static class deleteresultHandler
    extends Handler
  {
    private WeakReference<HotUpdateDetailsActivity> yiref;
    
    public deleteresultHandler(HotUpdateDetailsActivity activity)
    {
      this.yiref = new WeakReference<>(activity);
    }
    
    @Override
    public void handleMessage(Message message)
    {
      HotUpdateDetailsActivity activity = this.yiref.get();
      util.dismissProgress();
      if (activity == null) {
        return;
      }
      if (message.what == 10012) {
        activity.getUpdateDetails();
      } else {
        util.showToast((String)message.obj);
      }
      super.handleMessage(message);
    }
  }
  
  /**
   * Shared by praise, comment status, comment delete, hide, visit, only-me and friend-status
   * requests: any reply with 10012 reloads the details, and any other shows obj as a toast.
   */
  static class pariseresultHandler
    extends Handler
  {
    private WeakReference<HotUpdateDetailsActivity> yiref;
    
    public pariseresultHandler(HotUpdateDetailsActivity activity)
    {
      this.yiref = new WeakReference<>(activity);
    }
    
    @Override
    public void handleMessage(Message message)
    {
      HotUpdateDetailsActivity activity = this.yiref.get();
      util.dismissProgress();
      if (activity == null) {
        return;
      }
      if (message.what == 10012) {
        activity.getUpdateDetails();
      } else {
        util.showToast((String)message.obj);
      }
      super.handleMessage(message);
    }
  }
}
