/*
 * Renders a ButtonItem as a single button row from item_button_bean. The multi-type adapter calls
 * onCreateViewHolder once per new holder and onBindViewHolder each time a holder is reused. Each
 * bind sets the label and the click action.
 */
package com.galvonex.ui.activity.departmentGroup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.BusProvider;

import yzj.multitype.ItemViewProvider;

public class ButtonItemBinder extends ItemViewProvider<ButtonItem, ButtonItemBinder.ButtonHolder> {
    @Override
    protected ButtonHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return inflateHolder(inflater, parent);
    }

    protected ButtonHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_button_bean, parent, false);
        ButtonItemBinder.ButtonHolder holder = new ButtonItemBinder.ButtonHolder(view);
        return holder;
    }

    @Override
    protected void onBindViewHolder(ButtonHolder holder, ButtonItem item) {
        bindButton(holder, item);
    }

    protected void bindButton(ButtonHolder holder, ButtonItem item) {
        holder.button.setText(item.getText());
        // The listener is set again on every bind because holders are recycled. The posted
        // ConfirmClickEvent carries no data, so a subscriber cannot tell which button row was
        // tapped.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.postOnMain(new ConfirmClickEvent());
            }
        });
    }


    /**
     * The button is looked up once when the holder is built, so later binds skip findViewById.
     */
    static class ButtonHolder extends RecyclerView.ViewHolder {
        public Button button;

        ButtonHolder(View view) {
            super(view);
            button = view.findViewById(R.id.button);
        }
    }

}
