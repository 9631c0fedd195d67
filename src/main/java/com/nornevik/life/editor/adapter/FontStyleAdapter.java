/*
 * Feeds font samples to an AdapterView: each row shows the text "Aa" in a typeface loaded from the
 * app's assets at the entry's name, with a check icon on enabled entries. setFonts copies the
 * given entries into the adapter's own list and notifies the view. getView recycles rows through a
 * holder kept in each row's tag.
 */
package com.nornevik.life.editor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.R;
import com.nornevik.life.editor.model.NamedSetting;

import java.util.ArrayList;

public final class FontStyleAdapter extends BaseAdapter {

    private String className = getClass().getSimpleName();

    private LayoutInflater inflater;
    private ArrayList<NamedSetting> items = new ArrayList<NamedSetting>();
    private Activity activity;

    public FontStyleAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public NamedSetting getFont(int index) {
        return items.get(index);
    }

    /**
     * On a null argument addAll throws; the error is logged, the list stays cleared and the view
     * is still told to redraw.
     */
    public void setFonts(ArrayList<NamedSetting> items) {
        try {
            this.items.clear();
            this.items.addAll(items);
        } catch (Exception e) {
            LogUtils.log(e);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getFont(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an entry across list changes.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final FontViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.row_item_text, null);
            holder = new FontViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.txt_font_style);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder) convertView.getTag();
        }

        try {
            holder.label.setText("Aa");
            // The entry's name is an asset path, so "fonts/x.ttf" reads assets/fonts/x.ttf; a
            // missing asset makes createFromAsset throw, which is logged and leaves the check icon
            // as the recycled row last had it.
            holder.label.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), this.items.get(position).name));
            if (this.items.get(position).enabled) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }

        return convertView;
    }

    public class FontViewHolder {
        TextView label;
        ImageView selectedIcon;
    }
}
