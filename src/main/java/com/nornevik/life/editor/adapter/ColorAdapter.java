/*
 * Feeds a list of colour swatches to an AdapterView, one row per entry, with a check icon on
 * entries whose flag is set. setColors copies the given entries into the adapter's own list and
 * asks the view to redraw. getView then reuses recycled rows through a holder stored in each row's
 * tag, and paints each swatch from the entry's name read as a colour string.
 */
package com.nornevik.life.editor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.R;
import com.nornevik.life.editor.model.NamedFlag;

import java.util.ArrayList;

public final class ColorAdapter extends BaseAdapter {

    private String className = getClass().getSimpleName();

    private LayoutInflater inflater;
    private ArrayList<NamedFlag> colors = new ArrayList<NamedFlag>();
    private Activity activity;

    public ColorAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public NamedFlag getColor(int index) {
        return colors.get(index);
    }

    /**
     * Replaces the whole list; if the argument is null, addAll throws, the error is logged, the
     * adapter is left empty and the view is still notified.
     */
    public void setColors(ArrayList<NamedFlag> colors) {
        try {
            this.colors.clear();
            this.colors.addAll(colors);
        } catch (Exception e) {
            LogUtils.log(e);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.colors.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getColor(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an entry when the list changes.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ColorViewHolder holder;
        if (convertView == null) {
            // With no parent passed, layout attributes on the row layout's root are not resolved
            // against the list; the lint warning for that is suppressed above.
            convertView = this.inflater.inflate(R.layout.row_item_color, null);
            holder = new ColorViewHolder();
            holder.swatch = (ImageView) convertView.findViewById(R.id.iv_color);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder) convertView.getTag();
        }

        try {
            // name must be a string Color.parseColor accepts, such as "#FF0000" or "red";
            // otherwise it throws, the error is logged, and the row is returned without an updated
            // swatch or icon.
            holder.swatch.setBackgroundColor(Color.parseColor(this.colors.get(position).name));
            if (this.colors.get(position).enabled) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }

        return convertView;
    }

    public class ColorViewHolder {
        ImageView swatch;
        ImageView selectedIcon;
    }
}
