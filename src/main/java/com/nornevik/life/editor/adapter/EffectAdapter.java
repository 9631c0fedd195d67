/*
 * Shows a list of effect thumbnails, each a drawable chosen by the entry's name, with a check icon
 * on enabled entries. Rows are inflated and wired for clicks in onCreateViewHolder, and filled by
 * bindEffect on each bind. Taps on the row or its image reach one optional listener with the
 * current adapter position. The effect list is the caller's own object, held by reference.
 */
package com.nornevik.life.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nornevik.life.editor.Activity.MagicActivity;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.R;
import com.nornevik.life.editor.model.NamedOption;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter {
    private List<NamedOption> effects = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;

    public EffectAdapter(MagicActivity context, ArrayList<NamedOption> effects) {
        this.context = context;
        this.effects = effects;
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEffect((EffectViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindEffect(EffectViewHolder holder, int position) {
        NamedOption effect = effects.get(position);
        System.out.println("emoji_path......................" + effect.toString());
        try {
            // Clearing the image before setting the new one stops a recycled row from keeping an
            // earlier effect if the lookup below throws.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            // getIdentifier finds the drawable whose resource name equals the entry's name, so a
            // name "effect_1" resolves to R.drawable.effect_1; an unknown name yields 0, and
            // setImageResource(0) leaves the image empty instead of throwing.
            holder.image.setImageResource(context.getResources().getIdentifier(effects.get(position).name, "drawable", context.getPackageName()));
            // Visibility is set in both branches because a recycled row may still show the icon
            // from the entry it held before.
            if (effects.get(position).enabled) {
                holder.selectedIcon.setVisibility(View.VISIBLE);

            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

    public EffectAdapter.EffectViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_effect, parent, false);
        return new EffectViewHolder(view);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public ImageView selectedIcon;

        public EffectViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_main_gallery);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
            view.setTag(view);
            view.setOnClickListener(this);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at tap time, so it follows moves in the list; it is -1
                // (NO_POSITION) if the item was just removed.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
