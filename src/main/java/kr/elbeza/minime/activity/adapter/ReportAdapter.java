/*
 * Shows a single-choice list of report reasons. Each row has a check image, a label, and a text
 * box that appears only on the checked row named "기타". Selection lives in each item's isCheck and
 * is changed through setCheckBox. getCheckId reads the chosen id, and getInputText returns the
 * text last typed into any row's box.
 */
package kr.elbeza.minime.activity.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.R;
import kr.elbeza.minime.service.social.BbsM;

public class ReportAdapter extends BaseAdapter {
    private Context mContext;
    protected LayoutInflater inflater;
    /**
     * Replaced by the constructor's list; items are mutated in place when the selection changes.
     */
    private List<BbsM.reasonItem> data = new ArrayList<>();
    /**
     * Shared by all rows; every attached text watcher writes here.
     */
    private String inputText = "";

    private static class ViewHolder {
        public EditText edit;
        public TextView txtView;
        public ImageView checkBox;
    }

    public ReportAdapter(Context context, List<BbsM.reasonItem> data) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.data = data;
    }

    public int getCount() {
        return this.data.size();
    }

    /**
     * Returns the position itself, not the reason item.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; the holder travels in the
        // view's tag.
        if(view == null) {
            view = this.inflater.inflate(R.layout.report_item_view, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (ImageView) view.findViewById(R.id.checkbox);
            holder.txtView = (TextView) view.findViewById(R.id.textView);
            holder.edit = (EditText) view.findViewById(R.id.editText);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        BbsM.reasonItem item = data.get(position);

        // A watcher is attached on every bind. After any edit in the box, its full text becomes
        // inputText.
        holder.edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputText = s.toString();
            }
        });

        if(item.isCheck) {
            holder.checkBox.setBackgroundResource(android.R.drawable.checkbox_on_background);
        }
        else {
            holder.checkBox.setBackgroundResource(android.R.drawable.checkbox_off_background);
        }
        // Rows with an empty name keep whatever label and text-box visibility the recycled view
        // already had.
        if(!item.name.isEmpty()) {
            holder.txtView.setText(item.name);
            if(item.name.equalsIgnoreCase("기타") && item.isCheck) {
                holder.edit.setVisibility(View.VISIBLE);
                // setText triggers the watchers, so each rebind of the checked "기타" row also
                // resets inputText to "".
                holder.edit.setText("");
            } else {
                holder.edit.setVisibility(View.GONE);
            }
        }

        return view;
    }
    public String getInputText() {
        return inputText;
    }

    /**
     * Returns the id of the first checked item, or -1 when none is checked.
     */
    public int getCheckId() {
        for(int i=0;i<data.size();i++) {
            if(data.get(i).isCheck) {
                return data.get(i).id;
            }
        }
        return -1;
    }

    /**
     * Tapping the already-checked row changes nothing. Otherwise exactly the tapped row becomes
     * checked and inputText is cleared.
     */
    public void setCheckBox(int position) {
        if(data.get(position).isCheck) {
            return;
        }
        inputText = "";
        for(int i=0;i<data.size();i++) {
            if(i == position) {
                data.get(i).isCheck = true;
            } else {
                data.get(i).isCheck = false;
            }
        }
        // Forces the list to rebuild every row so all check images change together.
        notifyDataSetInvalidated();
    }
}
