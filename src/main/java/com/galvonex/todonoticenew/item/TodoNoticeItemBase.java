package com.galvonex.todonoticenew.item;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.DateUtil;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.config.FeatureConfigsManager;
import com.galvonex.module.todo.R;
import com.galvonex.todonoticenew.data.TodoNoticeDataBtnParams;
import com.galvonex.todonoticenew.data.TodoNoticeItem;
import com.galvonex.todonoticenew.item.popup.TodoNoticeBtnPopup;
import com.galvonex.todonoticenew.model.TodoNoticeAnimations;

import java.util.ArrayList;
import java.util.List;

public abstract class TodoNoticeItemBase implements TodoNoticeItemListener{

    /**
     * Outer receiver of actions; when it is null, taps still animate but nothing is forwarded.
     */
    private TodoNoticeItemListener actionListener ;

    /**
     * Chooses the layout branch in bindHolder and the bottom button index; value 3 also makes
     * formatTitleTime append the created suffix.
     */
    protected int todoType = 0;
    private boolean selectable ;
    /**
     * Popup for this row's buttons; it gets the button list and listener again on every panel tap.
     */
    private TodoNoticeBtnPopup actionHelper = new TodoNoticeBtnPopup();

    /**
     * Written on a button tap or popup choice and read later by animation end listeners, so it
     * must hold its value until the chain finishes.
     */
    private int itemPosition = 0;
    private int buttonIndex = 0;   // onActionSelected中初始化该值
    /**
     * True between a button tap and the end of the hide animation; the hide listener clears it, so
     * only a hide started by a tap goes on to forward an action.
     */
    private boolean pendingAction = false;

    private TodoNoticeItem noticeData = null;  // onbind时初始化该值
    private ViewHolder2 currentHolder = null;  // onbind时初始化该值

    /**
     * Button parameters for this row; bindHolder adds the item's list here, and the popup, the
     * btnAction check and the btnIsDeal check all index into it by button index.
     */
    private List<TodoNoticeDataBtnParams.BtnParam> btnParams = new ArrayList<TodoNoticeDataBtnParams.BtnParam>();

    /**
     * Built lazily in initAnimations on the first bind and reused afterwards; hideAnimSet and
     * fadeOutAnimSet capture the holder passed to that first call.
     */
    private AnimationSet showAnimSet = null, hideAnimSet = null, fadeInAnimSet = null, fadeOutAnimSet = null;

    /**
     * Caches the row's views found by id in the given root; buttons keeps controlText1 to 4 in
     * that order, so a button's list index equals its BtnParam index.
     */
    class ViewHolder2{
        View rootView ;  // 根结点
        TextView checkbox;  // 选择框

        TextView controlText1, controlText2, controlText3, controlText4;  // 折叠按钮
        View divider2, divider3, divider4;    // 分割线

        TextView unreadDot; // 未读标记
        View bottomLayout ; // 页面最底部布局（查看详情）
        View controlLayout ;  // 页面最底部布局（按钮折叠）

        ImageView controlIcon;   // [更多]图标
        TextView bottomButton ;  // [查看详情]按钮

        LinearLayout controlContent;  // 按钮折叠布局
        TextView fromCategory;    // 发送人类型
        TextView fromName;        // 发送人姓名
        ImageView fromAvatar;     // 发送人头像
        View controlRoot;         // 按钮折叠根视图
        ImageView controlIconRight;  // 按钮折叠根视图右侧图标

        List<TextView> buttons;

        View noticeBg;
        RelativeLayout noticeDetail;
        DrawCircleView drawLine;
        RelativeLayout drawBg;

        ViewHolder2(View convertView){
            buttons = new ArrayList<TextView>();

            rootView = convertView.findViewById(R.id.todo_item_root) ;  // 根结点
            checkbox = (TextView) convertView.findViewById(R.id.todo_item_checkbox);   // 选择框

            controlText1 = (TextView) convertView.findViewById(R.id.tv_todo_notice_ctrl_text1);   // 按钮折叠
            controlText2 = (TextView) convertView.findViewById(R.id.tv_todo_notice_ctrl_text2);   // 按钮折叠
            controlText3 = (TextView) convertView.findViewById(R.id.tv_todo_notice_ctrl_text3);   // 按钮折叠
            controlText4 = (TextView) convertView.findViewById(R.id.tv_todo_notice_ctrl_text4);   // 按钮折叠
            divider2 = convertView.findViewById(R.id.v_divide_2);   // 分割线
            divider3 = convertView.findViewById(R.id.v_divide_3);   // 分割线
            divider4 = convertView.findViewById(R.id.v_divide_4);   // 分割线

            unreadDot = (TextView) convertView.findViewById(R.id.iv_unread) ;  // 未读标记
            bottomLayout = convertView.findViewById(R.id.todo_item_bottom_layout) ;  // 页面最底部布局（查看详情）
            controlLayout = convertView.findViewById(R.id.lay_item_control) ;  // 页面最底部布局（按钮折叠）

            controlIcon = (ImageView) convertView.findViewById(R.id.iv_item_control);   // [更多]图标
            bottomButton = (TextView) convertView.findViewById(R.id.tv_item_bottom_btn); // [查看详情]按钮

            controlContent = (LinearLayout) convertView.findViewById(R.id.todo_notice_control_content);  // 按钮折叠
            fromCategory = (TextView) convertView.findViewById(R.id.tv_item_todo_from_cate);    // 发送人类型
            fromName = (TextView) convertView.findViewById(R.id.tv_item_todo_from) ;    // 发送人
            fromAvatar = (ImageView) convertView.findViewById(R.id.item_todo_from_avatar);  // 发送人头像
            controlRoot = convertView.findViewById(R.id.rl_item_control);   // 按钮折叠根视图
            controlIconRight = (ImageView)convertView.findViewById(R.id.iv_item_control_right);   // 按钮折叠根视图右侧图标


            buttons.add(controlText1);
            buttons.add(controlText2);
            buttons.add(controlText3);
            buttons.add(controlText4);

            noticeBg =  convertView.findViewById(R.id.todo_notice_bg);
            noticeDetail = (RelativeLayout)convertView.findViewById(R.id.todo_notice_detail);
            drawLine = (DrawCircleView) convertView.findViewById(R.id.item_draw_line);
            drawBg = (RelativeLayout) convertView.findViewById(R.id.item_draw_bg);
        }
    }

    /**
     * Called by the adapter after setTodoType and setSelectable, so implementations can rely on
     * both being set.
     */
    public abstract void bindItem(final int position, String category, View convertView, TodoNoticeItem noticeItem);


    void bindHolder(final ViewHolder2 holder, final int position, final TodoNoticeItem data){

        //初始化动画
        initAnimations(holder);

        // Stored for onActionSelected and the animation listeners, which receive no holder or item
        // of their own.
        currentHolder = holder;
        noticeData = data;

        // 所有的按钮和分割线， 默认都是隐藏的
        holder.divider2.setVisibility(View.GONE);
        // Starting from all hidden means only buttons with a matching BtnParam become visible
        // below.
        holder.divider3.setVisibility(View.GONE);
        holder.divider4.setVisibility(View.GONE);
        holder.controlText1.setVisibility(View.GONE);
        holder.controlText2.setVisibility(View.GONE);
        holder.controlText3.setVisibility(View.GONE);
        holder.controlText4.setVisibility(View.GONE);

        holder.bottomLayout.setVisibility(View.GONE);  // 查看详情
        holder.controlLayout.setVisibility(View.GONE); // 按钮折叠

        // 不同的类型，显示不同的按钮或布局
        switch (todoType){
            // Type 1 shows the panel by default and the bottom agree button only for pending
            // items.
            case 1:   // 我的
                holder.bottomLayout.setVisibility(View.GONE);
                holder.controlLayout.setVisibility(View.VISIBLE);
                if(!FeatureConfigsManager.getInstance().getString("disableFeatures", "").contains("todoApprovalActionMore")) {
                    if (data.isPending()) {
                        holder.bottomLayout.setVisibility(View.VISIBLE);
                        holder.bottomButton.setVisibility(View.VISIBLE);
                        holder.bottomButton.setText(R.string.todo_notice_agree);
                    }
                }else {
                    holder.controlLayout.setVisibility(View.GONE);
                }
                break;
            // Types -2, -1 and 0 show only the button panel.
            case -2:
            case -1:
            case 0:
                holder.bottomLayout.setVisibility(View.GONE);
                holder.controlLayout.setVisibility(View.VISIBLE);
                break;
            // Type 2 shows neither part, and the button list check below can only hide the panel,
            // never show it.
            case 2:
                holder.bottomLayout.setVisibility(View.GONE);
                holder.controlLayout.setVisibility(View.GONE);
                break;
            case 3:  // 我的创建
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.bottomButton.setVisibility(View.VISIBLE);
                holder.bottomButton.setText(R.string.todo_notice_item_finish);  // 默认为结束
                // With supportDelete, a non-pending item loses the bottom button and a pending one
                // shows agree instead of finish; without supportDelete the finish label stays.
                if(data.supportDelete) {  // 支持删除
                    if(!data.isPending()) { // 不为待办，则隐藏结束和详情按钮
                       holder.bottomLayout.setVisibility(View.GONE);
                    }else {
                       holder.bottomButton.setText(R.string.todo_notice_agree);
                    }
                }
                holder.controlLayout.setVisibility(View.VISIBLE);
                break;
        }

            // Resets to full alpha before selection mode may dim a non-pending row to 0.5.
            holder.rootView.setAlpha( 1.0f);
        if(data.buttonInfo != null&& data.buttonInfo.btnParamList != null){
            btnParams.addAll(data.buttonInfo.btnParamList);

            // 在“稍后办”中可以忽略 “稍后办”
        if (todoType == -2) {
            // The later button is matched by its localized label text, so only the first button
            // whose btnText equals that string is removed.
            String later = ResourceUtils.getString2(R.string.todo_notice_item_later);
            int removeIndex = -1;
            for (int i = 0; i < btnParams.size(); ++i) {
                if (TextUtils.equals(later, btnParams.get(i).btnText)) {
                    removeIndex = i;
                    break;
                }
            }

            if (removeIndex >= 0) {
                btnParams.remove(removeIndex);
            }
        }
        }

        if (btnParams.size() <= 0) {
            holder.controlLayout.setVisibility(View.GONE);
            holder.controlContent.setVisibility(View.GONE);
        } else {
            // holder.buttons has exactly four views, so only the first four BtnParams
            // are bound here.
            for(int i=0; i<btnParams.size() && i<holder.buttons.size(); ++i){
                bindButton(i, position, holder, btnParams.get(i));
            }
        }

        // 选择框
        if( selectable ){
            // Selection mode hides the bottom button; pending items show the checked or unchecked
            // box, other items are dimmed to half alpha and get a third box background.
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.bottomLayout.setVisibility(View.GONE);
            // 只有状态为待办
            if( data.isPending()){
                if( data.checked){
                    holder.checkbox.setBackgroundResource(R.drawable.todo_item_checkbox_selected);
                }else{
                    holder.checkbox.setBackgroundResource(R.drawable.todo_item_checkbox_normal);
                }
            }else{
                holder.rootView.setAlpha(0.5f);
                holder.checkbox.setBackgroundResource(R.drawable.todo_item_checkbox_enabled);
            }
        }else{
            holder.checkbox.setVisibility(View.GONE);
        }

        // 按钮弹窗
        holder.controlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHelper.setBtnParams(btnParams);
                actionHelper.setListener(TodoNoticeItemBase.this);
                actionHelper.showPopup(AppContextHolder.getApplication(), holder.controlIcon, position, data.appid);
            }
        });

        // Bottom button indexes are negative so receivers can tell them from panel buttons: type 3
        // sends -1 when pending and -2 otherwise, type 1 sends -1, and other types send nothing.
        holder.bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    int btIndex = -1;
                    switch (todoType){
                        case 3:
                            btIndex = -2;  // 非待办状态为-2
                            if (data.isPending()) {
                                btIndex = -1;
                            }
                            actionListener.onActionSelected(position, btIndex, data.appid);
                            break;
                        case 1:
                            btIndex = -1;
                            actionListener.onActionSelected(position, btIndex, data.appid);
                            break;
                    }
                }
            }
        });
    }

    void bindUnread(final ViewHolder2 holder, final TodoNoticeItem data, String openId){
        holder.unreadDot.setVisibility(View.GONE);
        // The dot shows only for an unread item (read is 0) when openId is not the string -1.
        if(data.read == 0 && !TextUtils.equals(openId, "-1")){
            holder.unreadDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the avatar as a circle, sets the name, then sets the category label.
     */
    void bindFromInfo(final ViewHolder2 holder, String userImg, String userName, int groupCategory){
        // 设置发送人头像、姓名
        ImageLoaderUtils.displayCircleImageDefault(AppContextHolder.getApplication(), userImg, holder.fromAvatar);
        holder.fromName.setText(safeText(userName));
        // Category 2 sets the ext_business text and background; category 1 keeps the label's
        // current text; any other value returns before the label is made visible.
        switch (groupCategory){
            case 1:
                break;
            case 2:
                holder.fromCategory.setText(ResourceUtils.getString2(R.string.ext_business));
                holder.fromCategory.setBackgroundResource(R.drawable.bg_linkspace_group_icon);
                break;
            default:
                return;
        }
        holder.fromCategory.setVisibility(View.VISIBLE);
    }

    private void bindButton(int index, final int position, final ViewHolder2 holder, TodoNoticeDataBtnParams.BtnParam btnParam) {
        holder.buttons.get(index).setText(btnParam.btnText);
        holder.buttons.get(index).setVisibility(View.VISIBLE);

        // Captured per button so each click reports its own index.
        final int buttonIndex = index;
        holder.buttons.get(index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseControl(position, buttonIndex, holder);
            }
        });
    }

    // 折叠
    private void collapseControl(final int position, final int buttonIndex, final ViewHolder2 holder) {
        // Hides the unread dot as soon as a button is tapped.
        holder.unreadDot.setVisibility(TextView.GONE);

        // Recorded before the animation starts so the hide listener can forward the right action
        // when it ends.
        this.pendingAction = true;
        this.itemPosition = position;
        this.buttonIndex = buttonIndex;
        // When the panel content is not visible no animation runs, so the recorded action is
        // forwarded only by a later hide animation's end.
        if(holder.controlContent.getVisibility() == View.VISIBLE){
            holder.controlIconRight.startAnimation(fadeOutAnimSet);
            holder.controlContent.startAnimation(hideAnimSet);
        }
    }

    public void setActionListener( TodoNoticeItemListener listener){
        this.actionListener = listener;
    }

    /**
     * Maps null or empty to an empty string, so the name field gets an empty string instead of
     * null.
     */
    public String safeText(String text){
        if( TextUtils.isEmpty(text) ){
            return "";
        }
        return text;
    }

    @Override
    public void onActionSelected(final int position, final int buttonIndex, String appid) {
        this.itemPosition = position;
        this.buttonIndex = buttonIndex;
        // A popup choice whose btnAction is 2 plays the zoom animation chain on the stored holder
        // before forwarding; a negative index or any other action forwards at once, using the
        // stored item's appid rather than the argument.
        if(buttonIndex >= 0 && "2".equalsIgnoreCase(btnParams.get(buttonIndex).btnAction)){
            this.pendingAction = true;
            Animation.AnimationListener listener = createDetailListener(currentHolder);
            TodoNoticeAnimations.zoomOut(currentHolder.noticeBg, listener);
        } else if(actionListener != null && noticeData != null){
            actionListener.onActionSelected(position, buttonIndex, noticeData.appid);
        }
    }

    public void setSelectable( boolean selectable){
        this.selectable = selectable;
    }

    public void setTodoType( int type ){
        this.todoType = type;
    }

    /**
     * Each set is built only while its field is null, so later calls keep the first holder in the
     * hide and fade-out listeners.
     */
    private void initAnimations(final ViewHolder2 holder){
        if(showAnimSet == null){  // init show anim
            showAnimSet = new AnimationSet(true);
            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
            // Slides in from one own width to the right while fading in over 400 ms; fill-after
            // keeps the end state.
            TranslateAnimation ta = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

            showAnimSet.addAnimation(aa);
            showAnimSet.addAnimation(ta);

            showAnimSet.setDuration(400);
            showAnimSet.setFillAfter(true);
            showAnimSet.setFillEnabled(true);
        }

        if(fadeInAnimSet == null){ //init fade in anim
            fadeInAnimSet = new AnimationSet(true);
            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimSet.addAnimation(aa);

            fadeInAnimSet.setDuration(400);
        }

        if(hideAnimSet == null){  // init hide anim
            hideAnimSet = new AnimationSet(true);
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            // The reverse of show: slides one width to the right and fades out over 200 ms; the
            // listener on the translate part drives the action once the slide ends.
            Animation ta = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            ta.setAnimationListener(createHideListener(holder));

            hideAnimSet.addAnimation(aa);
            hideAnimSet.addAnimation(ta);

            hideAnimSet.setDuration(200);
            hideAnimSet.setFillAfter(true);
            hideAnimSet.setFillEnabled(true);
        }

        if(fadeOutAnimSet == null){  // init fade out anim
            fadeOutAnimSet = new AnimationSet(true);
            Animation aa = new AlphaAnimation(1.0f, 0.0f);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides the right icon once the 230 ms fade ends.
                    holder.controlIconRight.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            fadeOutAnimSet.addAnimation(aa);

            fadeOutAnimSet.setDuration(230);
        }
    }

    private Animation.AnimationListener createHideListener(final ViewHolder2 holder){
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The content is gone after any hide, but only a hide started by a button tap
                // continues past this point.
                holder.controlContent.setVisibility(View.GONE);
                if(!pendingAction){
                    return;
                }

                pendingAction = false;
                // A btnIsDeal of 1 plays the zoom chain before forwarding; otherwise the action is
                // forwarded at once. The size check keeps buttonIndex in range; for example, index
                // 2 needs at least three params.
                if(btnParams != null && btnParams.size() > buttonIndex && btnParams.get(buttonIndex).btnIsDeal.equalsIgnoreCase("1")){
                    Animation.AnimationListener listener = createDetailListener(holder);
                    TodoNoticeAnimations.zoomOut(holder.noticeBg, listener);
                } else{
                    if(actionListener != null && noticeData != null){
                        actionListener.onActionSelected(itemPosition, buttonIndex, noticeData.appid);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    /**
     * Chain order: zoomOut, then this step hides the detail, shows the drawing background and
     * zooms in, then the line view draws and signals its end, then zoomOutFadeAway, then collapse,
     * and the finish step forwards the action.
     */
    private Animation.AnimationListener createDetailListener(final ViewHolder2 holder){
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.noticeDetail.setVisibility(View.INVISIBLE);
                holder.drawBg.setVisibility(View.VISIBLE);

                Animation.AnimationListener listener = createLineListener(holder);
                TodoNoticeAnimations.zoomIn(holder.noticeBg, listener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    private Animation.AnimationListener createLineListener(final ViewHolder2 holder){
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.drawLine.setVisibility(View.VISIBLE);
                Animation.AnimationListener listener = createBgListener(holder);
                // The drawing view calls this listener itself, so the next step waits for the
                // drawing rather than for a view animation.
                holder.drawLine.setListener(listener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    private Animation.AnimationListener createBgListener(final ViewHolder2 holder){
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation.AnimationListener listener = createEndListener(holder);
                TodoNoticeAnimations.zoomOutFadeAway(holder.noticeBg, listener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    private Animation.AnimationListener createEndListener(final ViewHolder2 holder){
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.drawBg.setVisibility(View.GONE);
                Animation.AnimationListener listener = createFinishListener(holder);
                TodoNoticeAnimations.collapse(holder.noticeBg, listener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    private Animation.AnimationListener createFinishListener(final ViewHolder2 holder){
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                holder.noticeDetail.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The background is removed before forwarding, so the listener sees the collapsed
                // row; itemPosition and buttonIndex still hold the values recorded at the tap.
                holder.noticeBg.setVisibility(View.GONE);
                if(actionListener != null && noticeData != null){
                    actionListener.onActionSelected(itemPosition, buttonIndex, noticeData.appid);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    /**
     * Empty input gives the unknown text. A date the relative formatter reports as today shows
     * only the time; any other date shows relative date R and time T as R T. Type 3 then appends
     * the created suffix.
     */
    String formatTitleTime(String dateStr){
        String retDate = "";
        String retTimeStr = "";
        if (TextUtils.isEmpty(dateStr)) {
            return ResourceUtils.getString2(R.string.todo_notice_title_unknow_text);
        }
        retDate = DateUtil.formatRelativeDate(dateStr);
        String todayString = ResourceUtils.getString2(R.string.todo_notice_title_time_today);
        // An empty relative date also falls back to the unknown text.
        if (TextUtils.isEmpty(retDate)) {
            retTimeStr = ResourceUtils.getString2(R.string.todo_notice_title_unknow_text);
        } else {
            // Compared with the localized today string; if that string is empty, the date part is
            // always kept.
            if (!TextUtils.isEmpty(todayString) && todayString.equals(retDate)) {
                retTimeStr = DateUtil.formatTime(dateStr);
            } else {
                retTimeStr = retDate + " " + DateUtil.formatTime(dateStr);
            }
        }
        if(todoType == 3){
            retTimeStr = retTimeStr + AppContextHolder.getApplication().getString(R.string.todo_notice_create);
        }
        return retTimeStr;
    }

}
