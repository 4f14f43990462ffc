/*
 * Shows a screen that cannot be left with Back while the person table in two databases is upgraded
 * on a background thread. The first is the encrypted database from SwitchableDatabase and the
 * second is the writable database from MelvenixDbBuilder's helper. startMigration starts a timed
 * progress animation from 0 to 75, then calls upgradeInternalDb and upgradeExternalDb in that
 * order, and each records its outcome in a boolean field. If both succeed, the main thread
 * animates the bar on to 100 and calls finishMigration when the animation ends. Otherwise the
 * person database is rebuilt and finishMigration runs at once, logging out before it hands the
 * optional "nextIntent" extra to StartActivity.
 */
package com.galvonex.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.LoginHelper;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.galvonex.common.util.ThreadPoolFactory;
import com.galvonex.dbcache.DbMigrator;
import com.galvonex.dbcache.SwitchableDatabase;
import com.galvonex.log.Logger;
import com.galvonex.utils.PersonDbMigration;

public class DataMigrateActivity extends MelveNixFragmentActivity {

    private static final String TAG = DataMigrateActivity.class.getSimpleName();
    //进度条
    private ProgressBar progressBar;
    //进度显示
    private TextView progressText;

    /**
     * Each upgrade method creates a fresh DbMigrator here and uses it only inside that method.
     */
    private DbMigrator internalDbUpgrader = null;
    private DbMigrator externalDbUpgrader = null;
    /**
     * Both flags start false and become true only when DbMigrator.upgrade returns true. Any
     * exception in an upgrade sets its flag back to false, and both the worker runnable and
     * finishMigration read them.
     */
    private boolean personDbUpgraded = false;
    private boolean externalDbUpgraded = false;

    /**
     * One animator serves both phases: first 0 to 75 over 10 s, then the current value to 100 over
     * 2 s. onDestroy cancels it.
     */
    private ValueAnimator progressAnimator;
    private ValueAnimator.AnimatorUpdateListener progressUpdateListener;

    /**
     * The launcher uses the application context, so FLAG_ACTIVITY_NEW_TASK is required, and on API
     * 11 and later CLEAR_TASK leaves this screen alone in its task. A null nextIntent adds no
     * extra.
     */
    public static void start(Intent nextIntent) {
        Intent intent = new Intent(MelvenixApplication.getContext(), DataMigrateActivity.class);
        if (nextIntent != null) {
            intent.putExtra("nextIntent", nextIntent);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        MelvenixApplication.getContext().startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and onBackPressed does nothing, so the user cannot leave while the
        // databases are being changed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_data_migrate);
        // initViews must run before startMigration because the update listener writes to
        // progressBar and progressText.
        initViews();
        startMigration();
    }

    private void initViews() {
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        // With a maximum of 100, each animated int maps straight to a percentage.
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check matters because the field is cleared here. Cancelling and removing
        // listeners stops further updates from touching the views after destroy.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator.removeAllUpdateListeners();
            progressAnimator = null;
        }
    }


    private void startMigration() {
        // Stopping at 75 leaves room for the closing run to 100 once the upgrades report success.
        progressAnimator = ValueAnimator.ofInt(0, 75);
        progressAnimator.setDuration(10000);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(getProgressUpdateListener());
        progressAnimator.start();

        //后台升级数据库
        ThreadPoolFactory.newNamedExecutor("DataMigrateActivity-%d").execute(new Runnable() {
            @Override
            public void run() {
                // Both upgrades run one after the other on the same worker thread, internal first,
                // so both flags are final before the check below.
                upgradeInternalDb();
                upgradeExternalDb();

                if (personDbUpgraded && externalDbUpgraded) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the upgrades finish when the bar reads 40, the animator restarts
                            // from 40 to 100 over 2 s with acceleration. The old run is cancelled
                            // and its listener removed first, and then the same cached listener is
                            // added back.
                            int currentValue = (int) progressAnimator.getAnimatedValue();
                            progressAnimator.cancel();
                            progressAnimator.removeAllUpdateListeners();
                            progressAnimator.setIntValues(currentValue, 100);
                            progressAnimator.setDuration(2000);
                            progressAnimator.setInterpolator(new AccelerateInterpolator());
                            progressAnimator.addUpdateListener(getProgressUpdateListener());
                            progressAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Navigation happens only on a normal end. A cancel, for
                                    // example from onDestroy, does nothing.
                                    finishMigration();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            progressAnimator.start();
                        }
                    });
                } else {
                    // On failure the bar is not completed: the person database is rebuilt and the
                    // flow ends straight away.
                    PersonDbMigration.rebuildPersonDatabase();
                    finishMigration();

                }
            }
        });
    }

    private void upgradeInternalDb() {
        try {
            internalDbUpgrader = new DbMigrator();
            // The upgrade runs only when PersonCacheItem has no sortLetter column.
            if (!DbMigrator.checkColumnExists(SwitchableDatabase.getInstance().getCipherDatabase(), "PersonCacheItem", "sortLetter")) {
                Logger.i(TAG, "加密库人员表数据库版本少于2，需要升级数据表");

                // The table upgrade and the unique personId index commit together. If anything
                // throws before setTransactionSuccessful, endTransaction in the finally block
                // rolls both back.
                SwitchableDatabase.getInstance().getCipherDatabase().beginTransaction();
                try {
                    personDbUpgraded = internalDbUpgrader.upgrade(SwitchableDatabase.getInstance().getCipherDatabase(), 1, 4, false);
                    Logger.i(TAG, "加密库人员表数据库升级数据表字段成功");

                    // IF NOT EXISTS keeps this statement harmless when the index is already there.
                    String sql = "CREATE UNIQUE INDEX if not exists PersonCacheItem_PID ON PersonCacheItem(personId);";
                    SwitchableDatabase.getInstance().getCipherDatabase().execSQL(sql);
                    Logger.i(TAG, "加密库人员表数据库升级数据表创建索引成功");

                    SwitchableDatabase.getInstance().getCipherDatabase().setTransactionSuccessful();
                } finally {
                    SwitchableDatabase.getInstance().getCipherDatabase().endTransaction();
                }

                Logger.i(TAG, "加密库人员表数据库升级数据表字段成功");
            } else {
                Logger.i(TAG, "加密库人员表数据库有sortLetter值，不需要升级数据表");
            }
        } catch (Exception e) {
            Logger.i(TAG, "加密库人员表数据库升级失败" + e.getMessage());
            // On any error these two tables are dropped by name if present, so a later attempt
            // does not meet them, and the outcome counts as failed.
            SwitchableDatabase.getInstance().getCipherDatabase().execSQL("DROP TABLE IF EXISTS PersonCacheItem_tmp");
            SwitchableDatabase.getInstance().getCipherDatabase().execSQL("DROP TABLE IF EXISTS PersonSortLetterCacheItem");
            personDbUpgraded = false;
        }
    }

    private void upgradeExternalDb() {
        try {
            Logger.i(TAG, "开始升级外部库人员表数据");
            externalDbUpgrader = new DbMigrator();
            // This follows the same steps as upgradeInternalDb on the helper's writable database,
            // passing 147, 187 and true to upgrade.
            if (!DbMigrator.checkColumnExists(MelvenixDbBuilder.getHelper().getWritableDatabase(), "PersonCacheItem", "sortLetter")) {
                Logger.i(TAG, "外部库人员表数据没有sortLetter 字段，开始升级");
                MelvenixDbBuilder.getHelper().getWritableDatabase().beginTransaction();
                try {
                    externalDbUpgraded = externalDbUpgrader.upgrade(MelvenixDbBuilder.getHelper().getWritableDatabase(), 147, 187, true);
                    Logger.i(TAG, "外部库人员表数据库升级数据表字段成功");

                    String sql = "CREATE UNIQUE INDEX if not exists PersonCacheItem_PID ON PersonCacheItem(personId);";
                    MelvenixDbBuilder.getHelper().getWritableDatabase().execSQL(sql);
                    Logger.i(TAG, "外部库人员表数据库升级数据表创建索引成功");

                    MelvenixDbBuilder.getHelper().getWritableDatabase().setTransactionSuccessful();
                } finally {
                    MelvenixDbBuilder.getHelper().getWritableDatabase().endTransaction();
                }
            } else {
                Logger.i(TAG, "外部库人员表数据sortLetter 字段，不用升级");
            }
        } catch (Exception e) {
            Logger.i(TAG, "外部库人员表数据库升级失败" + e.getMessage());
            MelvenixDbBuilder.getHelper().getWritableDatabase().execSQL("DROP TABLE IF EXISTS PersonCacheItem_tmp");
            MelvenixDbBuilder.getHelper().getWritableDatabase().execSQL("DROP TABLE IF EXISTS PersonSortLetterCacheItem");
            externalDbUpgraded = false;
        }
    }

    /**
     * 更新当前升级百分比
     */
    private void updateProgressText() {
        // Multiplying by 100 and then dividing by 100 keeps the value, so a progress of 42 shows
        // as （42%）. The text becomes visible on the first update.
        int progress = progressBar.getProgress() * 100 / 100;
        progressText.setText("（" + progress + "%）");
        progressText.setVisibility(View.VISIBLE);
    }

    private ValueAnimator.AnimatorUpdateListener getProgressUpdateListener() {
        // The listener is created once and reused, so the second phase re-adds the same instance
        // that removeAllUpdateListeners just detached.
        if (progressUpdateListener == null) {
            progressUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int progress = (int) animation.getAnimatedValue();
                    progressBar.setProgress(progress);
                    updateProgressText();
                }
            };
        }
        return progressUpdateListener;
    }

    /**
     * 升级失败时登出账号，然后启动StartActivity
     */
    private void finishMigration() {
        // Both flags must be true for success. Either one false logs the account out before moving
        // on.
        if (personDbUpgraded && externalDbUpgraded) {
            Logger.i(TAG, "数据库升级成功");
        } else {
            Logger.i(TAG, "数据库升级失败，退出登录");
            LoginHelper.logout(this);
        }

        // When no "nextIntent" extra was given, null is passed to StartActivity.start.
        // StartActivity is started on success and on failure, and this screen then closes.
        Intent startActivityIntent = getIntent().getParcelableExtra("nextIntent");
        StartActivity.start(startActivityIntent);
        finish();
    }
}
