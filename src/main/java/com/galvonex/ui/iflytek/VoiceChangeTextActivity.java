/*
 * Shows the text recognised from one voice message, either handed in ready-made through the intent
 * or produced live by a VoicePresenter. onCreate reads the extras and sets up the views. Only when
 * no ready text arrived does it start a presenter, with this activity as its UiCallback, and ask
 * it to recognise the given message id. The presenter's onResult calls replace the shown text, and
 * onFinish switches the page from its in-progress state to either the result or a failure page.
 * The changeFinished flag, shared by those callbacks and the click handler, decides whether a tap
 * on the page may close it, while cancel and back always release the presenter and close.
 */
package com.galvonex.ui.iflytek;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

public class VoiceChangeTextActivity extends SwipeBackActivity implements View.OnClickListener, VoiceCallbacks.UiCallback {

    private String messageId = "";

    /**
     * Ready-made text from extra_translate; when it is non-empty the activity only displays it and
     * never creates a presenter.
     */
    private String translatedText = "";

    /**
     * Stays null when ready text was supplied, which is why every release call checks it first.
     */
    private VoicePresenter translator = null;

    private TextView voiceText = null;
    private TextView cancelText = null;
    private RelativeLayout changingPage = null;
    private RelativeLayout translatingPage = null;
    private RelativeLayout failPage = null;

    /**
     * Set once recognition ends or ready text is shown; until then taps on the changing page or
     * the fail page are ignored.
     */
    private boolean changeFinished = false;

    /**
     * Bound to the main looper, so the runnables posted by the callbacks update views on the main
     * thread whatever thread calls them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private void readExtras() {
        if (this.getIntent().hasExtra("extra_msgid")) {
            messageId = this.getIntent().getStringExtra("extra_msgid");
        }
        if (this.getIntent().hasExtra("extra_translate")) {
            translatedText = this.getIntent().getStringExtra("extra_translate");
        }
    }

    private void bindClicks() {
        changingPage.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        failPage.setOnClickListener(this);
    }

    private void initView() {
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        voiceText = (TextView) findViewById(R.id.tv_voice_text);
        translatingPage = (RelativeLayout) findViewById(R.id.rl_translating);
        changingPage = (RelativeLayout) findViewById(R.id.rl_changing_page);
        failPage = (RelativeLayout) findViewById(R.id.rl_fail_page);
        failPage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(translatedText)) {
            changeFinished = true;
            cancelText.setVisibility(View.GONE);
            translatingPage.setVisibility(View.INVISIBLE);
            voiceText.setText(translatedText);
        }
    }

    @Override
    public void onFinish() {
        changeFinished = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelText.setVisibility(View.GONE);
                translatingPage.setVisibility(View.INVISIBLE);
                // Empty text when recognition ends means no result arrived, so the fail page takes
                // the place of the text view.
                if (TextUtils.isEmpty(voiceText.getText())) {
                    voiceText.setVisibility(View.INVISIBLE);
                    failPage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResult(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each result replaces the shown text rather than appending to it.
                voiceText.setText(text);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass; it releases the presenter and finishes directly.
        if (translator != null) {
            translator.release();
        }
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (translator != null) {
                    translator.release();
                }
                break;
            case R.id.rl_changing_page:
                if (!changeFinished) {
                    return;
                }
                if (translator != null) {
                    translator.release();
                }
                break;
            case R.id.rl_fail_page:
                if (!changeFinished) {
                    return;
                }
                if (translator != null) {
                    translator.release();
                }
                break;
            default:
                return;
        }
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice_change_text);

        // readExtras must run before initView, which checks translatedText, and initView before
        // bindClicks, which needs the views that initView finds.
        readExtras();

        initView();

        bindClicks();

        // With ready text there is nothing to recognise, so no presenter is created and translator
        // stays null.
        if (!TextUtils.isEmpty(translatedText)) {
            return;
        }

        translator = new VoicePresenter(this);
        translator.init();

        translator.recognize(messageId);
    }

}
