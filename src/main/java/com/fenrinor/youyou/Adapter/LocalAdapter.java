/*
 * Backs a list of CityModel regions with one text row per entry and tints the row whose city_id
 * matches the selected id. The list given to the constructor or to setDate is kept by reference.
 * setSelectId changes which row is highlighted for rows bound after the call. getView reuses rows
 * through a ViewHolder kept in the view tag, and it also stores the bound CityModel under the
 * layout id as a second tag key.
 */
package com.fenrinor.youyou.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.model.CityModel;

import java.io.Serializable;
import java.util.List;

/**
 * 类功能描述: 地区列表
 */

public class LocalAdapter extends BaseAdapter {
    private List<CityModel> school_list;
    private Context mContext;

    /**
     * Starts as "-1", so no row is highlighted until setSelectId is called unless a city uses that
     * id.
     */
    private String mSelectId="-1";
    public LocalAdapter(Context context, List<CityModel> list) {
        this.mContext = context;
        this.school_list = list;
    }

    public void setDate(List<CityModel> list) {
        this.school_list = list;

    }

    @Override
    public int getCount() {
        // A null list reads as zero rows.
        return school_list == null ? 0 : school_list.size();
    }

    @Override
    public Object getItem(int position) {
        return school_list == null ? 0 : (Serializable) school_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_location_layout, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }

        CityModel mModel=school_list.get(position);
        vh.filterNameTv.setText(mModel.name);

        // Calling equals on mSelectId keeps a null city_id from throwing. For example, with "12"
        // selected, only rows whose city_id is "12" get the first color and all others get the
        // second.
        if(mSelectId.equals(mModel.city_id)){
            vh.filterNameTv.setTextColor(mContext.getResources().getColor(R.color.color19a8b1));
        }else{
            vh.filterNameTv.setTextColor(mContext.getResources().getColor(R.color.color_181d21));
        }

        // The keyed tag leaves the ViewHolder tag in place, so code holding the row view can fetch
        // its model with getTag(R.layout.item_location_layout).
        convertView.setTag(R.layout.item_location_layout,mModel);
        return convertView;
    }

    /**
     * Static holder whose single field ButterKnife fills from the row view when the holder is
     * constructed.
     */
    static class ViewHolder {
        @BindView(R.id.filter_name_tv)
        TextView filterNameTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void setSelectId(String selectId) {
        mSelectId = selectId;
    }
}
