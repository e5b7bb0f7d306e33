/*
 * Extends the base message with a plant status, which is parcelled as its enum ordinal after the
 * code.
 */
package com.quavotro.atmyhomelib.service;

import android.os.Parcel;
import android.os.Parcelable;

public class AHParcelableMessageStatus extends AHParcelableMessage {

	public AHOpenWebNetPlantConnection.MHPlantStatus status;
	
	public AHParcelableMessageStatus(int what, AHOpenWebNetPlantConnection.MHPlantStatus newStatus) {
		super(what);
		status = newStatus;
	}
	
	/**
	 * The status must be non-null here, since its ordinal is written; for example, the third
	 * constant is sent as 2.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// call writeToParcel of the base class first
        super.writeToParcel(dest, flags);
        // write your object's data to the passed-in Parcel
		dest.writeInt(status.ordinal());
	}
	
	protected AHParcelableMessageStatus(Parcel in) {
		super(in);
        // Turns the ordinal back into a constant by indexing values(), so the sender and receiver
        // must declare the enum constants in the same order; an index out of range throws
        // ArrayIndexOutOfBoundsException.
        status = AHOpenWebNetPlantConnection.MHPlantStatus.values()[in.readInt()];
    }
	
	public static final Parcelable.Creator<AHParcelableMessageStatus> CREATOR = new Parcelable.Creator<AHParcelableMessageStatus>() {
		public AHParcelableMessageStatus createFromParcel(Parcel in) {
			return new AHParcelableMessageStatus(in);
		}

		public AHParcelableMessageStatus[] newArray(int size) {
			return new AHParcelableMessageStatus[size];
		}
	};

}
