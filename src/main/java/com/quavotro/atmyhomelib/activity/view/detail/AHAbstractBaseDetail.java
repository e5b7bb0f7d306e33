/*
 * Base fragment for an entity's detail screen. onCreateView inflates a shared layout and binds its
 * title, icon, progress bar and action containers, and onActivityCreated then reads the skin,
 * camera refresh interval and click-sound setting from the default shared preferences and loads
 * the click sound. play() replays that sound, so it relies on onActivityCreated having run, and
 * onDestroy releases the player. Subclasses supply setImageDetail and, as the class is abstract,
 * Observer's update method.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHObjectEntity;

import java.io.IOException;
import java.util.Observer;

public abstract class AHAbstractBaseDetail<T extends AHObjectEntity> extends AHBaseDetailFragment implements
        Observer {

    protected LayoutInflater mInflater;
    protected LinearLayout basicContentLayout;
    protected LinearLayout barLayout;
    protected LinearLayout actionLayout;
    protected LinearLayout actionLayoutPlus;

    protected ProgressBar mProgressBar;
    protected ImageView mIconDetail;
    protected TextView mTitle;
    protected T object;
    protected Skin skin;
    protected int updateCamSeconds;
    protected boolean clickSound;
    protected static final String ENVIRONMENT_DEVICE = " environment_device";
    protected static final String GENERAL_TYPE = "type";
    private MediaPlayer mp;
    LinearLayout mContent;

    protected enum Skin {
        Default, Arteor, Glass, Polyx, Rainbow, Axolute_Light, Axolute_Dark
    }

    /**
     * Codes stored in the "skin" preference, matched in onActivityCreated; DEFAULT is not compared
     * there because any unmatched code, including "0", falls through to Skin.Default.
     */
    protected final String DEFAULT = "0";
    protected final String GLASS = "1";
    protected final String POLYX = "2";
    protected final String RAINBOW = "3";
    protected final String AXOLUTE_DARK = "4";
    protected final String AXOLUTE_LIGHT = "5";
    protected final String ARTEOR = "6";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.abstract_base_detail_view, container, false);
        basicContentLayout = (LinearLayout) v.findViewById(R.id.basicContent);
        actionLayoutPlus = (LinearLayout) v.findViewById(R.id.actionLayoutPlus);
        mIconDetail = (ImageView) v.findViewById(R.id.detail_icon);
        mProgressBar = (ProgressBar) v.findViewById(R.id.detail_progress);
        // The spinner starts hidden; subclasses show it while loading.
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.INVISIBLE);
        mTitle = (TextView) v.findViewById(R.id.detail_title);
        actionLayout = (LinearLayout) v.findViewById(R.id.actionLayout);
        barLayout = (LinearLayout) v.findViewById(R.id.barLayout);
        mContent = (LinearLayout) v.findViewById(R.id.actionDetail);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Releases any player left from an earlier onActivityCreated, so a recreated activity
        // doesn't leave the old native player allocated.
        if (mp != null) mp.release();
        mp = MediaPlayer.create(getContext(), R.raw.click);
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String sk = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("skin", null);
        // A missing preference and an unrecognised code both give Skin.Default.
        if (sk != null) {
            if (sk.compareTo(ARTEOR) == 0) skin = Skin.Arteor;
            else if (sk.compareTo(GLASS) == 0) skin = Skin.Glass;
            else if (sk.compareTo(POLYX) == 0) skin = Skin.Polyx;
            else if (sk.compareTo(RAINBOW) == 0) skin = Skin.Rainbow;
            else if (sk.compareTo(AXOLUTE_LIGHT) == 0) skin = Skin.Axolute_Light;
            else if (sk.compareTo(AXOLUTE_DARK) == 0) skin = Skin.Axolute_Dark;
            else skin = Skin.Default;
        } else skin = Skin.Default;

        // The preference holds seconds as a string; the default "2" becomes 2000 ms, and a
        // non-numeric value makes parseInt throw NumberFormatException.
        updateCamSeconds = Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(getContext()).getString("updatecams", "2")) * 1000;
        clickSound = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("buttonclicks", true);

    }

    /**
     * Check if a connection of the given network type exists
     */
    public static boolean isConnected(Context getBaseContext, int networkType) {
        ConnectivityManager cm = (ConnectivityManager) getBaseContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (cm != null) networkInfo = cm.getNetworkInfo(networkType);
        return ((networkInfo == null) ? false : networkInfo.isConnected());
    }

    protected abstract void setImageDetail();

    protected void play() {
        if (clickSound) {
            // A started MediaPlayer must be stopped and prepared again before it can start from
            // the beginning, so each click restarts the sound rather than continuing it.
            mp.stop();

            // Playback errors are ignored so a failed click sound never interrupts the button
            // action that called play.
            try {
                mp.prepare();
                mp.start();
            } catch (IllegalStateException e) {
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Guarded because onActivityCreated may not have created a player.
        if (mp != null) {
            mp.release();
            // Nulling the field keeps a later release from acting on the freed player.
            mp = null;
        }
        super.onDestroy();
    }
}
