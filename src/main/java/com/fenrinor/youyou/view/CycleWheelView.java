package com.fenrinor.youyou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.youyou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel of labels (burn times): three rows show, the middle one is the choice.
 * A scroll snaps to a row, a tap moves the tapped row to the middle; the chosen label is written
 * to the TextView given with setTv. With cycling on, the labels repeat endlessly. Each row view
 * carries its label as tag R.layout.item_cyclewheel.
 */
public class CycleWheelView extends ListView {
	private static final int WHEEL_SIZE = 3;
	private final List<String> mLabels = new ArrayList<>();
	private final int mItemHeight;
	private boolean mCycle;
	private float mAlphaGradual = 0.7f;
	private int mSelected;
	private TextView mTv;

	private final BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mLabels.isEmpty() ? 0 : mCycle ? Integer.MAX_VALUE : mLabels.size() + WHEEL_SIZE - 1;
		}

		@Override
		public Object getItem(int position) {
			return labelAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cyclewheel, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
			}
			String label = labelAt(position);
			((TextView) convertView.findViewById(R.id.cyclewheel_item_tv)).setText(label);
			convertView.setTag(R.layout.item_cyclewheel, label);
			return convertView;
		}
	};

	public CycleWheelView(Context context) {
		this(context, null);
	}

	public CycleWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		setDivider(null);
		setVerticalScrollBarEnabled(false);
		setAdapter(mAdapter);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				View first = getChildAt(0);
				if (scrollState != SCROLL_STATE_IDLE || first == null) {
					return;
				}
				int top = first.getTop();
				if (top == 0) {
					choose(getFirstVisiblePosition() + WHEEL_SIZE / 2);
				} else {
					smoothScrollBy(-top < mItemHeight / 2 ? top : top + mItemHeight, 100);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				float centre = getHeight() / 2f;
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					float rows = Math.abs(child.getTop() + child.getHeight() / 2f - centre) / mItemHeight;
					child.setAlpha((float) Math.pow(mAlphaGradual, rows));
				}
			}
		});
	}

	public void setLabels(List<String> labels) {
		mLabels.clear();
		mLabels.addAll(labels);
		mAdapter.notifyDataSetChanged();
		show(0);
	}

	/** How much a row fades per row away from the middle (1 = not at all). */
	public void setAlphaGradual(float alpha) {
		mAlphaGradual = alpha;
		invalidateViews();
	}

	public void setCycleEnable(boolean cycle) {
		mCycle = cycle;
		mAdapter.notifyDataSetChanged();
		show(mSelected);
	}

	/** The TextView that shows the choice; the wheel starts at the label it shows, if it is one. */
	public void setTv(TextView tv) {
		mTv = tv;
		int i = mLabels.indexOf(tv.getText().toString());
		if (i >= 0) {
			show(i);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * WHEEL_SIZE, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (labelAt(position).length() > 0) {
			setSelection(position - WHEEL_SIZE / 2);
			choose(position);
		}
		return super.performItemClick(view, position, id);
	}

	private String labelAt(int position) {
		if (mLabels.isEmpty()) {
			return "";
		}
		if (mCycle) {
			return mLabels.get(position % mLabels.size());
		}
		int i = position - WHEEL_SIZE / 2;
		return i >= 0 && i < mLabels.size() ? mLabels.get(i) : "";
	}

	/** Puts label i in the middle. */
	private void show(int i) {
		if (mLabels.isEmpty()) {
			return;
		}
		mSelected = i;
		int n = mLabels.size();
		int middle = mCycle ? Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % n + i : i + WHEEL_SIZE / 2;
		setSelection(middle - WHEEL_SIZE / 2);
	}

	/** The row at position is the choice. */
	private void choose(int position) {
		String label = labelAt(position);
		if (label.length() == 0) {
			return;
		}
		mSelected = mLabels.indexOf(label);
		if (mTv != null) {
			mTv.setText(label);
		}
	}
}
