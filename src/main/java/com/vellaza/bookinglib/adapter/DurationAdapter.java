/*
 * Supplies duration options to an AdapterView-style widget, showing each DurationMap as formatted
 * duration text. getView reuses the row view it is handed when there is one; a new row has its
 * text view found once and stored in the view's tag, and later binds read it back from that tag.
 */
package com.vellaza.bookinglib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vellaza.baselib.model.booking_model.DurationMap;
import com.vellaza.baselib.util.FormatUtils;
import com.vellaza.bookinglib.R;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.List;

public class DurationAdapter extends BaseAdapter {

    Context context;
    private List<DurationMap> durations;
    private final LayoutInflater inflater;
    /**
     * Reassigned on every getView call to the holder of the row being bound, so it only describes
     * the most recent row.
     */
    private DurationViewHolder holder;

    public DurationAdapter(Context context, List<DurationMap> durations) {
        this.context = context;
        this.durations = durations;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows.
        return durations != null ? durations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return durations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            holder = new DurationViewHolder();
            convertView = inflater.inflate(R.layout.duration_list_item, parent, false);
            holder.durationText = convertView.findViewById(R.id.tvDuration);
            convertView.setTag(holder);
        } else {
            holder = (DurationViewHolder) convertView.getTag();
        }

        holder.durationText.setText(FormatUtils.formatDuration(durations.get(position).getDuration()));

        return convertView;
    }

    private static class DurationViewHolder {
        ApplicationTextView durationText;
    }
}
