/*
 * Binds a list of service providers into RecyclerView rows and paints each row's background as
 * selected or plain. A tap on a row's info area opens that provider's details in
 * FacilityProviderActivity, but only when the context is that activity. A tap elsewhere on the row
 * records the selection, reports the provider and slot index to the listener, and rebinds every
 * row. clearSelection resets both selection fields so that no row stays highlighted.
 */
package com.vellaza.bookinglib.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.booking_model.ServiceProvider;
import com.vellaza.baselib.util.ButtonDrawableFactory;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.activity.FacilityProviderActivity;

import java.util.List;

/**
 * Shows one row per provider. Every row of this adapter is tagged with the same slot index passed
 * in, so a row is highlighted only when its provider id matches the selected provider and that slot
 * index is the selected one.
 */
public class ProviderAdapter extends RecyclerView.Adapter<ProviderAdapter.ProviderViewHolder> {

    Context context;
    List<ServiceProvider> providers;
    private ServiceProvider selectedProvider;
    private ProviderSelectionListener listener;
    private int slotIndex;
    /**
     * Starts at -1, so a provider preselected through the constructor is drawn plain until a row
     * tap or setSelectedPosition makes this equal slotIndex (unless slotIndex is itself -1).
     */
    private int selectedPosition = -1;

    public ProviderAdapter(Context context, List<ServiceProvider> providers, ServiceProvider selectedProvider, int slotIndex) {
        this.context = context;
        this.providers = providers;
        this.selectedProvider = selectedProvider;
        this.slotIndex = slotIndex;
    }

    @Override
    public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.provider_recycler_item, parent, false);

        return new ProviderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProviderViewHolder holder, final int position) {
        final ServiceProvider provider = providers.get(position);
        holder.nameText.setText(provider.getName());

        // Both tests are needed because the id match alone would highlight the provider in every
        // slot's list. Example: selected id 7, slotIndex 2, selectedPosition -1 gives a plain row;
        // after a tap sets selectedPosition to 2, the row with id 7 is highlighted.
        if (selectedProvider != null && selectedProvider.getId() == provider.getId()
                && selectedPosition == slotIndex) {
            holder.background.setBackground(createItemBackground(true));
        } else {
            holder.background.setBackground(createItemBackground(false));
        }

        // If the context is any other kind of Context, the tap does nothing.
        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof FacilityProviderActivity) {
                    ((FacilityProviderActivity) context).showProviderDetail(provider);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position captured at bind time is still current here because every click
                    // ends in notifyDataSetChanged, which rebinds all rows with fresh positions.
                    selectedProvider = providers.get(position);
                    listener.onProviderSelected(providers.get(position), slotIndex);
                    setSelectedPosition(slotIndex);
                }
                // This runs even with no listener, but selectedProvider is then left unchanged, so
                // the highlight follows whatever provider was selected before.
                selectedPosition = slotIndex;
                // A full rebind is what removes the highlight from the previously selected row.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows rather than failing.
        return providers == null ? 0 : providers.size();
    }

    public void clearSelection() {
        selectedPosition = -1;
        selectedProvider = null;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list, so the caller must trigger a rebind for the change to show.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface ProviderSelectionListener {
        void onProviderSelected(ServiceProvider provider, int slotIndex);
    }

    public void setListener(ProviderSelectionListener listener) {
        this.listener = listener;
    }

    public class ProviderViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RelativeLayout background;
        ImageView infoIcon;
        RelativeLayout infoLayout;

        public ProviderViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvProviderName);
            background = itemView.findViewById(R.id.rlBackground);
            infoIcon = itemView.findViewById(R.id.ivProviderInfo);
            infoLayout = itemView.findViewById(R.id.rlProviderInfo);
        }
    }

    /**
     * A new drawable is built on every bind. The selected state uses the primary colour together
     * with a darkened variant of it; the unselected state passes white for both colours.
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
}
