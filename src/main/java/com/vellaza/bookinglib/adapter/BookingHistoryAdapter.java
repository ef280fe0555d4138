/*
 * Shows a list of bookings in a RecyclerView: one row per booking, then one loading-footer row at
 * the end. getItemCount reports the list size plus one, and getItemViewType maps that last
 * position to type 2 and every other position to type 1. onCreateViewHolder branches on that type,
 * while onBindViewHolder branches on the holder class it receives. The caller turns the footer's
 * progress bar on or off through setFooterVisible, and the change appears the next time the footer
 * row is bound. Tapping a booking row starts BookingHistoryDetailActivity with that booking's id.
 */
package com.vellaza.bookinglib.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.booking_model.Booking;
import com.vellaza.baselib.util.FormatUtils;
import com.vellaza.baselib.util.LogUtils;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.activity.BookingHistoryDetailActivity;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.ArrayList;
import java.util.List;

public class BookingHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String logTag = LogUtils.makeLogTag(BookingHistoryAdapter.class);

    private Context context;
    /**
     * The same list object the caller passed in, not a copy, so entries the caller adds to it show
     * up after the adapter is notified.
     */
    private ArrayList<Booking> bookings;
    /**
     * Read only when the footer row is bound, and false until setFooterVisible is first called.
     */
    private boolean footerVisible;
    /**
     * Passed on to openBookingDetail as its key argument on each row tap.
     */
    private String sourceScreen;

    public BookingHistoryAdapter(Context context, List<Booking> bookings, String sourceScreen) {
        // The cast throws ClassCastException for any List that is not an ArrayList, while a null
        // list passes and makes getItemCount return 0.
        this.bookings = (ArrayList<Booking>) bookings;
        this.context = context;
        this.sourceScreen = sourceScreen;
    }

    // view type 1 is a booking row, view type 2 is the loading footer
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 1) {
            return createBookingViewHolder(inflater,parent);
        } else if(viewType == 2) {
            return createFooterViewHolder(inflater,parent);
        }

        // Reached only for a type other than 1 or 2, which getItemViewType never returns.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    private RecyclerView.ViewHolder createBookingViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View bookingItemView = inflater.inflate(R.layout.booking_history_list_item, parent, false);
        return new BookingViewHolder(bookingItemView);
    }

    private RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View footerView = inflater.inflate(R.layout.recyclerview_footer_layout, parent, false);
        return new FooterViewHolder(footerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class, not the position, picks the branch; a footer holder is only created
        // for position bookings.size().
        if (holder instanceof BookingViewHolder) {
            final Booking booking = bookings.get(position);

            BookingViewHolder bookingViewHolder = (BookingViewHolder) holder;

            // Prefixing an empty string turns the value into a String, and getDisplayId must not
            // return null because toUpperCase is called on it.
            bookingViewHolder.bookingIdText.setText("" + booking.getDisplayId().toUpperCase());
            bookingViewHolder.facilityNameText.setText("" + booking.getFacilityName());
            bookingViewHolder.startTimeText.setText(FormatUtils.formatTime(booking.getStartTime()));
            // Dates go in parentheses after the time, so the start time and "(formatted date)" sit
            // in separate views.
            bookingViewHolder.startDateText.setText("(" + FormatUtils.formatDate(booking.getBookingDate()) + ")");
            bookingViewHolder.endTimeText.setText(FormatUtils.formatTime(booking.getEndTime()));
            bookingViewHolder.endDateText.setText("(" + FormatUtils.formatDate(booking.getBookingEndDate()) + ")");

            // Visibility is set in both branches, so a recycled row never shows the previous
            // booking's amount.
            if (booking.getHasPrice()) {
                bookingViewHolder.amountContainer.setVisibility(View.VISIBLE);
                bookingViewHolder.amountText.setText("" + booking.getPrice());
            } else {
                bookingViewHolder.amountContainer.setVisibility(View.GONE);
            }

            // A comment count of 3 is shown as " (3)", with a leading space.
            bookingViewHolder.commentsCountText.setText(" (" + booking.getCommentCount() + ")");

            // Each bind sets a new listener that replaces the one from the row's previous booking,
            // and the final local makes the click open this row's booking.
            bookingViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBookingDetail(context, BookingHistoryDetailActivity.class, sourceScreen, booking.getId());
                }
            });

            String bookingStatus = booking.getBookingStatus();
            ApplicationTextView bookingStatusTextView = bookingViewHolder.bookingStatusText;
            bookingStatusTextView.setText(bookingStatus);
            // Holders are recycled, so a row whose status is missing or none of the four below
            // must not keep a previous row's fading or flag colour.
            bookingViewHolder.itemView.setAlpha(1f);
            bookingViewHolder.statusFlag.clearColorFilter();
            // Status matching ignores case, so "CANCELLED" also fades the row to half opacity and
            // turns the flag red; any other status keeps full opacity and an untinted flag.
            if(bookingStatus != null) {
                if(bookingStatus.equalsIgnoreCase("Cancelled")) {
                    bookingViewHolder.itemView.setAlpha(0.5f);
                    bookingViewHolder.statusFlag.setColorFilter(context.getResources().getColor(R.color.primary_color_danger));
                } else if (bookingStatus.equalsIgnoreCase("Requested")) {
                    bookingViewHolder.itemView.setAlpha(1f);
                    bookingViewHolder.statusFlag.setColorFilter(context.getResources().getColor(R.color.user_color_blue));
                } else if (bookingStatus.equalsIgnoreCase("Confirmed")) {
                    bookingViewHolder.itemView.setAlpha(1f);
                    bookingViewHolder.statusFlag.setColorFilter(context.getResources().getColor(R.color.add_green_color));
                } else if (bookingStatus.equalsIgnoreCase("Completed")) {
                    bookingViewHolder.itemView.setAlpha(1f);
                    bookingViewHolder.statusFlag.setColorFilter(context.getResources().getColor(R.color.discount_green));
                }
            }

        } else if(holder instanceof FooterViewHolder) {

            FooterViewHolder footerHolder = (FooterViewHolder) holder;

            // Only the progress bar is toggled; the footer row itself stays in the list because
            // getItemCount always counts it.
            if(footerVisible)
                footerHolder.progressBar.setVisibility(View.VISIBLE);
            else
                footerHolder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The intent carries the booking id under "booking_id" and the flag "isFromHistoryList" set to
     * true.
     */
    private void openBookingDetail(Context context, Class<?> activityClass, String key, int bookingId) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("booking_id", bookingId);
        intent.putExtra("isFromHistoryList", true);
        context.startActivity(intent);
    }

    // one extra position for the footer
    @Override
    public int getItemCount() {
        // With 5 bookings this returns 6: positions 0 to 4 are booking rows and 5 is the footer. A
        // null list gives 0, so no footer appears either.
        return bookings != null ? bookings.size() +1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? 2 : 1;
    }

    private boolean isFooterPosition(int position) {
        // Only called for positions below getItemCount, which is 0 when bookings is null, so the
        // list is non-null whenever this runs.
        return position == bookings.size();
    }

    /**
     * Does not notify the adapter, so the footer position has to be rebound before the progress
     * bar changes on screen.
     */
    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
    }

    /**
     * Finds every child view once when the holder is created, so binding only sets values and does
     * no view lookups.
     */
    public class BookingViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout dateTimeCommentsContainer;
        LinearLayout bookingIdContainer;
        LinearLayout facilityNameContainer;
        LinearLayout amountContainer;

        ApplicationTextView bookingIdText;
        ApplicationTextView facilityNameText;
        ApplicationTextView startTimeText;
        ApplicationTextView startDateText;
        ApplicationTextView endTimeText;
        ApplicationTextView endDateText;
        ApplicationTextView commentsCountText;
        ApplicationTextView amountText;
        ApplicationTextView bookingStatusText;

        ImageView statusFlag;

        public BookingViewHolder(View itemView) {
            super(itemView);

            bookingIdContainer = itemView.findViewById(R.id.llBookingIDContainer);
            facilityNameContainer = itemView.findViewById(R.id.llFacilityNameContainer);
            amountContainer = itemView.findViewById(R.id.llAmountContainer);

            dateTimeCommentsContainer = itemView.findViewById(R.id.rlDateTimeCommentsContainer);
            bookingIdText = itemView.findViewById(R.id.tvBookingID);
            facilityNameText = itemView.findViewById(R.id.tvFacilityName);
            startTimeText = itemView.findViewById(R.id.tvStartTime);
            startDateText = itemView.findViewById(R.id.tvStartDate);
            endTimeText = itemView.findViewById(R.id.tvEndTime);
            endDateText = itemView.findViewById(R.id.tvEndDate);
            commentsCountText = itemView.findViewById(R.id.tvCommentsCount);
            amountText = itemView.findViewById(R.id.tvAmount);
            bookingStatusText = itemView.findViewById(R.id.tvBookingStatus);
            statusFlag = itemView.findViewById(R.id.ivStatusFlag);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.pbFooter);
        }
    }
}
