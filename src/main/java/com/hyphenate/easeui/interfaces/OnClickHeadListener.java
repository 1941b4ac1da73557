/*
 * Callback that receives a HeadType, TO_HEAD or MY_HEAD, and the clicked View.
 */
package com.hyphenate.easeui.interfaces;

import android.view.View;

public interface OnClickHeadListener {

	enum HeadType{
		TO_HEAD,
		MY_HEAD
	}

    void onClick(HeadType type, View v);
}
