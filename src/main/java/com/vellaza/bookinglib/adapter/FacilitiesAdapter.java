/*
 * Lists facilities, each row showing a cover image, name, duration choice, price and a book-now
 * button. Each bind creates a fresh DurationMap for the row and seeds it from the facility's first
 * duration. The row's spinner listener overwrites that object when a different duration is picked,
 * and the book-now tap passes the same object, together with the facility, to the hosting
 * FacilitiesListActivity. Row taps go to an optional OnFacilitySelectedListener set through
 * setFacilityClickListener. A footer holder bound for view type 2 shows or hides its progress bar
 * according to setFooterVisible.
 */
package com.vellaza.bookinglib.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.listener.OnFacilitySelectedListener;
import com.vellaza.baselib.model.booking_model.DurationMap;
import com.vellaza.baselib.model.booking_model.Facility;
import com.vellaza.baselib.util.ButtonDrawableFactory;
import com.vellaza.baselib.util.FormatUtils;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.activity.FacilitiesListActivity;
import com.vellaza.bookinglib.common.ApplicationViewSpinner;
import com.vellaza.language.widget.ApplicationTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FacilitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same list object the caller passed in; getItemCount treats null as empty.
     */
    private ArrayList<Facility> facilities;
    /**
     * FacilityViewHolder reads the context in a field initializer, so it is set before any holder
     * is created.
     */
    private Context context;
    private boolean footerVisible;
    /**
     * Optional; while it is null, taps on a row do nothing.
     */
    private OnFacilitySelectedListener facilityClickListener;

    public FacilitiesAdapter(Context context, ArrayList<Facility> facilities) {
        this.context = context;
        this.facilities = facilities;
    }

    // view type 1 is a facility row, view type 2 is the loading footer
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 1) {
            return createFacilityViewHolder(inflater, parent);
        } else if (viewType == 2) {
            return createFooterViewHolder(inflater, parent);
        }

        // Reached only for a type other than 1 or 2, which getItemViewType never returns.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    private RecyclerView.ViewHolder createFacilityViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View facilityItemView = inflater.inflate(R.layout.facilities_list_item, parent, false);

        return new FacilityViewHolder(facilityItemView);
    }

    private RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View footerView = inflater.inflate(R.layout.recyclerview_footer_layout, parent, false);

        return new FooterViewHolder(footerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FacilityViewHolder) {
            final FacilityViewHolder facilityViewHolder = (FacilityViewHolder) holder;

            final Facility facility = facilities.get(position);
            // Created on every bind, so this row's spinner and book-now listeners share one
            // selection object that no other row sees. It stays as constructed, new
            // DurationMap(null, 0, 0), when the facility has no durations.
            final DurationMap selectedDuration = new DurationMap(null, 0, 0);

            if (facility != null) {
                // Picasso loads the cover asynchronously into the ImageView and shows the default
                // product image until the load finishes.
                Picasso.with(context).load(facility.getCoverUrl()).placeholder(R.drawable.ic_default_product_image).into(facilityViewHolder.imageView);
                facilityViewHolder.nameText.setText(facility.getName());

                // getDurationMapList must not return null, since size() is called on the result
                // just below.
                final List<DurationMap> durationMaps = facility.getDurationMapList();
                // A new DurationAdapter is built on every bind, so a recycled spinner always lists
                // this facility's durations.
                DurationAdapter durationAdapter = new DurationAdapter(context, durationMaps);
                facilityViewHolder.durationSpinner.setAdapter(durationAdapter);
                if(durationMaps.size() > 0) {
                    // Fields are copied instead of keeping a reference, so later spinner picks
                    // change selectedDuration and not the entry in the facility's list.
                    selectedDuration.setDuration(durationMaps.get(0).getDuration());
                    selectedDuration.setPrice(durationMaps.get(0).getPrice());
                    selectedDuration.setId(durationMaps.get(0).getId());


                    // a spinner only when there is more than one duration to choose from
                    if(durationMaps.size() > 1) {
                        facilityViewHolder.durationSpinnerContainer.setVisibility(View.VISIBLE);
                        facilityViewHolder.durationText.setVisibility(View.GONE);
                        // Resetting to index 0 keeps the spinner in step with selectedDuration,
                        // which was just seeded from the first entry.
                        facilityViewHolder.durationSpinner.setSelection(0);
                    } else {
                        facilityViewHolder.durationSpinnerContainer.setVisibility(View.GONE);
                        facilityViewHolder.durationText.setVisibility(View.VISIBLE);
                        facilityViewHolder.durationText.setText(FormatUtils.formatDuration(selectedDuration.getDuration()));
                    }


                    // The price shows only when the facility has prices and the chosen duration's
                    // price is above 0; for example, a price of 0 hides the price container.
                    if(facility.getHasPrice() && selectedDuration.getPrice() > 0) {
                        facilityViewHolder.priceContainer.setVisibility(View.VISIBLE);
                        facilityViewHolder.priceText.setText(String.valueOf(selectedDuration.getPrice()));
                    } else {
                        facilityViewHolder.priceContainer.setVisibility(View.GONE);
                    }
                } else {
                    // a recycled row must not keep the previous facility's duration and price
                    facilityViewHolder.durationSpinnerContainer.setVisibility(View.GONE);
                    facilityViewHolder.durationText.setVisibility(View.VISIBLE);
                    facilityViewHolder.durationText.setText("");
                    facilityViewHolder.priceContainer.setVisibility(View.GONE);
                }

                // The listener's position parameter is the spinner's index and shadows the adapter
                // position. It copies the picked duration into the same selectedDuration object
                // that the book-now tap reads.
                facilityViewHolder.durationSpinner.setOnItemSelectedListener(new ApplicationViewSpinner.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(BaseAdapter adapter, int position) {

                        selectedDuration.setDuration(durationMaps.get(position).getDuration());
                        selectedDuration.setPrice(durationMaps.get(position).getPrice());
                        selectedDuration.setId(durationMaps.get(position).getId());

                        if(facility.getHasPrice() && selectedDuration.getPrice() > 0) {
                            facilityViewHolder.priceContainer.setVisibility(View.VISIBLE);
                            facilityViewHolder.priceText.setText(String.valueOf(selectedDuration.getPrice()));
                        } else {
                            facilityViewHolder.priceContainer.setVisibility(View.GONE);
                        }
                    }
                });

                // The context is cast to FacilitiesListActivity, so the adapter has to be created
                // with that activity as its context, or the tap throws ClassCastException.
                facilityViewHolder.bookNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FacilitiesListActivity) context).openProviderList(facility, selectedDuration);
                    }
                });

                facilityViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(facilityClickListener != null) {
                            facilityClickListener.onFacilitySelected(facility);
                        }
                    }
                });

                // A tap anywhere on the container around the spinner opens the spinner as if the
                // spinner itself had been tapped.
                facilityViewHolder.durationSpinnerContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        facilityViewHolder.durationSpinner.performClick();
                    }
                });

            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

            if (footerVisible) {
                footerViewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                footerViewHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return facilities != null ? facilities.size() : 0;
    }

    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? 2 : 1;
    }

    private boolean isFooterPosition(int position) {
        return position == facilities.size();
    }

    public void setFacilityClickListener(OnFacilitySelectedListener listener) {
        facilityClickListener = listener;
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pbFooter);
        }
    }

    /**
     * Finds the row's views once and gives the book-now button its coloured background when the
     * holder is created.
     */
    class FacilityViewHolder extends RecyclerView.ViewHolder {

        LinearLayout durationContainer;
        LinearLayout priceContainer;
        RelativeLayout durationSpinnerContainer;

        ImageView imageView;

        ApplicationTextView priceText;
        ApplicationTextView durationText;
        ApplicationTextView nameText;

        ApplicationViewSpinner durationSpinner;

        Button bookNowButton;
        /**
         * This runs before the constructor body and needs the adapter's context to be set already,
         * which the adapter constructor does.
         */
        StateListDrawable bookNowBackground = ButtonDrawableFactory.createStateListDrawable(context.getResources().getColor(R.color.primary_color_one));

        public FacilityViewHolder(View itemView) {
            super(itemView);

            bookNowButton = itemView.findViewById(R.id.btnBookNow);
            durationContainer = itemView.findViewById(R.id.llDuration);
            priceContainer = itemView.findViewById(R.id.llPrice);
            priceText = itemView.findViewById(R.id.tvPrice);
            nameText = itemView.findViewById(R.id.tvName);
            durationText = itemView.findViewById(R.id.tvDuration);

            imageView = itemView.findViewById(R.id.ivFacilityIamge);
            durationSpinner = itemView.findViewById(R.id.durationSpinner);
            durationSpinnerContainer = itemView.findViewById(R.id.rlDurationSpinner);

            bookNowButton.setBackground(bookNowBackground);
        }
    }
}
