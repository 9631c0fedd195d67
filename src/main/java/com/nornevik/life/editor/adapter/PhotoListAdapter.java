/*
 * Fills rows with images from string paths or urls, each loaded by Glide with a default drawable
 * in place until it arrives. The list starts empty and changes only through setPhotos, which
 * copies the caller's entries and redraws every row. No row handles taps.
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

public class PhotoListAdapter extends RecyclerView.Adapter {
    private List<String> photos = new ArrayList<>();
    private Context context;


    public PhotoListAdapter(Context context) {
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
        bindPhoto((PhotoListViewHolder) holder, position);
    }

    public void bindPhoto(PhotoListViewHolder holder, int position) {
        // Each bind starts a Glide load for this position, replacing any earlier load into the
        // same recycled image.
        Glide.with(context).load(photos.get(position)).placeholder(R.drawable.app_image_default).into(holder.image);
    }

    /**
     * The caller's entries are copied, so editing that list afterwards changes nothing here until
     * setPhotos is called again; passing an empty list empties the view.
     */
    public void setPhotos(ArrayList<String> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        this.notifyDataSetChanged();
    }

    public PhotoListAdapter.PhotoListViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_item, parent, false);
        return new PhotoListViewHolder(view);
    }

    public class PhotoListViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public PhotoListViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
