/*
 * Runs afterResume only when the fragment is both resumed and visible to the user. If
 * setUserVisibleHint(true) arrives after the fragment has resumed, it calls onResume again, and
 * onResume calls afterResume only when the hint is set. Subclasses override afterResume.
 */
package com.renvonor.ui.fragment;

import android.support.v4.app.Fragment;

import com.renvonor.util.Logger;

public class BaseFragment extends Fragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.i("setUserVisibleHint... " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()) {
            // This calls the full onResume again, including super.onResume, to reach the hint
            // check.
            onResume();
        }
    }

    @Override
    public void onResume() {
        Logger.i("onResume... getUserVisibleHint(): " + getUserVisibleHint());
        super.onResume();
        if (getUserVisibleHint()) {
            afterResume();
        }
    }


    protected void afterResume(){
        Logger.i("afterResume...");
    }
}
