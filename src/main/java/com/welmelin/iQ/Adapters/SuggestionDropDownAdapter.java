/*
 * Feeds an autocomplete drop-down with recent address entries and narrows them as the user types.
 * Off the UI thread, the Filter builds a new list of each entry from the constructor's list whose
 * text contains the typed text, ignoring case. publishResults swaps that list in as objects, which
 * getCount, getItem and getView all read. Each row shows the entry's text in a colour chosen by
 * its type.
 */
package com.welmelin.iQ.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.RecentAddressModel;

import java.util.ArrayList;
import java.util.List;

public class SuggestionDropDownAdapter extends ArrayAdapter<RecentAddressModel> implements Filterable {
    private List<RecentAddressModel> objects;
    // The constructor's list, which every filtering pass searches.
    private final List<RecentAddressModel> allObjects;
    Context context;

    /**
     * objects and allObjects start as the same list that ArrayAdapter holds. Filtering later
     * points objects at new lists but never changes allObjects.
     */
    public SuggestionDropDownAdapter(Context context, int resource, List<RecentAddressModel> objects) {
        super(context, resource, objects);
        this.objects = objects;
        this.allObjects = objects;
        this.context = context;
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count 0, so publishResults keeps the
                // current objects and invalidates the list.
                if (constraint != null) {
                    ArrayList<RecentAddressModel> matchList = new ArrayList<>();
                    for (int i = 0; i < allObjects.size(); i++) {
                        // Uses a case-insensitive substring match: typing "ma" keeps "Main Street"
                        // and "Omaha" but not "Elm Road". An entry whose getRecent is null makes
                        // toLowerCase throw.
                        if (allObjects.get(i).getRecent().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            matchList.add(allObjects.get(i));
                        }
                    }

                    filterResults.values = matchList;
                    filterResults.count = matchList.size();
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The matches replace objects here, on the UI thread that reads them.
                if (results != null && results.values != null) {
                    objects = (List<RecentAddressModel>) results.values;
                }
                // A non-null but empty match list still replaces objects, so getCount becomes 0
                // and the list is invalidated rather than refreshed.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public int getCount() {
        // Reads the filtered list rather than ArrayAdapter's own, so the drop-down size follows
        // the last filter.
        return objects.size();
    }

    @Override
    public RecentAddressModel getItem(int position) {
        // The row's own entry, which the box takes when the row is picked.
        return objects.get(position);
    }

    private class ViewHolder {
        TextView tv;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.drop_down_adapter_item, null);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(viewHolder);
            convertView.setTag(R.id.tv, viewHolder.tv);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RecentAddressModel recentAddressModel;
        // A position past the end of objects shows the first entry instead. With no entries at
        // all, a placeholder with null text is used.
        try {
            recentAddressModel = objects.get(position);
        } catch (IndexOutOfBoundsException e) {
            if (objects.size() > 0) {
                recentAddressModel = objects.get(0);
            } else {
                recentAddressModel = new RecentAddressModel(null, 0);
            }
        }
        String text = recentAddressModel.getRecent();
        // With null text, the row keeps the text and colour from its previous use.
        if (text != null) {
            viewHolder.tv.setText(text);
            // Types 1, 2 and 3 each pick a colour; any other type keeps whatever colour the
            // recycled row had.
            if (recentAddressModel.getType() == 1) {
                viewHolder.tv.setTextColor(context.getResources().getColor(R.color.iqColor));
            } else if (recentAddressModel.getType() == 2) {
                viewHolder.tv.setTextColor(context.getResources().getColor(R.color.light_black));
            }
            else if (recentAddressModel.getType() == 3) {
                viewHolder.tv.setTextColor(context.getResources().getColor(R.color.light_gray));
            }
        }
        return convertView;
    }
}
