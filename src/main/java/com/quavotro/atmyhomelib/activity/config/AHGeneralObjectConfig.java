/*
 * Base for device configuration pages that supplies definitions for two descriptive text fields,
 * the device type and the device description. Subclasses call these helpers and bind the fields to
 * their own entry, which must resolve the same field names.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.text.InputType;
import android.widget.EditText;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.util.AHFieldType;

public class AHGeneralObjectConfig extends AHBasePageConfig {

//================================================================================
// Fields
//================================================================================

	protected static final String DEVICE_TITLE = "deviceTitle";

	protected EditText mDeviceTypeView;
	protected EditText mDeviceDescriptionView;
	protected EditText mDeviceEnvironmentView;
	protected EditText mDevicePageView;

//================================================================================
//================================================================================
//================================================================================

	protected AHField inflateDeviceType() {
		// The key device_type must match the name the bound entry handles in getAsString, or the
		// field gets no value.
		final AHField toReturn = new AHField("device_type", AHFieldType.TEXT_VIEW, R.string.Type);
		return toReturn;
	}

	protected AHField inflateDeviceDescription() {
		final AHField toReturn = new AHField("description_device_type", AHFieldType.TEXT_VIEW, R.string.Description);
		// Capitalizes the first letter of each sentence when text is entered.
		toReturn.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		return toReturn;
	}

//================================================================================
// Others Fields
//================================================================================

	@Override
	protected void inflateUI() {
		super.inflateUI();
	}

}
