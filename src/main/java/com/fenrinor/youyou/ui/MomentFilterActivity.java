/*
 * Lets the user pick a gender filter and a city for moments, then hands both back as the result
 * when the back image is tapped. Starting values come from the 'gender' and 'district' extras. The
 * city picker is a LocalDialog with two lists. The province list is requested on creation, and the
 * first province's cities load automatically once it arrives; tapping a province reloads the city
 * list, and tapping a city stores its id, shows its name and closes the dialog. Replies arrive on
 * weak-referenced handlers that replace the list fields and push them into the adapters.
 */
package com.fenrinor.youyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenrinor.youyou.Adapter.LocalAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.LocalDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.CityModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.widget.GenderPopWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MomentFilterActivity extends BaseActivity{
    @BindView(R.id.title_back_img)
    ImageView titleBackImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.moment_gender_tv)
    TextView momentGenderTv;
    @BindView(R.id.moment_gender_img)
    ImageView momentGenderImg;
    @BindView(R.id.moment_gender_layout)
    LinearLayout momentGenderLayout;
    @BindView(R.id.moment_local_tv)
    TextView momentLocalTv;
    @BindView(R.id.moment_local_layout)
    LinearLayout momentLocalLayout;
    private UserAccount userAccount;
    public Unbinder unbinder;
    private Core mCore;
    /**
     * 0 means all, 1 female and 2 male; onCreate and the popup options use the same mapping when
     * they set the label.
     */
    private int gender = 0;
    /**
     * Keeps the value passed in the 'district' extra, possibly null, until a city is tapped.
     */
    private String cityId;
    private LocalDialog localDialog;
    private ListView proListView;
    private ListView cityListView;
    private LocalAdapter proAdapter;
    private LocalAdapter cityAdapter;
    /**
     * The adapters are built on these empty lists, but replies assign new lists to the fields, so
     * each new list is pushed to its adapter with setDate.
     */
    private List<CityModel> prolist = new ArrayList<CityModel>();
    private List<CityModel> cityList = new ArrayList<CityModel>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_filter);
        unbinder = ButterKnife.bind(this);
        gender = getIntent().getIntExtra("gender",0);
        cityId = getIntent().getStringExtra("district");
        titleTv.setText(util.getText(this,R.string.filter));
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        // The handler is created on the main thread, so a reply sent to it is processed only after
        // onCreate returns and the adapters below exist.
        mCore.getProListUrl(new proResultHandler(this));
        localDialog = new LocalDialog(this);
        proListView = localDialog.getProListView();
        cityListView = localDialog.getCityListView();
        proAdapter = new LocalAdapter(this,prolist);
        proListView.setAdapter(proAdapter);
        cityAdapter = new LocalAdapter(this,cityList);
        cityListView.setAdapter(cityAdapter);
        proListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's tag, stored under the item_location_layout key, holds its CityModel;
                // the position argument is not used.
                CityModel proModel = (CityModel) view.getTag(R.layout.item_location_layout);
                util.showProgress();
                mCore.getCityListUrl(proModel.city_id,new cityResultHandler(MomentFilterActivity.this));

                // The province is marked selected right away, before its cities arrive.
                proAdapter.setSelectId(proModel.city_id);
                proAdapter.notifyDataSetChanged();
            }
        });
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityModel cityModel =  (CityModel) view.getTag(R.layout.item_location_layout);
                cityAdapter.setSelectId(cityModel.city_id);
                // Only a city tap changes cityId; picking a province alone leaves the previous
                // city in place.
                cityId = cityModel.city_id;
                cityAdapter.notifyDataSetChanged();
                localDialog.dismiss();
                momentLocalTv.setText(cityModel.name);
            }
        });
        // Any gender value other than 1 or 2 shows the 'all' label.
        if(gender == 1){
            momentGenderTv.setText(util.getText(this,R.string.female));
        }else if(gender == 2){
            momentGenderTv.setText(util.getText(this,R.string.male));
        }else {
            momentGenderTv.setText(util.getText(this,R.string.all));
        }
    }
    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed so its window is not left
        // attached to the finishing activity.
        if (localDialog != null) {
            localDialog.dismiss();
        }
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
    @OnClick({R.id.title_back_img, R.id.moment_gender_layout, R.id.moment_local_layout})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_img:
                // The chosen gender and city id go back with result code 1000; the intent's target
                // class only labels the intent and is not launched here.
                Intent intent = new Intent(MomentFilterActivity.this, ThisMomentActivity.class);
                intent.putExtra("gender", gender);
                intent.putExtra("district", cityId);
                setResult(1000, intent);
                finish();
                break;
            case R.id.moment_gender_layout:
                // A new popup is built on each tap, and each option sets the label and the gender
                // together, then closes it.
                final GenderPopWindow popWindow = new GenderPopWindow(this);
                TextView woman = popWindow.getWoman();
                TextView man = popWindow.getMan();
                TextView all = popWindow.getAll();
                woman.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        momentGenderTv.setText(util.getText(MomentFilterActivity.this,R.string.female));
                        gender = 1;
                        popWindow.dismiss();
                    }
                });
                man.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        momentGenderTv.setText(util.getText(MomentFilterActivity.this,R.string.male));
                        gender = 2;
                        popWindow.dismiss();
                    }
                });
                all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        momentGenderTv.setText(util.getText(MomentFilterActivity.this,R.string.all));
                        gender = 0;
                        popWindow.dismiss();
                    }
                });
                popWindow.showPopupWindow(momentGenderImg);
                break;
            case R.id.moment_local_layout:
                localDialog.show();
                break;
        }
    }
    /**
     * Passes the replaced cityList to the adapter, which still holds the list it was built with.
     */
    private void initCity() {
        cityAdapter.setDate(cityList);
        cityAdapter.notifyDataSetChanged();
    }

    static class cityResultHandler extends Handler {
        private WeakReference<MomentFilterActivity> yiref;
        public cityResultHandler(MomentFilterActivity activity) {
            yiref = new WeakReference<MomentFilterActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            MomentFilterActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) return;
            // When what is 10012, the 'data' entry replaces cityList whole, so the previous
            // province's cities are not kept.
            if (msg.what == 10012) {
                activity.cityList = (List<CityModel>) msg.getData().get("data");
                activity.initCity();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }
    static class proResultHandler extends Handler {
        private WeakReference<MomentFilterActivity> yiref;
        public proResultHandler(MomentFilterActivity activity) {
            yiref = new WeakReference<MomentFilterActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            MomentFilterActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) return;
            if (msg.what == 10012) {
                activity.prolist = (List<CityModel>) msg.getData().get("data");
                // A null or empty province list leaves the adapter and the city list unchanged.
                // Otherwise the first province's cities are requested, without a progress
                // indicator.
                if(activity.prolist != null && activity.prolist.size() > 0){
                    activity.proAdapter.setDate(activity.prolist);
                    activity.proAdapter.notifyDataSetChanged();
                    activity.mCore.getCityListUrl(activity.prolist.get(0).city_id,new cityResultHandler(activity));
                }
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }
}
