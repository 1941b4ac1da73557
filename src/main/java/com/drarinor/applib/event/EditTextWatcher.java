/*
 * Text watcher bound to one EditText: every text change hands that field and this watcher to
 * StringUtils.formatInputText, while the before and after hooks do nothing.
 */
package com.drarinor.applib.event;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.drarinor.applib.utils.StringUtils;

public class EditTextWatcher implements TextWatcher {
	private EditText editText;

	public EditTextWatcher(EditText editText) {
		this.editText = editText;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		StringUtils.formatInputText(this.editText, this);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	public void afterTextChanged(Editable s) {

	}
}
