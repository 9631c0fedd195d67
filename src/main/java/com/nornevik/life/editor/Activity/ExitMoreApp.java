/*
 * An exit screen: Yes finishes it, No opens SplashActivity, and the back button does nothing. When
 * the network is up, it fetches a JSON catalog of apps with Volley, parses the "WildPhotoEditor"
 * array into IdeaItems and shows them in a three-column grid. Tapping an item opens its Google
 * Play details page by package name. moreApps is filled by the fetch and read by both the adapter
 * and onItemClick. onDestroy stops the request queue.
 */
package com.nornevik.life.editor.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.nornevik.life.editor.Idea.IdeaItem;
import com.nornevik.life.editor.R;
import com.nornevik.life.editor.adapter.MoreAppGridAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitMoreApp extends AppCompatActivity implements View.OnClickListener, MoreAppGridAdapter.OnItemClickListener {

    TextView yesButton,noButton;
    private Activity activity;
    private RecyclerView recyclerView;
    private ArrayList<IdeaItem> moreApps;
    public MoreAppGridAdapter adapter;
    private RequestQueue requestQueue;

    /**
     * Empty on purpose, so back navigation is blocked and only the two buttons leave this screen.
     */
    @Override
    public void onBackPressed() {
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvYes:
                finish();
                break;
            case R.id.tvNo:
                // This screen is not finished here, so it stays on the back stack under the splash
                // screen.
                Intent iSplash = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(iSplash);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.actvity_exitmoreapps);
        activity = this;
        yesButton = (TextView) findViewById(R.id.tvYes);
        yesButton.setOnClickListener(this);

        noButton = (TextView) findViewById(R.id.tvNo);
        noButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        final int columns = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(activity, columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Each side gets half of inline_padding, in addition to the spacing the item decoration
        // adds between items.
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0,
                getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);
        // With no network only a toast is shown; no adapter is ever set and the grid stays empty.
        if (AppUtils.isNetworkAvailable(activity)) {
            fetchMoreApps();
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchMoreApps() {
        // Reset on each fetch. onItemClick indexes this list by grid position, so positions follow
        // the order of the parsed JSON.
        moreApps = new ArrayList<>();
        StringRequest moreAppsRequest = new StringRequest(Request.Method.GET, AppUtils.serverUrl("https://apps-catalog.example/moreapps/list.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray wildPhotoEditor;
                    JSONObject appJson;
                    System.out.println("response -->  " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // optJSONArray returns null when the key is absent; length() then throws, the
                    // catch below logs it, and no grid is built.
                    wildPhotoEditor = jsonObject.optJSONArray("WildPhotoEditor");
                    System.out.println("jsonArray -->  " + wildPhotoEditor);
                    for (int i = 0; i < wildPhotoEditor.length(); i++) {
                        appJson = wildPhotoEditor.getJSONObject(i);
                        // optString yields an empty string for a missing field, so an item may
                        // carry an empty package name.
                        moreApps.add(new IdeaItem(appJson.optString("name"),
                                appJson.optString("logo"),
                                appJson.optString("package"),
                                appJson.optString("image")));
                    }
                    // The adapter is created only after the whole array parses; a failure partway
                    // leaves the grid without an adapter.
                    setupRecyclerView();

                } catch (Exception e) {
                    System.out.println("response --> " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> " + error.getMessage());
            }
        }) {

        };
        // 60000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits up
        // to 60 s.
        moreAppsRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Each call creates a new request queue, which onDestroy stops.
        requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(moreAppsRequest);
    }

    private void setupRecyclerView() {
        adapter = new MoreAppGridAdapter(activity, moreApps);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Builds the store page Uri from the item's package; an empty package still opens the
        // intent with an empty id.
        String package_name = moreApps.get(position).getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + package_name));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
