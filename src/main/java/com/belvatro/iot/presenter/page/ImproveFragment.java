package com.belvatro.iot.presenter.page;

import android.support.v4.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class ImproveFragment extends Fragment {


    /**
     * The system re-creates fragments through a public no-argument constructor.
     */
    public ImproveFragment() {
        // Required empty public constructor
    }


}
