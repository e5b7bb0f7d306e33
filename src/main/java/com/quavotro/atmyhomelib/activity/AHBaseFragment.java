/*
 * Base fragment that requires an IMainActivity host and drives two options-menu items, a title and
 * a small icon with optional text. Subclasses call setTitle, setLittleIcon or setLittleIconText to
 * store a resource id and ask the activity to rebuild its menu. onPrepareOptionsMenu then shows
 * each item with its stored id, or hides it while the id is null.
 */
package com.quavotro.atmyhomelib.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.quavotro.atmyhomelib.R;

public class AHBaseFragment extends Fragment {
    protected IMainActivity mActivity;
    /**
     * Null means the matching menu item is hidden; using Integer rather than int keeps that unset
     * state.
     */
    private Integer titleId;
    private Integer littleIconId;
    private Integer littleIconTextId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host without IMainActivity fails here at attach, so subclasses can rely on mActivity
        // once attached.
        if (context instanceof IMainActivity) {
            mActivity = (IMainActivity) context;
        } else {
            throw new RuntimeException("Activty must implements IMainActivity");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onPrepareOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    protected void setLittleIcon(Integer res) {
        littleIconId = res;
        // With no activity the id is still stored and takes effect the next time the menu is
        // prepared.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    protected void setLittleIconText(Integer res) {
        littleIconTextId = res;
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }


    protected void setTitle(Integer res) {
        titleId = res;
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // A menu without these ids is left untouched.
        if (menu.findItem(R.id.title) != null) {
            if (titleId != null) {
                menu.findItem(R.id.title).setVisible(true);
                menu.findItem(R.id.title).setTitle(titleId);
            } else {
                menu.findItem(R.id.title).setVisible(false);
            }
        }

        if (menu.findItem(R.id.littleIcon) != null) {
            if (littleIconId != null) {
                menu.findItem(R.id.littleIcon).setVisible(true);
                menu.findItem(R.id.littleIcon).setIcon(littleIconId);
                // Text is set only alongside an icon, and a null text leaves the item's previous
                // title in place.
                if (littleIconTextId != null) {
                    menu.findItem(R.id.littleIcon).setTitle(littleIconTextId);
                }
            } else {
                menu.findItem(R.id.littleIcon).setVisible(false);
            }
        }

    }
}
