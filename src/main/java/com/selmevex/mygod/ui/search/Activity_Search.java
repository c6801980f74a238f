/*
 * Runs a search screen with two modes: a typed keyword search and a filter built from three tag
 * checkboxes, both sent through MarketAPI with this activity as the listener. Answers arrive in
 * onSuccess or onError, and refreshData fills, extends or replaces the RefreshListView through
 * Adapter_ProductList. Keyword history lives in recMap, which is persisted with F under
 * KEY_SEARCH_RECORD after a successful search, and is mirrored in list for the autocomplete
 * dropdown. TYPE records which mode ran last, and load-more asks for further pages only in tag
 * mode. Download changes redraw the list only between onResume and onPause.
 */
package com.selmevex.mygod.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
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
import com.selmevex.mygod.common.util.Utils;
import com.selmevex.mygod.common.widget.BaseActivity;
import com.selmevex.mygod.common.widget.RefreshListView;
import com.selmevex.mygod.ui.details.Activity_Preload;
import com.selmevex.mygod.ui.product.Adapter_ProductList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Activity_Search extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener, ApiRequestListener, AdapterView.OnItemClickListener {
	private static final String TAG = "Activity_Search-";
	private AutoCompleteTextView mAutoCompleteTextView;
	private ImageView btn_search;
	private ImageView btn_back;
	/**
	 * Each keyword is both the key and the value, so repeating a search does not add a duplicate
	 * entry.
	 */
	private HashMap<String, String> recMap;
	private ImageView btn_delete;
	private static final String KEY_SEARCH_RECORD = "search_record";
	private static final String TAB_PRODUCT_ID = "product";
	private static final String TAB_BBS_ID = "bbs";
	private TabHost mTabHost;
	private ArrayAdapter<String> mSearchHistoryAdapter;
	private RefreshListView listView;
	/**
	 * Feeds the autocomplete dropdown. It starts from the stored history and grows as new keywords
	 * are searched.
	 */
	private ArrayList<String> list;
	private Adapter_ProductList adapter;
	private TextView textResut;
	private ArrayList<String> mHistory;
	private ArrayAdapter<String> arrayAdapter;
	private String[] arr = new String[] { "aa", "aab", "aac" };
	private static final int TAG_LIST = 1;
	private static final int SEARCH_LIST = 2;
	/**
	 * TYPE starts at 0, which is neither TAG_LIST nor SEARCH_LIST, so load-more sends no request
	 * until a tag is toggled.
	 */
	private int TYPE;
	private CheckBox btnTag1;
	private CheckBox btnTag2;
	private CheckBox btnTag3;
	/**
	 * Each slot is 0 when its tag is off, or its position plus one (1, 2 or 3) when on. The whole
	 * array is sent to getTagsList.
	 */
	private int[] tags = { 0, 0, 0 };
	private ImageButton searchBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		initTopBar();
		// initData must run before initView, because initView builds the dropdown adapter over
		// list.
		initData();
		initView();
	}

	private void initData() {
		// A null result means no history has been saved yet, so an empty map is used instead.
		Object o = F.loadObject(KEY_SEARCH_RECORD);
		if (o != null) {
			recMap = (HashMap<String, String>) o;
		} else {
			recMap = new HashMap<String, String>();
		}
		Iterator<String> iter = recMap.keySet().iterator();
		list = new ArrayList<String>();
		// The values come out in HashMap iteration order, not the order in which keywords were
		// searched.
		for (int i = 0; i < recMap.size(); i++) {
			if (iter.hasNext()) {
				list.add(recMap.get(iter.next()));
			}
		}
	}

	private void initTopBar() {
		TopBar.createTopBar(this, new View[] {
				findViewById(R.id.btn_back),
				findViewById(R.id.layout_search) },
				findViewById(R.id.layout_status), "");
		findViewById(R.id.top_bar_search).setOnClickListener(this);
	}

	private void initView() {
		listView = (RefreshListView) findViewById(R.id.listView);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		btn_delete = (ImageView) findViewById(R.id.btn_delete);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		textResut = (TextView) findViewById(R.id.text_resut);
		mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.top_bar_input);

		btnTag1 = (CheckBox) findViewById(R.id.btn_tag_1);
		btnTag2 = (CheckBox) findViewById(R.id.btn_tag_2);
		btnTag3 = (CheckBox) findViewById(R.id.btn_tag_3);
		btnTag1.setOnClickListener(this);
		btnTag2.setOnClickListener(this);
		btnTag3.setOnClickListener(this);

		arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_search_recod,
				R.id.reword, list);
		mAutoCompleteTextView.setAdapter(arrayAdapter);
		mAutoCompleteTextView.setDropDownHeight(500);
		btn_search.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// In tag mode the next page starts at lastPosition with a page size of 10. In keyword mode
		// nothing is requested.
		listView.setRefreshListener(new RefreshListView.RefreshListViewListener() {
			@Override
			public void onLoadMore(int lastPosition) {
				F.d(TAG, "onLoadMore lastPosition=" + lastPosition);
				if(TYPE==TAG_LIST){
				MarketAPI.getTagsList(tags, Activity_Search.this, lastPosition,10);
				}
			}
		});

		mAutoCompleteTextView.setOnFocusChangeListener(this);
		// The focus listener fires only when focus changes, so this click handler reopens the
		// dropdown when the field already has focus.
		mAutoCompleteTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mAutoCompleteTextView.showDropDown();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The three checkboxes map to tag slots 0, 1 and 2.
		case R.id.btn_tag_1:
			changeTags(0, btnTag1.isChecked());
			break;
		case R.id.btn_tag_2:
			changeTags(1, btnTag1.isChecked());
			break;
		case R.id.btn_tag_3:
			changeTags(2, btnTag1.isChecked());
			break;
		case R.id.top_bar_search:
			doSearch();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_delete:
			mAutoCompleteTextView.setText("");
			break;
		

		// Other registered views, such as btn_search, also start a search.
		default:
			doSearch();
			break;
		}
	}

	private void doSearch() {
		String content = mAutoCompleteTextView.getText().toString().trim();
		// Empty or whitespace-only input shows a toast and sends no request.
		if (TextUtils.isEmpty(content)) {
			showToast("请输入您要搜索的内容");
		} else {
			// The history changes in memory now but is written to storage only in refreshKeyword,
			// after a successful answer.
			recMap.put(content, content);
			if (!list.contains(content)) list.add(content);
			MarketAPI.getSearchFromBBS(getApplicationContext(), this, content,
					0, 0);
			// Switching to keyword mode clears every tag, so load-more and the checkbox state stay
			// consistent with a keyword result.
			TYPE=SEARCH_LIST;
			recoverTagBtn();
		}
	}

	private void recoverTagBtn() {
		for(int i=0;i<tags.length;i++){
			tags[i]=0;
		}
		btnTag1.setChecked(false);
		btnTag2.setChecked(false);
		btnTag3.setChecked(false);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		AutoCompleteTextView view = (AutoCompleteTextView) v;
		if (hasFocus) {
			view.showDropDown();
		}
	}

	@Override
	public void onSuccess(int method, Object obj) {
		switch (method) {
		case MarketAPI.ACTION_GET_SEARCH_LIST:
			// A keyword answer refreshes the list and then saves the history. A tag answer only
			// refreshes the list.
			refreshData((HashMap<String, Object>) obj);
			// 存储到本地的列表
			refreshKeyword();
			break;
		case MarketAPI.ACTION_GET_TAG_LIST:
			refreshData((HashMap<String, Object>) obj);
			break;

		default:
			break;
		}
	}

	private void refreshKeyword() {
		// The count shown is the adapter count minus one: 11 entries show "10". With no adapter
		// yet (no list in the answer) it is 0.
		String numble = String.valueOf(listView.getAdapter() == null ? 0 : (listView.getAdapter().getCount() - 1));
		String content = "已经为您找到" + numble + "个相关内容";
		// getTextStyle colours the count inside the message.
		textResut.setText(getTextStyle(content, numble));
		F.saveObject(recMap, KEY_SEARCH_RECORD);
		// The dropdown adapter is rebuilt over list so it offers the keyword just added.
		arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_search_recod,
				R.id.reword, list);
		mAutoCompleteTextView.setAdapter(arrayAdapter);
	}

	private void refreshData(HashMap<String, Object> obj) {
		// The load-more state is reset first for every answer, including a null one.
		listView.recoverLoadMore();
		if (obj == null) {
			showToast("搜索失败，请重试！");
		} else {
			
			// This local list holds the products and hides the history field of the same name.
			ArrayList<Product> list = (ArrayList<Product>) obj.get("product_list");
			int endPosition=(Integer)obj.get("end_position");
			F.out("refreshData endPosition="+endPosition);
			// Fewer than 10 products marks the last page and hides the footer. Exactly 10 keeps
			// it, so another load-more can follow.
			if(list == null || list.size()<10){
				listView.hideFooterView();
			}else{
				listView.showFooterView();
			}
			if (list != null) {
				// The first answer creates the adapter. After that, an end_position above 9 (for
				// example 19 for a second page of 10) appends, and a lower one replaces the rows
				// as a fresh first page.
				if (adapter == null) {
					adapter = new Adapter_ProductList(this, list);
					listView.setAdapter(adapter);
				} else {
					if(endPosition>9){
						adapter.addData(list);
					}else{
						adapter.replaceData(list);
					}
				}
			}
		}
	}

	private SpannableStringBuilder getTextStyle(String content, String text) {
		// The span starts at the first occurrence of text in content. For a count of "10" it
		// covers those two characters.
		int bstart = content.indexOf(text);
		int bend = bstart + text.length();
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		// 设置文字的前景颜色
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.searchResut)), bstart, bend,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	@Override
	public void onError(int method, int statusCode) {
		Utils.D("fetch keywords fail because of status " + statusCode);
		// A failed request shows no message and leaves the current rows unchanged. It only resets
		// load-more.
		listView.recoverLoadMore();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is read from the adapter, and its product id is sent as a string to the preload
		// screen.
		Product item = (Product) adapter.getItem(position);
		String pid = String.valueOf(item.getP_id());
		Intent mIntent = new Intent(getApplicationContext(),
				Activity_Preload.class);
		mIntent.putExtra("extra.key.pid", pid);
		startActivity(mIntent);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The watcher is registered only while the activity is resumed and is removed in onPause.
		DataChanger.getInstance().addObserver(watcher);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DataChanger.getInstance().deleteObserver(watcher);
	}

	/**
	 * Any change to any download entry redraws every row.
	 */
	private DataWatcher watcher = new DataWatcher() {
		@Override
		public void onDataChanged(DownloadEntry entry) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	/*******************************************************
	 * 
	 * 使用checkbox代替tag
	 * 
	 *******************************************************/

	private void changeTags(int position, boolean isCheck) {
		textResut.setText("海量VR游戏等你来搜");
		TYPE=TAG_LIST;
		// Each click toggles the slot. For tag 3, the first click sets tags[2] to 3 and the next
		// sets it back to 0.
		if(tags[position]>0){
			tags[position]=0;
		}else{
			tags[position]=position+1;
		}
		// Every toggle starts again from offset 0 with 10 items, so refreshData replaces the rows
		// when end_position is 9 or less.
		MarketAPI.getTagsList(tags, this, 0,10);
	}
}
