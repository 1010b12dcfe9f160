/*
 * Shows int-keyed strings as tappable rows in ascending key order, as SparseArray keeps them.
 * setData copies the pairs and may add a head entry under key -1. getView binds each row. A tap
 * writes "key@@@@text" into the globals' visit-field map under fieldToChange and then navigates to
 * a new AddVisitFragment. List positions are indexes into the sparse array, not its keys.
 */
package com.weldanor.dr100Pacjent.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.entity.ParcelableString;
import com.weldanor.dr100Pacjent.fragments.visits.AddVisitFragment;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;

import java.io.Serializable;

public class SimpleSparseAdapterForVisitElements extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable {

    private final Context context;
    /**
     * Entries sorted by key. keyAt and valueAt turn a list position into a key and its value.
     */
    private SparseArray<ParcelableString> data = new SparseArray<>();

    private Globals globals;
    private String fieldToChange;

    public SimpleSparseAdapterForVisitElements(Context context, Globals globals, String fieldToChange) {

        this.context = context;
        this.globals = globals;
        this.fieldToChange = fieldToChange;
    }

    public void setData(SparseArray<ParcelableString> data) {
        setData(data, null);
    }

    /**
     * Clears the held entries and then copies each key and value pair. An incoming key of -1
     * replaces the head entry.
     */
    public void setData(SparseArray<ParcelableString> data, String toHead) {
        this.data.clear();

        // The head entry is added only when there are at least two entries. With toHead "All" and
        // {5:"X", 2:"Y"}, the positions are 0: -1 "All", 1: 2 "Y", 2: 5 "X".
        if (toHead != null && !toHead.equals("") && data != null && data.size() > 1) {
            // The header entry uses key -1 so it sorts before the real entries
            this.data.put(-1, new ParcelableString(toHead));

        }
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                this.data.put(data.keyAt(i), data.valueAt(i));
            }
        }

        // Makes the attached list redraw with the new entries.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        // The value at each position is expected to be a ParcelableString, because getString is
        // called on it directly.
        return data.valueAt(position).getString();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, not the sparse-array key.
        return i;
    }


    static class ViewHolder {
        private TextView simpleName;
        private ImageView arrowImage;
    }

    private ViewHolder createViewHolder(View row) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.simpleName = row.findViewById(R.id.simpleName);
        viewHolder.arrowImage = row.findViewById(R.id.arrowImage);
        return viewHolder;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        ViewHolder viewHolder;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.simple_for_list, null);
            viewHolder = createViewHolder(v);
            v.setTag(viewHolder);

        } else {
            /**VIEW HOLDER*/
            viewHolder = (ViewHolder) v.getTag();
            if (viewHolder == null) {
                viewHolder = createViewHolder(v);
            }
        }

        final String toShow = data.valueAt(i).getString();
        // The key is read here so the tap listener can send it along with the text.
        final int key = data.keyAt(i);
        // An entry with null text returns the row with empty text and no listeners, so a recycled
        // row keeps nothing of the entry it showed before.
        if (toShow != null) {
            viewHolder.simpleName.setText(toShow);
        } else {
            viewHolder.simpleName.setText("");
            v.setOnClickListener(null);
            viewHolder.simpleName.setOnClickListener(null);
            viewHolder.arrowImage.setOnClickListener(null);
            return v;
        }

        View.OnClickListener clickListener = view -> {
            // Stores the key and the text joined by four @ signs. Key 7 with text "Flu" is stored
            // as "7@@@@Flu".
            globals.getFieldsToAddVisit().put(fieldToChange, String.format("%s@@@@%s",String.valueOf(key),toShow));
            ((NavigateActivity) context).navigate(AddVisitFragment.newInstance(new Bundle()), NavigationLevel.FIRST_BACKABLE);

        };

        // One listener on the row, the text and the arrow makes the whole row respond to a tap.
        v.setOnClickListener(clickListener);
        viewHolder.simpleName.setOnClickListener(clickListener);
        viewHolder.arrowImage.setOnClickListener(clickListener);
        return v;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
