/*
 * Shows a grid of items, each with a title and a square thumbnail loaded by Glide. A thumbnail
 * comes from the item's image url when it has one and from its icon otherwise. onCreateViewHolder
 * inflates the cell and sizes the thumbnail once per holder; onBindViewHolder fills it. Taps on
 * the cell, title or thumbnail reach one optional listener with the current adapter position, and
 * the item list is the caller's own object, held by reference.
 */
package com.nornevik.life.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nornevik.life.editor.R;
import com.nornevik.life.editor.Idea.IdeaItem;

import java.util.List;

public class MoreAppGridAdapter extends RecyclerView.Adapter {
    private List<IdeaItem> items;
    private Context context;
    private OnItemClickListener listener;

    public MoreAppGridAdapter(Context context, List<IdeaItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMoreApp((MoreAppGridViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindMoreApp(MoreAppGridViewHolder holder, int position) {
        IdeaItem item = items.get(position);
        // The title is set before the image work and outside the try.
        holder.titleView.setText(item.getTitle());
        String imageurl = item.getImageUrl();
        try {
            // without an image url the item's icon is shown instead
            if (imageurl == null || imageurl.equals("")) {
                // An item whose url is null or "" gets its icon; any other value, even "  ",
                // counts as a url.
                Glide.with(context).load(item.getIcon()).into(holder.thumbnailView);

            } else {
                Glide.with(context).load(item.getImageUrl()).into(holder.thumbnailView);

            }
        } catch (Exception e) {
            // If either load call throws, the error is printed and the image url is tried once
            // more whichever branch failed; an exception in this retry is not caught.
            System.out.println("" + e.toString());
            Glide.with(context).load(item.getImageUrl()).into(holder.thumbnailView);

        }
    }

    public MoreAppGridAdapter.MoreAppGridViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_moreapps, parent, false);
        return new MoreAppGridViewHolder(view);
    }

    public class MoreAppGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView thumbnailView;
        private final int thumbnailSize;

        public MoreAppGridViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);

            // square thumbnails, four per screen width
            thumbnailSize = (context.getResources().getDisplayMetrics().widthPixels -
                    context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 4) / 4;
            // Example: a 1080 px screen with a 16 px padding gives (1080 - 64) / 4 = 254 px per
            // side, with integer division dropping any remainder.
            ViewGroup.LayoutParams params = thumbnailView.getLayoutParams();
            params.height = thumbnailSize;
            params.width = thumbnailSize;
            thumbnailView.setLayoutParams(params);
            // Title and thumbnail get their own listener because a child that handles clicks takes
            // the tap before the cell would.
            view.setTag(view);
            view.setOnClickListener(this);
            titleView.setOnClickListener(this);
            thumbnailView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is -1 (NO_POSITION) if the item was removed before the tap is
                // handled.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
