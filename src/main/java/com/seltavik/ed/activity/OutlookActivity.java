/*
 * Shows the facts returned by ReviewDatabase in a swipeable pager under a toolbar titled from the
 * "catName" extra, with a tab strip only when there is more than one page. For users without the
 * "is_premium_ad" flag, a counter in the "myPref" preferences counts openings of this screen. When
 * the counter reaches factInterval, the screen starts FactLoadTask and resets the counter to 0.
 * recordFactUsage rewrites the stored record for a given fact, and onStart and onStop wrap the
 * visible period in paired FirebaseSyncHelper calls labelled "Outlook Page".
 */
package com.seltavik.ed.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.ed.historic.landmarks.R;

import adapter.OutlookPagerAdapter;

import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;

import model.Fact;
import model.FactRecord;

import java.util.ArrayList;

public class OutlookActivity extends BaseActivity {
    private Toolbar toolbar;
    private ArrayList pagerItems;
    private ViewPager pager;
    private OutlookPagerAdapter pagerAdapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private boolean isPremium = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlook_view);
        drawerEnabled = false;

        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        adsEnabled = false;

        setupViews();

        // One editor serves every counter write, and apply saves each change in the background.
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        isPremium = prefs.getBoolean("is_premium_ad", false);

        setToolbarTitle(getIntent().getStringExtra("catName"));
        pagerItems = ReviewDatabase.getInstance().getFacts();

        pager = null;
        pagerAdapter = new OutlookPagerAdapter(pagerItems);

        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        final PagerTabStrip pagerStrip = findViewById(R.id.title);
        factLayout = findViewById(R.id.fact_layout);
        // The fact layout starts hidden on every opening.
        factLayout.setVisibility(View.GONE);
        factImage = findViewById(R.id.fact_image);

        if (!isPremium) {
            // Example with factInterval 3: openings that see 0, 1 and 2 raise the counter to 3,
            // and the fourth sees 3, loads the fact and resets to 0, so the fact comes on every
            // fourth opening. If factLayout is null, the counter stays put and the next opening
            // tries again.
            if (prefs.getInt("sp_app_fact_counter", 0) < factInterval) {
                System.out.println("Fact interval below");
                prefsEditor.putInt("sp_app_fact_counter", (prefs.getInt("sp_app_fact_counter", 0) + 1)).apply();
            } else {
                if (factLayout != null) {
                    loadFactGif();
                    prefsEditor.putInt("sp_app_fact_counter", 0).apply();
                }
            }
        }
        // A null list or a single fact hides the tab strip; two or more facts show it.
        if (pagerItems != null && pagerItems.size() > 1) {
            pagerStrip.setVisibility(View.VISIBLE);
        } else {
            pagerStrip.setVisibility(View.GONE);
        }
    }

    private void loadFactGif() {
        FactLoadTask factLoadTask = new FactLoadTask(this);
        // execute queues the task on AsyncTask's default serial executor.
        factLoadTask.execute(new Void[0]);
    }


    /**
     * Called from FactUpdateRunnable on an executor thread. Id, app name and link are copied into a
     * record, which two separate ReviewDatabase instances mark and update. Failures are printed,
     * not thrown.
     */
    final void recordFactUsage(Fact fact) {
        try {
            // A null fact is ignored. Any record already stored under this id is deleted before
            // the new record is written.
            if (fact != null) {
                FactRecord factRecord = new FactRecord();
                factRecord.setId(fact.getId());
                factRecord.setAppName(fact.getAppName());
                factRecord.setUrl(fact.getUrl());

                new ReviewDatabase(true).deleteFactRecord(factRecord.getId());

                new ReviewDatabase(true).updateFactRecord(factRecord);
                System.out.println("Fact gif used & updated db for:" + factRecord.getAppName());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            FirebaseSyncHelper.getInstance(this).onContextDetached(getApplicationContext());
            FirebaseSyncHelper.getInstance(this).logEvent("Outlook Page");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            FirebaseSyncHelper.getInstance(this).onDataCleared("Outlook Page");
            FirebaseSyncHelper.getInstance(this).onContextAttached(getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

}
