/*
 * Lets the user choose message recipients on two swipeable pages, a contact page and a group page,
 * and then passes them on to MassMsgActivity. addMember and remove keep selectList (user ids) and
 * memList (the chosen MemberModel objects) in step. They also update the count on the next button
 * and rebuild the strip of chosen members in container. Tab clicks and swipes both lead to
 * startContactFragment or startZuFragment, which highlight the active tab and record it in
 * mCurrentView.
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

import com.fenrinor.youyou.Adapter.TabAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.fragment.subContactFragment;
import com.fenrinor.youyou.fragment.subZuFragment;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.MemberModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MassMsgOneActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ImageView mBackImg;
    private RelativeLayout contactLayout, zuLayout;
    private TextView contactTv, zuTv;
    private ImageView contactImg, zuImg;
    private ViewPager mViewPager;
    private LinearLayout container;
    private Button nextBtn;
    private Core mCore;
    /**
     * Static reference to the live instance. onCreate sets it, and onDestroy clears it only if it
     * still points to this instance, so a newer instance's reference is not wiped.
     */
    public static MassMsgOneActivity mContext;
    private View mCurrentView;
    private UserAccount userAccount;
    private TabAdapter mTabAdapter;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Both page fragments are created together with the activity, and SectionsPagerAdapter returns
     * these same objects.
     */
    private subContactFragment contactFragment = new subContactFragment();
    private subZuFragment zuFragment = new subZuFragment();
    private List<MemberModel> memList = new ArrayList<>();
    /**
     * User ids of the chosen members, kept parallel to memList; its contains() decides whether a
     * member is already selected.
     */
    public List<String> selectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mass_msg_one);
        mContext = this;
        initViews();
        setListener();
        // Marking the contact tab as current makes a first click on it a no-op in onClick.
        mCurrentView = contactLayout;
        mViewPager.setCurrentItem(0, false);
    }

    @Override
    protected void onDestroy() {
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
            public void onClick(View v) {
                finish();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole selection travels as a Serializable under "data"; with nothing chosen,
                // only a toast appears.
                if (memList.size() > 0) {
                    Intent it = new Intent(MassMsgOneActivity.this, MassMsgActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("data", (Serializable) memList);
                    it.putExtras(b);
                    startActivity(it);
                } else {
                    util.showToast(util.getText(MassMsgOneActivity.this, R.string.sxr));
                }
            }
        });
    }

    private void initViews() {
        mTabAdapter = new TabAdapter(this, memList);
        TextView mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(util.getText(this, R.string.select_sxr));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive instead of recreating them
        // on swipe.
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
    public void onClick(View v) {
        super.onClick(v);
        // Clicks on the tab that is already active are ignored.
        if (mCurrentView == v) {
            return;
        }
        mCurrentView = v;
        if (v == contactLayout) {
            // Switches without animation; the pager then also reports the change through
            // onPageSelected.
            mViewPager.setCurrentItem(0, false);
            startContactFragment();
        } else if (v == zuLayout) {
            mViewPager.setCurrentItem(1, false);
            startZuFragment();
        }
    }

    @SuppressLint("ResourceType")
    public void startContactFragment() {
        // Also sets mCurrentView, so a swipe keeps onClick's duplicate-click check in step with
        // the visible tab.
        mCurrentView = contactLayout;
        // The active tab gets the first color and a visible marker. The other tab gets the second
        // color and its marker made INVISIBLE, which keeps its layout space.
        contactTv.setTextColor(0xff19A8D1);
        contactImg.setVisibility(View.VISIBLE);
        zuTv.setTextColor(0xff181D21);
        zuImg.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("ResourceType")
    public void startZuFragment() {
        mCurrentView = zuLayout;
        contactTv.setTextColor(0xff181D21);
        contactImg.setVisibility(View.INVISIBLE);
        zuTv.setTextColor(0xff19A8D1);
        zuImg.setVisibility(View.VISIBLE);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 and 1 map to the contact and group fragments. Any other position yields
         * null, which a count of 2 keeps the pager from requesting.
         */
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
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                startContactFragment();
                // Returning to the contact page passes selectList, so its list reflects choices
                // made in the meantime; the group page refresh takes no selection.
                contactFragment.onRefresh(selectList);
                break;
            case 1:
                startZuFragment();
                zuFragment.onRefresh();
                break;
        }
    }

    public void remove(MemberModel m) {
        if (m != null && !TextUtils.isEmpty(m.user_id)) {
            // Only an id already selected is removed, from selectList and from the matching
            // memList entries. The label and the tab strip are refreshed either way.
            if (selectList.contains(m.user_id)) {
                selectList.remove(m.user_id);
                for (int i = 0; i < memList.size(); i++) {
                    if (m.user_id.equals(memList.get(i).user_id)) {
                        memList.remove(memList.get(i));
                    }
                }
            }
            if (selectList.size() > 0) {
                // For example, three selected members give the next text followed by "（3)"; with
                // none, the plain text is restored.
                nextBtn.setText(util.getText(this, R.string.next) + "（" + selectList.size() + ")");
            } else {
                nextBtn.setText(util.getText(this, R.string.next));
            }
            contactFragment.onRefresh(selectList);
            updateTabs();
        }
    }

    public void addMember(MemberModel m) {
        // Members with a null or empty user_id are ignored entirely, with no refresh.
        if (m != null && !TextUtils.isEmpty(m.user_id)) {
            // Toggles the member: one already selected is removed from both lists, otherwise it is
            // appended to both. Adding the same member twice therefore leaves the selection as it
            // was.
            if (selectList.contains(m.user_id)) {
                selectList.remove(m.user_id);
                for (int i = 0; i < memList.size(); i++) {
                    if (m.user_id.equals(memList.get(i).user_id)) {
                        memList.remove(memList.get(i));
                    }
                }
            } else {
                selectList.add(m.user_id);
                memList.add(m);
            }
            contactFragment.onRefresh(selectList);
            if (selectList.size() > 0) {
                nextBtn.setText(util.getText(this, R.string.next) + "（" + selectList.size() + ")");
            } else {
                nextBtn.setText(util.getText(this, R.string.next));
            }
            updateTabs();
        }
    }

    private void updateTabs() {
        // Rebuilds the strip from scratch by removing every view and requesting a fresh one for
        // each member, with null as the recycled view. The work grows with the size of the
        // selection.
        mTabAdapter.setData(memList);
        container.removeAllViews();
        int count = mTabAdapter.getCount();
        for (int i = 0; i < count; ++i) {
            View view = mTabAdapter.getView(i, null, container);
            container.addView(view);
        }
    }
}
