/*
 * A Parcelable message that carries only an int code. Subclasses write their own fields after this
 * int, so the code always comes first in the parcel.
 */
package com.quavotro.atmyhomelib.service;

import android.os.Parcel;
import android.os.Parcelable;

public class AHParcelableMessage implements Parcelable {

	public int what;
	
	public AHParcelableMessage(int what) {
		this.what = what;
	}
	
	/**
	 * Subclass parcel constructors call this first, so the read order matches the order
	 * writeToParcel writes in.
	 */
	protected AHParcelableMessage(Parcel in) {
        this.what = in.readInt();
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(what);
	}
	
	public static final Parcelable.Creator<AHParcelableMessage> CREATOR = new Parcelable.Creator<AHParcelableMessage>() {
		public AHParcelableMessage createFromParcel(Parcel in) {
			return new AHParcelableMessage(in);
		}

		public AHParcelableMessage[] newArray(int size) {
			return new AHParcelableMessage[size];
		}
	};
}
