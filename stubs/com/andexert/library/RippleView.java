// Stand-in for the RippleView library, which no registry here serves whole: a plain container without the ripple.
package com.andexert.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {
	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
