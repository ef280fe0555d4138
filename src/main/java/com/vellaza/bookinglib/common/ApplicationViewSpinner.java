/*
 * A text view that works as a spinner. Once an adapter is set, clicking it opens a title-less
 * dialog that lists the adapter's items. Picking a row stores its position, tells the listener and
 * sets the view's own text from the chosen item. DurationMap items are shown through
 * FormatUtils.formatDuration, and any other item through its string form. Until setAdapter is
 * called, clicks do nothing.
 */
package com.vellaza.bookinglib.common;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.vellaza.baselib.util.FormatUtils;
import com.vellaza.baselib.model.booking_model.DurationMap;
import com.vellaza.bookinglib.R;
import com.vellaza.language.widget.ApplicationTextView;

public class ApplicationViewSpinner extends ApplicationTextView {

    /**
     * Items shown in the dialog; while this is null the click handler returns without opening
     * anything.
     */
    private BaseAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private Context context;
    private ApplicationViewSpinner clickedSpinner;
    /**
     * Stays -1 until a row is picked or setSelection is called directly.
     */
    private int selectedPosition = -1;

    public ApplicationViewSpinner(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public ApplicationViewSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public ApplicationViewSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs, defStyle);

    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.TextViewStyle, defStyle, 0);
        a.recycle();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    clickedSpinner = (ApplicationViewSpinner) v;
                    // A new dialog and list are built on every click, so nothing but the adapter
                    // and the stored position carries over between openings.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The inflated layout must hold a ListView with the id lvColors, which the
                    // adapter is attached to.
                    View layout = inflater.inflate(R.layout.dialog_listview, null);
                    ListView listView = layout.findViewById(R.id.lvColors);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // setSelection notifies the listener and updates the text before the
                            // dialog closes.
                            setSelection(position);
                            // Asks for a new layout pass after the text has changed.
                            ApplicationViewSpinner.super.requestLayout();
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(layout);
                    ViewGroup.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    // 250 dp turned into pixels for this screen; at a density of 2.0 the dialog is
                    // 500 px wide.
                    layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, context.getResources().getDisplayMetrics());
                    // The cast holds because a window's attributes are WindowManager.LayoutParams.
                    dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) layoutParams);
                    dialog.show();
                }
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public SpinnerAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Reads the adapter's item at the stored position, so it needs an adapter and a position the
     * adapter accepts.
     */
    public Object getSelectedItem() {
        return this.adapter.getItem(selectedPosition);
    }

    /**
     * The listener runs only when both a listener and an adapter are set, but the text is updated
     * in every case.
     */
    public void setSelection(int position) {
        this.selectedPosition = position;
        if (onItemSelectedListener != null && adapter != null) {
            onItemSelectedListener.onItemSelected(adapter, selectedPosition);
        }
        updateDisplayText();
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    private void updateDisplayText(){
        // A null item fails the instanceof test and takes the else branch, where string
        // concatenation turns it into text.
        if(this.getSelectedItem() instanceof DurationMap){
            DurationMap currentMap = (DurationMap) this.getSelectedItem();
            if(currentMap != null) {

                // The duration is cut to an int before being formatted.
                setText(FormatUtils.formatDuration(currentMap.getDuration().intValue()));
            }
        }else{

            setText(this.getSelectedItem()+"");
        }
    }

    /**
     * Receives the adapter and the chosen position, not the item itself.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(BaseAdapter parent, int position);
    }

}
