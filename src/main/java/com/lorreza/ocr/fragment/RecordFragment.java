/*
 * Keeps one list of Ocrinfo records shared with its OCRInfoAdapter and refills it in place from
 * the database whenever the tab resumes, becomes visible in the pager or is asked to refresh.
 * ocrInfoAdapter also serves as a marker that the view exists, so a reload asked for earlier is
 * skipped. A tap maps the row position straight into that list.
 */
package com.lorreza.ocr.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorreza.ocr.R;
import com.lorreza.ocr.adapter.OCRInfoAdapter;
import com.lorreza.ocr.db.DatabaseFactory;
import com.lorreza.ocr.db.Ocrinfo;
import com.lorreza.ocr.ui.OCRActivity;

import java.util.ArrayList;

/**
 * Records tab: the saved recognition records, newest first; a tap opens the record in
 * OCRActivity.
 */
public class RecordFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    // Shared with the adapter, which removes deleted rows from this same list.
    private ArrayList<Ocrinfo> ocrinfos = new ArrayList<Ocrinfo>();
    private OCRInfoAdapter ocrInfoAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record_layout, container, false);
        ListView record_list = (ListView) view.findViewById(R.id.record_list);
        // context was set in onAttach, which runs before onCreateView.
        ocrInfoAdapter = new OCRInfoAdapter(context, ocrinfos);
        record_list.setAdapter(ocrInfoAdapter);
        record_list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume so that records saved on other screens appear.
        loadRecords();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may call this before the view exists, in which case loadRecords returns early.
        if (isVisibleToUser) {
            loadRecords();
        }
    }

    @Override
    public void refresh() {
        loadRecords();
    }

    private void loadRecords() {
        // Nothing to fill before the view exists; onResume loads it then.
        if (ocrInfoAdapter == null) {
            return;
        }
        // Cleared and filled in place because the adapter holds this same list object; assigning a
        // new list would leave the adapter showing the old one.
        ocrinfos.clear();
        ocrinfos.addAll(DatabaseFactory.get(context).getOcrinfoDao().findAllByDESC());
        ocrInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match this list because the adapter shows it in the same order.
        Ocrinfo ocrinfo = ocrinfos.get(position);
        Intent intent = new Intent(context, OCRActivity.class);
        intent.putExtra(OCRActivity.KEY_PATH, ocrinfo.getImgurl());
        intent.putExtra(OCRActivity.KEY_OCRSTRING, ocrinfo.getOcrtext());
        startActivity(intent);
    }
}
