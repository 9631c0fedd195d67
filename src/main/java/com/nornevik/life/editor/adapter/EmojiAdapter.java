/*
 * Shows emoji images stored in the app's assets, each loaded by Glide from the entry's label used
 * as a path inside the assets folder. Each new row's image is made square once, when its holder is
 * created, from the screen width and a padding dimension. Taps on the row or its image reach one
 * optional listener with the current adapter position. The entry list is the caller's object, kept
 * by reference.
 */
package com.nornevik.life.editor.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nornevik.life.editor.R;
import com.nornevik.life.editor.model.LabelledToggle;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter {
    private List<LabelledToggle> items = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;

    public EmojiAdapter(Activity context, ArrayList<LabelledToggle> items) {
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
        bindEmoji((EmojiViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindEmoji(EmojiViewHolder holder, int position) {
        LabelledToggle emoji = items.get(position);
        System.out.println("emoji_path......................" + emoji.label);
        Glide.with(context).load(Uri.parse("file:///android_asset/" + emoji.label)).into(holder.image);

    }

    public EmojiViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_emojie, parent, false);
        return new EmojiViewHolder(view);
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        private final int imageSize;

        public EmojiViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imageview);
            // square cells, two per screen width
            imageSize = (context.getResources().getDisplayMetrics().widthPixels -
                    context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 3) / 2;
            // Example: a 1080 px wide screen with a 16 px padding gives (1080 - 48) / 2 = 516 px
            // per side, the three paddings leaving room on both edges and between the two cells.
            // The existing params are changed and set back, which needs the inflated image to
            // already carry layout params.
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.height = imageSize;
            params.width = imageSize;
            image.setLayoutParams(params);
            view.setTag(view);
            view.setOnClickListener(this);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
