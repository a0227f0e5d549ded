package com.lorreza.ocr.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the home pages: keeps the attached context and lets the home screen ask a page to
 * refresh.
 */
public class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Does nothing unless a page overrides it.
     */
    public void refresh() {
    }
}
