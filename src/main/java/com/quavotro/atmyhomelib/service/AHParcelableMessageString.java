/*
 * Extends the base message with one string, parcelled after the int code.
 */
package com.quavotro.atmyhomelib.service;

import android.os.Parcel;
import android.os.Parcelable;

public class AHParcelableMessageString extends AHParcelableMessage {

	public String message;
	
	public AHParcelableMessageString(int what, String newMessage) {
		super(what);
		message = newMessage;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// call writeToParcel of the base class first
        super.writeToParcel(dest, flags);
        // write your object's data to the passed-in Parcel
        dest.writeString(message);
	}
	
	/**
	 * Reads the string after the code; a null written by writeString comes back as null.
	 */
	protected AHParcelableMessageString(Parcel in) {
		super(in);
        this.message = in.readString();
    }
	
	public static final Parcelable.Creator<AHParcelableMessageString> CREATOR = new Parcelable.Creator<AHParcelableMessageString>() {
		public AHParcelableMessageString createFromParcel(Parcel in) {
			return new AHParcelableMessageString(in);
		}

		public AHParcelableMessageString[] newArray(int size) {
			return new AHParcelableMessageString[size];
		}
	};

}
