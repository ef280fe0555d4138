/*
 * Shows booking time slots in a RecyclerView from one of two lists: generic Slot items when slots
 * is non-null, otherwise ServiceProviderSlot items. A tap stores the tapped position as selected,
 * rebinds the grid, and reports this grid's groupIndex and the position to the SlotClickListener.
 * A slot is drawn selected only when its position is the selected one and groupIndex equals the
 * selectedGroup pushed in from outside, so the owner decides which grid shows the highlight.
 */
package com.vellaza.bookinglib.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.booking_model.ServiceProviderSlot;
import com.vellaza.baselib.model.booking_model.Slot;
import com.vellaza.baselib.util.ButtonDrawableFactory;
import com.vellaza.baselib.util.FormatUtils;
import com.vellaza.bookinglib.R;

import java.util.List;

public class SlotAdapter2 extends RecyclerView.Adapter<SlotAdapter2.SlotViewHolder> {

    private Context context;
    private List<Slot> slots;
    private List<ServiceProviderSlot> providerSlots;

    /**
     * -1 means no slot in this grid has been tapped.
     */
    private int selectedSlot = -1;
    private int selectedGroup = -1;
    /**
     * Fixed at construction; it identifies this grid to the owner in callbacks and in the
     * highlight test.
     */
    private int groupIndex = -1;

    private SlotClickListener listener;
    public SlotAdapter2(Context context, List<Slot> slots, List<ServiceProviderSlot> providerSlots, int groupIndex) {
        this.context = context;
        this.slots = slots;
        this.providerSlots = providerSlots;
        this.groupIndex = groupIndex;
    }


    @Override
    public SlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.slot_item_layout,
                parent, false);
        return new SlotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SlotViewHolder holder, final int position) {
        // If both lists are given, the generic slots win, matching getItemCount.
        if(slots!=null) {
            Slot slot = slots.get(position);
            holder.timeText.setText(FormatUtils.formatTime(slot.getStartTime()));
        } else if(providerSlots!=null){
            ServiceProviderSlot slot = providerSlots.get(position);
            holder.timeText.setText(FormatUtils.formatTime(slot.getStart_time()));
        }

        // Example: groupIndex 1, selectedGroup 0, selectedSlot 2 means slot 2 stays plain until
        // the owner pushes selectedGroup 1.
        if(selectedSlot== position && groupIndex==selectedGroup) {
            holder.itemView.setBackground(createItemBackground(true));
        } else {
            holder.itemView.setBackground(createItemBackground(false));
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local selection is stored and rebound before the owner hears of the tap. The
                // highlight shows only once a matching selectedGroup has been pushed in through
                // setSelectedGroup.
                setSelectedSlot(position);
                if(listener!=null) {
                    listener.onSlotClicked(groupIndex, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if(slots!=null) {
            return slots.size();
        }
        if(providerSlots!=null) {
            return providerSlots.size();
        }
        return 0;
    }

    public class SlotViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;

        public SlotViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tvSlot);
        }
    }

    /**
     * The selected state uses the primary colour and a darkened variant of it; the unselected
     * state uses white for both.
     */
    private StateListDrawable createItemBackground(boolean isSelected) {
        StateListDrawable background;
        if (isSelected) {
            background = ButtonDrawableFactory.createStateListDrawable(ButtonDrawableFactory.darkenColor(
                    context.getResources().getColor(R.color.primary_color_one)),
                    context.getResources().getColor(R.color.primary_color_one));
        } else {
            background = ButtonDrawableFactory.createStateListDrawable(context.getResources().getColor(R.color.color_white),
                    context.getResources().getColor(R.color.color_white));
        }
        return background;
    }

    public void setSelectedSlot(int position) {
        selectedSlot = position;
        // Rebinds every slot so the previously selected one loses its background.
        notifyDataSetChanged();
    }

    public interface SlotClickListener {
        void onSlotClicked(int groupPosition, int position);
    }

    public void setListener(SlotClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does not refresh by itself. ProviderSlotAdapter calls it just before setAdapter, which binds
     * the rows anyway.
     */
    public void setSelectedGroup(int groupPosition) {
        this.selectedGroup = groupPosition;
    }
}
