package com.nornevik.life.editor.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.nornevik.life.editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Category sticker list: shows the files of the sticker folders named by the extras in a
 * three-column grid. A tap opens StikerEdit with that file.
 */
public class StickerList extends AppCompatActivity {

    private ArrayList<File> stickers = new ArrayList<>();

    /**
     * StikerEdit sends "ACTION_LIST" with FINISHLIST = FINISH after a save, so the list closes too.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("FINISH".equals(intent.getStringExtra("FINISHLIST"))) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);
        registerReceiver(finishReceiver, new IntentFilter("ACTION_LIST"));

        // The kids list comes with "sticker_type" = kid; the other categories send the folders
        // c1 to c20, where "NO/NO/NO" marks an unused slot.
        Bundle extras = getIntent().getExtras();
        if (extras != null && "kid".equals(extras.getString("sticker_type"))) {
            addFolder("sticker/kid/");
        } else if (extras != null) {
            for (int i = 1; i <= 20; i++) {
                String folder = extras.getString("c" + i);
                if (folder != null && !folder.equals("NO/NO/NO")) {
                    addFolder(folder);
                }
            }
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewSticker);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new StickerAdapter());
    }

    /**
     * Adds the files of one folder, relative to AppLinks.rootPath, sorted by name.
     */
    private void addFolder(String folder) {
        File[] files = new File(AppLinks.rootPath + folder).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    stickers.add(file);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    /**
     * Square item_emojie cells, three per screen width, each loading its file with Glide.
     */
    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_emojie, parent, false));
        }

        @Override
        public void onBindViewHolder(StickerHolder holder, int position) {
            Glide.with(StickerList.this).load(stickers.get(position)).into(holder.image);
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        class StickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView image;

            StickerHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.imageview);
                int size = getResources().getDisplayMetrics().widthPixels / 3;
                ViewGroup.LayoutParams params = image.getLayoutParams();
                params.width = size;
                params.height = size;
                image.setLayoutParams(params);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
                intent.putExtra("sticker_path", stickers.get(getAdapterPosition()).getAbsolutePath());
                startActivity(intent);
            }
        }
    }
}
