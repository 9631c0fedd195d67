/*
 * Shows a scrolling list of brush images whose paths come from the caller, loading each through
 * the Universal Image Loader instance given at construction. RecyclerView calls
 * onCreateViewHolder, which inflates a row and wires its clicks, then onBindViewHolder, which
 * clears that row and starts the load for its position. Taps on the row or its image go to one
 * optional listener, along with the row's current adapter position.
 */
package com.nornevik.life.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nornevik.life.editor.Activity.MagicActivity;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.R;

import java.util.ArrayList;
import java.util.List;

public class BrushAdapter extends RecyclerView.Adapter {
    private List<String> paths = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;
    private ImageLoader imageLoader;

    public BrushAdapter(MagicActivity context, ArrayList<String> paths, ImageLoader imageLoader) {
        this.context = context;
        // The caller's list is kept by reference, not copied, so changes the caller makes to it
        // change what this adapter counts and binds.
        this.paths = paths;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBrush((BrushViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindBrush(BrushViewHolder holder, int position) {
        String brushPath = paths.get(position);
        System.out.println("emoji_path......................" + brushPath.toString());
        try {
            // Both calls empty a recycled row's image first, so a brush from an earlier position
            // is not shown while the new path loads; any exception thrown here is logged and the
            // row is left empty.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            imageLoader.displayImage(paths.get(position), holder.image);
        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

    public BrushAdapter.BrushViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_brush, parent, false);
        return new BrushViewHolder(view);
    }

    /**
     * Holds the row's image and sends taps on the row and taps on the image to the same handler.
     */
    public class BrushViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;

        public BrushViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_main_gallery);
            view.setTag(view);
            view.setOnClickListener(this);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being
                // removed or the data awaits a layout, and that value reaches the listener
                // unchanged.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
