/*
 * Feeds a RecyclerView a fixed list of five image resources, loading each one with Glide into the
 * holder's iv_screenshot view. onCreateViewHolder inflates item_about_us, and onBindViewHolder
 * picks the resource by position.
 */
package com.transsion.magazineservice.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.transsion.magazineservice.xos.R;

import java.util.Arrays;
import java.util.List;

public class AdapterAboutUs extends RecyclerView.Adapter<AdapterAboutUs.ImgHolder> {

    /**
     * Item order on screen follows this list, and getItemCount returns its size, which is 5.
     */
    private final List<Integer> mIvList = Arrays.asList(R.mipmap.about_us_one, R.mipmap.about_us_two,
                                                  R.mipmap.about_us_three, R.mipmap.about_us_four,
                                                  R.mipmap.about_us_five);
    private final Context mContext;

    public AdapterAboutUs(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mIvList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ImgHolder holder, int position) {
        // Clears the old image first so that a recycled holder does not show the previous
        // screenshot while Glide loads the new one.
        holder.ivScreenShot.setImageDrawable(null);
        Glide.with(mContext).load(mIvList.get(position)).into(holder.ivScreenShot);
    }

    @NonNull
    @Override
    public ImgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_about_us, parent, false);
        return new ImgHolder(view);
    }

    public static class ImgHolder extends RecyclerView.ViewHolder {

        private ImageView ivScreenShot;

        public ImgHolder(@NonNull View itemView) {
            super(itemView);
            ivScreenShot = itemView.findViewById(R.id.iv_screenshot);
        }
    }

}
