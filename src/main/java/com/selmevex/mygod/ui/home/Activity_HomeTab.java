/*
 * Hosts the four main tabs in one frame and runs the update check at launch. onCreate reads the
 * home data extra and starts MarketAPI.checkUpdate with this activity as listener, then builds the
 * tab fragments. The radio group switches tabs through showFragment, which attaches one fragment
 * and detaches the rest. The update reply reaches onSuccess and then handleUpdate, which may show
 * a raffle dialog before calling update(); update()'s showDialog calls come back through
 * onCreateDialog, which reads the stored info. Back presses go to the category tab first, then to
 * a two-press exit that ends in exit().
 */
package com.selmevex.mygod.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selmevex.mygod.R;
import com.selmevex.mygod.common.api.ApiRequestListener;
import com.selmevex.mygod.common.api.BubbleManager;
import com.selmevex.mygod.common.api.F;
import com.selmevex.mygod.common.api.MarketAPI;
import com.selmevex.mygod.common.downloader.DownloadEntry;
import com.selmevex.mygod.common.downloader.DownloadManager;
import com.selmevex.mygod.common.info.UpdateInfo;
import com.selmevex.mygod.common.util.CacheManager;
import com.selmevex.mygod.common.util.Utils;
import com.selmevex.mygod.ui.appmgr.Fragment_My;
import com.selmevex.mygod.ui.fenlei.Fragment_FenLeiTab;
import com.selmevex.mygod.ui.rank.Fragment_Rank;

import java.util.HashMap;

public class Activity_HomeTab extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, ApiRequestListener {

	/**
	 * Dialog ids for showDialog and onCreateDialog; update() maps server level 1 to
	 * DIALOG_OPT_UPDATE (2) and level 2 to DIALOG_FORCE_UPDATE (3).
	 */
	private static final int DIALOG_OPT_UPDATE = 2;
	private static final int DIALOG_FORCE_UPDATE = 3;
	private String TAG = "Activity_HomeTab-";
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * only shows the toast.
	 */
	private long mExitTime;
	
	private FragmentManager fm;
	private FragmentTransaction ft;
	private Fragment_Home f_home;
	private Fragment_FenLeiTab f_fenlei;
	private Fragment_Rank f_rank;
	private Fragment_My f_app_mgr;
	public RadioGroup radioGroup;
	/**
	 * Tab fragments in radio-button order, so the 1-based tab position p is fragments[p - 1].
	 */
	public Fragment[] fragments;
	/**
	 * Last update reply, set by handleUpdate before any update dialog is requested; onCreateDialog
	 * reads it.
	 */
	private UpdateInfo info;
	/**
	 * Home data passed in the launching intent and handed to the home fragment.
	 */
	private HashMap<String, Object> item;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home_tab);
		
		BubbleManager.getInstance().initView(this);

		// Writes the first-open flag only on the first launch; later launches read false and skip
		// the write.
		SharedPreferences settings = getSharedPreferences("First1",
				Context.MODE_PRIVATE);
		boolean fo = settings.getBoolean("FirstOpen", true);
		if (fo) {
			Editor editor = settings.edit();
			editor.putBoolean("FirstOpen", false);
			editor.commit();
		}

		// 获取首页数据
		item = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"extra.home.data");

		// The result comes back asynchronously through onSuccess or onError under
		// ACTION_CHECK_UPDATE.
		MarketAPI.checkUpdate(getApplicationContext(), this);

		// Must run after item is read, because initView passes it to the home fragment.
		initView();
		initAcitonBar();
	}

	private void initAcitonBar() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);

		fm = getSupportFragmentManager();
		// One transaction adds all four fragments and, through showFragment, detaches all but the
		// first, so only the home tab is shown when it commits.
		ft = fm.beginTransaction();

		f_home = new Fragment_Home();
		f_home.setData(item);

		f_fenlei = new Fragment_FenLeiTab();
		f_rank = new Fragment_Rank();
		f_app_mgr = new Fragment_My();

		fragments = new Fragment[] { f_home, f_fenlei, f_rank, f_app_mgr };

		ft.add(R.id.frameLayout, f_home);
		ft.add(R.id.frameLayout, f_fenlei);
		ft.add(R.id.frameLayout, f_rank);
		ft.add(R.id.frameLayout, f_app_mgr);

		showFragment(ft, 1);
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
		case R.id.btnOne:
			showFragment(null, 1);
			break;
		case R.id.btnTwo:
			showFragment(null, 2);
			break;
		case R.id.btnThree:
			showFragment(null, 3);
			break;
		case R.id.btnFour:
			showFragment(null, 4);
			break;
		default:
			break;
		}

	}

	public static void changeRadioGroup(int position) {
	}

	/**
	 * Shows the tab at a 1-based position by attaching that fragment and detaching every other one
	 * in a single transaction; a null ft opens a new transaction. The parameter shadows the ft
	 * field. Example: position 3 attaches fragments[2] (the rank tab) and detaches indexes 0, 1
	 * and 3. A position outside 1 to 4 detaches all of them.
	 */
	public void showFragment(FragmentTransaction ft, int position) {
		if (ft == null) {
			ft = fm.beginTransaction();
		}
		for (int i = 0; i < fragments.length; i++) {
			if (i == position - 1)

				ft.attach(fragments[i]);

			else

				ft.detach(fragments[i]);

		}

		// Also commits a transaction passed in by the caller, so a caller that passes ft must not
		// commit it again.
		ft.commit();
	}

	@Override
	public void onSuccess(int method, Object obj) {
		switch (method) {
		// check update request
		case MarketAPI.ACTION_CHECK_UPDATE:
			UpdateInfo info = (UpdateInfo) obj;
			handleUpdate(info);
			break;

		default:
			break;
		}

	}

	@Override
	public void onError(int method, int statusCode) {
		switch (method) {
		// check update request
		case MarketAPI.ACTION_CHECK_UPDATE:
			Utils.D("check new version fail because of status : " + statusCode);
			break;

		default:
			break;
		}
	}

	/**
	 * Decides whether a raffle notice comes before the update prompt. The raffle id is compared
	 * with the one saved under RAFFLE. An unchanged or empty id goes straight to update(). A new
	 * id is saved first, so it is shown only once; it then adds one to the bubble lottery count
	 * and opens the raffle dialog, which calls update() when closed. getRaffle_id() must not be
	 * null, since equals is called on it.
	 */
	private void handleUpdate(UpdateInfo info) {
		int updateLevel = info.getUpdate_level();
		// Stored before any showDialog call so that onCreateDialog can read the version,
		// description and APK URL.
		this.info = info;
		
		//对比判断是否显示彩票信息
		SharedPreferences settings = getSharedPreferences("RAFFLE",
				Context.MODE_PRIVATE);
		String old_raffle_id = settings.getString("raffle_id", "");
		
		if(old_raffle_id.equals(info.getRaffle_id()) || info.getRaffle_id().equals("")){
			update(updateLevel);
		}else{
			if(!info.getRaffle_id().equals("")){
				Editor editor = settings.edit();
				editor.putString("raffle_id", info.getRaffle_id());
				editor.commit();
				
				BubbleManager.getInstance().plusOneLotteryNumber();
				showRaffleDialog(info.getRaffle_id(),updateLevel);
			}
		}
	}

	/**
	 * Any other level, such as 0, shows no dialog.
	 */
	private void update(int updateLevel) {
		// level 2: forced update, level 1: suggested update
		if (2 == updateLevel) {
			showDialog(DIALOG_FORCE_UPDATE);
		} else if (1 == updateLevel) {
			showDialog(DIALOG_OPT_UPDATE);
		}
	}
	
	private void showRaffleDialog(
			String raffle_id, final int updateLevel) {

		// The custom layout is set on the window after show(), because AlertDialog builds its own
		// content when it is first shown and would replace a layout set earlier.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		Window window = dialog.getWindow();
		dialog.show();

		window.setContentView(R.layout.dialog_lottery);

		Button okBtn = (Button) window.findViewById(R.id.btnLayout);
		TextView text_raffle = (TextView) window.findViewById(R.id.text_raffle);
		
		text_raffle.setText(raffle_id);
		
		okBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				dialog.cancel();
				// The update prompt waits until the raffle dialog is closed, so the two dialogs
				// never stack.
				update(updateLevel);
			}
		});
	}

	/**
	 * Builds the update dialogs on demand for showDialog; the activity keeps each built dialog by
	 * id and reuses it on later showDialog calls. info must already be set, because the version
	 * name and description are read before the switch for every id.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		String optVersionName = info.getVersion_name();
		String optUpdateDesc = info.getDescription();
		AlertDialog.Builder builder = null;
		switch (id) {
		case DIALOG_OPT_UPDATE:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(R.string.find_new_version);
			builder.setMessage(getString(R.string.update_prompt, optVersionName)
					+ optUpdateDesc);
			builder.setPositiveButton(R.string.btn_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Builds a download entry for the new APK from the update reply's URL
							// and version code and passes it to F.download.
							DownloadEntry entry = new DownloadEntry();
							entry.setName("XuXu");
							entry.setUrl(info.getApk_url());
							entry.setPackagename("com.selmevex.mygod");
							entry.setVersion(info.getVersion_code());
							F.download(getApplicationContext(), entry);
						}
					});
			builder.setNegativeButton(R.string.btn_next_time,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Discards the cached dialog so the next showDialog rebuilds it from
							// the current info.
							removeDialog(id);
						}
					});

			dialog = builder.create();

			break;
		case DIALOG_FORCE_UPDATE:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(R.string.find_new_version);
			builder.setMessage(getString(R.string.update_prompt_stronger,
					optVersionName) + optUpdateDesc);
			
			builder.setPositiveButton(R.string.btn_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							DownloadEntry entry = new DownloadEntry();
							entry.setName("XuXu");
							entry.setUrl(info.getApk_url());
							entry.setPackagename("com.selmevex.mygod");
							entry.setVersion(info.getVersion_code());
							F.download(getApplicationContext(), entry);
						}
					});
			builder.setNegativeButton(R.string.btn_exit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Sends the force-exit broadcast to any receivers registered for it,
							// then finishes this activity.
							sendBroadcast(new Intent("com.selmevex.mygod.broadcast.FORCE_EXIT"));
							exit();
						}
					});
			// The forced dialog cannot be dismissed with back or an outside tap; the only choices
			// are download or exit.
			builder.setCancelable(false);
			dialog = builder.create();

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back first closes an open directory in the category tab; only when none is open does it
		// fall through to the two-press exit.
		if(KeyEvent.KEYCODE_BACK == keyCode && f_fenlei.isOpen2Directory()){
			
			f_fenlei.back();
			
			return true;
		}else if (KeyEvent.KEYCODE_BACK == keyCode) {
			return exit(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Exits only on a second back press within 2000 ms of the press that showed the toast.
	 * Example: a press at 10000 ms with mExitTime 0 differs by more than 2000, so it shows the
	 * toast and sets mExitTime to 10000. A press at 11500 differs by 1500 and calls exit(). A
	 * later press at 12500 would show the toast again. Returns true for back so the system does
	 * not finish the activity itself.
	 */
	private boolean exit(int keyCode, KeyEvent event) {

        // Already finishing: consume the key without showing the toast or exiting again.
        if (isFinishing()) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();

            } else {
                exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	private void showExitDialog() {
		
       // Same show-then-set-content order as the raffle dialog, so the custom exit layout is not
       // replaced.
       final AlertDialog dialog = new AlertDialog.Builder(this).create();
       Window window = dialog.getWindow();	
       dialog.show();

       window.setContentView(R.layout.dialog_exit);

       View view = window.findViewById(R.id.btnLayout);
       // The left button only closes the dialog; the right button closes it and runs exit().
       Button leftBtn = (Button) view.findViewById(R.id.leftBtn);
       Button rightBtn = (Button) view.findViewById(R.id.rightBtn);
       
       TextView title = (TextView) window.findViewById(R.id.title_text);
       title.setText("(*>﹏<*) 爱我别走~~~");
       
       leftBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
       rightBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
				
				exit();
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Bubble counts are refreshed each time the screen returns to the front.
		F.onResume(this);
		
		BubbleManager.getInstance().refresh();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		F.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		F.onKillProcess(this);
	}
	
	/**
	 * Shared exit path: after F.onKillProcess it clears the in-memory cache and asks
	 * DownloadManager to pause all downloads, then finishes the activity.
	 */
	private void exit() {
		F.onKillProcess(this);
		CacheManager.getInstance().clearFromMemory();
		
		DownloadManager.getInstace().pauseAll();
		finish();
	}
}
