/*
 * Lists task submissions as rows that expand on tap. Each row shows a lower-cased date and time
 * followed by the submitter. Tapping a row's header flips the model's clicked flag and rebinds
 * every row. A clicked row gets a FormLinksAdapter for that submission's answers in its nested
 * list and shows the details container. The submission list is held by reference, so the model
 * objects carry the expanded state between binds.
 */
package com.vellaza.webviewlib.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.model.TaskPrapatra;
import com.vellaza.baselib.util.LogUtils;
import com.vellaza.baselib.util.SessionPreferences;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.webviewlib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskSubmissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = LogUtils.makeLogTag(TaskSubmissionAdapter.class);
    private List<TaskPrapatra> submissions;
    private Context context;
    private FragmentManager fragmentManager;
    SessionPreferences sessionPreferences;
    int screenWidth;

    public TaskSubmissionAdapter(Context context, List<TaskPrapatra> submissions, FragmentManager fragmentManager) {
        this.context = context;
        this.submissions = submissions;
        this.fragmentManager = fragmentManager;
        // The context must be a BaseActivity; any other Context makes this cast throw
        // ClassCastException.
        sessionPreferences = new SessionPreferences(context);
        DisplayMetrics metrics = new DisplayMetrics();
        ((BaseActivity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    private RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return new SubmissionViewHolder(layoutInflater.inflate(R.layout.task_submission_list_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return createViewHolder(layoutInflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SubmissionViewHolder) {
            SubmissionViewHolder submissionHolder = (SubmissionViewHolder) holder;
            // The header's tag carries the adapter position; the click listener reads it to find
            // which submission to toggle.
            submissionHolder.submissionHeader.setTag(position);
            // formatDate uses H, the 0 to 23 hour, next to an am/pm marker. For example, 21:07
            // renders as "21:07 pm", followed by two spaces and the submitter.
            String userNameTime = formatDate(submissions.get(position).getSubmitted_at()) + "  " + submissions.get(position).getSubmitted_by();
            submissionHolder.nameText.setText(userNameTime);

            // Only the last row hides its divider, so no line appears below the final item.
            if (position == submissions.size() - 1)
                submissionHolder.dividerLine.setVisibility(View.GONE);
            else
                submissionHolder.dividerLine.setVisibility(View.VISIBLE);

            // Visibility and answers follow the model's clicked flag rather than the view, so
            // recycled holders show the right state.
            if (submissions.get(position).isClicked()) {
                submissionHolder.detailsRecycler.setAdapter(new FormLinksAdapter(context, submissions.get(position).getAnswers(), fragmentManager));
                submissionHolder.detailContainer.setVisibility(View.VISIBLE);
            } else {
                submissionHolder.detailContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, though onBindViewHolder would still fail if called on one.
        return submissions != null ? submissions.size() : 0;
    }

    public class SubmissionViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView nameText;
        View dividerLine;
        LinearLayout submissionHeader;
        LinearLayout detailContainer;
        LinearLayoutManager layoutManager;
        RecyclerView detailsRecycler;

        public SubmissionViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.txtListItemName);
            this.dividerLine = itemView.findViewById(R.id.llDeviderLine);
            this.submissionHeader = itemView.findViewById(R.id.llSubmissionItemHeader);
            this.detailContainer = itemView.findViewById(R.id.llRecyclerDetailContainer);
            this.detailsRecycler = itemView.findViewById(R.id.recycler_Submission_Details);
            this.detailsRecycler.setItemAnimator(new DefaultItemAnimator());
            this.detailsRecycler.setHasFixedSize(true);
            // The nested list lays out vertically and uses the adapter's context, not the item
            // view's.
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            this.detailsRecycler.setLayoutManager(layoutManager);

            this.submissionHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a tag, only the full refresh below runs.
                    if (v.getTag() != null) {
                        int position = (Integer) v.getTag();
                        // Flips the flag on the shared model, so the next bind decides which rows
                        // are expanded.
                        if (submissions.get(position).isClicked())
                            submissions.get(position).setClicked(false);
                        else
                            submissions.get(position).setClicked(true);
                        // The answers adapter is set here before the refresh, so the tapped row
                        // has content even before onBindViewHolder runs again.
                        FormLinksAdapter adapter = new FormLinksAdapter(context, submissions.get(position).getAnswers(), fragmentManager);
                        detailsRecycler.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    // Rebinding every row lets onBindViewHolder show or hide each details
                    // container from its clicked flag.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Builds a new formatter on each call, using the default locale; lower-casing turns an "PM"
     * marker into "pm".
     */
    public String formatDate(Date inputDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy - H:mm aaa");
        return formatter.format(inputDate).toLowerCase();
    }
}
