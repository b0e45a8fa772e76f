/*
 * Onboarding page that only inflates its layout. attachToRoot is false because the host adds the
 * returned view to the container itself.
 */
package com.welmelin.iQ.Activities.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmelin.iQ.R;

public class FragmentOnBoardingOne extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_one, container, false);
    }
}
