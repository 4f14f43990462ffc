package com.galvonex.todonoticenew.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvonex.module.todo.R;
import com.galvonex.todonoticenew.data.TodoNoticeItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TodoNoticeItemAdapter extends BaseAdapter implements TodoNoticeItemListener {

    private LayoutInflater mInflater;
    /**
     * Keyed store of rows; its iteration order is the row order used by getItem and by every
     * position passed to callbacks.
     */
    private LinkedHashMap<String, TodoNoticeItem> items;
    private TodoNoticeItemListener actionListener = null;
    /**
     * Copied into each row binder in bindItem, so a change only shows after a refresh, which
     * setSelectable triggers.
     */
    private boolean selectable ;
    private String mCategory;
    private int todoType;

    public TodoNoticeItemAdapter(Activity context,String category,int todoType){
        items = new LinkedHashMap<String, TodoNoticeItem>();
        mInflater = LayoutInflater.from(context);
        this.mCategory = category;
        this.todoType = todoType;
    }

    private View newItemView(TodoNoticeItem data){
        // Inflated with a null parent, so the layout root's own layout params are not resolved
        // against the list.
        View view = mInflater.inflate(R.layout.todo_notice_msg_item_3,  null);
        return view;
    }

    public void bindItem( final int position, View convertView,  final TodoNoticeItem data ){
        // A new binder for each row call, so whatever it records (listener, tapped button,
        // animation state) belongs to this one row view.
        TodoNoticeItemBase todoNoticeItem = new DefaultTodoNoticeItem();
        todoNoticeItem.setTodoType(todoType);
        todoNoticeItem.setSelectable(selectable);
        todoNoticeItem.bindItem(position,mCategory,convertView,data);
        // The adapter registers itself, so row actions pass through onActionSelected below before
        // they reach the outer listener.
        todoNoticeItem.setActionListener(this);
    }

    public void setActionListener( TodoNoticeItemListener listener){
        this.actionListener = listener;
    }

    public synchronized void addItems( LinkedHashMap<String, TodoNoticeItem> items ){
        // Null or empty input returns early and skips the refresh.
        if( items == null || items.isEmpty()){
            return;
        }
        this.items.putAll(items);
        notifyDataSetChanged();
    }

    public int countPending(){
        int rvalue = 0;
        Set<Map.Entry<String,TodoNoticeItem>> set = items.entrySet();
        for( Map.Entry<String,TodoNoticeItem> entry : set){
            if( entry.getValue().isPending() ){  // 只统计待办状态
                rvalue++;
            }
        }
        return rvalue;
    }

    public int countChecked(){
        int rvalue = 0;
        Set<Map.Entry<String,TodoNoticeItem>> set = items.entrySet();
        for( Map.Entry<String,TodoNoticeItem> entry : set){
            if( entry.getValue().checked){
                rvalue++;
            }
        }
        return rvalue;
    }

    public List<TodoNoticeItem> getCheckedItems(){
        List<TodoNoticeItem> rlist = new ArrayList<TodoNoticeItem>();
        Set<Map.Entry<String,TodoNoticeItem>> set = items.entrySet();
        for( Map.Entry<String,TodoNoticeItem> entry : set){
            if( entry.getValue().checked ){
                rlist.add(entry.getValue());
            }
        }
        return rlist;
    }

    public synchronized void clearData(){
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if(position < 0 || position >= items.size()){
            return null;
        }

        int i = 0;
        // Counts entries in insertion order up to position; for example, position 2 returns the
        // third inserted item, so each lookup costs time linear in the position.
        for(Map.Entry<String,TodoNoticeItem> entry : items.entrySet()){
            if(i == position){
                return entry.getValue();
            }
            ++i;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when earlier items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TodoNoticeItem item = (TodoNoticeItem)getItem(position);

        View rootView = newItemView(item);
        bindItem(position,rootView,item);
        return rootView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void onActionSelected(final int position, final int buttonIndex, String appId) {
        if(actionListener != null){
            actionListener.onActionSelected(position, buttonIndex, appId);
        }
    }

    //  设置条目为可选模式
    public void setSelectable( boolean selectable ){
        this.selectable = selectable;
        this.notifyDataSetChanged();
    }

    public synchronized void removeItem(String key){
        items.remove(key);
        notifyDataSetChanged();
    }

    public synchronized void removeItemSilently(String key){
        // Same removal as removeItem but without notifyDataSetChanged, so the list keeps showing
        // the old rows until something else refreshes it.
        items.remove(key);
    }
}
