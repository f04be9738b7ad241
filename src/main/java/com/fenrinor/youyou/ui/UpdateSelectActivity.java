/*
 * Lets the user pick member user ids across two pager tabs and returns the picks to the caller.
 * The caller's "data" id list seeds selectList. The tabs' fragments report picks back through the
 * static mContext by calling addMember and remove, which update selectList, refresh the contact
 * fragment and relabel the confirm button with the count. Tapping a tab header and swiping the
 * pager both end in startContactFragment or startZuFragment, which keep the header highlight in
 * step with the page. Confirming with at least one pick sets result code 1000 carrying the list
 * and finishes.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.fragment.UpdateContact;
import com.fenrinor.youyou.fragment.UpdateZuFragment;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.MemberModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;

import java.util.ArrayList;
import java.util.List;

public class UpdateSelectActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Lets the fragments reach the live activity; set in onCreate and cleared in onDestroy.
     */
    public static UpdateSelectActivity mContext;
    /**
     * Holds the selected user ids without duplicates, because addMember checks contains before
     * adding.
     */
    public List<String> selectList = new ArrayList<>();
    private ImageView mBackImg;
    /**
     * The tab header last chosen, so onClick can ignore a repeat tap on the same header.
     */
    private View mCurrentView;
    private RelativeLayout contactLayout;
    private TextView contactTv;
    private ImageView contactImg;
    private RelativeLayout zuLayout;
    private TextView zuTv;
    private ImageView zuImg;
    private LinearLayout container;
    private Core mCore;
    private UserAccount userAccount;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private List<MemberModel> memList = new ArrayList<>();
    private Button nextBtn;
    /**
     * Created once here and handed out by SectionsPagerAdapter, so the refresh calls in this class
     * reach the same instances the pager shows.
     */
    private UpdateContact contactFragment = new UpdateContact();
    private UpdateZuFragment zuFragment = new UpdateZuFragment();
    private int mTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_select);
        mContext = this;
        // A missing "tag" extra counts as 1, which initViews turns into the zgsk title; any other
        // value gives the bgsk title.
        mTag = getIntent().getIntExtra("tag", 1);
        selectList = getIntent().getStringArrayListExtra("data");
        initViews();
        setListener();
        mCurrentView = contactLayout;
        mViewPager.setCurrentItem(0, false);
        // The "data" extra may be absent, so an empty list replaces null before addMember or the
        // confirm button use it.
        if (selectList != null) {
            contactFragment.onRefresh(selectList);
        } else {
            selectList = new ArrayList<>();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still points here, so a newer instance that already
        // replaced it keeps its reference.
        if (mContext == this) {
            mContext = null;
        }
        super.onDestroy();
    }

    private void setListener() {
        contactLayout.setOnClickListener(this);
        zuLayout.setOnClickListener(this);
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 1000 and the "data" extra are what the caller reads; with nothing
                // picked, the activity stays open and shows a toast instead.
                if (selectList.size() > 0) {
                    Intent intent = new Intent(UpdateSelectActivity.this, PublicUpdateActivity.class);
                    intent.putExtra("data", (ArrayList) selectList);
                    setResult(1000, intent);
                    finish();
                } else {
                    util.showToast(util.getText(UpdateSelectActivity.this, R.string.select));
                }
            }
        });
    }

    private void initViews() {
        TextView mTitleTv = (TextView) findViewById(R.id.title_tv);
        if (mTag == 1) {
            mTitleTv.setText(util.getText(this, R.string.zgsk));
        } else {
            mTitleTv.setText(util.getText(this, R.string.bgsk));
        }
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive while switching.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(this);

        contactLayout = (RelativeLayout) findViewById(R.id.mass_contact_layout);
        contactTv = (TextView) findViewById(R.id.mass_contact_tv);
        contactImg = (ImageView) findViewById(R.id.mass_contact_img);
        zuLayout = (RelativeLayout) findViewById(R.id.mass_zu_layout);
        zuTv = (TextView) findViewById(R.id.mass_zu_tv);
        zuImg = (ImageView) findViewById(R.id.mass_zu_img);
        nextBtn = (Button) findViewById(R.id.next_btn);
        container = (LinearLayout) findViewById(R.id.tab_container);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // contactLayout and zuLayout reach here through setOnClickListener(this); a tap on the
        // header that is already current does nothing.
        if (mCurrentView == view) {
            return;
        }
        mCurrentView = view;
        if (mCurrentView == contactLayout) {
            // When the page actually changes, setCurrentItem also fires onPageSelected, which
            // refreshes that page's fragment.
            mViewPager.setCurrentItem(0, false);
            startContactFragment();
        } else if (mCurrentView == zuLayout) {
            mViewPager.setCurrentItem(1, false);
            startZuFragment();
        }
    }

    @SuppressLint("ResourceType")
    public void startContactFragment() {
        mCurrentView = contactLayout;
        // The active header gets the first text color and a visible indicator image; the other
        // header gets the second color and an INVISIBLE image, which keeps its layout space.
        contactTv.setTextColor(0xff19a8d1);
        contactImg.setVisibility(View.VISIBLE);
        zuTv.setTextColor(0xff181d21);
        zuImg.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("ResourceType")
    public void startZuFragment() {
        mCurrentView = zuLayout;
        contactTv.setTextColor(0xff181d21);
        contactImg.setVisibility(View.INVISIBLE);
        zuTv.setTextColor(0xff19a8d1);
        zuImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Runs on swipes as well as on tab taps, so the header highlight follows the page; page 0
        // refreshes with the current picks, and page 1 refreshes without arguments.
        switch (i) {
            case 0:
                startContactFragment();
                contactFragment.onRefresh(selectList);
                break;
            case 1:
                startZuFragment();
                zuFragment.onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void remove(MemberModel userBean) {
        if (userBean != null && !TextUtils.isEmpty(userBean.user_id)) {
            // An id not in selectList changes nothing in the lists, but the button text and the
            // contact fragment are refreshed either way.
            if (selectList.contains(userBean.user_id)) {
                selectList.remove(userBean.user_id);
                // Removes memList entries whose user_id matches the removed id.
                for (int i = 0; i < memList.size(); i++) {
                    if (userBean.user_id.equals(memList.get(i).user_id)) {
                        memList.remove(memList.get(i));
                    }
                }
            }
            if (selectList.size() > 0) {
                // The label becomes the sure text followed by the count in parentheses, so three
                // picks give the sure text plus "（3)"; with none left it falls back to the plain
                // text.
                nextBtn.setText(util.getText(UpdateSelectActivity.this, R.string.sure) + "（" + selectList.size() + ")");
            } else {
                nextBtn.setText(util.getText(UpdateSelectActivity.this, R.string.sure));
            }
            contactFragment.onRefresh(selectList);
        }
    }

    public void addMember(MemberModel userBean) {
        if (userBean != null && !TextUtils.isEmpty(userBean.user_id)) {
            // Re-adding an id that is already picked leaves the list unchanged but still refreshes
            // the views.
            if (!selectList.contains(userBean.user_id)) {
                selectList.add(userBean.user_id);
            }
            contactFragment.onRefresh(selectList);
            if (selectList.size() > 0) {
                nextBtn.setText(util.getText(UpdateSelectActivity.this, R.string.sure) + "（" + selectList.size() + ")");
            } else {
                nextBtn.setText(util.getText(UpdateSelectActivity.this, R.string.sure));
            }
        }
    }

    /**
     * Maps page 0 to contactFragment and page 1 to zuFragment; positions outside the two pages
     * return null.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = contactFragment;
                    break;
                case 1:
                    fragment = zuFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }
}
