/*
 * Renders a help question as a list row and opens CastHelpAnswerActivity for that question when
 * the row is tapped. The Activity given to the constructor is the context used to start the answer
 * screen.
 */
package com.galvonex.cast.help.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.cast.R;
import com.galvonex.cast.help.CastHelpAnswerActivity;
import com.galvonex.cast.help.bean.QuestionHelpItem;
import com.galvonex.ui.common.CommonListItem;

import yzj.multitype.ItemViewProvider;

class QuestionProvider extends ItemViewProvider<QuestionHelpItem, QuestionProvider.ViewHolder> {

    private Activity activity;

    QuestionProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cast_item_help_question, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, QuestionHelpItem item) {
        // The question is stored as a string resource id and is resolved with the row's own
        // context at bind time.
        holder.questionItem.getSingleHolder().setTitle(holder.itemView.getContext().getString(item.getQuestion()));
        // The listener is replaced on every bind, so a recycled holder opens the item it currently
        // shows rather than the one it was first bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastHelpAnswerActivity.start(activity, item);
            }
        });
    }

    /**
     * The CommonListItem is looked up once per holder, so binds do not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CommonListItem questionItem;

        public ViewHolder(View itemView) {
            super(itemView);
            questionItem = itemView.findViewById(R.id.cast_item_help_question_cli);
        }
    }

}
