/*
 * Shows an animated loading screen while two market requests run, gathers both answers into one
 * map and then starts the home tab with that map as an extra. An error on either request starts
 * the home tab with no data instead. Because openHome checks isFinishing, any answer or error that
 * arrives after the first openHome call starts nothing further.
 */
package com.selmevex.mygod.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.widget.BaseActivity;
import com.selmevex.mygod.common.widget.MyGifView;

import java.util.HashMap;

/**
 * Launcher: loads the top recommend and the first home page, then hands both to the home tab.
 */
public class Activity_Splash extends BaseActivity implements ApiRequestListener {

    /**
     * Each request kind writes its own key, so a size of 2 means both the top list and the first
     * home page have answered.
     */
    private HashMap<String, Object> item = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        MyGifView myGifView = (MyGifView) findViewById(R.id.myGifView);
        myGifView.setMovieResource(R.raw.run);
        MarketAPI.getTopRecommend(getApplicationContext(), this);
        // Asks for the first page of the home list: start 0, size 10.
        MarketAPI.getHomeRecommend(getApplicationContext(), this, 0, 10);
    }

    @Override
    public void onSuccess(int method, Object obj) {
        if (method == MarketAPI.ACTION_GET_TOP_RECOMMEND) {
            item.put("extra.home.data.top", obj);
        } else {
            // The home page answer is a map, and only its product_list entry is kept for the home
            // tab.
            item.put("extra.home.data.bottom", ((HashMap<String, Object>) obj).get("product_list"));
        }
        // Both lists have answered.
        if (item.size() == 2) {
            openHome(item);
        }
    }

    @Override
    public void onError(int method, int statusCode) {
        // The home tab then loads the lists itself and offers its retry.
        openHome(null);
    }

    private void openHome(HashMap<String, Object> data) {
        // After the first openHome call, finish() has already run, so a later answer or error
        // returns here and no second home tab is opened.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), Activity_HomeTab.class);
        if (data != null) {
            intent.putExtra("extra.home.data", data);
        }
        startActivity(intent);
        finish();
    }
}
