/*
 * Builds a dialog around a list: the single-argument constructor inflates a header and a ListView,
 * setListTitle shows the header with its text, and setOperate fills the list through
 * ListDialogAdapter, sets the click listener and shows the dialog in one step.
 */
package com.lorreza.ocr.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorreza.ocr.R;
import com.lorreza.ocr.adapter.ListDialogAdapter;

/**
 * 公共列表Dialog
 * <p>
 */
public class ListDialog extends Dialog {


    public ListView list;
    public TextView title;
    public Context mContext;
    public View contentView;
    public RelativeLayout head_relative;

    /**
     * This and the three-argument constructor inflate no layout, leaving the view fields null; the
     * other methods need the single-argument constructor.
     */
    public ListDialog(Context context, int theme) {
        super(context, theme);
    }

    protected ListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ListDialog(Context context) {
        super(context, R.style.theme_dialog_alert);
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        contentView = inflater.inflate(R.layout.common_list_dialog, null);
        list = (ListView) contentView.findViewById(R.id.dialog_list);
        title = (TextView) contentView.findViewById(R.id.dialog_head);
        head_relative = (RelativeLayout) contentView.findViewById(R.id.head_relative);
    }

    public void setListTitle(int strid) {
        // The header becomes visible only here; without this call it keeps the visibility given in
        // the layout.
        head_relative.setVisibility(View.VISIBLE);
        title.setText(strid);
    }


    /**
     * Attaches the inflated layout and lets back or an outside touch close the dialog before
     * showing it.
     */
    private void commonDialogOperate() {

        setContentView(contentView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        show();
    }

    /**
     * Each call replaces the adapter and listener, then shows the dialog, so all other setup
     * should come first.
     */
    public void setOperate(int list_strs[][], AdapterView.OnItemClickListener listener) {

        list.setAdapter(new ListDialogAdapter(list_strs, mContext));
        list.setOnItemClickListener(listener);

        // 显示dialog
        commonDialogOperate();
    }

}
