/*
 * Shows problem-area questions as chips with single selection held in this adapter as the chosen
 * id, not on the models. A tap stores the id, rebinds all rows so only matching ones are
 * highlighted, then reports the item and its index.
 */
package com.raldevo.adapters;

import android.content.Context;

import com.raldevo.models.ConsultantModel;

import java.util.ArrayList;

/** The pre-login intake's problem-area questions: a tap picks the question and reports it with its position. */
public class QuestionAdapter extends ChoiceAdapter<ConsultantModel> {

    public interface QuestionClickListener {
        void onQuestionClick(ConsultantModel model, int position);
    }

    private final ArrayList<ConsultantModel> items;
    private final QuestionClickListener listener;
    /**
     * -1 means nothing is chosen yet, as long as no question has id -1.
     */
    private long selectedId = -1;

    public QuestionAdapter(Context context, ArrayList<ConsultantModel> items, QuestionClickListener listener) {
        super(context, items);
        this.items = items;
        this.listener = listener;
    }

    @Override
    String label(ConsultantModel item) {
        return item.getName();
    }

    @Override
    int icon(ConsultantModel item) {
        return 0;
    }

    @Override
    boolean selected(ConsultantModel item) {
        return item.getId() == selectedId;
    }

    @Override
    void clicked(ConsultantModel item) {
        selectedId = item.getId();
        notifyDataSetChanged();
        listener.onQuestionClick(item, items.indexOf(item));
    }
}
