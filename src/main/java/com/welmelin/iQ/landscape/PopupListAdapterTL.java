package com.welmelin.iQ.landscape;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmelin.iQ.R;

import java.util.ArrayList;

/**
 * Adapter for the time line popup list: one plain label row per time bucket. The row layout is
 * shared with PopupListAdapter; its check box is not used here.
 */
public class PopupListAdapterTL extends BaseAdapter {

    ArrayList<String> data;
    LayoutInflater inflater;

    public PopupListAdapterTL(Activity activity, ArrayList<String> data) {
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popup_list_item_ht, null);
            convertView.findViewById(R.id.check).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.label)).setText(data.get(position));
        return convertView;
    }
}
