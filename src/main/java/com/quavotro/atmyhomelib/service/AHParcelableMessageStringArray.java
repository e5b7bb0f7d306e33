/*
 * Extends the base message with a string array, parcelled as the code, then an explicit count,
 * then the array.
 */
package com.quavotro.atmyhomelib.service;

import android.os.Parcel;
import android.os.Parcelable;

public class AHParcelableMessageStringArray extends AHParcelableMessage {

	public String[] message;
	
	public AHParcelableMessageStringArray(int what, String[] newMessage) {
		super(what);
		message = newMessage;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// call writeToParcel of the base class first
        super.writeToParcel(dest, flags);
        // write your object's data to the passed-in Parcel
        dest.writeInt(message.length);
        // writeStringArray writes its own length before the strings, so {"a","b"} is parcelled as
        // code, 2, 2, "a", "b"; the message array must not be null, because its length is read
        // first.
        dest.writeStringArray(message);
	}
	
	protected AHParcelableMessageStringArray(Parcel in) {
		super(in);
		// The first count sizes the array, so readStringArray finds that the second stored length
		// matches it; Parcel throws if the two differ.
		int cnt = in.readInt();
        this.message = new String[cnt];
        in.readStringArray(this.message);
    }
	
	public static final Parcelable.Creator<AHParcelableMessageStringArray> CREATOR = new Parcelable.Creator<AHParcelableMessageStringArray>() {
		public AHParcelableMessageStringArray createFromParcel(Parcel in) {
			return new AHParcelableMessageStringArray(in);
		}

		public AHParcelableMessageStringArray[] newArray(int size) {
			return new AHParcelableMessageStringArray[size];
		}
	};

}
