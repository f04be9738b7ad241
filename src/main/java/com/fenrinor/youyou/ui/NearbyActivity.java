/*
 * Lists nearby users for the signed-in account. The AMap location client tracks the device
 * position, and the first fix is uploaded to the server. On request, the screen fetches users near
 * that position, filtered by gender. Location starts in onCreate, after a runtime permission check
 * on API 23 and above. onLocationChanged keeps lat and lng, and both list requests need these
 * before they call Core. onResume fetches the nearby status into status, which onDestroy reads to
 * decide on delNearByStatus. Server replies arrive in two static Handler subclasses that hold the
 * activity weakly and update the list, the count text and the panel visibility.
 */
package com.fenrinor.youyou.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.fenrinor.youyou.Adapter.MomentAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.DeleteDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.MomentModel;
import com.fenrinor.youyou.model.NearByModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

public class NearbyActivity extends BaseActivity {
    /**
     * Request code given to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int BAIDU_READ_PHONE_STATE = 100;

    @BindView(R.id.title_back_img)
    ImageView titleBackImg;
    @BindView(R.id.jifen_icon)
    ImageView jifenIcon;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.title_add_img)
    ImageView titleAddImg;
    @BindView(R.id.title_edit_tv)
    TextView titleEditTv;
    @BindView(R.id.title_tuanxunlu_img)
    ImageView titleTuanxunluImg;
    @BindView(R.id.title_setting_img)
    ImageView titleSettingImg;
    @BindView(R.id.title_update_img)
    ImageView titleUpdateImg;
    @BindView(R.id.neayby_location_layout)
    LinearLayout neaybyLocationLayout;
    @BindView(R.id.neary_info_btn)
    Button nearyInfoBtn;
    @BindView(R.id.neary_info_layout)
    LinearLayout nearyInfoLayout;
    @BindView(R.id.neary_tv)
    TextView nearyTv;
    @BindView(R.id.moment_tip)
    TextView momentTip;
    @BindView(R.id.neary_count_tv)
    TextView nearyCountTv;
    @BindView(R.id.neary_listview)
    ListView nearyListview;
    @BindView(R.id.moment_listview_layout)
    LinearLayout momentListviewLayout;
    @BindView(R.id.moment_contact_layout)
    LinearLayout momentContactLayout;
    public Unbinder unbinder;

    private UserAccount userAccount;
    private Core mCore;

    /**
     * Last set_nearby value from the server, written by getHandler and compared with "1" and "3"
     * in onDestroy.
     */
    private String status;
    /**
     * Gender filter: it starts at 0, is handed to the filter screen, replaced by its result, and
     * sent as a string with every list request.
     */
    private int gender = 0;
    /**
     * Strings from the latest successful fix; while either is empty, both list requests are
     * refused and location is restarted or a toast is shown instead.
     */
    private String lat, lng;
    private int page = 1, page_size = 10;

    List<MomentModel> mList = new ArrayList<>();

    private MomentAdapter adapter;
    //AMapLocation
    private AMapLocationClient locationClient = null;
    //AMapLocationClientOption
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {

                if (location.getErrorCode() == 0) {
                    // Only the first fix, while lat is still empty, goes to updatePosition. Later
                    // fixes just overwrite lat and lng. The handler is built with null, so its
                    // reply only dismisses the progress indicator.
                    if (TextUtils.isEmpty(lat)) {
                        mCore.updatePosition(userAccount.user_id, userAccount.token, location.getLatitude() + "",
                                location.getLongitude() + "", new resultHandler(null));
                    }
                    // Coordinates become strings by concatenation with "", which is the form Core
                    // receives them in.
                    lat = location.getLatitude() + "";
                    lng = location.getLongitude() + "";
                    Log.v("LOG_TAG", "lat:" + lat + "   lng:" + lng);
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                }
            }
        }
    };

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        unbinder = ButterKnife.bind(this);
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        titleAddImg.setImageResource(R.mipmap.moment_sx_icon);
        titleTv.setText(util.getText(NearbyActivity.this, R.string.nearby));
        // The adapter starts with no list; initDate supplies one after each server reply.
        adapter = new MomentAdapter(this, null, 2);
        nearyListview.setAdapter(adapter);
        // From API 23, showContacts checks the runtime permissions first; older versions start
        // locating at once.
        if (Build.VERSION.SDK_INT >= 23) {
            showContacts();
        } else {
            initLocation();
            startLocation();
        }
        // If the user has already accepted the intro panel (the "nearby" preference set in
        // onClick), it stays hidden and the filter button is shown.
        if (PreferenceUtils.getPrefBoolean(this, "nearby", false)) {
            nearyInfoLayout.setVisibility(View.GONE);
            momentContactLayout.setVisibility(View.VISIBLE);
            momentTip.setVisibility(View.VISIBLE);
            momentListviewLayout.setVisibility(View.GONE);
            titleAddImg.setVisibility(View.VISIBLE);
        }
        nearyListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row data comes from the tag the adapter stores under the item layout id, so each
                // row view must carry that tag.
                MomentModel model = (MomentModel) view.getTag(R.layout.item_moment_layout);
                Intent intent = new Intent(NearbyActivity.this, OtherInfoActivity.class);
                intent.putExtra("name", model.nickname);
                intent.putExtra("user_id", model.user_id);

                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the filter screen, so status and the
        // neary_tv enabled state are refreshed; the reply goes to getHandler.
        mCore.getNearByStatus(userAccount.user_id, userAccount.token, new getHandler(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭附近人
        if ("1".equals(status) || "3".equals(status)) {
            mCore.delNearByStatus(userAccount.user_id, userAccount.token, null);
        }
        // Stops location updates; destroyLocation also copes with a client that was never created,
        // for example when permission was denied.
        destroyLocation();
        if (unbinder != null) unbinder.unbind();
    }

    @SuppressLint("WrongConstant")
    @OnClick({R.id.title_back_img, R.id.title_add_img,
            R.id.neary_info_btn, R.id.neary_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_img:
                finish();
                break;
            case R.id.title_add_img:
                // The current gender goes to the filter screen under request code 2000, and
                // onActivityResult reads the answer.
                Intent intent = new Intent(this, NearByFilterActivity.class);
                intent.putExtra("gender", gender);
                startActivityForResult(intent, 2000);
                break;
            case R.id.neary_info_btn:
                // Same panel switch that onCreate applies; storing the preference makes it last
                // across later launches.
                nearyInfoLayout.setVisibility(View.GONE);
                momentContactLayout.setVisibility(View.VISIBLE);
                momentTip.setVisibility(View.VISIBLE);
                momentListviewLayout.setVisibility(View.GONE);
                titleAddImg.setVisibility(View.VISIBLE);
                PreferenceUtils.setPrefBoolean(this, "nearby", true);
                break;
            case R.id.neary_tv:
                // With no fix yet, the tap only shows a toast and restarts location (through the
                // permission check on API 23 and above); the user must tap again once lat and lng
                // are set.
                if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                    Toast.makeText(this, util.getText(NearbyActivity.this, R.string.huoqu), Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= 23) {
                        showContacts();
                    } else {
                        initLocation();
                        startLocation();
                    }
                } else {
                    //开启附近人
                    util.showProgress();
                    // Gender is sent as a string, so 0 becomes "0"; resultHandler receives the
                    // reply and fills the list.
                    mCore.getnewarByList(userAccount.user_id, userAccount.token, lat, lng, gender + "", new resultHandler(this));
                }
                break;
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // Any earlier client is destroyed first, so repeated taps on neary_tv never leave several
        // clients reporting to the same listener.
        destroyLocation();
        //初始化client
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // With single-shot location off and a 2000 ms interval, the listener fires repeatedly, so
        // lat and lng keep updating while the screen is open.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(2000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(false); //可选，设置是否使用缓存定位，默认为true
        return mOption;
    }

    // 定位
    private void startLocation() {
        // Requires initLocation to have run first, since locationClient is null until then.
        locationClient.startLocation();
    }

    // 停止定位
    private void stopLocation() {
        locationClient.stopLocation();
    }

    // 销毁定位
    private void destroyLocation() {
        // The null check makes this callable before any client exists, as the first initLocation
        // and onDestroy may do; nulling the fields lets initLocation build a fresh client.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @SuppressLint("WrongConstant")
    private void initDate(List<MomentModel> list) {
        // Called with the server list on success and with null on failure; both cases hide the tip
        // and show the list panel.
        adapter.setDate(list);
        adapter.notifyDataSetChanged();
        momentTip.setVisibility(View.GONE);
        momentListviewLayout.setVisibility(View.VISIBLE);
        // The count text is nearby_find, then the size, then people: a 3-item list gives
        // nearby_find + "3" + people, and a null or empty list gives "0" in the middle.
        if (list != null && list.size() > 0) {
            nearyCountTv.setText(util.getText(NearbyActivity.this, R.string.nearby_find) +
                    list.size() + util.getText(NearbyActivity.this, R.string.people));
        } else {
            nearyCountTv.setText(util.getText(NearbyActivity.this, R.string.nearby_find) +
                    "0" + util.getText(NearbyActivity.this, R.string.people));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2000:
                // Only result code 1000 brings a new gender. Without a position, that gender is
                // stored but no request is sent, so the next tap on neary_tv uses it.
                if (resultCode == 1000) {
                    gender = data.getIntExtra("gender", 0);
                    if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                        Toast.makeText(this, util.getText(NearbyActivity.this, R.string.huoqu), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    util.showProgress();
                    mCore.getnewarByList(userAccount.user_id, userAccount.token, lat, lng, gender + "", new resultHandler(this));
                }
                break;
        }
    }

    public void showContacts() {
        // Location starts directly only when all three permissions are already granted; otherwise
        // all three are requested together and the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission
                (this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission
                (this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // 如果权限有了
            initLocation();
            startLocation();
        } else {
            // 否则请求权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, BAIDU_READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BAIDU_READ_PHONE_STATE) {
            // Only grantResults[0] is checked, which is coarse location, the first permission in
            // the request array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AsyncTask.init();
                initLocation();
                startLocation();
            } else {
                // On denial, the dialog hides its cancel button and leaves only confirm. Confirm
                // opens this app's system settings page so the user can grant the permissions
                // there.
                final DeleteDialog deleteDialog = new DeleteDialog(this);
                deleteDialog.getTvMember().setText(util.getText(NearbyActivity.this, R.string.setting_tip));
                deleteDialog.getTvSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.getTvCancel().setVisibility(View.GONE);
                deleteDialog.show();
            }
        }
    }

    /**
     * Receives the nearby-status reply. The weak reference lets a destroyed activity be collected
     * while a request is pending, and the progress indicator is dismissed either way.
     */
    static class getHandler extends Handler {

        private WeakReference<NearbyActivity> yiref;

        public getHandler(NearbyActivity activity) {
            yiref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NearbyActivity active = yiref.get();
            util.dismissProgress();
            if (active == null) return;
            // A message with what 10012 carries a NearByModel under the key "data"; any other
            // message carries a string in obj, which is shown as a toast.
            if (msg.what == 10012) {
                NearByModel model = (NearByModel) msg.getData().get("data");
                active.status = model.set_nearby;
                // Status "3" disables neary_tv, which blocks list requests; every other value
                // enables it again.
                if ("3".equals(model.set_nearby)) {
                    active.nearyTv.setEnabled(false);
                } else {
                    active.nearyTv.setEnabled(true);
                }
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Receives replies to getnewarByList and, when built with null, to updatePosition; in that
     * case only the progress dismissal runs.
     */
    static class resultHandler extends Handler {

        private WeakReference<NearbyActivity> yiref;

        public resultHandler(NearbyActivity activity) {
            yiref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NearbyActivity active = yiref.get();
            util.dismissProgress();
            if (active == null) return;
            // On success the list goes to initDate. On failure, initDate(null) resets the list and
            // the count to 0 before the server message is shown.
            if (msg.what == 10012) {
                List<MomentModel> list = (List<MomentModel>) msg.getData().get("data");
                active.initDate(list);
            } else {
                active.initDate(null);
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }
}
