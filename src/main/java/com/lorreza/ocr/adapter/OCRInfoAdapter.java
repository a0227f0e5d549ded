/*
 * Lists stored Ocrinfo records, each row showing its image (loaded with Glide), its recognized
 * text, its formatted time and a delete button. A delete click first removes the record from the
 * Room database through DatabaseFactory, then from the backing list, and then refreshes the view.
 * The constructor keeps the caller's list reference, so the caller sees the removal too.
 */
package com.lorreza.ocr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreza.ocr.R;
import com.lorreza.ocr.db.DatabaseFactory;
import com.lorreza.ocr.db.Ocrinfo;
import com.lorreza.ocr.util.UiUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class OCRInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * This empty list is replaced by the constructor argument. Passing null makes getCount throw.
     */
    private ArrayList<Ocrinfo> ocrinfos = new ArrayList<Ocrinfo>();
    private Context context;
    public OCRInfoAdapter(Context context,
                              ArrayList<Ocrinfo> ocrinfos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.ocrinfos = ocrinfos;
    }

    @Override
    public int getCount() {
        return ocrinfos.size();
    }

    @Override
    public Object getItem(int position) {
        return ocrinfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The child views are looked up once per inflated row and stored in the tag. Later binds
        // of a recycled row read them back instead of calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ocr_item_layout, null);
            holder.ocr_img = (ImageView) convertView
                    .findViewById(R.id.ocr_img);
            holder.ocr_content = (TextView) convertView
                    .findViewById(R.id.ocr_content);
            holder.ocr_time = (TextView) convertView
                    .findViewById(R.id.ocr_time);
            holder.ocr_record_delete =(ImageView) convertView
                    .findViewById(R.id.ocr_record_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Glide loads whatever getImgurl holds into the row's image view. The view is reused, so
        // the load for a recycled row targets the same ImageView.
        Glide.with(context).load(ocrinfos.get(position).getImgurl()).into(holder.ocr_img);
        holder.ocr_content.setText(ocrinfos.get(position).getOcrtext());
        holder.ocr_time.setText(UiUtil.formatDate(ocrinfos.get(position).getTime()));
        // A new listener is attached on every bind, replacing the one from the row's previous
        // position.
        holder.ocr_record_delete.setOnClickListener(new MyListener(position));
        return convertView;
    }
    //防止position被改变
    class MyListener implements View.OnClickListener {
        int position;

        MyListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // The click is skipped when the stored position no longer indexes the list, for
            // example after the list has shrunk and this row was not rebound.
            if(ocrinfos!=null && position<ocrinfos.size()){
                // The database row is deleted first, matched by the object's uid. The in-memory
                // list is changed only after that call returns without throwing.
                DatabaseFactory.get(context).getOcrinfoDao().delete(ocrinfos.get(position));
                ocrinfos.remove(position);
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Caches the four child views of one row.
     */
    private class ViewHolder {
        ImageView ocr_img;
        TextView ocr_content, ocr_time;
        ImageView ocr_record_delete;


    }
}
