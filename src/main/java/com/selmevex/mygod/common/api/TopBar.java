package com.selmevex.mygod.common.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmevex.mygod.R;
import com.selmevex.mygod.ui.search.Activity_Search;

/**
 * 各个页面的标题栏
 *
 */

public class TopBar {

	/**
	 *
	 * @param context 上下文
	 * @param selectViews 要显示的栏目view
	 * @param layout_statusBar 设置栏目的高度
	 * @param titleStr 标题
	 */
	public static void createTopBar(final Activity context,
			View[] selectViews, View layout_statusBar, String titleStr) {

        // From API 19 on, the status strip takes the height stored in
        // com.selmevex.mygod.common.info.UserInfo, not the UserInfo in this package. Below API 19 the
        // strip is hidden instead. The cast requires the strip's layout params to be
        // LinearLayout.LayoutParams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout_statusBar.getLayoutParams();
            lp.height = com.selmevex.mygod.common.info.UserInfo.getInstance().getStatusBarHeight();
            layout_statusBar.setLayoutParams(lp);
        } else {
            layout_statusBar.findViewById(R.id.layout_status).setVisibility(View.GONE);
        }
		// Every view passed is made visible. Ids outside the four cases below get no other change.
		int size = selectViews.length;

		for (int i = 0; i < size; i++) {
			View v = selectViews[i];
			v.setVisibility(View.VISIBLE);
			switch (v.getId()) {
			case R.id.top_bar_search: {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								Activity_Search.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
				break;
			}

			case R.id.btn_back: {
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						context.finish();
					}
				});
				break;
			}

			case R.id.top_bar_files: {
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				break;
			}
			// A view with this id must be a TextView, or the cast throws.
			case R.id.top_bar_title: {
				((TextView) v).setText(titleStr);
				break;
			}
			}
		}

	}

}
