/*
 * Checks the adapter that lists form submissions. A helper submits form 1 twice, fetches both
 * submissions through the booking API and binds them to a bare RecyclerView inside a started form
 * screen. The first test checks the row title, the divider on the first of two rows, and that
 * tapping a header opens and closes the answers of that row only. The second test rebinds an open
 * view holder to the other open position and checks that it then shows that submission's answers,
 * not stale ones.
 */
package com.vellaza.webviewlib.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.model.TaskPrapatra;
import com.vellaza.bookinglib.BookingTestSupport;
import com.vellaza.webviewlib.R;
import com.vellaza.webviewlib.activity.FormActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskSubmissionAdapterTest extends BookingTestSupport {


    /** Submits form 1 twice as its page does and lists the two submissions in the form screen. */
    private RecyclerView showSubmissions() throws Exception {
        // Both submission ids are passed in one task call so that one response returns both
        // submissions.
        int[] ids = {submitForm(1, "Q", "A").get("form_submission_id").getAsInt(), submitForm(1, "Purpose", "Meeting").get("form_submission_id").getAsInt()};
        // The map is keyed by form id as a string, so "1" selects the list for form 1.
        List<TaskPrapatra> submissions = ApiProvider.getBookingApi().getTaskDetail(AUTH, "en", ids).execute().body()
                .getSubmissionListMap().get("1");
        Intent intent = new Intent().putExtra("url", "forms/1").putExtra("title", "Visitor details");
        // setup() moves the activity through create, start and resume, so its fragment manager is
        // usable before it is handed to the adapter.
        FormActivity activity = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new TaskSubmissionAdapter(activity, submissions, activity.getSupportFragmentManager()));
        // Making the list the content view attaches it to the activity's window, so it can lay out
        // the rows the tests look up.
        activity.setContentView(list);
        return list;
    }

    @Test
    public void rowsShowSubmissionsAndHeaderTogglesAnswers() throws Exception {
        RecyclerView list = showSubmissions();
        View first = row(list, 0);
        String name = text(first, R.id.txtListItemName);
        // The title must begin with today's date in the default time zone, so the submissions are
        // assumed to be made on the day the test runs.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // The pattern expects an hour from 0 to 23, minutes, an am/pm marker, two spaces and the
        // submitter's name; name is passed as the failure message.
        assertTrue(name, name.matches(today + " - ([01]?\\d|2[0-3]):[0-5]\\d (am|pm)  Demo User"));
        // Rows start collapsed.
        assertFalse(shown(first, R.id.llRecyclerDetailContainer));
        // With two rows, only the first shows a divider; the last one does not.
        assertTrue(shown(first, R.id.llDeviderLine));
        assertFalse(shown(row(list, 1), R.id.llDeviderLine));

        // Tapping the header expands that row, and the row is looked up again afterwards instead
        // of reusing first.
        first.findViewById(R.id.llSubmissionItemHeader).performClick();
        View opened = row(list, 0);
        assertTrue(shown(opened, R.id.llRecyclerDetailContainer));
        RecyclerView answers = opened.findViewById(R.id.recycler_Submission_Details);
        // One answer is expected, because the first submission was made with the single pair "Q"
        // and "A".
        assertEquals(1, answers.getAdapter().getItemCount());
        View answer = answers.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Q", text(answer, R.id.txtFormName));
        assertEquals("A", text(answer, R.id.txtSubmitted));
        // Expanding row 0 must leave row 1 collapsed.
        assertFalse(shown(row(list, 1), R.id.llRecyclerDetailContainer));

        // A second tap on the same header collapses the row again.
        opened.findViewById(R.id.llSubmissionItemHeader).performClick();
        assertFalse(shown(row(list, 0), R.id.llRecyclerDetailContainer));
    }

    @Test
    public void openRowReboundToAnotherOpenSubmissionShowsItsAnswers() throws Exception {
        RecyclerView list = showSubmissions();
        // Both rows are opened, so the holder about to be rebound is expanded and so is the
        // position it is bound to.
        row(list, 0).findViewById(R.id.llSubmissionItemHeader).performClick();
        row(list, 1).findViewById(R.id.llSubmissionItemHeader).performClick();
        RecyclerView.ViewHolder second = list.getChildViewHolder(row(list, 1));
        // Binding row 1's holder to position 0 imitates recycling. The nested list must then show
        // the first submission's "Q", not the second submission's "Purpose" still left on the
        // holder.
        list.getAdapter().bindViewHolder(second, 0);
        RecyclerView answers = second.itemView.findViewById(R.id.recycler_Submission_Details);
        assertEquals("Q", text(row(answers, 0), R.id.txtFormName));
    }
}
