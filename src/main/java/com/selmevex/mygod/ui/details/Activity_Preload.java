/*
 * Loading screen that works out which product to show, either from a link's "p" query parameter or
 * from intent extras, and asks MarketAPI for its details while a GIF animation plays. On success
 * it opens Activity_ProductDetail with the returned Product, passes on the is_buy flag and
 * finishes itself. On error it shows a no-network toast and finishes.
 */
package com.selmevex.mygod.ui.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.util.Utils;
import com.selmevex.mygod.common.widget.BaseActivity;
import com.selmevex.mygod.common.widget.MyGifView;

import java.util.HashMap;

public class Activity_Preload extends BaseActivity implements ApiRequestListener {

    private MyGifView myGifView;
    private ProgressBar mProgress;
    /**
     * Compared case-insensitively with the part of the link's "p" value before the colon.
     */
    private static final String ACTION_PID = "pid";
    private static final String ACTION_PACKAGENAME = "pkgName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        Intent intent = getIntent();
        myGifView = (MyGifView) findViewById(R.id.myGifView);
        myGifView.setMovieResource(R.raw.run);
        // A link's "p" parameter comes first; the extras are read only when it started no request.
        if (!checkBarcode(intent)) {
            return;
        }
        // A package name in the extras takes priority; the pid lookup is used only when it is
        // empty.
        String packageName = intent.getStringExtra("extra.key.package.name");

        if (TextUtils.isEmpty(packageName)) {
            String pId = intent.getStringExtra("extra.key.pid");
            String sourceType = intent.getStringExtra("extra.key.source.type");
            // A missing source type is sent as "0", the same value used for link-based pid
            // lookups.
            if (TextUtils.isEmpty(sourceType)) sourceType = "0";
            MarketAPI.getProductDetailWithId(this, this, -1, pId, sourceType);
        } else {
            MarketAPI.getProductDetailWithPackageName(this, this, -1, packageName);
        }
    }

    /**
     * Returns false only when it has started a request. It returns true when there is no data URI,
     * no parsed parameters, an empty "p" value, or an unrecognised key.
     */
    private boolean checkBarcode(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            HashMap<String, String> params = Utils.parserUri(uri);
            if (params != null) {
                String query = params.get("p");
                if (!TextUtils.isEmpty(query)) {
                    // For p=pid:123, temp is ["pid", "123"], so getProductDetailWithId receives
                    // "123" with source type "0". For pkgName:com.example.app, the value is sent
                    // as a package name.
                    String[] temp = query.split(":");
                    String key = temp[0];
                    String value = temp[1];
                    if (ACTION_PID.equalsIgnoreCase(key)) {
                        MarketAPI.getProductDetailWithId(this, this, -1, value, "0");
                        return false;
                    } else if (ACTION_PACKAGENAME.equalsIgnoreCase(key)) {
                        MarketAPI.getProductDetailWithPackageName(this, this, -1, value);
                        return false;
                    }

                }
            }
        }
        return true;
    }


    @Override
    public void onSuccess(int method, Object obj) {
        // A null result starts nothing and leaves the loading screen open.
        if (obj != null) {
            Intent intent = new Intent(getApplicationContext(), Activity_ProductDetail.class);
            intent.putExtra("extra.product.detail", (Product) obj);
            intent.putExtra("is_buy", getIntent().getBooleanExtra("is_buy", false));
            // finish() before startActivity() keeps this screen off the back stack, so going back
            // from the detail screen skips it.
            finish();
            startActivity(intent);

        }
    }

    @Override
    public void onError(int method, int statusCode) {
        // Every failure shows the same no-network toast, whatever the status code.
        Utils.makeEventToast(getApplicationContext(), getString(R.string.no_network), false);
        finish();
    }
}
