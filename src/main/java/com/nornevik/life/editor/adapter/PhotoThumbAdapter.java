/*
 * Feeds image paths into a RecyclerView as rows inflated from photo_item. setPhotos copies the
 * paths in and notifies the view, which then gets holders from createHolder and passes each to
 * bindPhoto, where Glide loads the path at that position.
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

public class PhotoThumbAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<String> paths;

    public PhotoThumbAdapter(Context context) {
        paths = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createHolder builds every holder and viewType is not used, so this cast always matches.
        this.bindPhoto((PhotoThumbHolder) holder, position);
    }

    public void bindPhoto(PhotoThumbHolder holder, int position)
    {
        // Glide shows app_image_default first, then the image at this position's path.
        Glide.with(context).load(paths.get(position)).placeholder(R.drawable.app_image_default).into(holder.image);
    }

    /**
     * newPaths must not be null. The contents are copied, so later changes to newPaths show only
     * after another call.
     */
    public void setPhotos(ArrayList<String> newPaths) {
        this.paths.clear();
        this.paths.addAll(newPaths);
        // Needed so the view rereads the count and rebinds after the list is swapped.
        this.notifyDataSetChanged();
    }

    public PhotoThumbHolder createHolder(ViewGroup parent, int viewType)
    {
        // Parent supplies layout params; the RecyclerView attaches the row, so attachToRoot is
        // false.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new PhotoThumbHolder(view);
    }

    public class PhotoThumbHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;

        public PhotoThumbHolder(View itemView)
        {
            super(itemView);
            // The img view must be an ImageView, or this cast throws ClassCastException.
            image = (ImageView)itemView.findViewById(R.id.img);
        }
    }
}
