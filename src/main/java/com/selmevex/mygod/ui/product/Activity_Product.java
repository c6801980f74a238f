/*
 * Shows a paged product list for the category named in the launching intent, either the
 * hot-recommend feed or a special topic. onCreate reads the extras, builds the top bar titled from
 * the topic name, then sets up the list, the loading/retry view and the adapter and sends the
 * first request. Each later request goes out on load-more or on tapping the retry text, and
 * onSuccess appends the returned page; for a topic it also adds a header with the topic image and
 * description once. While the activity is resumed, a DataWatcher registered on DataChanger redraws
 * rows when download state changes, and tapping a product opens Activity_Preload with its id.
 */
package com.selmevex.mygod.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.api.TopBar;
import com.selmevex.mygod.common.downloader.DataChanger;
import com.selmevex.mygod.common.downloader.DataWatcher;
import com.selmevex.mygod.common.downloader.DownloadEntry;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.widget.BaseActivity;
import com.selmevex.mygod.common.widget.LoadingDrawable;
import com.selmevex.mygod.common.widget.RefreshListView;
import com.selmevex.mygod.ui.details.Activity_Preload;
import com.selmevex.mygod.ui.fenlei.SpecialInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 类描述：普通产品列表Activity
 * 
 *
 */
public class Activity_Product extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        ApiRequestListener {

    /**
     * Category value for the hot feed; a category that is neither this nor "special" makes
     * requestData send nothing.
     */
    public static final String TYPE_HOT_RECOMMEND = "hot";

    private String TAG = "Activity_Product-";
    private Intent intent;
    private RefreshListView  listView;
    private FrameLayout        mLoading;
    private TextView           mNoData;
    private ProgressBar        mProgress;
    private String mCategory;
    /**
     * Default top-bar title, kept unless a SpecialInfo extra supplies a name.
     */
    private String             title = "推荐";
    private Adapter_ProductList mAdapter;
    private SpecialInfo specialInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_product);

        // initIntent must run first: initTopBar reads the title it sets, and initView and
        // requestData use mCategory and specialInfo.
        initIntent();
        initTopBar();
        initView();
    }

    private void initIntent() {
        intent = getIntent();
        mCategory = intent.getStringExtra("extra.category");
        // Topic data passed as an extra; when it is absent the title keeps its default.
        specialInfo = (SpecialInfo) intent.getExtras().get("extra.category.data");
        if(specialInfo != null) {
            title = specialInfo.getName();
        }
    }

    private void initTopBar() {
        TopBar.createTopBar(this, new View[] { findViewById(R.id.top_bar_title), findViewById(R.id.btn_back),
                findViewById(R.id.top_bar_search) },
                findViewById(R.id.layout_status), title);

    }

    private void initView() {

        if (intent == null)
            return;

        // Views and adapter are built only on the first call; the load-more listener is set and a
        // request is sent on every call.
        if (listView == null) {
            listView = (RefreshListView) findViewById(android.R.id.list);
            mLoading = (FrameLayout) findViewById(R.id.loading);
            mProgress = (ProgressBar) mLoading.findViewById(R.id.progressbar);
            mProgress.setIndeterminateDrawable(new LoadingDrawable(getApplicationContext()));
            mProgress.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.VISIBLE);
            mNoData = (TextView) mLoading.findViewById(R.id.no_data);
            mNoData.setOnClickListener(this);

            // mLoading holds both the spinner and the retry text, and the list shows it only while
            // the adapter is empty.
            listView.setEmptyView(mLoading);
            listView.setOnItemClickListener(this);
            mAdapter = new Adapter_ProductList(this, null);
            listView.setAdapter(mAdapter);

        }
        // Load-more reuses requestData, whose start is the adapter count, so each page follows the
        // items already shown.
        listView.setRefreshListener(new RefreshListView.RefreshListViewListener() {
            @Override
            public void onLoadMore(int lastPosition) {
                F.out("onLoadMore lastPosition=" + lastPosition);
                requestData();
            }
        });

        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 添加观察者
        DataChanger.getInstance().addObserver(watcher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The observer is registered in onResume and removed here, so rows are redrawn on download
        // changes only while the activity is in front.
        DataChanger.getInstance().deleteObserver(watcher);
    }

    /**
     * 数据改变,数据改变需要刷新adapter.便于更新下载状态
     */
    private DataWatcher watcher = new DataWatcher() {
        @Override
        public void onDataChanged(DownloadEntry down) {
            // 数据改变,我们需要刷新
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {
        // Only mNoData has this listener; it swaps the retry text for the spinner and asks again
        // from the current count.
        mProgress.setVisibility(View.VISIBLE);
        mNoData.setVisibility(View.GONE);
        requestData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Product p;
        // The special list gets a header view from refreshToBinder, which the ListView counts as
        // position 0, so the adapter index is one lower. For example, tapping the first product
        // gives position 1 and reads adapter index 0.
        if(mCategory.equals("special")) {
            p = (Product) mAdapter.getItem(position-1);
        }else {
            p = (Product) mAdapter.getItem(position);
        }
        // Tapping the header in the special list gives index -1, for which getItem returns null,
        // so nothing opens.
        if (p != null) {
            final String pid = String.valueOf(p.getP_id());
            Intent intent = new Intent(this, Activity_Preload.class);
            intent.putExtra("extra.key.pid", pid);
            startActivity(intent);
        }
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // Both calls pass mAdapter.getCount() with 10. For example, after two full pages the count
        // is 20, so the next request starts after those 20 items.
        if (mCategory.equals(TYPE_HOT_RECOMMEND)) {
            MarketAPI.getHotRecommend(getApplicationContext(), this, mAdapter.getCount(), 10);
        } else if(mCategory.equals("special")) {
            MarketAPI.getSpecialAppList(specialInfo.getId(),mAdapter.getCount(),10,this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int method, Object result) {

        // The method id says which request answered. The unchecked cast assumes the result is a
        // HashMap.
        switch (method) {
        case MarketAPI.ACTION_GET_HOT_RECOMMEND:
            refreshListView((HashMap<String, Object>) result);
            break;
            
        case MarketAPI.ACTION_GET_SPECIAL_APP_LIST:
            refreshSpecialListView((HashMap<String, Object>)result);
            break;

        default:
            break;
        }
    }

    private ImageView imgSpecial;
    private TextView textSpecialDes;
    /**
     * Inflates the topic header, loads the image URL through DataChanger's fb into it, and sets
     * the description. Assigning imgSpecial also marks the header as added.
     */
    private void refreshToBinder(String imgUrl,String des){
        View header = View.inflate(this, R.layout.product_top_special_img, null);
        
        imgSpecial = (ImageView) header.findViewById(R.id.img_special);
        textSpecialDes = (TextView) header.findViewById(R.id.text_special_des);
        
        DataChanger.getInstance().fb.display(imgSpecial, imgUrl);
        
        textSpecialDes.setText(des);
        
        listView.addHeaderView(header);
    }

    private void refreshSpecialListView(HashMap<String, Object> result){
        if (result != null) {

            refreshListView(result);
            // 刷新前面的图片
            if(imgSpecial == null){
                refreshToBinder(result.get("image").toString(), result.get("description").toString());
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private void refreshListView(HashMap<String, Object> result) {
        if (result != null) {

            ArrayList<Product> list = (ArrayList<Product>) result.get("product_list");
            mAdapter.addData(list);
            // A page shorter than 10 is treated as the last one, and hiding the footer stops
            // further load-more. For example, 7 items hide it, while exactly 10 keep it shown, so
            // one more request may come back empty.
            if (list.size() < 10) {
                listView.hideFooterView();
            } else {
                listView.showFooterView();
            }

        }
        // This runs whether or not result is null, so the list's load-more is reset after every
        // response.
        listView.recoverLoadMore();
    }

    @Override
    public void onError(int method, int error) {
        switch (method) {
        case MarketAPI.ACTION_GET_HOT_RECOMMEND:
        case MarketAPI.ACTION_GET_SPECIAL_APP_LIST:
            // The no-data text lives in the empty view, so the retry prompt shows only while the
            // list has no items, as in Fragment_Product.
            mNoData.setVisibility(View.VISIBLE);
            // Hiding the spinner leaves the retry text as the only content of the empty view.
            mProgress.setVisibility(View.GONE);
            listView.recoverLoadMore();
            break;
        default:
            break;
        }
    }
}
