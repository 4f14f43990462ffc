package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.DialogWorkTop;
import com.melvenix.android.data.Category;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.CreateTaskFragment;
import com.melvenix.android.ui.fragment.WorkFragment;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.TrackUtils;

public class TodoActivity extends SwipeBackActivity implements View.OnClickListener {
    private int clickFlag = 0;
    private TextView undoTab, doneTab, ignoreTab;
    private View undoLine, doneLine, ignoreLine;


    /**
     * Request code for CreateTaskFragment; onActivityResult matches against it.
     */
    private final int createRequestCode = 17;
    private DialogWorkTop workTopDialog = null;
    private String currentFragmentTag = "";

    private void bindTabClicks() {
        undoTab.setOnClickListener(this);
        doneTab.setOnClickListener(this);
        ignoreTab.setOnClickListener(this);
    }

    private void updateTabs(Category.Todo todo) {
        // 0 and 4 are View.VISIBLE and View.INVISIBLE. Inactive underlines keep their layout
        // space, so the tabs do not shift.
        undoLine.setVisibility(todo == Category.Todo.UNDO ? 0 : 4);
        doneLine.setVisibility(todo == Category.Todo.DONE ? 0 : 4);
        ignoreLine.setVisibility(todo == Category.Todo.IGNORE ? 0 : 4);

        undoTab.setTextColor(getResources().getColor(todo == Category.Todo.UNDO ? R.color.fc5 : R.color.fc2));
        doneTab.setTextColor(getResources().getColor(todo == Category.Todo.DONE ? R.color.fc5 : R.color.fc2));
        ignoreTab.setTextColor(getResources().getColor(todo == Category.Todo.IGNORE ? R.color.fc5 : R.color.fc2));

        showTodoType(todo);
    }

    /**
     * Looks up the current and target fragments by tag and returns early when they are the same
     * instance. An existing fragment for the tab is reused; otherwise a new WorkFragment is
     * created. For example, the first switch to DONE creates one tagged "DONE", and later switches
     * find it again. currentFragmentTag starts as "", so the first call finds no current fragment.
     */
    private void switchFragment(Category.Todo todo) {
        KDBaseFragment fragment = (KDBaseFragment) findFragment(currentFragmentTag);
        KDBaseFragment fragment2 = (KDBaseFragment) findFragment(String.valueOf(todo));
        if (fragment != null && fragment == fragment2) {
            return;
        }

        if (fragment2 == null)
            fragment2 = WorkFragment.newInstance(todo);
        showFragment(R.id.work_types_ll_bg, fragment, fragment2, String.valueOf(todo));
        currentFragmentTag = String.valueOf(todo);
    }

    private void initViews() {
        undoTab = (TextView) findViewById(R.id.tv_todofinish);
        doneTab = (TextView) findViewById(R.id.tv_todofinished);
        ignoreTab = (TextView) findViewById(R.id.tv_todoignore);
        undoLine = findViewById(R.id.line_todofinish);
        doneLine = findViewById(R.id.line_todofinished);
        ignoreLine = findViewById(R.id.line_todoignore);
    }

    @Override
    protected void initTopBar() {
        super.initTopBar();
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
        titleBar.setTitle(R.string.ext_166);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnIcon(R.drawable.selector_common_btn_create);
        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.startFragmentForResult(TodoActivity.this, CreateTaskFragment.class, createRequestCode);
                TrackUtils.trackEvent("task_create");
            }
        });
    }

    public void showTodoType(Category.Todo type) {
        titleBar.setTopTitle(R.string.ext_166);
        switchFragment(type);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a task is created, the undo tab is selected again 300 ms later on a Handler tied
        // to the calling thread's looper. This happens only while clickFlag is 0.
        if (requestCode == createRequestCode && resultCode == RESULT_OK) {
            if (clickFlag == 0) {
                Handler handler = new Handler();
                Runnable run = new Runnable() {
                    public void run() {
                        updateTabs(Category.Todo.UNDO);
                    }
                };
                handler.postDelayed(run, 300);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Category.Todo todo;
        // Views are compared by identity. A click from any other view is ignored.
        if (v == undoTab) {
            todo = Category.Todo.UNDO;
        } else if (v == doneTab) {
            todo = Category.Todo.DONE;
        } else if (v == ignoreTab) {
            todo = Category.Todo.IGNORE;
        } else {
            return;
        }
        updateTabs(todo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_todo);

        initActionBar(this);
        initViews();
        bindTabClicks();

        Category.Todo todo = Category.Todo.UNDO;
        Uri uri = getIntent().getData();
        String type = null;
        if (uri != null && "todolist".equals(uri.getHost())) {
            type = uri.getQueryParameter("type");
        }
        // 怕type写漏了用undo代替
        if (type != null && !type.equals("todo") && !type.equals("undo")) {
            if (type.equals("done"))
                todo = Category.Todo.DONE;
            else if (type.equals("ignore"))
                todo = Category.Todo.IGNORE;
            else
                todo = Category.Todo.UNDO;
        }
        updateTabs(todo);
    }

}
