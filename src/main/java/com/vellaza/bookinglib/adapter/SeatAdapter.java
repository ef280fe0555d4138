/*
 * Shows a list of seat numbers, one text row per seat, using the view-holder pattern. A row view
 * is inflated only when none is recycled, and its holder is stored as the view's tag so it can be
 * fetched on reuse.
 */
package com.vellaza.bookinglib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vellaza.bookinglib.R;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.ArrayList;

public class SeatAdapter extends BaseAdapter {
    Context context;
    ArrayList<Integer> seats;

    private final LayoutInflater inflater;
    /**
     * One field shared by all calls and overwritten on each getView, so it is only valid during
     * the current call.
     */
    private SeatViewHolder holder;

    public SeatAdapter(Context context, ArrayList<Integer> seats) {
        this.context = context;
        this.seats = seats;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are not reached with a null
        // list.
        return seats != null ? seats.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return seats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        //binding data
        if (view == null) {
            holder = new SeatViewHolder();
            view = inflater.inflate(R.layout.seat_list_item, viewGroup, false);
            holder.seatText = view.findViewById(R.id.tvSeat);
            view.setTag(holder);
        } else {
            // A recycled view always carries the holder set when it was first inflated.
            holder = (SeatViewHolder) view.getTag();
        }
        // String.valueOf(Object) gives the decimal text, so 12 becomes "12"; a null element would
        // show as "null".
        holder.seatText.setText(String.valueOf(seats.get(position)));
        return view;
    }

    private static class SeatViewHolder {
        ApplicationTextView seatText;
    }
}
