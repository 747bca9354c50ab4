/*
 * Inflates the pattern screen's action bar and wires its Pattern Tools button to
 * MainActivity.showPatternToolOptions, so the menu itself is built by the activity.
 */
package com.pelrino.designer.App;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrino.designer.R;

/**
 * The pattern screen's action bar: one button that opens the Pattern Tools menu.
 */
public class FragmentPatternActionBar extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_pattern_action_bar, container, false);
        view.findViewById(R.id.btnPatternTools).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showPatternToolOptions();
            }
        });
        return view;
    }
}
