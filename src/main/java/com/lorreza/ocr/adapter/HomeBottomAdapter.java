/*
 * Maps the three home pager positions to new page fragments. FragmentPagerAdapter keeps each page
 * once it is made, so getItem runs only when a position has no page yet.
 */
package com.lorreza.ocr.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorreza.ocr.fragment.LoupeFragment;
import com.lorreza.ocr.fragment.MyFragment;
import com.lorreza.ocr.fragment.RecordFragment;

/**
 * The home pages in bottom menu order: tools, records, mine.
 */
public class HomeBottomAdapter extends FragmentPagerAdapter {

    public HomeBottomAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new RecordFragment();
            case 2:
                return new MyFragment();
            default:
                // Position 0, and any position other than 1 or 2, gets the tools page.
                return new LoupeFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
