/*
 * Lists the user's own questions in a RecyclerView. Each row shows a question's text and, as its
 * answer, the text of the correct option, which QuestionService looks up from the correct-answer
 * value and the question. The list can be swapped through setVerticalList.
 */
package com.lanmebex.itbullsjava.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.models.QuestionData;
import com.lanmebex.itbullsjava.services.QuestionService;

import java.util.List;

/**
 * The questions the user wrote: each row shows the question and its correct answer.
 */
public class QuestionRequestListAdapter extends RecyclerView.Adapter<QuestionRequestListAdapter.ViewHolder> {
    private List<QuestionData> verticalList;
    private AppCompatActivity activity;

    public QuestionRequestListAdapter(List<QuestionData> verticalList, AppCompatActivity activity, Fragment fragment) {
        this.verticalList = verticalList;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the activity as context.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_question, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        QuestionData question = verticalList.get(position);
        holder.questionText.setText(question.getQuestion());
        holder.answerText.setText(QuestionService.getInstance()
                .getTextOfSpecificOption(question.getCorrectAnswer(), question));
    }

    @Override
    public int getItemCount() {
        // The count is read from the current list, so after setVerticalList it follows the new
        // list.
        return verticalList.size();
    }

    public void setVerticalList(List<QuestionData> verticalList) {
        // Only the reference changes; the RecyclerView redraws from the new list once the caller
        // notifies the adapter, for example with notifyDataSetChanged.
        this.verticalList = verticalList;
    }

    /**
     * Holds the question and answer views of a row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView questionText;
        private TextView answerText;

        ViewHolder(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.itemQuestionText);
            answerText = itemView.findViewById(R.id.itemAnswerText);
        }
    }
}
