/*
 * Drives an expandable list in which each group is a provider and its only child is a three-column
 * grid of that provider's slots. Slots are looked up in the map by the provider id turned into a
 * string, and a provider with no entry has no child. Each grid's SlotAdapter2 is cached by group
 * position and reports taps back through onSlotClicked. That method records the group and slot,
 * passes the provider and slot to the SlotSelectionListener, and refreshes the list so every grid
 * is rebound with the new selected group.
 */
package com.vellaza.bookinglib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.booking_model.ServiceProvider;
import com.vellaza.baselib.model.booking_model.ServiceProviderSlot;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.activity.FacilityProviderActivity;

import java.util.HashMap;
import java.util.List;

public class ProviderSlotAdapter extends BaseExpandableListAdapter implements SlotAdapter2.SlotClickListener {
    private Context context;
    private List<ServiceProvider> providers;
    /**
     * Keys are the provider id concatenated with an empty string, so provider id 12 is looked up
     * as "12".
     */
    private HashMap<String, List<ServiceProviderSlot>> slotsByProvider;
    private LayoutInflater inflater;
    /**
     * Keyed by group position, not provider id. A cached adapter keeps the slot list it was
     * created with, so changes to slotsByProvider after the first bind are not picked up.
     */
    private HashMap<String, SlotAdapter2> childAdapters;
    /**
     * -1 means no slot is selected in any group.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;
    private SlotSelectionListener listener;

    public ProviderSlotAdapter(Context context,
                               List<ServiceProvider> providers,
                               HashMap<String, List<ServiceProviderSlot>> slotsByProvider) {
        this.context = context;
        this.providers = providers;
        this.slotsByProvider = slotsByProvider;
        this.inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        childAdapters = new HashMap<>();
    }

    @Override
    public int getGroupCount() {
        return providers == null ? 0 : providers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has either no child or exactly one, and that one child holds the whole slot
        // list rather than a single slot.
        return slotsByProvider.get(providers.get(groupPosition).getId() + "") == null ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return providers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the provider's whole slot list; childPosition is ignored because there is only
        // ever one child.
        return slotsByProvider.get(providers.get(groupPosition).getId() + "");
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, so they are reported as not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        final ServiceProvider provider = (ServiceProvider) getGroup(groupPosition);

        if (view == null) {
            // Inflating with a null parent means the root's layout_ attributes from the XML are
            // not applied.
            view = inflater.inflate(R.layout.provider_slot_group_item, null);
        }

        TextView name = view.findViewById(R.id.tvProviderName);
        name.setText(provider.getName().trim());

        ImageView dropdownExpanded = view.findViewById(R.id.ivDropdownExpanded);
        ImageView dropdownCollapsed = view.findViewById(R.id.ivDropdownCollapsed);

        // Only one of the two arrow icons is shown at a time.
        if (isExpanded) {
            dropdownExpanded.setVisibility(View.VISIBLE);
            dropdownCollapsed.setVisibility(View.GONE);
        } else {
            dropdownExpanded.setVisibility(View.GONE);
            dropdownCollapsed.setVisibility(View.VISIBLE);
        }

        RelativeLayout infoLayout = view.findViewById(R.id.rlProviderInfo);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof FacilityProviderActivity) {
                    ((FacilityProviderActivity) context).showProviderDetail(provider);
                }
            }
        });

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        List<ServiceProviderSlot> slots = (List<ServiceProviderSlot>) getChild(groupPosition, childPosition);

        if (view == null) {
            view = inflater.inflate(R.layout.provider_slot_child_layout, null);
        }

        RecyclerView slotsRecycler = view.findViewById(R.id.rvSlots);
        // A new three-column layout manager is attached on every bind, including binds of recycled
        // views.
        slotsRecycler.setLayoutManager(new GridLayoutManager(context, 3));

        // Example: group 0 uses key "0". The adapter is created once, on the first bind of that
        // group, and reused after that.
        SlotAdapter2 slotAdapter = childAdapters.get(groupPosition + "");
        if (slotAdapter == null) {
            // Passing null for the generic list makes SlotAdapter2 read from the provider slot
            // list instead.
            slotAdapter = new SlotAdapter2(context, null, slots, groupPosition);
            slotAdapter.setListener(this);
            childAdapters.put(groupPosition + "", slotAdapter);
        }
        // The current group selection is pushed on every bind. The grid highlights its selected
        // slot only when this value equals its own groupIndex, so the other grids drop their
        // highlight.
        slotAdapter.setSelectedGroup(selectedGroup);
        slotsRecycler.setAdapter(slotAdapter);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onSlotClicked(int groupPosition, int position) {
        // Example: a tap on the third slot of group 1 sets selectedGroup to 1 and selectedChild to
        // 2. The listener then receives providers[1] and item 2 of that provider's slot list.
        selectedGroup = groupPosition;
        selectedChild = position;
        if (listener != null) {
            listener.onSlotSelected(providers.get(groupPosition),
                    slotsByProvider.get(providers.get(groupPosition).getId() + "").get(position));
        }
        // The rebind calls getChildView again for the expanded groups, which sends the new
        // selectedGroup to each cached grid.
        notifyDataSetChanged();
    }

    /**
     * Cached grids keep their own selectedSlot, but with selectedGroup set to -1, no grid's
     * groupIndex matches, so none shows a highlight.
     */
    public void clearSelection() {
        selectedGroup = -1;
        selectedChild = -1;
        notifyDataSetChanged();
    }

    public void setListener(SlotSelectionListener listener) {
        this.listener = listener;
    }

    public interface SlotSelectionListener {
        void onSlotSelected(ServiceProvider provider, ServiceProviderSlot slot);
    }
}
