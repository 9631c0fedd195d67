/*
 * Shows images given as string paths or urls, each loaded by Glide into a row with a default
 * drawable shown until it is ready. setPhotos is the only way to fill it: it copies the given
 * entries into the adapter's own list and redraws every row. Rows have no click handling.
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

public class PhotoAdapter extends RecyclerView.Adapter {
    private List<String> photos = new ArrayList<>();
    private Context context;

    public PhotoAdapter(Context context) {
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
        bindPhoto((PhotoViewHolder) holder, position);
    }

    public void bindPhoto(PhotoViewHolder holder, int position) {
        // Rebinding a recycled row starts a new load into the same view, which replaces the
        // earlier one.
        Glide.with(context).load(photos.get(position)).placeholder(R.drawable.app_image_default).into(holder.image);
    }

    /**
     * The list is copied, so later changes to the caller's list are not seen until setPhotos runs
     * again; an empty list empties the view.
     */
    public void setPhotos(ArrayList<String> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        this.notifyDataSetChanged();
    }

    public PhotoViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_item, parent, false);
        return new PhotoViewHolder(view);
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
