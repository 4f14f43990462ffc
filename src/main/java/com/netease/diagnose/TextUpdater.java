/*
 * Base for tasks that write progress into one TextView. execute resets and tags the view before
 * running the subclass task, and AppendRunnable writes only while that tag is unchanged.
 */
package com.netease.diagnose;

import android.widget.TextView;

public abstract class TextUpdater {
    TextView textView;
    String url;
    String tag;

    public TextUpdater(String url, TextView textView) {
        this.url = url;
        this.textView = textView;
    }

    public void execute() {
        textView.setText("");
        long time = System.currentTimeMillis();
        // A time-based tag marks the current run, so later execute calls retag the view.
        tag = ""+time;
        textView.setTag(tag);
        // NetDiagnoTask runs on the calling thread; other tasks get a new thread.
        if (this instanceof NetDiagnoTask) {
            createTask().run();
        } else {
            new Thread(createTask()).start();
        }
    }

    /**
     * 子类实现这个方法, 用来构造要执行的任务
     */
    public abstract Runnable createTask();

    /**
     * 用来将新的数据追加到TextView
     */
    public class AppendRunnable
            implements Runnable {
        String text;
        String runTag = tag;

        public AppendRunnable(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            // Text from a superseded run is skipped because its captured tag no longer matches.
            if ((textView != null) && (textView.getTag().equals(runTag))) {
                textView.append(text);
                textView.requestFocus();    // 将TextView滚动到最后一行
            }
        }
    }

}
