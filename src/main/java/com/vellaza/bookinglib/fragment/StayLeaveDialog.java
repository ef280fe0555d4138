/*
 * Asks the user to stay or leave. Leave calls the registered listener and closes the dialog, or
 * finishes the host activity when there is no listener. Stay only closes the dialog. The message,
 * button labels and listener are plain fields that bindViews reads when the view is created, so
 * the setters must be called before the dialog is shown.
 */
package com.vellaza.bookinglib.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vellaza.baselib.util.ButtonDrawableFactory;
import com.vellaza.bookinglib.R;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;

public class StayLeaveDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Callback for the Leave button; the dialog closes itself right after calling it.
     */
    public interface StayLeaveListener {
        void onLeave();
    }

    /**
     * When null, Leave finishes the host activity instead.
     */
    private StayLeaveListener listener;
    private ApplicationButton stayButton;
    private ApplicationButton leaveButton;
    private ApplicationTextView confirmationView;
    private ApplicationTextView messageView;
    private String message;
    private String stayText;
    private String leaveText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.stay_leave_confirm_dailog, container, false);

        // The no-title feature has to be requested before the content is attached, so it stays in
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window lets the layout draw its own background shape.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().setCanceledOnTouchOutside(true);

        bindViews(root);
        return root;
    }

    private void bindViews(View root){
        leaveButton = root.findViewById(R.id.btnLeave);
        // The Leave button gets a state-list background built from three colors, and the Stay
        // button gets the factory's single-color one.
        StateListDrawable leaveBackground = ButtonDrawableFactory.fromColors(getResources().getColor(R.color.primary_color_three), getResources().getColor(R.color.background_secondary), getResources().getColor(R.color.background_primary));
        leaveButton.setBackground(leaveBackground);

        stayButton = root.findViewById(R.id.btnStay);
        StateListDrawable stayBackground = ButtonDrawableFactory.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        stayButton.setBackground(stayBackground);

        confirmationView = root.findViewById(R.id.tvConfirmationMessage);
        messageView = root.findViewById(R.id.tvMessage);

        leaveButton.setOnClickListener(this);
        stayButton.setOnClickListener(this);

        // A custom message replaces the confirmation text and hides the second message line.
        if (message != null) {
            confirmationView.setText(message);
            messageView.setVisibility(View.GONE);
        }

        // Labels are applied only when both are set; otherwise the layout's texts stay.
        if (leaveText != null && stayText != null) {
            leaveButton.setText(leaveText);
            stayButton.setText(stayText);
        }
    }

    @Override
    public void onClick(View view) {
        // One handler serves both buttons, chosen by view id.
        int id = view.getId();
        if (id == R.id.btnLeave) {
            if (listener != null) {
                listener.onLeave();
                getDialog().dismiss();
            } else {
                // No dismiss call here; the activity is finished with the dialog still attached.
                getActivity().finish();
            }
        } else if (id == R.id.btnStay) {
            getDialog().dismiss();
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The first argument labels Leave and the second Stay; both must be non-null to take effect.
     */
    public void setButtonLabels(String leave, String stay) {
        this.leaveText = leave;
        this.stayText = stay;
    }

    public void setListener(StayLeaveListener listener) {
        this.listener = listener;
    }
}
