package com.quavotro.atmyhomelib.model;

/**
 * How a choice list is shown: one pick, several picks, or a plain list.
 */
public enum AHChoiceType {
    CHOICE_MODE_SINGLE,
    CHOICE_MODE_MULTIPLE,
    CHOICE_MODE_NONE
}
