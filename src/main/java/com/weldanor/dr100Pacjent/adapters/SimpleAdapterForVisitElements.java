/*
 * Shows a list of strings as tappable rows and lets a tap pick one of them as a value for a visit
 * form. setData copies the strings, optionally puts a head entry first, and splits runs of entries
 * that share a first letter into sections for SectionIndexer. getView binds each row. A tap writes
 * the row's text into the globals' visit-field map under fieldToChange and then navigates to a new
 * AddVisitFragment. data, items and sections are rebuilt together on each setData, so one position
 * means the same entry in data and in items.
 */
package com.weldanor.dr100Pacjent.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.fragments.visits.AddVisitFragment;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleAdapterForVisitElements extends BaseAdapter implements SectionIndexer, AdapterView.OnItemSelectedListener, Serializable {

    private final Context context;
    /**
     * Rows shown by the adapter, in display order, with the optional head entry at position 0.
     * Entries may be null.
     */
    private final ArrayList<String> data = new ArrayList<>();
    /**
     * One Item for each data entry at the same index. getSectionForPosition uses it to find an
     * entry's section.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * Sections in display order. Each one records the position of its first entry.
     */
    private final List<Section> sections = new ArrayList<>();
    private Globals globals;
    /**
     * Key under which a tapped row's text is stored in the visit-field map.
     */
    private String fieldToChange;

    public SimpleAdapterForVisitElements(Context context, Globals globals, String fieldToChange) {

        this.context = context;
        this.globals = globals;
        this.fieldToChange = fieldToChange;
    }

    public void setData(ArrayList<String> data) {
        setData(data, null);
    }

    /**
     * Replaces everything the adapter holds. Passing null data leaves the adapter empty, because
     * the head entry also needs data.
     */
    public void setData(ArrayList<String> data, String toHead) {
        this.data.clear();
        items.clear();
        sections.clear();

        // The head entry is added only when there are at least two entries. With toHead "All",
        // ["a","b"] becomes ["All","a","b"], while ["a"] stays ["a"].
        if (toHead != null && !toHead.equals("") && data != null && data.size() > 1) {
            this.data.add(toHead);
        }
        if (data != null) {
            this.data.addAll(data);
        }

        // Group items into sections by their first letter for the section indexer
        String lastHeader = null;
        for (int i = 0; i < this.data.size(); i++) {
            Item it = new Item();

            String header;
            if (this.data.get(i) != null) {
                it.name = this.data.get(i);
                // An empty entry gets an empty header, as a null one does.
                header = it.name.isEmpty() ? "" : it.name.substring(0, 1).toUpperCase();
            } else {
                it.name = "";
                header = "";
            }

            // A section starts wherever the header differs from the previous one, so sections
            // follow runs, not distinct letters. For ["Ala","Bob","Adam"]: A starts at 0, B at 1,
            // and A again at 2, giving three sections.
            if (!header.equals(lastHeader)) {
                Section section = new Section();
                section.header = header;
                section.startPosition = i;
                sections.add(section);
                lastHeader = header;
            }

            // The entry belongs to the section added last, which is the one holding its run.
            it.sectionNumber = sections.size() - 1;
            items.add(it);
        }

        // Makes the attached list redraw with the new rows and sections.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when data changes.
        return i;
    }


    /**
     * Caches the row's text and arrow views so a recycled row is not searched again on every bind.
     */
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
            // A recycled row with no holder in its tag gets a newly built one.
            if (viewHolder == null) {
                viewHolder = createViewHolder(v);
            }
        }

        final String toShow = data.get(i);
        // A null entry returns the row with empty text and no click listeners, so a recycled row
        // keeps nothing of the entry it showed before.
        if (toShow != null) {
            viewHolder.simpleName.setText(toShow);
        } else {
            viewHolder.simpleName.setText("");
            v.setOnClickListener(null);
            viewHolder.simpleName.setOnClickListener(null);
            viewHolder.arrowImage.setOnClickListener(null);
            return v;
        }

        // The listener captures this row's text. When tapped, context must be a NavigateActivity
        // or the cast fails.
        View.OnClickListener clickListener = view -> {
            globals.getFieldsToAddVisit().put(fieldToChange, toShow);
            ((NavigateActivity) context).navigate(AddVisitFragment.newInstance(new Bundle()), NavigationLevel.FIRST_BACKABLE);
        };

        // The same listener goes on the row, the text and the arrow, so a tap anywhere on the row
        // picks it.
        v.setOnClickListener(clickListener);
        viewHolder.simpleName.setOnClickListener(clickListener);
        viewHolder.arrowImage.setOnClickListener(clickListener);
        return v;
    }


    public int getPositionForSection(int section) {
        // A section index past the end is returned unchanged instead of being mapped to a
        // position.
        if (sections.size() <= section)
            return section;

        return sections.get(section).startPosition;
    }

    public int getSectionForPosition(int position) {
        // A position past the end is returned unchanged instead of being mapped to a section.
        if (items.size() <= position)
            return position;
        return items.get(position).sectionNumber;
    }

    public Object[] getSections() {
        // The list shows Section objects as index labels through toString, which returns the
        // header letter.
        return sections.toArray();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    private class Section {
        public String header;
        public int startPosition;

        @Override
        public String toString() {
            return header;
        }
    }

    /**
     * Per-entry record that links a data position to its section index.
     */
    private class Item {
        public String name;
        public int sectionNumber;
    }
}
