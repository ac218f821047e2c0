package com.soldadex.dvpn.interfaces;

import androidx.fragment.app.Fragment;

/**
 * Implemented by MainActivity; fragments navigate through it.
 */
public interface ChangeFragmentListener {
    void changeFragment(Fragment hideFragment, Fragment newFragment, String fragmentName, boolean setMainFragmentName);

    void backFragment();
}
