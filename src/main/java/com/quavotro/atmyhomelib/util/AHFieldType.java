/*
 * Names kinds of form field; its last four reuse AHFieldRes constant names but carry no ids.
 */
package com.quavotro.atmyhomelib.util;

public enum AHFieldType {
	EDIT_TEXT, CHECK_BOX, TEXT_VIEW, TEXT_VIEW_SINGLE_CHOICE,
	TEXT_VIEW_MULTIPLE_CHOICE, TEXT_VIEW_NO_CHOICE,	TOGGLE_BUTTON, RADIO_BUTTON, RADIO_GROUP,
	EDIT_TEXT_FIELD_RES, TEXT_VIEW_FIELD_RES, TOGGLE_BUTTON_FIELD_RES, CHECK_BOX_FIELD_RES
}
