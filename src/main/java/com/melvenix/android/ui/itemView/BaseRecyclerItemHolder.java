/*
 * Base for RecyclerView rows that bind from a ListItem list by position. The constructor calls
 * bindViews, so subclasses must find their views there. Fields a subclass assigns in its own
 * constructor body, such as a listener, are still unset while bindViews runs.
 */
package com.melvenix.android.ui.itemView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.ui.filelist.ListItem;

import java.util.List;

public abstract class  BaseRecyclerItemHolder extends RecyclerView.ViewHolder {

     public BaseRecyclerItemHolder(View itemView) {
         super(itemView);
         bindViews(itemView);
     }

     //子类继承类必须实现该方法
     public abstract void bindViews(View itemView);

     public abstract void bindData(List<ListItem> list, int index);

     /**
      * Both callbacks do nothing by default, so subclasses override only the ones they need.
      */
     public static abstract class ItemListener {

          public void onItemClick(View view, int pos) {
          }
          public void  onItemLongClick(View view, int pos){

          }
     }

     /**
      * The listener under the name the lists' screens use.
      */
     public static abstract class OnItemClickListener extends ItemListener {
     }
 }
