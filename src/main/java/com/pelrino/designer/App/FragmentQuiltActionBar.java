/*
 * Inflates the quilt screen's action bar and wires its Quilt Tools button to
 * MainActivity.showQuiltToolOptions; the click casts getActivity() to MainActivity, so the
 * fragment only works when hosted there.
 */
package com.pelrino.designer.App;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrino.designer.R;

/**
 * The quilt screen's action bar: one button that opens the Quilt Tools menu.
 */
public class FragmentQuiltActionBar extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False for attachToRoot: the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_quilt_action_bar, container, false);
        view.findViewById(R.id.btnQuiltTools).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showQuiltToolOptions();
            }
        });
        return view;
    }
}
