/*
 * Onboarding page asking for location access. It passes both button taps to the hosting
 * OnBoardingActivity: agree calls requestLocationPermission, and disagree shows the popup for
 * "Location" and disables the next step. Both handlers cast getActivity(), so the fragment only
 * works inside OnBoardingActivity.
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

public class FragmentOnBoardingFour extends Fragment {

    Button btnAgree, btnDisAgree;
    RelativeLayout rl_permission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding_four, container, false);
        btnAgree = rootView.findViewById(R.id.btnAgree);
        btnDisAgree = rootView.findViewById(R.id.btnDisAgree);
        rl_permission = rootView.findViewById(R.id.rl_permission);
        // Before Android M, permissions are granted at install time, so the permission block is
        // hidden. INVISIBLE rather than GONE keeps its space in the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            rl_permission.setVisibility(View.INVISIBLE);
        }
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnBoardingActivity) getActivity()).requestLocationPermission();
            }
        });
        btnDisAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnBoardingActivity) getActivity()).showPopup("Location");
                ((OnBoardingActivity) getActivity()).disableNext();
            }
        });
        return rootView;
    }
}
