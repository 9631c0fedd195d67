/*
 * Shows image paths or urls, each loaded by Glide into a row with a default drawable until the
 * image is ready. The adapter holds its own list, empty at first, and fills it only through
 * setPhotos, which copies the given entries and redraws all rows. Rows here handle no taps.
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

public class PhotoPickerAdapter extends RecyclerView.Adapter {
    private List<String> photos = new ArrayList<>();
    private Context context;

    public PhotoPickerAdapter(Context context) {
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
        bindPhoto((PhotoPickerAdapter.PhotoPickerViewHolder) holder, position);
    }

    public void bindPhoto(PhotoPickerAdapter.PhotoPickerViewHolder holder, int position) {
        // The placeholder covers a recycled row while its new image loads, and the new request
        // replaces any earlier one on that view.
        Glide.with(context).load(photos.get(position)).placeholder(R.drawable.app_image_default).into(holder.image);
    }

    /**
     * Entries are copied, not referenced, so the caller can change its list freely; nothing
     * changes here until the next setPhotos, and an empty list clears the view.
     */
    public void setPhotos(ArrayList<String> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        this.notifyDataSetChanged();
    }

    public PhotoPickerAdapter.PhotoPickerViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_item, parent, false);
        return new PhotoPickerAdapter.PhotoPickerViewHolder(view);
    }

    public class PhotoPickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public PhotoPickerViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
