/*
 * Shows image paths or urls in rows, each loaded by Glide with a default drawable until the image
 * is ready. The adapter starts empty; setPhotos copies the caller's entries into its own list and
 * redraws all rows. Rows react to no taps.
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

public class PhotoGridAdapter extends RecyclerView.Adapter {
    private List<String> photos = new ArrayList<>();
    private Context context;

    public PhotoGridAdapter(Context context) {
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
        bindPhoto((PhotoGridViewHolder) holder, position);
    }

    public void bindPhoto(PhotoGridViewHolder holder, int position) {
        // app_image_default shows while the load runs, and a rebind replaces any earlier load into
        // the same view.
        Glide.with(context).load(photos.get(position)).placeholder(R.drawable.app_image_default).into(holder.image);
    }

    /**
     * Clearing before adding leaves exactly the given entries; the caller's list is not kept, so
     * its later changes are not seen.
     */
    public void setPhotos(ArrayList<String> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        this.notifyDataSetChanged();
    }

    public PhotoGridViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_item, parent, false);
        return new PhotoGridViewHolder(view);
    }

    public class PhotoGridViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public PhotoGridViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
