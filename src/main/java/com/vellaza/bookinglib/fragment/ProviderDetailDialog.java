/*
 * Shows one service provider in a full-screen dialog built on the same layout as the facility
 * dialog: photo, name, description and, when present, mobile number and email. The provider and an
 * optional title label come from the arguments, and everything but the close button stays unset
 * when no provider is passed. onCreateDialog supplies the same title-less white full-screen
 * window.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.vellaza.baselib.model.booking_model.ServiceProvider;
import com.vellaza.bookinglib.R;
import com.vellaza.language.widget.ApplicationTextView;
import com.squareup.picasso.Picasso;

public class ProviderDetailDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_popup_booking_detail, container, false);
        getDialog().setCanceledOnTouchOutside(true);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {

        // The arguments must be present and hold the provider under "provider".
        ServiceProvider provider = getArguments().getParcelable("provider");
        // A missing or null "provider_label" hides the name title below.
        String label = getArguments().getString("provider_label");
        ApplicationTextView nameTitleTextView = root.findViewById(R.id.tvNameTitle);
        ApplicationTextView descriptionTitleTextView = root.findViewById(R.id.tvDescriptionTitle);

        ApplicationTextView nameTextView = root.findViewById(R.id.tvName);
        ApplicationTextView descriptionTextView = root.findViewById(R.id.tvDescription);
        ApplicationTextView contactInfoTextView = root.findViewById(R.id.tvContactInfoTitle);
        ApplicationTextView contactNumberTextView = root.findViewById(R.id.tvContactNumber);
        ApplicationTextView emailTextView = root.findViewById(R.id.tvEmail);

        ImageView providerImage = root.findViewById(R.id.ivFacility);

        root.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        if (provider != null) {
            // Picasso shows the default product image while loading and when the load fails.
            Picasso.with(getContext()).load(provider.getPhotoUrl()).placeholder(R.drawable.ic_default_product_image).error(R.drawable.ic_default_product_image).into(providerImage);
            if(label!=null){
                nameTitleTextView.setText(label);
            }else{
                nameTitleTextView.setVisibility(View.GONE);
            }
            descriptionTitleTextView.setText(getResources().getString(R.string.description));
            // Concatenating with "" turns a null name or description into the text "null".
            nameTextView.setText("" + provider.getName());
            descriptionTextView.setText("" + provider.getDescription());
            // The contact title appears if either a number or an email is present; each detail
            // view appears only for its own value.
            if(provider.getMobileNumber()!=null) {
               contactInfoTextView.setVisibility(View.VISIBLE);
               contactNumberTextView.setVisibility(View.VISIBLE);
               contactNumberTextView.setText(provider.getMobileNumber());
            }
            if(provider.getEmail() != null) {
               contactInfoTextView.setVisibility(View.VISIBLE);
               emailTextView.setVisibility(View.VISIBLE);
               emailTextView.setText(provider.getEmail());
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Background and size are set after setContentView so the window fills the screen.
        dialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
