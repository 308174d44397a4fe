/*
 * Fills the popup's list rows. When the list hands back a convertView, the row view and its tagged
 * holder are reused, so findViewById runs once per inflated row.
 */
package com.torsavik.cosmetology.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.bean.DevicesBean;

import java.util.List;

/**
 * Rows of the device picker popup on the devices page: one device name per row, in list order
 * (the row position is also the device's page index).
 */
public class HomeDevicesAdapter extends BaseAdapter {

    private Context context;
    private List<DevicesBean> mList;

    public HomeDevicesAdapter(Context context, List<DevicesBean> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so a device's id shifts whenever devices before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row gets the holder as its tag; a recycled view brings back that
        // same holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_devices, parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tv_home_device_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call, new or recycled, so a reused row never keeps the previous device's
        // name.
        holder.tvName.setText(mList.get(position).getDeviceName());
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
    }
}
