/*
 * Lists duration options with optional prices and keeps track of one selected DurationMap. The
 * selected row gets a filled background and the other rows a white one. A tap on a row makes that
 * row's DurationMap the selection and rebinds every row, so both the old and the new selection
 * redraw. The selection starts as the constructor argument, or as the first duration when that
 * argument is null, and callers read it back through getSelectedDuration.
 */
package com.vellaza.bookinglib.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.booking_model.DurationMap;
import com.vellaza.baselib.util.ButtonDrawableFactory;
import com.vellaza.baselib.util.FormatUtils;
import com.vellaza.bookinglib.R;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.List;

public class DurationPriceAdapter extends RecyclerView.Adapter {

    Context context;
    private List<DurationMap> durations;
    /**
     * Compared by id during binding; it stays null only when no selection was passed and the list
     * was null or empty.
     */
    private DurationMap selectedDuration;
    private boolean showPrice;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns DurationPriceViewHolder.
        bindDurationViewHolder((DurationPriceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDurationViewHolder(parent, viewType);
    }

    public DurationPriceAdapter(Context context, List<DurationMap> durations, DurationMap selectedDuration, boolean showPrice) {
        this.context = context;
        this.durations = durations;
        this.showPrice = showPrice;
        this.selectedDuration = selectedDuration;

        // default to the first duration when none is preselected
        if(selectedDuration == null && durations != null && durations.size() > 0) {
            this.selectedDuration = durations.get(0);
        }
    }

    public DurationPriceViewHolder createDurationViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.duration_price_map_item, parent, false);
        return new DurationPriceViewHolder(view);
    }

    public void bindDurationViewHolder(DurationPriceViewHolder holder, int position) {

        final DurationMap duration = durations.get(position);

        holder.durationText.setText(FormatUtils.formatDuration(duration.getDuration()));

        // A price of 0 hides the label even when showPrice is true.
        if(showPrice && duration.getPrice() > 0) {
            holder.priceText.setVisibility(View.VISIBLE);
            holder.priceText.setText("" + duration.getPrice());
        } else {
            holder.priceText.setVisibility(View.GONE);
        }

        // Matches by id rather than by object, so a preselected DurationMap from elsewhere still
        // highlights its row; the row's getId must not return null.
        if(duration.getId().equals(selectedDuration.getId())) {
            holder.background.setBackground(createBackground(true));
        } else {
            holder.background.setBackground(createBackground(false));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds every row, so the previously selected row loses its
                // fill too.
                selectedDuration = duration;
                notifyDataSetChanged();
            }
        });

    }

    private StateListDrawable createBackground(boolean filled) {
        // A selected row gets a darkened shade of primary_color_one as the first state colour and
        // primary_color_one as the second; an unselected row passes white for both, so its states
        // look the same.
        return filled ? ButtonDrawableFactory.createStateListDrawable(ButtonDrawableFactory.darkenColor(context.getResources().getColor(R.color.primary_color_one)), context.getResources().getColor(R.color.primary_color_one)) : ButtonDrawableFactory.createStateListDrawable((context.getResources().getColor(R.color.color_white)), (context.getResources().getColor(R.color.color_white)));
    }

    @Override
    public int getItemCount() {
        return durations != null ? durations.size() : 0;
    }

    public DurationMap getSelectedDuration() {
        return selectedDuration;
    }

    public class DurationPriceViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout background;
        ApplicationTextView durationText;
        ApplicationTextView priceText;

        public DurationPriceViewHolder(View itemView) {
            super(itemView);

            background = itemView.findViewById(R.id.rlBackground);
            durationText = itemView.findViewById(R.id.tvDuration);
            priceText = itemView.findViewById(R.id.tvPrice);
        }
    }
}
