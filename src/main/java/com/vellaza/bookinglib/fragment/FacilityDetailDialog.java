/*
 * Shows one facility in a full-screen dialog with its cover image, name, description and a list of
 * durations with prices. The facility and the flags come from the arguments. Opened from history,
 * the dialog hides the duration list and the Book Now button. Book Now either writes the chosen
 * duration back to a FacilityProviderActivity and closes, or hands the facility and the duration
 * to FacilitiesListActivity.openProviderList. onCreateDialog supplies a title-less white window
 * that fills the screen.
 */
package com.vellaza.bookinglib.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.booking_model.DurationMap;
import com.vellaza.baselib.model.booking_model.Facility;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.activity.FacilitiesListActivity;
import com.vellaza.bookinglib.activity.FacilityProviderActivity;
import com.vellaza.bookinglib.adapter.DurationPriceAdapter;
import com.vellaza.language.widget.ApplicationTextView;
import com.squareup.picasso.Picasso;

public class FacilityDetailDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_popup_booking_detail, container, false);
        getDialog().setCanceledOnTouchOutside(true);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        // The arguments must be present; the boolean flags read false when their keys are missing.
        Facility facility = getArguments().getParcelable("facility");
        // getString with a default returns the default when the key is missing or mapped to null.
        String label = getArguments().getString("facility_label", "");
        boolean isFromHistory = getArguments().getBoolean("isFromHistory");
        boolean isFromDetailScreen = getArguments().getBoolean("isFromDetailScreen");
        ApplicationTextView nameTitleTextView = root.findViewById(R.id.tvNameTitle);
        ApplicationTextView nameTextView = root.findViewById(R.id.tvName);
        ApplicationTextView descriptionTextView = root.findViewById(R.id.tvDescription);
        ApplicationTextView tvDurationPriceMap = root.findViewById(R.id.tvDurationPriceMap);

        RecyclerView rvDurationMap = root.findViewById(R.id.rvDurationMap);
        ImageView facilityImage = root.findViewById(R.id.ivFacility);
        Button btnBookNow = root.findViewById(R.id.btnBookNow);

        if (label != null) {
            nameTitleTextView.setText(label);
        }
        // All price views start visible; the history flag below hides them again.
        rvDurationMap.setVisibility(View.VISIBLE);
        rvDurationMap.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvDurationMap.setItemAnimator(new DefaultItemAnimator());
        rvDurationMap.setHasFixedSize(true);
        tvDurationPriceMap.setVisibility(View.VISIBLE);
        btnBookNow.setVisibility(View.VISIBLE);

        root.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        if (isFromHistory) {
            tvDurationPriceMap.setVisibility(View.GONE);
            rvDurationMap.setVisibility(View.GONE);
            btnBookNow.setVisibility(View.GONE);
        }

        // Without a facility or with no durations, the image, texts and Book Now listener are left
        // unset.
        if (facility != null && facility.getDurationMapList() != null && facility.getDurationMapList().size() > 0) {
            // The first duration is preselected unless the dialog is opened from the detail screen
            // of a FacilityProviderActivity, which supplies its current one.
            DurationMap duration = facility.getDurationMapList().get(0);
            if (isFromDetailScreen && getActivity() instanceof FacilityProviderActivity) {
                duration = ((FacilityProviderActivity) getActivity()).getDuration();
            }

            // The adapter gets the full list, the preselected duration and the facility's hasPrice
            // flag; getSelectedDuration is read back on Book Now.
            DurationPriceAdapter durationPriceAdapter = new DurationPriceAdapter(getContext(), facility.getDurationMapList(), duration, facility.getHasPrice());
            rvDurationMap.setAdapter(durationPriceAdapter);
            // Picasso shows the default product image while loading and when the load fails.
            Picasso.with(getContext()).load(facility.getCoverUrl()).placeholder(R.drawable.ic_default_product_image).error(R.drawable.ic_default_product_image).into(facilityImage);
            // A null name or description shows as empty text.
            nameTextView.setText(facility.getName());
            descriptionTextView.setText(facility.getDescription());


            btnBookNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail-screen path closes the dialog even when the host is not a
                    // FacilityProviderActivity. The other path requires the host to be a
                    // FacilitiesListActivity.
                    if (isFromDetailScreen) {
                        if (getActivity() instanceof FacilityProviderActivity) {
                            ((FacilityProviderActivity) getActivity()).setDuration(durationPriceAdapter.getSelectedDuration());
                        }
                        getDialog().dismiss();
                    } else {
                        ((FacilitiesListActivity) getActivity()).openProviderList(facility, durationPriceAdapter.getSelectedDuration());
                    }
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Placeholder content for the new window; the fragment's own view from onCreateView is
        // attached to the dialog by DialogFragment.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // Background and size are set after setContentView so the white window spans the whole
        // screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
