/*
 * List-fragment version of the base fragment: it inflates a shared layout, keeps its
 * progress_layout view for subclasses, requires an IMainActivity host, and drives the same title
 * and small-icon menu items. setTitle and setLittleIcon store an id and invalidate the menu.
 * onPrepareOptionsMenu shows each item with its id or hides it while none is set. The icon item's
 * title is never changed here.
 */
package com.quavotro.atmyhomelib.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavotro.atmyhomelib.R;

public class AHBaseListFragment extends ListFragment {


    protected IMainActivity mActivity;
    protected LinearLayout mProgressLayout;
    private Integer titleId;
    private Integer littleIconId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ListFragment's own list handling relies on this layout containing a ListView with id
        // android.R.id.list.
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        // Null until onCreateView runs; the cast throws if progress_layout is not a LinearLayout.
        mProgressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attach fails fast for any other host, so mActivity is usable once attached.
        if (context instanceof IMainActivity) {
            mActivity = (IMainActivity) context;
        } else {
            throw new RuntimeException("Activty must implements IMainActivity");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

    }

    /**
     * Because these take int, an id can be set but never cleared back to null, so a shown item
     * stays visible.
     */
    protected void setLittleIcon(int res) {
        littleIconId = res;
        // With no activity attached the id is still kept and applied at the next menu preparation.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    protected void setTitle(int res) {
        titleId = res;
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (menu.findItem(R.id.title) != null) {
            if (titleId != null) {
                menu.findItem(R.id.title).setVisible(true);
                menu.findItem(R.id.title).setTitle(titleId);
            } else {
                menu.findItem(R.id.title).setVisible(false);
            }
        }

        // If the menu lacks the littleIcon item, this block does nothing.
        if (menu.findItem(R.id.littleIcon) != null) {
            if (littleIconId != null) {
                menu.findItem(R.id.littleIcon).setVisible(true);
                menu.findItem(R.id.littleIcon).setIcon(littleIconId);
            } else {
                menu.findItem(R.id.littleIcon).setVisible(false);
            }
        }


    }

}
