/*
 * Options screen shown as a sectioned list: an Import/Export section with share and import
 * entries, and a Keychain section with a delete-saved-password entry. A click is matched on the
 * item's displayed string against the same localized resources. Share and import push new
 * fragments onto the host activity. Delete asks for confirmation, then removes the stored
 * credential entries from the Keychain preferences file.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHBaseListFragment;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.adapter.AHOptionAdapter;
import com.quavotro.atmyhomelib.adapter.AHSectionAdapter;

import java.util.Map;

public class AHOptionActivity extends AHBaseListFragment {

    /**
     * The section adapter asks this override for header rows, and the header layout's root is
     * reused or cast as a TextView.
     */
    protected AHSectionAdapter adapter = new AHSectionAdapter() {

	@Override
	protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {

	    TextView result = (TextView) convertView;
	    if (convertView == null) {
		result = (TextView) LayoutInflater.from(AHOptionActivity.this.getContext()).inflate(R.layout.header, null);
	    }
	    result.setText(caption);
	    return result;
	}
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	setTitle(R.string.Options);
	setLittleIcon(R.drawable.appopz_small_white);

	// The plant title is shown for a Licensed install or the LimitedEdition or Beta app types, and
	// hidden for every other combination.
	if (mActivity.license() == AHMainActivity.License.Licensed || mActivity.appType() == AHMainActivity.AppType.LimitedEdition
		|| mActivity.appType() == AHMainActivity.AppType.Beta)
	    mActivity.plantTitle().setVisibility(View.VISIBLE);
	else
	    mActivity.plantTitle().setVisibility(View.GONE);
	mActivity.subtitleView().setVisibility(View.GONE);

	// Each section gets its own AHOptionAdapter filled with display strings, and these strings are
	// exactly what onListItemClick compares against.
	String[] values = new String[] { getString(R.string.ShareConfigurations), getString(R.string.ImportConfiguration) };
	AHOptionAdapter adapterList = new AHOptionAdapter(getContext(), R.layout.simple_list_item_1);
	for (int i = 0; i < values.length; ++i) {
	    adapterList.add(values[i]);
	}
	setListAdapter(adapter);
	adapter.addSection(getString(R.string.ImportExport), adapterList);

	values = new String[] { getString(R.string.DeleteSavedPassword) };
	adapterList = new AHOptionAdapter(getContext(), R.layout.simple_list_item_1);
	for (int i = 0; i < values.length; ++i) {
	    adapterList.add(values[i]);
	}

	adapter.addSection(getString(R.string.Keychain), adapterList);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

	// Dispatch relies on the displayed text, so if two options ever localize to the same string,
	// the first matching branch wins.
	String item = (String) getListAdapter().getItem(position);

	if (item.compareTo(getString(R.string.ShareConfigurations)) == 0)
	    mActivity.pushFragment(new AHShareActivity(), null);
	else if (item.compareTo(getString(R.string.ImportConfiguration)) == 0) {

	    AHFindConfigurationActivity home = new AHFindConfigurationActivity();
	    mActivity.pushFragment(home, null);
	}
	else if (item.compareTo(getString(R.string.DeleteSavedPassword)) == 0) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    // setCancelable(false) means the dialog can only be dismissed through its two buttons.
	    builder.setMessage(getString(R.string.DeleteSavedPassword) + "?").setCancelable(false)
		    .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			    // The file name is the localized Keychain string, so it resolves to the same file
			    // only while that string matches the name under which credentials were saved.
			    SharedPreferences pref = getContext()
				    .getSharedPreferences(getString(R.string.Keychain), Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = pref.edit();
			    Map<String, ?> mp = pref.getAll();
			    for (String key : mp.keySet()) {
				// Matching is by substring, so any key containing the marker is removed, such as
				// "CREDENTIALS_USER_" followed by a connection name; each removal is committed
				// synchronously before moving on.
				if (key.contains("CREDENTIALS_USER_")) {
				    editor.remove(key);
				    editor.commit();
				}
				if (key.contains("CREDENTIALS_PASS_")) {
				    editor.remove(key);
				    editor.commit();
				}
			    }
			    dialog.cancel();
			}
		    })
		    .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			    dialog.cancel();
			}
		    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
    }
}
