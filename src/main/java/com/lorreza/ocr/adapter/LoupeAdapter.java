/*
 * Supplies a fixed grid of six cards, each built from one RES row: a background drawable, an icon
 * and a title string. The card width is computed once in the constructor and shared by every
 * getView call, and each card's height is scaled from that width.
 */
package com.lorreza.ocr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.util.UiUtil;

public class LoupeAdapter extends BaseAdapter {
    LayoutInflater inflater;
    int width;
    /**
     * Each row holds {background, icon, title}. Rows 5 and 6 reuse the images of rows 1 and 2 with
     * different titles.
     */
    private int[][] RES = {
            {R.drawable.ocr_mainbg1, R.drawable.ocr_mainicon1, R.string.ocr1},
            {R.drawable.ocr_mainbg2, R.drawable.ocr_mainicon2, R.string.ocr2},
            {R.drawable.ocr_mainbg3, R.drawable.ocr_mainicon3, R.string.ocr3},
            {R.drawable.ocr_mainbg4, R.drawable.ocr_mainicon4, R.string.ocr4},
            {R.drawable.ocr_mainbg1, R.drawable.ocr_mainicon1, R.string.ocr5},
            {R.drawable.ocr_mainbg2, R.drawable.ocr_mainicon2, R.string.ocr6}
    };
    public LoupeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
         // Takes half of what remains after subtracting UiUtil.dp2px(context, 36) from
         // Myapp.getmSWidth(). For example, 1080 and 108 give (1080 - 108) / 2 = 486.
         width = (Myapp.getmSWidth() - UiUtil.dp2px(context,36.0F)) / 2;
    }

    @Override
    public int getCount() {
        return RES.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole int[] row, not a single id.
        return RES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView loupe_item_bg ,loupe_img;
        TextView loupe_item_title;
        // The view is inflated fresh on each call rather than recycled from convertView.
        View view = inflater.inflate(R.layout.loupe_item_layout,null);
        loupe_item_bg =(ImageView)view.findViewById(R.id.loupe_item_bg);
        loupe_item_title =(TextView) view.findViewById(R.id.loupe_item_title);
        loupe_img =(ImageView) view.findViewById(R.id.loupe_img);
        loupe_item_bg.getLayoutParams().width = width;
        // Integer arithmetic keeps the 170:493 proportion. A width of 493 gives 170, and a width
        // of 486 gives 82620 / 493 = 167, with the fraction dropped.
        loupe_item_bg.getLayoutParams().height = 170 * width / 493;
        loupe_item_bg.setBackgroundResource(RES[position][0]);
        loupe_img.setImageResource(RES[position][1]);
        loupe_item_title.setText(RES[position][2]);
        return view;
    }

}
