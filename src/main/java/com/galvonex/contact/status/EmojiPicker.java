/*
 * Builds one grid cell per map entry, each holding an emoji code and its duration in minutes.
 * onCreate inflates the layout, finds the grid and then builds the list, so initViews has to run
 * before initEmojiList uses emojiGrid. show anchors the window to the bottom, sets its animation
 * and resizes it each time the dialog opens.
 */
package com.galvonex.contact.status;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jgxxjs.yzj.R;
import com.galvonex.contact.status.domain.EmojiStatus;
import com.galvonex.utils.ExprUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bottom dialog that lists emoji statuses from ExprUtils.emojiCodeMap. A tap reports the emoji
 * and its duration in minutes, then closes the dialog.
 */
public class EmojiPicker extends Dialog {

    private GridView emojiGrid;

    private Context context;

    private List<EmojiStatus> emojiList;
    private StatusEmojiAdapter emojiAdapter;
    private EmojiSelectListener listener;

    protected Window window;

    public interface EmojiSelectListener{
        public void onEmojiSelected(String emoji, int durationMinutes);
    }

    public EmojiPicker(Context context) {
        super(context, R.style.address_picker_style);
        this.context = context;
    }

    private void initEmojiList() {
        HashMap<String,Integer> codeTime = ExprUtils.emojiCodeMap;
        emojiList = new ArrayList<>();
        // The adapter is given the same list object that the loop below fills, so it sees every
        // entry once setAdapter runs.
        emojiAdapter = new StatusEmojiAdapter(context, emojiList);
        // Cells appear in the map's iteration order, which a HashMap does not define.
        for (Map.Entry<String,Integer> entry : codeTime.entrySet() ){
            String code = entry.getKey();
            Integer duration = entry.getValue();
            EmojiStatus emojiStatus = new EmojiStatus();
            emojiStatus.setEmoji(code);
            emojiStatus.setDurationMinutes(duration);
            emojiList.add(emojiStatus);
        }
        emojiGrid.setAdapter(emojiAdapter);
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i indexes emojiList directly because the adapter was built on that
                // same list. The dialog closes on every tap, even when no listener is set.
                if (listener != null){
                    listener.onEmojiSelected(emojiList.get(i).getEmoji(), emojiList.get(i).getDurationMinutes());
                }
                dismiss();
            }
        });
    }

    private void initViews(){
        emojiGrid = findViewById(R.id.contact_status_emoji_gv);
    }

    /**
     * The listener is read only at tap time, so it can be set before or after the dialog is shown.
     */
    public void setOnEmojiSelectListener(EmojiSelectListener listener){
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_status_emoji_picker);
        initViews();
        initEmojiList();
    }

    @Override
    public void show(){
        super.show();
        window = getWindow();
        window.setWindowAnimations(R.style.dialog_bottom);
        window.setGravity(Gravity.BOTTOM);
        WindowManager m = window.getWindowManager();
        Display d = m.getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        // For example, a display 2000 pixels tall gives a dialog 1400 pixels tall, while the width
        // spans the whole screen.
        p.height = (int) (d.getHeight() * 0.7); //高度设置为屏幕的0.7
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
    }
    
}
