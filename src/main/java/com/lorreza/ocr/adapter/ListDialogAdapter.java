/*
 * Feeds a list from a two-row int array: row 0 holds drawable resource ids and row 1 holds the
 * matching string resource ids. The item count comes from row 0 alone.
 */
package com.lorreza.ocr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorreza.ocr.R;

public class ListDialogAdapter  extends BaseAdapter {
    static final String TAG = "ListDialogAdapter";
    Context context;
    LayoutInflater inflater;
    /**
     * Row 1 must be at least as long as row 0, or getView throws for the extra positions. A null
     * array gives an empty list.
     */
    int[][] mOperateList;

    public int[][] getmOperateList() {
        return mOperateList;
    }

    public void setmOperateList(int[][] mOperateList) {
        this.mOperateList = mOperateList;
    }

    public ListDialogAdapter(int[][] list, Context c) {
        context = c;
        mOperateList = list;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {

        // An array such as {{a, b, c}, {x, y, z}} gives 3 items.
        return mOperateList != null ? mOperateList[0].length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed drawable id from row 0, not the text id.
        return mOperateList != null ? mOperateList[0][position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused, so any state set on
        // a recycled row is lost.
        TextView tv = (TextView) inflater.inflate(R.layout.common_list_item, null);
        if(mOperateList != null){
            // The row 0 drawable is drawn at the left. R.color.tran is passed as the resource for
            // the top, right and bottom slots.
            tv.setCompoundDrawablesWithIntrinsicBounds(mOperateList[0][position],R.color.tran,R.color.tran,R.color.tran);
            tv.setText(mOperateList[1][position]);

        }

        return tv;
    }
}
