package com.vellaza.baselib.model.task_model;

import com.google.gson.annotations.SerializedName;
import com.vellaza.baselib.model.TaskPrapatra;

import java.util.List;
import java.util.Map;

/**
 * Form submissions keyed by the form's prapatra id (as text).
 */
public class TaskDetail {

    @SerializedName("submission_list_map")
    private Map<String, List<TaskPrapatra>> submissionListMap;

    public Map<String, List<TaskPrapatra>> getSubmissionListMap() {
        return submissionListMap;
    }
}
