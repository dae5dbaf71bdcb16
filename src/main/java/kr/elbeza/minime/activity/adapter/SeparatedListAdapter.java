/*
 * Concatenates several child adapters into one list, with a header row before each section
 * carrying the section's name. Every position lookup walks the sections in insertion order,
 * subtracting each section's size plus one for its header until the position falls inside one.
 * Header views come from the headers ArrayAdapter at the section's index. Child view types are
 * shifted past header type 0 into their own ranges. clear and addSection post the refresh to the
 * Activity's UI thread.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;

public class SeparatedListAdapter extends BaseAdapter {

    /**
     * Insertion order must match headers. A duplicate name keeps its original place and replaces
     * its adapter, while headers gains another entry.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final ArrayAdapter<String> headers;
    public final static int TYPE_SECTION_HEADER = 0;
    public Context context;

    public SeparatedListAdapter(Context context) {
        this.context = context;
        // Header rows use the list_header layout.
        headers = new ArrayAdapter<String>(context, R.layout.list_header);
    }

    public void clear() {
        this.sections.clear();
        this.headers.clear();

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SeparatedListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void addSection(String section, Adapter adapter) {
        this.headers.add(section);
        this.sections.put(section, adapter);

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SeparatedListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * With section A holding 3 items and B holding 2: position 0 gives "A", 1–3 give A's items
     * 0–2, 4 gives "B", and 5 gives B's item 0.
     */
    public Object getItem(int position) {
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if(position == 0) return section;
            if(position < size) return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        // Positions past the last section give null.
        return null;
    }

    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for(Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for(Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Child types start at 1. If A uses one type and B uses two, A's rows report 1 and B's
        // rows report 2 or 3. Positions past the end give -1.
        int type = 1;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if(position == 0) return TYPE_SECTION_HEADER;
            if(position < size) return type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    /**
     * Headers are disabled rows, so not every item is enabled.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public boolean isEmpty() {
        return (getCount()== 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Header height and text scale from 42 and 24 design pixels; on a 1280-wide screen the
        // ratio is 2, giving 84 px and 48 px.
        double WIDTH = (double) PC_Variables.getDisplayMetrics((Activity)this.context).screenWidth / 640.0d;
        int sectionnum = 0;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if(position == 0) {
                // sectionnum follows the loop, so the header is taken from headers at the same
                // index as the section.
                View headerView = headers.getView(sectionnum, convertView, parent);
                ((TextView) headerView.findViewById(R.id.list_header_title)).setHeight((int) (WIDTH * 42));
                ((TextView) headerView.findViewById(R.id.list_header_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(WIDTH * 24.0f));
                return headerView;
            }
            // When a section holds exactly one child row, that row is requested at position -1
            // rather than 0, so the child adapter must treat -1 as its only row.
            if(position == 1 && size == 2) {
                return adapter.getView(-1, convertView, parent);
            }

            if(position < size) return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;

            sectionnum++;
        }
        // Positions past the last section give null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the flattened position, so it is not stable across section changes.
        return position;
    }
}
