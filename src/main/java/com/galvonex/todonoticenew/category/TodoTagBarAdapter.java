package com.galvonex.todonoticenew.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.context.AppContextHolder;
import com.galvonex.module.todo.R;

import java.util.List;

public class TodoTagBarAdapter extends RecyclerView.Adapter {
    private List<TodoCategory> tags;
    private TagClickListener tagClickListener = null;

    public TodoTagBarAdapter(List<TodoCategory> tags) {
        this.tags = tags;
    }

    public TagViewHolder createTagHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context rather than the parent's context, so item views do
        // not carry the hosting activity's theme.
        View view = LayoutInflater.from(AppContextHolder.getApplication())
                .inflate(R.layout.todo_notice_tag_item, parent, false);
        return new TagViewHolder(view);
    }

    public void bindTag(TagViewHolder holder, int position) {
        // Skips positions past the end of the list, so a stale bind after the list shrinks does
        // nothing.
        if (tags.size() <= position)
            return;
        final TodoCategory tag = tags.get(position);
        if (tag == null)
            return;

        holder.tagText.setText(tag.getTagName());
        if (tag.isSelect()) {
            holder.tagText.setTextColor(holder.tagText.getResources()
                    .getColor(R.color.theme_fc18));
            holder.tagText.setBackgroundResource(R.drawable.todo_tag_selected_bg);
        } else {
            holder.tagText.setTextColor(holder.tagText.getResources().getColor(R.color.fc1));
            holder.tagText.setBackgroundResource(R.drawable.todo_tag_bg);
        }

        // The listener field is read when the tap happens, not when the item is bound, so a
        // listener set after binding still receives taps. The position and tag are the values
        // captured when the item was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagClickListener != null)
                    tagClickListener.onTagClick(position, tag.getTagName());
            }
        });
    }

    /**
     * 标签的点击监听
     */
    public void setOnTagClickListener(TagClickListener listener) {
        tagClickListener = listener;
    }

    public void setTags(List<TodoCategory> tags) {
        // The adapter keeps the caller's list itself, and a full refresh redraws every item.
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since every size and get call dereferences it.
        return tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTag((TagViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagHolder(parent, viewType);
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        private TextView tagText;

        TagViewHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv_tag_name);
        }
    }
}
