/*
 * Shows time slots as a list of formatted start times. The slot at selectedPosition is drawn in
 * primary_color_one and every other slot in the muted text colour. setSelectedPosition moves the
 * highlight and asks RecyclerView to rebind only the old and the new row.
 */
package com.vellaza.bookinglib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.booking_model.Slot;
import com.vellaza.baselib.util.FormatUtils;
import com.vellaza.bookinglib.R;

import java.util.List;

public class SlotAdapter extends RecyclerView.Adapter {

    Context context;
    RecyclerView recyclerView;
    List<Slot> slots;
    /**
     * -1 until the first setSelectedPosition call; after that it holds the position that was
     * highlighted before the latest change.
     */
    private int previousPosition = -1;
    /**
     * Starts at 0, so the first slot is highlighted before any selection is made.
     */
    private int selectedPosition = 0;
    LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSlotViewHolder((SlotViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSlotViewHolder(parent, viewType);
    }

    public SlotAdapter(Context context, List<Slot> slots, RecyclerView recyclerView) {
        this.context = context;
        this.slots = slots;
        this.recyclerView = recyclerView;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SlotViewHolder createSlotViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.slot_simple_layout, parent, false);
        return new SlotViewHolder(view);
    }

    public void bindSlotViewHolder(SlotViewHolder holder, int position) {

        final Slot slot = slots.get(position);

        // The colour is set on every bind because holders are recycled; a reused row would
        // otherwise keep the highlight from the slot it showed before.
        if(position == selectedPosition) {
            holder.slotText.setTextColor(context.getResources().getColor(R.color.primary_color_one));
        } else if(position == previousPosition) {
            holder.slotText.setTextColor(context.getResources().getColor(R.color.text_muted));
        } else {
            holder.slotText.setTextColor(context.getResources().getColor(R.color.text_muted));
        }

        holder.slotText.setText(FormatUtils.formatTime(slot.getStartTime()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return slots == null ? 0 : slots.size();
    }

    // highlights the new slot and refreshes the previously highlighted one
    public void setSelectedPosition(int index) {
        // With slot 0 highlighted, setSelectedPosition(3) rebinds rows 0 and 3: row 0 turns muted
        // and row 3 is highlighted. Passing the index that is already selected rebinds that one
        // row twice.
        previousPosition = selectedPosition;
        selectedPosition = index;
        notifyItemChanged(previousPosition);
        notifyItemChanged(index);
    }

    public class SlotViewHolder extends RecyclerView.ViewHolder {
        TextView slotText;

        public SlotViewHolder(View itemView) {
            super(itemView);

            slotText = itemView.findViewById(R.id.tvSlot);
        }
    }
}
