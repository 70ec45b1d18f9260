/*
 * Backs the channel grid: keeps its own copy of the channel list, binds each ChannelBean's title,
 * selected flag and image into an item view, and turns taps into position callbacks. Changes a
 * caller makes through getListChannel appear only once the adapter is notified.
 */
package com.transsion.magazineservice.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.transsion.magazineservice.xos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel picker's grid items: image, title and selected state. A tap reports the position.
 */
public class AdapterChannel extends RecyclerView.Adapter<AdapterChannel.ChannelHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<ChannelBean> mListChannel = new ArrayList<>();
    private final Context mContext;
    private OnItemClickListener mListener;

    public AdapterChannel(Context context) {
        mContext = context;
    }

    public List<ChannelBean> getListChannel() {
        // Returns the backing list itself, not a copy; edits through it reach the screen only
        // after a notify call.
        return mListChannel;
    }

    public void setList(List<ChannelBean> list) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list do
        // not reach the grid; the list must not be null.
        mListChannel.clear();
        mListChannel.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mListChannel.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, int position) {
        ChannelBean bean = mListChannel.get(position);
        holder.tvTitle.setText(bean.getTitle());
        // Selection is shown as the item view's selected state.
        holder.itemView.setSelected(bean.isSelect());
        // Glide ties the load to the adapter's context and drops any earlier load still pending on
        // the reused ImageView.
        Glide.with(mContext).load(bean.getImgUrl()).into(holder.ivChannel);
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        ChannelHolder holder = new ChannelHolder(view);
        // One listener per holder, set at creation; the position is read at tap time because a
        // holder can be rebound to another position.
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // NO_POSITION comes while the item is being removed or the data changed and is not yet
            // laid out; such taps, and taps before a listener is set, are ignored.
            if (mListener != null && position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(position);
            }
        });
        return holder;
    }

    public static class ChannelHolder extends RecyclerView.ViewHolder {
        private final ImageView ivChannel;
        private final TextView tvTitle;

        public ChannelHolder(@NonNull View itemView) {
            super(itemView);
            ivChannel = itemView.findViewById(R.id.iv_channel);
            tvTitle = itemView.findViewById(R.id.tv_channel_title);
        }
    }
}
