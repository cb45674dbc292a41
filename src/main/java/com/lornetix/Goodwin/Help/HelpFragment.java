/*
 * Shows the static help layout and, each time its view is made, sets the host's action bar on with
 * the Help title; the host comes from onAttach, which runs before onCreateView.
 */
package com.lornetix.Goodwin.Help;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornetix.Goodwin.R;
import com.lornetix.Goodwin.Scanner.ScannerNativeActivity;

public class HelpFragment extends Fragment {

    private ScannerNativeActivity activity;

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.showActionBar();
        activity.setActionbarTitle(getString(R.string.help));
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a ScannerNativeActivity can host this fragment; any other activity makes this cast
        // throw.
        this.activity = (ScannerNativeActivity) activity;
    }
}
