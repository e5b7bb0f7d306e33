/*
 * The home screen is a grid in which each tapped AHHomeGridItem names a screen class. That class
 * is mapped by simple name to a new fragment, which becomes the root of mActivity's fragment
 * stack. onCreateView inflates the AHHomeLayout and its grid, onActivityCreated attaches the click
 * listener, and onResume resets the title bars and the background. The options menu offers
 * preferences, started as a separate Activity, and an info screen pushed as a root fragment.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHBaseFragment;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.preferences.AHPreferencesActivity;

public class AHHomeGridActivity extends AHBaseFragment
{
	private GridView gridview;
	private AHHomeLayout rootLayout;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootLayout = (AHHomeLayout) inflater.inflate(R.layout.main_gridview_layout, container, false);
		gridview = (GridView) rootLayout.findViewById(R.id.gridview);
		return (rootLayout);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (gridview != null)
		{
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					// Only AHHomeGridItem views carry a class; other cells, and items with no
					// class, do nothing.
					if (v instanceof AHHomeGridItem)
					{
						Fragment fragment = null;
						AHHomeGridItem itemView = (AHHomeGridItem) v;
						fragment = (itemView.getClassName() != null) ? fragmentForName(itemView.getClassName().getSimpleName()) : null;

						if (fragment != null)
						{
							mActivity.pushRootFragment(fragment, null);
						}
					}
				}
			});
		}
	}

	/**
	 * Compares the name against each listed screen's simple name and returns a new instance, or
	 * null for any name not listed, which the caller ignores.
	 */
	private Fragment fragmentForName(String className)
	{
		Fragment fragment = null;

		if (className.compareTo(AHSwitchActivity.class.getSimpleName()) == 0)
		{
			fragment = new AHSwitchActivity();
		}
		else if (className.compareTo(AHPlantActivity.class.getSimpleName()) == 0)
		{
			fragment = new AHPlantActivity();
		}
		else if (className.compareTo(AHAutomationActivity.class.getSimpleName()) == 0)
		{
			fragment = new AHAutomationActivity();
		}
		else if (className.compareTo(AHZoneActivity.class.getSimpleName()) == 0)
		{
			fragment = new AHZoneActivity();
		}
		else if (className.compareTo(AHScenarioActivity.class.getSimpleName()) == 0)
		{
			fragment = new AHScenarioActivity();
		}
		else if (className.compareTo(AHOptionActivity.class.getSimpleName()) == 0)
		{
			fragment = new AHOptionActivity();
		}
		else if (className.compareTo(AHEnergyActivity.class.getSimpleName()) == 0)
		{
			fragment = new AHEnergyActivity();
		}
		else if (className.compareTo(AHCommandActivity.class.getSimpleName()) == 0)
		{
			fragment = new AHCommandActivity();
		}
		else if (className.compareTo(AHFavoriteActivity.class.getSimpleName()) == 0)
		{
			fragment = new AHFavoriteActivity();
		}
		else if (className.compareTo(AHCamActivity.class.getSimpleName()) == 0)
		{
			fragment = new AHCamActivity();
		}
		else if (className.compareTo(AHSoundActivity.class.getSimpleName()) == 0)
		{
			fragment = new AHSoundActivity();
		}
		else if (className.compareTo(AHHeatingActivity.class.getSimpleName()) == 0)
		{
			fragment = new AHHeatingActivity();
		}
		return (fragment);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Clearing first leaves only the preferences menu's entries on the home screen.
		menu.clear();
		inflater.inflate(R.menu.option_menu_preferences, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.preferences)
		{
			// Not in the fragments stack
			Intent intent = new Intent(getContext(), AHPreferencesActivity.class);
			startActivity(intent);
		}
		else if (item.getItemId() == R.id.info)
		{
			mActivity.pushRootFragment(new AHInfoActivity(), null);
		}
		return (true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// INVISIBLE hides the path title but keeps its space in the layout.
		mActivity.pathTitle().setVisibility(View.INVISIBLE);
		mActivity.subtitleView().setVisibility(View.VISIBLE);
		// Unlike the heating screens, the Beta app type also shows the plant title here.
		if (mActivity.license() != AHMainActivity.License.Licensed && mActivity.appType() != AHMainActivity.AppType.LimitedEdition && mActivity.appType() != AHMainActivity.AppType.Beta)
		{
			mActivity.plantTitle().setVisibility(View.GONE);
		}
		else
		{
			mActivity.plantTitle().setVisibility(View.VISIBLE);
		}
		if (rootLayout != null)
		{
			// Applied again on each resume, so the background follows the current preferences
			// after returning from the preferences Activity.
			rootLayout.setBackgroundColorFromPreferences();
		}
	}
}
