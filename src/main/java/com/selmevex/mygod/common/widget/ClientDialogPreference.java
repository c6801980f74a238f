/*
 * A dialog preference whose confirm button either clears cached data or clears the search history,
 * chosen by the preference's key.
 */
package com.selmevex.mygod.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.selmevex.mygod.common.util.CacheManager;
import com.selmevex.mygod.common.util.DBUtils;
import com.selmevex.mygod.common.util.Utils;

public class ClientDialogPreference extends DialogPreference {

	public ClientDialogPreference(Context context,
			AttributeSet attributes) {
		super(context, attributes);
	}

	/**
	 * Only BUTTON_POSITIVE does anything, and only for the two keys checked; any other key, and
	 * the negative button, leave everything untouched.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {


		String key = getKey();
		switch (which) {

		case DialogInterface.BUTTON_POSITIVE:

			// Clears the cache through Utils, then CacheManager's memory copy and then its file
			// copy.
			if ("manual_clear_cache".equals(key)) {
				Utils.clearCache(getContext());
				CacheManager.getInstance().clearFromMemory();
				CacheManager.getInstance().clearFromFile();
			} else if ("manual_clear_search_history".equals(key)) {
				DBUtils.clearSearchHistory(getContext());
			}
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
