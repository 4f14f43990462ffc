/*
 * Introduces the associated-team feature with an image scaled to a fixed aspect ratio and a button
 * that opens TeamAssociatedActivity and closes this screen.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;

public class TeamAssociatedIntroduceActivity extends SwipeBackActivity {

    private ImageView introduceImage;


    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.associated_team);
        titleBar.getTopRightBtn().setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_associated_team_introduce);
        initSwipeBack(this);//设置右滑返回

        introduceImage = (ImageView) findViewById(R.id.introduce);
        // Posted so the code runs after layout, when getWidth returns the measured width instead
        // of 0.
        introduceImage.post(new Runnable() {
            public void run() {
                int width = introduceImage.getWidth();
                // Keeps the 756:514 ratio with integer division; for example, a width of 1080
                // gives 1080*514/756 = 734.
                int height = width * 514 / 756;
                // The cast requires the image's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) introduceImage.getLayoutParams();
                params.height = height;
                params.width = width;
                introduceImage.setLayoutParams(params);
            }
        });

        findViewById(R.id.relation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent("team_relation_start");
                ActivityIntentTools.openActivity(TeamAssociatedIntroduceActivity.this, TeamAssociatedActivity.class);
                // Finishing here means pressing back on the team list does not return to this
                // introduction.
                finish();
            }
        });
    }
}
