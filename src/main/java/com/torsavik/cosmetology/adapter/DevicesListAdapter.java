package com.torsavik.cosmetology.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.bean.DevicesBean;

import java.util.List;

/**
 * The saved devices on the "my devices" screen. In edit mode each row shows a delete mark and a
 * tap on the row is passed to the listener, which deletes the device; outside edit mode the rows
 * only list the devices.
 */
public class DevicesListAdapter extends RecyclerView.Adapter<DevicesListAdapter.ViewHolder> {

    private Context context;
    private List<DevicesBean> mList;
    private boolean isEdit = false;
    private OnItemClickListener onItemClickListener;

    public DevicesListAdapter(Context context, List<DevicesBean> list) {
        this.context = context;
        this.mList = list;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_devices_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        DevicesBean devicesBean = mList.get(position);
        holder.tvDeviceName.setText(devicesBean.getDeviceName());
        holder.ivDelete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // The list is only ever refreshed as a whole, so the bound position stays valid until the
        // next bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit && onItemClickListener != null) {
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
        TextView tvDeviceName;
        ImageView ivDelete;

        ViewHolder(View itemView) {
            super(itemView);
            tvDeviceName = itemView.findViewById(R.id.tv_device_name);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
