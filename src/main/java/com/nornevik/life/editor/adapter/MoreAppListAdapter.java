/*
 * Shows a vertical list of items, each row holding a title and a thumbnail loaded by Glide. A
 * thumbnail comes from the item's image url when it has one and from its icon otherwise. Rows are
 * inflated in onCreateViewHolder and filled in onBindViewHolder, and taps on the row, title or
 * thumbnail reach one optional listener with the current adapter position. The item list is the
 * caller's own object, held by reference.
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

public class MoreAppListAdapter extends RecyclerView.Adapter {
    private List<IdeaItem> items;
    private Context context;
    private OnItemClickListener listener;

    public MoreAppListAdapter(Context context, List<IdeaItem> items) {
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
        bindMoreApp((MoreAppListViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindMoreApp(MoreAppListViewHolder holder, int position) {
        IdeaItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        String imageurl = item.getImageUrl();
        try {
            // without an image url the item's icon is shown instead
            if (imageurl == null || imageurl.equals("")) {
                // Only a null or "" url selects the icon; a string of spaces is still treated as a
                // url.
                Glide.with(context).load(item.getIcon()).into(holder.thumbnailView);

            } else {
                Glide.with(context).load(item.getImageUrl()).into(holder.thumbnailView);

            }
        } catch (Exception e) {
            // Whichever branch threw, the error is printed and the image url is loaded once more;
            // an exception from this second attempt escapes the method.
            System.out.println("" + e.toString());
            Glide.with(context).load(item.getImageUrl()).into(holder.thumbnailView);

        }
    }

    public MoreAppListAdapter.MoreAppListViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fmoreapp, parent, false);
        return new MoreAppListViewHolder(view);
    }

    public class MoreAppListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView thumbnailView;

        public MoreAppListViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);

            // Each clickable child is wired separately, since a child that handles clicks consumes
            // its own taps and the row would otherwise not hear them.
            view.setTag(view);
            view.setOnClickListener(this);
            titleView.setOnClickListener(this);
            thumbnailView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // A tap landing while the item is being removed passes -1 (NO_POSITION).
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
