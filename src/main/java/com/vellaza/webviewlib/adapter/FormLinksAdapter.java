/*
 * Binds each Item to a form_link_list_item row and tags the row with its position, so the holder's
 * single click listener can find the Item later. In link mode, the mandatory label depends on
 * whether the item id is in mandatoryPrapatra. The submitted label depends on whether the
 * submission map has a non-empty list under that id as text. Both labels show only when showStatus
 * is set. A tap starts FormActivity with REQUEST_CODE, so the submission ids reach the hosting
 * activity's onActivityResult.
 */
package com.vellaza.webviewlib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.TaskPrapatra;
import com.vellaza.baselib.model.interlink_model.Item;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.webviewlib.R;
import com.vellaza.webviewlib.activity.FormActivity;

import java.util.List;
import java.util.Map;

/**
 * Lists form links, one row per form item marked when mandatory and when submitted; where forms
 * can be filled, tapping a row opens the form for a result. Built with the 3-argument constructor
 * it lists a submission's answers instead (question and answer).
 */
public class FormLinksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The request code the host activity should check in onActivityResult to pick up the ids
     * FormActivity returns.
     */
    public static final int REQUEST_CODE = 101;
    private Context context;
    private List<Item> items;
    /**
     * Ids of the forms that must be filled. Null means no row is marked mandatory.
     */
    private List<Integer> mandatoryPrapatra;
    /**
     * Keys are the form id as text; null means no row is marked submitted.
     */
    private Map<String, List<TaskPrapatra>> submissionListMap;
    /**
     * When true, each row shows a question and its answer instead of status labels.
     */
    private boolean isAnswerList;
    private boolean showStatus;
    private FragmentManager fragmentManager;
    /**
     * When false, every row tap is ignored.
     */
    private boolean canFill;

    public FormLinksAdapter(Context context, List<Item> items, List<Integer> mandatoryPrapatra,
                            Map<String, List<TaskPrapatra>> submissionListMap, boolean isAnswerList,
                            boolean showStatus, FragmentManager fragmentManager, boolean canFill) {
        this.context = context;
        this.items = items;
        this.mandatoryPrapatra = mandatoryPrapatra;
        this.submissionListMap = submissionListMap;
        this.isAnswerList = isAnswerList;
        this.showStatus = showStatus;
        this.fragmentManager = fragmentManager;
        this.canFill = canFill;
    }

    /**
     * Answer mode: no mandatory ids and no submissions, with status labels off and tapping
     * disabled.
     */
    public FormLinksAdapter(Context context, List<Item> answers, FragmentManager fragmentManager) {
        this(context, answers, null, null, true, false, fragmentManager, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new FormViewHolder(layoutInflater.inflate(R.layout.form_link_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FormViewHolder) {
            FormViewHolder formHolder = (FormViewHolder) holder;
            Item item = items.get(position);
            // The tag is set again on every bind, so a recycled row always points at its current
            // position when tapped.
            formHolder.itemView.setTag(position);
            formHolder.nameText.setText(item.getName());
            // Answer mode reuses the submitted label to show the answer text, then returns before
            // the status checks run.
            if (isAnswerList) {
                formHolder.mandatoryText.setVisibility(View.GONE);
                formHolder.submittedText.setText(item.getDescription());
                formHolder.submittedText.setVisibility(View.VISIBLE);
                return;
            }
            // contains compares the boxed id by value, so id 7 matches an Integer 7 in the list.
            boolean mandatory = mandatoryPrapatra != null && mandatoryPrapatra.contains(item.getId());
            // String.valueOf turns id 12 into "12" to match the map's text keys.
            List<TaskPrapatra> submissions = submissionListMap != null ? submissionListMap.get(String.valueOf(item.getId())) : null;
            formHolder.mandatoryText.setVisibility(showStatus && mandatory ? View.VISIBLE : View.GONE);
            // A present but empty list counts as not submitted, so the label stays hidden.
            formHolder.submittedText.setVisibility(showStatus && submissions != null && !submissions.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null item list shows no rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    public class FormViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView nameText;
        ApplicationTextView mandatoryText;
        ApplicationTextView submittedText;

        public FormViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.txtFormName);
            this.mandatoryText = itemView.findViewById(R.id.txtMandatory);
            this.submittedText = itemView.findViewById(R.id.txtSubmitted);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early when canFill is false, which is always the case in answer
                    // mode, and when the row has not been bound yet and so has no tag.
                    if (!canFill || v.getTag() == null)
                        return;
                    // The tag holds the adapter position from the row's last bind.
                    Item item = items.get((Integer) v.getTag());
                    // The context must be an Activity, because it is cast to one to start
                    // FormActivity for a result.
                    Intent intent = new Intent(context, FormActivity.class);
                    intent.putExtra("prapatra_id", item.getId());
                    // url and title are the extras FormActivity reads to load the page and to set
                    // its toolbar title.
                    intent.putExtra("url", item.getUrl());
                    intent.putExtra("title", item.getName());
                    ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
                }
            });
        }
    }
}
