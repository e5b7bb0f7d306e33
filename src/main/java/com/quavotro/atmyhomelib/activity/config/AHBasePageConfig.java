package com.quavotro.atmyhomelib.activity.config;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHSection;

/**
 * Base of the page screens and of the objects edited by title: one section with the title, and
 * Done enabled only while the title is not empty.
 */
public class AHBasePageConfig extends AHObjectAHBaseConfig {

	@Override
	protected void inflateUI() {
		AHSection section = new AHSection(null, -1, false);
		AHGenericSectionLayout sec = inflateViewWithSection(section, entry);
		mTitleView = (EditText) inflateSectionWithField(sec, inflateTitle(), entry);

		mTitleView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				doneButton.setEnabled(s.length() != 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The watcher reacts only to later edits, so the starting state comes from the loaded title.
		doneButton.setEnabled(mTitleView.getText().length() != 0);
	}
}
