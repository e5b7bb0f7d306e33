/*
 * Shows the About screen. At view creation, it inflates the about layout, appends the
 * voice-command help into the otherInfo container and prepares the version text style. Once the
 * activity exists, it sets the title and icon, hides the path and plant titles and fills the
 * license notice from the host activity's license and app type. Finally it shows the installed
 * version name, or hides that field if the package lookup fails.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHBaseFragment;
import com.quavotro.atmyhomelib.activity.AHMainActivity;

public class AHInfoActivity extends AHBaseFragment {

    private TextView licenseInfo;
    private TextView version;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View v = inflater.inflate(R.layout.about, container, false);
	LinearLayout otherInfo = (LinearLayout) v.findViewById(R.id.otherInfo);
	// Passing true attaches the help layout directly inside otherInfo, below whatever that
	// container already holds.
	inflater.inflate(R.layout.voice_command_help, otherInfo, true);
	licenseInfo = (TextView) v.findViewById(R.id.license_info);
	version = (TextView) v.findViewById(R.id.version);
	version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	version.setTypeface(Typeface.SANS_SERIF);
	TextView privacyText = (TextView) v.findViewById(R.id.privacy_text);
	if (privacyText != null)
	    privacyText.setMovementMethod(LinkMovementMethod.getInstance());
	return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	setTitle(R.string.About);
	setLittleIcon(R.drawable.appinfo_small);
	mActivity.pathTitle().setVisibility(View.INVISIBLE);
	mActivity.plantTitle().setVisibility(View.INVISIBLE);
	// The notice is turned red and shown for every license state except Licensed, unless the app
	// is the LimitedEdition type.
	if (mActivity.license() != AHMainActivity.License.Licensed && mActivity.appType() != AHMainActivity.AppType.LimitedEdition) {
	    licenseInfo.setTextColor(Color.RED);
	    licenseInfo.setVisibility(View.VISIBLE);
	}

	// The notice text depends on state: NotLicensed uses the unlicensed body (skipped for
	// LimitedEdition), and either NotChecked state uses the retry body. Otherwise the text from
	// the layout stays.
	if (mActivity.license() == AHMainActivity.License.NotLicensed
		&& mActivity.appType() != AHMainActivity.AppType.LimitedEdition) {
	    licenseInfo.setText(getString(R.string.unlicensed_dialog_body));
	}
	else if (mActivity.license() == AHMainActivity.License.NotCheckedAllowed
		|| mActivity.license() == AHMainActivity.License.NotCheckedNotAllowed) {
	    licenseInfo.setText(getString(R.string.unlicensed_dialog_retry_body));
	}
	// Reads versionName of this app's own package; if the lookup throws NameNotFoundException, the
	// version line is hidden rather than left half-filled.
	try {
	    version.setText(getString(R.string.Version) + " "
		    + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
	}
	catch (PackageManager.NameNotFoundException e) {
	    version.setVisibility(View.INVISIBLE);
	}
    }
}
