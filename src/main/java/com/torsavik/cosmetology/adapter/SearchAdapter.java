/*
 * Binds each scanned device to a row and reports row taps by position. The connected label is
 * worked out again from connectedMacs on every bind, so the state text changes only after the
 * caller notifies, either directly or through setData.
 */
package com.torsavik.cosmetology.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.bean.DevicesBean;

import java.util.List;

/**
 * Scan results on the search screen: name, MAC and whether the device is connected. The MAC list
 * is the caller's own list, which it fills as connections succeed before notifying.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    private Context context;
    private List<DevicesBean> mList;
    /**
     * Checked with List.contains on each bind, which uses String.equals, so a device reads as
     * connected only when its getDeviceMac text matches an entry exactly, including case and
     * separators.
     */
    private List<String> connectedMacs;
    private OnItemClickListener onItemClickListener;

    public SearchAdapter(Context context, List<DevicesBean> list, List<String> connectedMacs) {
        this.context = context;
        this.mList = list;
        this.connectedMacs = connectedMacs;
    }

    /**
     * Shows the given list. It is kept by reference (the caller may pass the list the adapter
     * already holds), not copied.
     */
    public void setData(List<DevicesBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // mList and getItemCount read the same list, so the caller must notify after removing
        // devices before the next bind, or this get can go out of range.
        DevicesBean devicesBean = mList.get(position);
        holder.tvName.setText(devicesBean.getDeviceName());
        holder.tvMac.setText(devicesBean.getDeviceMac());
        holder.tvState.setText(connectedMacs.contains(devicesBean.getDeviceMac())
                ? R.string.search_connected : R.string.search_not_connected);
        // The listener gets the position captured at bind time, not the holder's current position,
        // so it matches the row only while the list is refreshed as a whole, as setData does.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap made before setOnItemClickListener is called is ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvMac;
        TextView tvState;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_search_name);
            tvMac = itemView.findViewById(R.id.tv_search_mac);
            tvState = itemView.findViewById(R.id.tv_search_state);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
