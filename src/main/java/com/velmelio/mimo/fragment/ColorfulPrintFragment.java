/*
 * Inflates the page layout and wires its one entry tile so that a tap starts PhotoPrintActivity
 * from the hosting activity; the fragment keeps no state of its own.
 */
package com.velmelio.mimo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.PhotoPrintActivity;

/**
 * Page 1 of the home pager (炫彩冲印): its tile opens the photo-print screen.
 */
public class ColorfulPrintFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container only supplies layout params; attaching here would give the view a parent
        // before the fragment manager adds it.
        View view = inflater.inflate(R.layout.colorfulprint_fragment, container, false);
        view.findViewById(R.id.ivColorfulPrintEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PhotoPrintActivity.class));
            }
        });
        return view;
    }
}
