package com.quavotro.atmyhomelib.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quavotro.atmyhomelib.model.AHDatabaseHelper;
import com.quavotro.atmyhomelib.model.AHEntity;

/**
 * What the fragments ask of the activity that hosts them.
 */
public interface IMainActivity {

    /** Adds the fragment on top of the current one; Back returns to the current one. */
    void pushFragment(Fragment fragment, Bundle bundle);

    /** Drops the back stack and shows the fragment as the new root. */
    void pushRootFragment(Fragment fragment, Bundle bundle);

    TextView pathTitle();

    TextView plantTitle();

    View subtitleView();

    /** The database of the current plant. */
    AHDatabaseHelper getHelper();

    /** Opens the app again on the plant now current. */
    void restart();

    /** An entity handed from one fragment to the next one. */
    AHEntity getEntity();

    void setEntity(AHEntity entity);

    AHMainActivity.License license();

    AHMainActivity.AppType appType();
}
