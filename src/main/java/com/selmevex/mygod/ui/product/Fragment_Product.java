/*
 * A product-list fragment that loads by category or by sort order, using an Intent given through
 * setIntent before the view is created or later through refresh. initView reads the extras, builds
 * the list and adapter once, and asks for the first page. Load-more and the retry text ask for the
 * next page, starting at the adapter count. Sort types 2 and 3 go to getProducts with the category
 * id and name, and any other value goes to getRankByCategory with the category string. While the
 * fragment is resumed, a DataWatcher on DownloadManager redraws rows when downloads change.
 */
package com.selmevex.mygod.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.downloader.DataWatcher;
import com.selmevex.mygod.common.downloader.DownloadEntry;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.common.info.Product;
import com.selmevex.mygod.common.widget.BaseFragment;
import com.selmevex.mygod.common.widget.LoadingDrawable;
import com.selmevex.mygod.common.widget.RefreshListView;
import com.selmevex.mygod.ui.details.Activity_Preload;

import java.util.ArrayList;
import java.util.HashMap;

public class Fragment_Product extends BaseFragment implements ApiRequestListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private String               TAG = "Fragment_Product-";
    private Intent				 intent;
    private RefreshListView      mList;
    private Adapter_ProductList  mAdapter;
    private int                  mTotalSize;
    private String 	         	 mCategory, mCategory_Id, mCategory_Name;
    private int                  mSortType;

    private FrameLayout          mLoading;
    private TextView             mNoData;
    private ProgressBar          mProgress;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so inflating and the first load happen only once; a
        // later setIntent takes effect only through refresh.
        if(rootView == null){
        	rootView = inflater.inflate(R.layout.frg_product, container, false);
            // initView does nothing for a null intent, so setIntent must be called before the view
            // is created.
            initView(intent);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }
    
    public void setIntent(Intent intent){
    	this.intent = intent;
    }

	private void initView(Intent intent){
    	if(intent!=null){
    		mCategory = intent.getStringExtra("extra.category");
    		F.out("Activity_ProductList mCategory=" + mCategory);
    		// Sort type, id and name are read only when the category is empty; otherwise mSortType
    		// keeps its old value (0 at first) and requests go to getRankByCategory. A missing
    		// extra.order defaults to 1, which also takes that path, with an empty category.
    		if(TextUtils.isEmpty(mCategory)){
    			mSortType = intent.getIntExtra("extra.order", 1);
    			mCategory_Id = intent.getStringExtra("extra.category.id");
    			mCategory_Name = intent.getStringExtra("extra.category.name.ex");
    		}
    		// Only a positive extra.max.items sets mTotalSize, and onSuccess overwrites it with
    		// total_size.
    		int max_Size = intent.getIntExtra("extra.max.items", 0);
    		if(max_Size > 0)
    			mTotalSize = max_Size;


    		if(mList==null){
    			mList = (RefreshListView) rootView.findViewById(android.R.id.list);
    			mLoading = (FrameLayout) rootView.findViewById(R.id.loading);
    			mProgress = (ProgressBar) mLoading.findViewById(R.id.progressbar);
    			mProgress.setIndeterminateDrawable(new LoadingDrawable(getActivity().getApplicationContext()));
    			mProgress.setVisibility(View.VISIBLE);
    			mLoading.setVisibility(View.VISIBLE);
    			mNoData = (TextView) mLoading.findViewById(R.id.no_data);
    			mNoData.setOnClickListener(this);


    			mList.setEmptyView(mLoading);
    			mList.setOnItemClickListener(this);
    			mAdapter = new Adapter_ProductList(getActivity(), null);
    			mList.setAdapter(mAdapter);
    		}
    		mList.setRefreshListener(new RefreshListView.RefreshListViewListener() {
    			@Override
    			public void onLoadMore(int lastPosition) {
    				F.out("onLoadMore lastPosition="+lastPosition);
    				doLazyload();
    			}
    		});

    		// refresh reaches this line too without clearing the adapter, so the new page is
    		// appended after the current items unless clearData ran first.
    		doLazyload();
    	}
    }
    
    public void refresh(Intent intent){
    	initView(intent);
    }
    
    public void clearData(){
    	// Any exception is swallowed, including a NullPointerException when this runs before
    	// initView has created mAdapter.
    	try {
    		mAdapter.clear();
    		mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
    }

    private void doLazyload(){
    	// Types 3 and 2 make the same call; the type itself is passed on to getProducts.
    	if(3 == mSortType){
            MarketAPI.getProducts(getActivity().getApplicationContext(), this, 10, mAdapter.getCount(), mSortType, mCategory_Id, mCategory_Name);
        }else if(2 == mSortType){
            MarketAPI.getProducts(getActivity().getApplicationContext(), this, 10, mAdapter.getCount(), mSortType, mCategory_Id, mCategory_Name);
        }else{
            MarketAPI.getRankByCategory(getActivity().getApplicationContext(), this, mAdapter.getCount(), 10, mCategory);
        }
    }

    public void resume(){
        if (mAdapter != null) {
            // Redraws on resume to show download changes that happened while the watcher was
            // removed.
            mAdapter.notifyDataSetChanged();
        }
        F.d(TAG, "onResume");
        // 添加观察者
        DownloadManager.getInstace(getActivity().getApplicationContext()).addObserver(watcher);
    }

    public void pause(){
        DownloadManager.getInstace(getActivity().getApplicationContext()).removeObserver(watcher);
        F.d(TAG, "onPause");
    }
    
    @Override
	public void onResume() {
		super.onResume();
    	resume();
	}

	@Override
	public void onPause() {
		super.onPause();
    	pause();
	}

    /**
     * 数据改变,数据改变需要刷新adapter.便于更新下载状态
     */
    private DataWatcher watcher = new DataWatcher(){
        @Override
        public void onDataChanged(DownloadEntry down) {
            // 数据改变,我们需要刷新
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onSuccess(int method, Object data) {
    	@SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) data;
        if (map != null) {
            // Unboxing total_size throws if the map has no such key.
            mTotalSize = (Integer) map.get("total_size");
            @SuppressWarnings("unchecked")
			ArrayList<Product> list = (ArrayList<Product>) map.get("product_list");
            // Fewer than 10 items means the last page, so the footer is hidden and load-more
            // stops.
            if(list.size() < 10)
                mList.hideFooterView();
            else
                mList.showFooterView();

            mAdapter.addData(list);
        }
        // Runs whether or not a map arrived, so load-more is reset after every response.
        mList.recoverLoadMore();
    }

    @Override
    public void onError(int method,int error) {
        // Every failed request, whatever its method, shows the retry text and hides the spinner.
        mNoData.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        mList.recoverLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header offset is applied here, unlike in Activity_Product.
        Product p = (Product) mAdapter.getItem(position);
        String pid = String.valueOf(p.getP_id());
        Intent intent = new Intent(getActivity().getApplicationContext(), Activity_Preload.class);
        intent.putExtra("extra.key.pid", pid);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        mProgress.setVisibility(View.VISIBLE);
        mNoData.setVisibility(View.GONE);
        doLazyload();
    }

}
