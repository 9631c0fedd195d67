/*
 * Shows image paths or urls in rows, each loaded by Glide with a default drawable shown until the
 * image is ready. The list starts empty; setPhotos copies the caller's entries into the adapter's
 * own list and redraws every row. Rows have no click handling.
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

public class PhotoPreviewAdapter extends RecyclerView.Adapter {
    private List<String> photos = new ArrayList<>();
    private Context context;

    public PhotoPreviewAdapter(Context context) {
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
        bindPhoto((PhotoPreviewAdapter.PhotoPreviewViewHolder) holder, position);
    }

    public void bindPhoto(PhotoPreviewAdapter.PhotoPreviewViewHolder holder, int position) {
        // A recycled row shows app_image_default while the new path loads, and this load replaces
        // any earlier one into the same view.
        Glide.with(context).load(photos.get(position)).placeholder(R.drawable.app_image_default).into(holder.image);
    }

    /**
     * The given entries are copied, so later edits to the caller's list are not seen until
     * setPhotos runs again; an empty list leaves nothing to show.
     */
    public void setPhotos(ArrayList<String> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        this.notifyDataSetChanged();
    }

    public PhotoPreviewAdapter.PhotoPreviewViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_item, parent, false);
        return new PhotoPreviewAdapter.PhotoPreviewViewHolder(view);
    }

    public class PhotoPreviewViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public PhotoPreviewViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
