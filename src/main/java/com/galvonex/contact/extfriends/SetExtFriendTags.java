/*
 * Lets the user set an external contact's tag name or build a list of tags, in one of three modes
 * read from the launching intent. The modes are: rename an existing tag on the server, return a
 * name and tag list to the caller, or create a new tag on the server. onCreate reads the extras
 * and shows either the single name input or the selected-tags area, depending on remarkNotNull. It
 * then draws the selected tags followed by an empty input chip, and requests default tags from the
 * server to show as candidates. Tapping a candidate either replaces the name and selected list
 * with that one tag, or appends it to the list. The title bar's save button dispatches on the mode
 * flags, checking fromTagsDetail before fromRemarkEdit.
 */
package com.galvonex.contact.extfriends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AddexttagRequest;
import com.galvonex.request.GetextdefaulttagsRequest;
import com.galvonex.request.RenameexttagRequest;
import com.galvonex.ui.view.TagsFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  外部联系人 标签设置 和 标签分组
 */
public class SetExtFriendTags extends SwipeBackActivity {

    LinearLayout tagsRootLayout;
    LinearLayout tagsEditContainer;
    LinearLayout selectedTagsContainer;
    EditText tagNameInput;

    TagsFlowLayout candidateTagsLayout;
    TagsFlowLayout m_selectedTagsLayout;

    /**
     * Tags chosen so far, in the order they are drawn and returned. onCreate guarantees it is
     * non-null.
     */
    private List<String> selectedTags;
    private List<String> defaultTags;

    private boolean fromTagsDetail = false;//是否从标签详情进入

    private boolean fromRemarkEdit = false; //是否为修改备注
    /**
     * When true, the chip area is shown and candidate taps append tags. When false, the single
     * name input is shown and a candidate tap replaces the list with that one tag.
     */
    private boolean remarkNotNull = false; //是否为已经存在备注
    private String previousValue;

    /**
     * Text of the trailing input chip, kept up to date by its TextWatcher. It is null just before
     * each change and right after a new input chip is added.
     */
    String currentInput;

    private void loadDefaultTags() {
        GetextdefaulttagsRequest request= new GetextdefaulttagsRequest(new Response.ResponseCallback<List<String>>() {

            @Override
            protected void onFail(NetworkException exception) {

            }

            @Override
            protected void onSuccess(List<String> result) {
                handleDefaultTags(result);
            }

            protected void handleDefaultTags(List<String> items){
                // A null or empty result leaves defaultTags and the candidate area unchanged;
                // onFail above does nothing.
                if(items != null && items.isEmpty() == false){
                    defaultTags = new ArrayList<>();
                    defaultTags.addAll(items);
                    showCandidateTags(defaultTags);
                }
            }
        });
        NetworkManager.getInstance().send(request);
    }

    private void addTag(){
        final String tagName = tagNameInput.getText().toString().trim();
        // A blank or whitespace-only name returns at once, with no request and no message.
        if(StringUtils2.isEmpty(tagName)){
            return;
        }
        AddexttagRequest request = new AddexttagRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onFail(NetworkException exception) {
                ToastUtils2.showMessage(SetExtFriendTags.this,exception.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void result) {
                // On success it opens the new tag's details screen with the trimmed name and
                // finishes, so Back does not return here.
                Intent intent = new Intent();
                intent.putExtra("intent_set_extfriendtags_values",tagName);
                intent.setClass(SetExtFriendTags.this,ExtfriendTagsDetailActivity.class);
                startActivity(intent);
                finish();
            }
        });
        request.setTagName(tagName);
        NetworkManager.getInstance().send(request);
    }

    /**
     * Appends an editable chip to the end of the selected-tags layout. Callers redraw the selected
     * tags first, because showSelectedTags removes all views, including any earlier input chip.
     */
    private void addInputTagView() {
        final View itemView = inflateSelectedTagView();
        final EditText tagInput = itemView.findViewById(R.id.et_tags);
        tagInput.setHint(getString(R.string.extfriend_tags_input_hint));
        ImageView deleteImage = itemView.findViewById(R.id.iv_tags_delete);
        // The delete icon is hidden because the input chip has no tag to remove yet.
        deleteImage.setVisibility(View.GONE);
        LinearLayout tagsEditRoot = itemView.findViewById(R.id.tags_edit_root);
        tagsEditRoot.setBackgroundResource(R.drawable.bg_tags_input_status);
        // Cleared so text typed into an earlier, now removed input chip cannot be added through
        // this one.
        currentInput = null;
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                currentInput = null;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                currentInput = s.toString();
            }
        });
        tagInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ENTER key-down is handled. ENTER key-up and all other keys return
                // false, so the EditText handles them normally.
                if ((KeyEvent.KEYCODE_ENTER == keyCode) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Empty, whitespace-only or already selected text consumes the key but adds
                    // nothing. The duplicate check uses the untrimmed text, so " a" and "a" count
                    // as different tags.
                    if (currentInput == null || StringUtils2.isEmpty(currentInput.trim())
                            || selectedTags.contains(currentInput)) {
                        return true;
                    }
                    // Example: with [a] selected, typing b and pressing ENTER gives [a, b]. The
                    // chips are redrawn and a new empty input chip is appended.
                    selectedTags.add(currentInput);
                    showSelectedTags(selectedTags);
                    addInputTagView();
                    return true;
                }
                return false;
            }
        });
        m_selectedTagsLayout.addView(itemView);
    }

    private View inflateSelectedTagView(){
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the caller attaches the view to its layout itself.
        return inflater.inflate(R.layout.extfriend_tags_item_selected, null);
    }

    private View inflateNormalTagView(){
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.extfriend_tags_item_normal, null);
    }

    /**
     * Rebuilds the candidate area from scratch on each call; a null list just clears it.
     */
    private void showCandidateTags(List<String> items){
        if(items == null){
            candidateTagsLayout.removeAllViews();
            return;
        }

        candidateTagsLayout.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            final String item = items.get(i);
            final View itemView = inflateNormalTagView();
            final TextView tagText = itemView.findViewById(R.id.tv_tags_valus);
            tagText.setText(item);
            // setOnClickListener on the next line makes the view clickable again, so taps still
            // reach the listener.
            tagText.setClickable(false);
            tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(selectedTags == null){
                        selectedTags = new ArrayList<>();
                    }
                    // Example: in single-name mode, tapping "VIP" sets the input to "VIP", puts
                    // the cursor at its end and makes selectedTags exactly [VIP]. In chip mode,
                    // "VIP" is appended only if missing, then the chips and input chip are
                    // rebuilt.
                    if(!remarkNotNull){
                        tagNameInput.setText(tagText.getText().toString());
                        tagNameInput.setSelection(tagText.getText().toString().length());
                        selectedTags.clear();
                        selectedTags.add(tagText.getText().toString());
                    }else{
                        if (!selectedTags.contains(tagText.getText().toString())) {
                            selectedTags.add(tagText.getText().toString());
                            showSelectedTags(selectedTags);
                            addInputTagView();
                        }
                    }
                }
            });
            candidateTagsLayout.addView(itemView);
        }
    }

    /**
     * Sends the rename request. On success it returns the new name under intent_new_tags_back with
     * RESULT_OK and finishes. On failure it shows the server's message and stays open.
     */
    private void renameTag(final String fromTagName, final String toTagName){
        RenameexttagRequest request= new RenameexttagRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onFail(NetworkException exception) {
                ToastUtils2.showMessage(SetExtFriendTags.this,exception.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void result) {
                Intent intent = new Intent();
                intent.putExtra("intent_new_tags_back", toTagName);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        request.setFromTagName(fromTagName);
        request.setToTagName(toTagName);
        NetworkManager.getInstance().send(request);
    }

    /**
     * Redraws the selected chips from items. Each chip is read-only, with no touch focus and a
     * hidden cursor, and its delete icon removes the tag matching the chip's shown text.
     */
    private void showSelectedTags(List<String> items){
        if(items == null){
            m_selectedTagsLayout.removeAllViews();
            return;
        }

        m_selectedTagsLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final String item = items.get(i);
            final View itemView = inflateSelectedTagView();
            final EditText tagInput = itemView.findViewById(R.id.et_tags);
            tagInput.setText(item);
            tagInput.setFocusableInTouchMode(false);
            tagInput.setCursorVisible(false);
            final ImageView delImage = itemView.findViewById(R.id.iv_tags_delete);
            delImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(selectedTags != null){
                        String curTag = tagInput.getText().toString();
                        if(selectedTags.contains(curTag)){
                            // remove(Object) drops only the first equal entry. The chips are then
                            // rebuilt, and a new input chip is appended because the rebuild
                            // removed the old one.
                            selectedTags.remove(curTag);
                            showSelectedTags(selectedTags);
                            addInputTagView();
                        }
                    }
                }
            });
            m_selectedTagsLayout.addView(itemView);

        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(getString(R.string.extfriend_set_tags));
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(getString(R.string.extfriend_save_remark));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order matters: a launch flagged both from tag details and from remark edit is
                // treated as a rename.
                if(fromTagsDetail){
                    // The input text is sent untrimmed here, while addTag trims it.
                    renameTag(previousValue,tagNameInput.getText().toString());
                } else if (fromRemarkEdit ) {
                    AnalyticsUtils.traceEvent("exfriend_tag_menu", getString(R.string.extfriend_tags_save_success));
                    Intent intent = new Intent();
                    intent.putExtra("intent_new_tags_back", tagNameInput.getText().toString());
                    // In single-name mode the returned list becomes just the typed name. In chip
                    // mode the list is returned as built, and the name field is still returned
                    // separately under intent_new_tags_back.
                    if (!remarkNotNull){
                        selectedTags.clear();
                        selectedTags.add(tagNameInput.getText().toString());
                    }
                    // The cast holds because selectedTags is either an ArrayList made here or an
                    // object read with getSerializableExtra.
                    intent.putExtra("intent_tags_list_back", (Serializable) selectedTags);
                    setResult(RESULT_OK,intent);
                    finish();
                } else{
                    // Neither mode flag is set, so a new tag is created on the server.
                    addTag();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setextfriend_tags);
        initTitleBar(this);
        if(getIntent() != null){
            previousValue = getIntent().getStringExtra("intent_previous_values");
            fromTagsDetail = getIntent().getBooleanExtra("intent_is_from_tagsdetail",false);
            fromRemarkEdit = getIntent().getBooleanExtra("intent_is_from_editextfriend_remark",false);
            remarkNotNull = getIntent().getBooleanExtra("intent_is_from_remark_no_null",false);
            // Unchecked cast of the caller's tag list. A missing extra leaves it null, and the
            // null is replaced below with an empty list.
            selectedTags = (List<String>) getIntent().getSerializableExtra("intent_tags_list");
        }
        if(selectedTags == null){
            selectedTags = new ArrayList<>();
        }
        tagsRootLayout = findViewById(R.id.ll_tags_view_root);
        candidateTagsLayout = findViewById(R.id.myTagGroup);
        tagNameInput = findViewById(R.id.input_jobname);
        //备注/标签
        tagsEditContainer = findViewById(R.id.set_tags_lay);
        selectedTagsContainer = findViewById(R.id.ll_selected_groups);
        m_selectedTagsLayout = findViewById(R.id.myTagGroupSelect);
        // Prefills the name input unless previousValue is empty. In rename mode the same value is
        // sent as fromTagName.
        if(!StringUtils2.isEmpty(previousValue)){
            tagNameInput.setText(previousValue);
        }
        if(fromRemarkEdit){ // 从修改备注进入
            AnalyticsUtils.traceEvent("exfriend_tag_menu", getString(R.string.extfriend_tags_open_setting));
        }
        //备注或标签显示
        if (remarkNotNull) {
            selectedTagsContainer.setVisibility(View.VISIBLE);
            tagsEditContainer.setVisibility(View.GONE);
        }else{
            selectedTagsContainer.setVisibility(View.GONE);
            tagsEditContainer.setVisibility(View.VISIBLE);
        }
        // Order: selected chips first, then the trailing input chip, then the asynchronous
        // candidate load, whose result fills the candidate area later.
        showSelectedTags(selectedTags);
        addInputTagView();
        loadDefaultTags();
    }
}
