/*
 * Receives the status, frame and components broadcasts sent by AHOpenWebNetPlantConnection and
 * forwards each one to its delegate, choosing the callback by intent action.
 */
package com.quavotro.atmyhomelib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public class AHOpenWebNetReceiver extends BroadcastReceiver {
	private AHOpenWebNetReceiverDelegate delegate;

	public AHOpenWebNetReceiver(AHOpenWebNetReceiverDelegate delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final Parcelable parc;

		// The frame extra is read under "frame", not under the action name, and an extra of an
		// unexpected type is ignored. The delegate is called without a null check, so it must be
		// set before a matching intent arrives.
		if (intent.getAction().compareTo(AHOpenWebNetPlantConnection.FRAME_INTENT) == 0) {
			parc = intent.getParcelableExtra("frame");

			if (parc instanceof AHParcelableMessageString) {
				AHParcelableMessageString data = (AHParcelableMessageString) parc;

				delegate.analyzeFrame(data.message);
			}
		} else if (intent.getAction().compareTo(AHOpenWebNetPlantConnection.COMPONENTS_INTENT) == 0) {
			parc = intent.getParcelableExtra(AHOpenWebNetPlantConnection.COMPONENTS_INTENT);

			if (parc instanceof AHParcelableMessageStringArray) {
				AHParcelableMessageStringArray data = (AHParcelableMessageStringArray) parc;

				delegate.analyzeComponents(data.message);
			}
		} else if (intent.getAction().compareTo(AHOpenWebNetPlantConnection.STATUS_INTENT) == 0) {
			parc = intent.getParcelableExtra(AHOpenWebNetPlantConnection.STATUS_INTENT);

			if (parc instanceof AHParcelableMessageStatus) {
				AHParcelableMessageStatus data = (AHParcelableMessageStatus) parc;

				delegate.statusDidChange(data.status);
			}
		}
	}

	public AHOpenWebNetReceiverDelegate getDelegate() {
		return delegate;
	}

	/**
	 * set the delegate of this Receiver
	 * @param delegate New delegate that will receive any messages broadcasted by the service
	 */
	public void setDelegate(AHOpenWebNetReceiverDelegate delegate) {
		this.delegate = delegate;
	}

}
