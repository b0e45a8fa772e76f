/*
 * Onboarding page asking for storage access, the counterpart of the location page. Agree calls
 * requestStoragePermission on the hosting OnBoardingActivity; disagree shows the popup for
 * "External Storage Access for Photos" and disables the next step. Both handlers cast
 * getActivity(), so the fragment must be hosted by OnBoardingActivity.
 */
package com.welmelin.iQ.Activities.Fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welmelin.iQ.Activities.OnBoardingActivity;
import com.welmelin.iQ.R;

public class FragmentOnBoardingThree extends Fragment {

    Button btnAgree, btnDisAgree;
    RelativeLayout rl_permission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding_three, container, false);
        btnAgree = rootView.findViewById(R.id.btnAgree);
        btnDisAgree = rootView.findViewById(R.id.btnDisAgree);
        rl_permission = rootView.findViewById(R.id.rl_permission);
        // Runtime permission requests only exist from Android M on, so older devices see the
        // permission block hidden while it still takes its space.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            rl_permission.setVisibility(View.INVISIBLE);
        }
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnBoardingActivity) getActivity()).requestStoragePermission();
            }
        });
        btnDisAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnBoardingActivity) getActivity()).showPopup("External Storage Access for Photos");
                ((OnBoardingActivity) getActivity()).disableNext();
            }
        });
        return rootView;
    }
}
