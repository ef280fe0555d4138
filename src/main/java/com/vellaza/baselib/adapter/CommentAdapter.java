/*
 * Each row is inflated from the comment item layout and shows the author, the text and the
 * creation time, which FormatUtils formats. The constructor stores the caller's list without
 * copying it, so changes the owner makes appear only after the owner notifies the adapter.
 */
package com.vellaza.baselib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.Comments;
import com.vellaza.baselib.util.FormatUtils;
import com.vellaza.bookinglib.R;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.List;

/**
 * Lists a booking's comments: who wrote each, its text and when.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private final Context context;
    private final List<Comments> comments;

    public CommentAdapter(Context context, List<Comments> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, and attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.comment_list_item, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // RecyclerView binds only positions below getItemCount, so a null list is never indexed
        // here.
        Comments comment = comments.get(position);
        holder.userText.setText(comment.getCommentedBy());
        holder.commentText.setText(comment.getText());
        holder.dateText.setText(FormatUtils.formatDateTime(comment.getCreatedAt()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        return comments == null ? 0 : comments.size();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView userText;
        ApplicationTextView commentText;
        ApplicationTextView dateText;

        /**
         * The three text views are looked up once per row, so binding only sets their text.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);
            userText = itemView.findViewById(R.id.txtCommentUser);
            commentText = itemView.findViewById(R.id.txtCommentText);
            dateText = itemView.findViewById(R.id.txtCommentDate);
        }
    }
}
