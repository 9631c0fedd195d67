/*
 * Shows images from string paths or urls, each loaded by Glide into a row with a default drawable
 * until the image arrives. setPhotos copies the caller's entries into the adapter's own list,
 * which starts empty, and redraws every row. No row reacts to taps.
 */
package com.nornevik.life.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nornevik.life.editor.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoStripAdapter extends RecyclerView.Adapter {
    private List<String> photos = new ArrayList<>();
    private Context context;

    public PhotoStripAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoStripViewHolder) holder, position);
    }

    public void bindPhoto(PhotoStripViewHolder holder, int position) {
        // Each bind starts a load for this position; on a recycled row it replaces the earlier
        // request, and the placeholder shows meanwhile.
        Glide.with(context).load(photos.get(position)).placeholder(R.drawable.app_image_default).into(holder.image);
    }

    /**
     * The caller's entries are copied, so its later changes are not seen until the next setPhotos;
     * an empty list empties the view.
     */
    public void setPhotos(ArrayList<String> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        this.notifyDataSetChanged();
    }

    public PhotoStripViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_item, parent, false);
        return new PhotoStripViewHolder(view);
    }

    public class PhotoStripViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public PhotoStripViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
