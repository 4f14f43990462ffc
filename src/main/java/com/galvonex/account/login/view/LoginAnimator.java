/*
 * Plays the login screen's entrance and transition animations using Android view animations. One
 * lazily created shared instance carries no state. Each method loads animation resources through
 * the application context and starts them on the passed views at once, so the start offsets alone
 * set the visible order. Most stagger methods space views 300 ms apart with one shared entrance
 * resource, and several give the final button a separate button resource. slideInWithTopMargin
 * moves a form up and turns that move into a top margin when the slide ends. resetMarginsAndFadeIn
 * clears the margin and fades the other views back in.
 */
package com.galvonex.account.login.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;

/**
 * Description: 登录界面动画行为集合
 */

public class LoginAnimator {

    /**
     * Created on the first getInstance call. The class has no other fields, so every caller shares
     * a stateless object.
     */
    private static LoginAnimator instance;

    private LoginAnimator() {
    }

    /**
     * Locking on the class object makes the null check and the creation one step, so concurrent
     * first calls still produce a single instance.
     */
    public static LoginAnimator getInstance() {
        synchronized (LoginAnimator.class) {
            if (instance == null) {
                instance = new LoginAnimator();
            }
        }
        return instance;
    }

    /**
     * 上半部分上移，下半部分View渐变消失
     *
     * @param target  上移View
     * @param alphas0 消失View
     */
    public void slideIn(final View target, final View alphas0, final View alphas1) {
        // The slide and the final margin both use -40 dp. The margin applied at the end therefore
        // places the view where the slide left it.
        slideInWithTopMargin(target, alphas0, alphas1, -40, -40);
    }

    /**
     * translate and topMargin are in dp and go through the same dp-to-pixel conversion, and a
     * negative translate moves the target up. The slide lasts 200 ms and does not fill after, so
     * the end listener's margin is what keeps the target in its new place. The fade views are
     * handled independently of the slide.
     */
    public void slideInWithTopMargin(final View target, final View alphas0, final View alphas1, final int translate, final int topMargin) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f,
                0.0f, ImageCaptureUtil.dip2px(ResourceUtils.getAppContext(), translate));
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Attaches a zero-distance translation in place of the finished slide, so the view
                // is drawn at its laid-out position before the margin is applied.
                target.setAnimation(new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f));

                ViewGroup.MarginLayoutParams params;
                // Both branches do the same work. The instanceof checks guard the cast, because
                // getLayoutParams can return a type without margins.
                if (target instanceof LinearLayout && target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    params = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
                    // Replaces all four margins, not just the top one, so any left, right or
                    // bottom margin the view had becomes zero.
                    params.setMargins(0, ImageCaptureUtil.dip2px(ResourceUtils.getAppContext(), topMargin), 0, 0);
                } else if (target instanceof RelativeLayout && target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    params = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
                    params.setMargins(0, ImageCaptureUtil.dip2px(ResourceUtils.getAppContext(), topMargin), 0, 0);
                } else {
                    // Only LinearLayout and RelativeLayout targets whose layout params support
                    // margins get the margin. Any other view returns to its starting position
                    // after the slide.
                    return;
                }
                // setLayoutParams requests a new layout so the changed margin takes effect on
                // screen.
                target.setLayoutParams(params);
            }
        });
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(false);

        animationSet.addAnimation(translateAnimation);

        target.startAnimation(animationSet);
        // startNow sets the set's start time to the current time rather than waiting for the first
        // drawn frame.
        animationSet.startNow();
        // Only views that are currently VISIBLE get the alpha0 resource. Null or hidden views are
        // skipped, so either fade argument may be null.
        if (alphas0 != null && alphas0.getVisibility() == View.VISIBLE) {
            Animation alphaAnimation = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_alpha0);
            alphas0.startAnimation(alphaAnimation);
        }
        if (alphas1 != null && alphas1.getVisibility() == View.VISIBLE) {
            Animation alphaAnimation = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_alpha0);
            alphas1.startAnimation(alphaAnimation);
        }
    }

    /**
     * 依次渐变出现4个控件
     *
     * @param view0 第1个出现控件
     * @param view1 第2个出现控件
     * @param view2 第3个出现控件
     * @param view3 第4个出现控件
     */
    public void staggerFadeInFour(View view0, View view1, View view2, View view3) {
        // Example: with view2 present and view1 visible, the offsets are 0, 300, 600 and 900 ms.
        // Otherwise view2 gets no animation and view3 moves up to 600 ms to close the gap. The
        // condition tests view1's visibility, not view2's. view0, view1 and view3 must be
        // non-null.
        view0.startAnimation(AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode));
        Animation view2Ani = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        view2Ani.setStartOffset(300L);
        view1.startAnimation(view2Ani);
        Animation view4Ani;
        if (view2 != null && view1.getVisibility() == View.VISIBLE) {
            Animation view3Ani = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
            view3Ani.setStartOffset(600L);
            view2.startAnimation(view3Ani);

            view4Ani = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
            view4Ani.setStartOffset(900L);
        } else {
            view4Ani = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
            view4Ani.setStartOffset(600L);
        }
        view3.startAnimation(view4Ani);
    }

    /**
     * 依次渐变出现5个控件
     *
     * @param view0 第1个出现控件
     * @param view1 第2个出现控件
     * @param view2 第3个出现控件
     * @param view3 第4个出现控件
     * @param view4 第5个出现控件
     */
    public void staggerFadeInFive(View view0, View view1, View view2, View view3, View view4) {
        // Uses the same pattern as staggerFadeInFour with one more view: 0, 300, 600, 900 and 1200
        // ms when view2 is present and view1 is visible. Otherwise view2 is skipped and view3 and
        // view4 take 600 and 900 ms. In that branch view4 is started before view3, but the offsets
        // still show view3 first.
        view0.startAnimation(AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode));
        Animation view2Ani = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        view2Ani.setStartOffset(300L);
        view1.startAnimation(view2Ani);
        if (view2 != null && view1.getVisibility() == View.VISIBLE) {
            Animation view3Ani = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
            view3Ani.setStartOffset(600L);
            view2.startAnimation(view3Ani);

            Animation view4Ani = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
            view4Ani.setStartOffset(900L);
            view3.startAnimation(view4Ani);

            Animation view5Ani = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
            view5Ani.setStartOffset(1200L);
            view4.startAnimation(view5Ani);
        } else {
            Animation view5Ani = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
            view5Ani.setStartOffset(900L);
            view4.startAnimation(view5Ani);

            Animation view4Ani = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
            view4Ani.setStartOffset(600L);
            view3.startAnimation(view4Ani);
        }
    }

    /**
     * 顶部标题View缩放
     */
    public void animateTopCircles(ImageView circle1, ImageView circle2, ImageView circle3, ImageView circle4) {
        // The circles use their own resource and do not start in argument order: circle1 at 0 ms,
        // circle4 at 300, circle2 at 500 and circle3 at 800.
        circle1.startAnimation(AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_top_circles));
        Animation circle2Anim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_top_circles);
        circle2Anim.setStartOffset(500);
        circle2.startAnimation(circle2Anim);
        Animation circle3Anim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_top_circles);
        circle3Anim.setStartOffset(800);
        circle3.startAnimation(circle3Anim);
        Animation circle4Anim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_top_circles);
        circle4Anim.setStartOffset(300);
        circle4.startAnimation(circle4Anim);
    }

    /**
     * 登录表单View依次渐现
     */
    public void animateLoginForm(LinearLayout userLayout, TextView userTitle, LinearLayout passwordLayout, LinearLayout bottomLayout,
                                 Button loginButton) {
        // Five views start 300 ms apart in argument order, from 0 to 1200 ms. Only the login
        // button uses the button resource, so its entrance can differ from the rows above it.
        userLayout.startAnimation(AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode));
        Animation userTitleAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        userTitleAnim.setStartOffset(300L);
        userTitle.startAnimation(userTitleAnim);
        Animation passwordLayoutAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        passwordLayoutAnim.setStartOffset(600);
        passwordLayout.startAnimation(passwordLayoutAnim);
        Animation bottomLayoutAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        bottomLayoutAnim.setStartOffset(900);
        bottomLayout.startAnimation(bottomLayoutAnim);
        Animation loginBtnAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_btn);
        loginBtnAnim.setStartOffset(1200);
        loginButton.startAnimation(loginBtnAnim);
    }

    /**
     * 密码登录表单View依次渐现
     */
    public void animateCheckCodeForm(TextView userTitle, LinearLayout passwordLayout, Button loginButton) {
        // Three views start at 0, 300 and 600 ms. Here the button shares the common resource
        // instead of the button resource. The local named userTitleAnim drives passwordLayout, not
        // userTitle.
        userTitle.startAnimation(AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode));
        Animation userTitleAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        userTitleAnim.setStartOffset(300L);
        passwordLayout.startAnimation(userTitleAnim);

        Animation loginBtnAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        loginBtnAnim.setStartOffset(600L);
        loginButton.startAnimation(loginBtnAnim);
    }

    /**
     * 登录界面(下半部分)平移动画（包含图形验证码）
     */
    public boolean animateFormWithPicture(TextView userTitle, LinearLayout userLayout, LinearLayout passwordLayout, View checkCodeLayout,
                                          LinearLayout checkCodeImgView, Button loginButton) {
        // Six views start 300 ms apart, ending with the button at 1500 ms on the button resource.
        // The method returns true on every path.
        userTitle.startAnimation(AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode));
        Animation userTitleAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        userTitleAnim.setStartOffset(300L);
        userLayout.startAnimation(userTitleAnim);

        Animation passwordLayoutAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        passwordLayoutAnim.setStartOffset(600L);
        passwordLayout.startAnimation(passwordLayoutAnim);

        Animation checkCodeLayoutAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        checkCodeLayoutAnim.setStartOffset(900L);
        checkCodeLayout.startAnimation(checkCodeLayoutAnim);

        Animation checkCodeImgAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        checkCodeImgAnim.setStartOffset(1200L);
        checkCodeImgView.startAnimation(checkCodeImgAnim);

        Animation loginBtnAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_btn);
        loginBtnAnim.setStartOffset(1500L);
        loginButton.startAnimation(loginBtnAnim);
        return true;
    }

    /**
     * 登录界面(下半部分)平移动画（包含Button）
     */
    public boolean animateFormWithButton(TextView entryLayout, LinearLayout loginName, LinearLayout password, LinearLayout loginBtn, Button loginButton) {
        // Five views start at 0 to 1200 ms. loginBtn, a LinearLayout, gets the common resource at
        // 900 ms, while the Button loginButton gets the button resource at 1200 ms. The method
        // returns true on every path.
        entryLayout.startAnimation(AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode));
        Animation loginNameAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        loginNameAnim.setStartOffset(300L);
        loginName.startAnimation(loginNameAnim);

        Animation passwordAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        passwordAnim.setStartOffset(600L);
        password.startAnimation(passwordAnim);

        Animation loginBtnAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        loginBtnAnim.setStartOffset(900L);
        loginBtn.startAnimation(loginBtnAnim);

        Animation loginButtonAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_btn);
        loginButtonAnim.setStartOffset(1200L);
        loginButton.startAnimation(loginButtonAnim);
        return true;
    }

    /**
     * Clears the margin that slideInWithTopMargin sets by zeroing all four margins. Any side or
     * bottom margin set elsewhere is lost as well.
     */
    public void resetMarginsAndFadeIn(View formView, View alphasView0, View alphasView1) {
        ViewGroup.MarginLayoutParams params;
        // Views other than LinearLayout and RelativeLayout, or whose layout params have no margins,
        // keep their margins, but the fades below still run.
        if (formView instanceof LinearLayout && formView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            params = (ViewGroup.MarginLayoutParams) formView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            // The layout is only updated when the margins were actually changed, so other view
            // types trigger no relayout.
            formView.setLayoutParams(params);
        } else if (formView instanceof RelativeLayout && formView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            params = (ViewGroup.MarginLayoutParams) formView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            formView.setLayoutParams(params);
        }

        if (alphasView0 != null) {
            // Each fade runs for 200 ms from fully transparent to opaque, the same length as the
            // slide. Null views are skipped.
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(200);
            alphasView0.startAnimation(alpha);
            alpha.startNow();
        }
        if (alphasView1 != null) {
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(200);
            alphasView1.startAnimation(alpha);
            alpha.startNow();
        }
    }

    /**
     * 登录按钮动画
     * 顺序平移出现【召唤词+状态/用户名行+密码行+登录按钮】
     */
    public void animateFormWithLoginButton(View summon, View firstRow, View secondRow, View action) {
        // Works like staggerFadeInFour, but action takes the button resource. The offsets are 0,
        // 300, 600 and 900 ms when secondRow exists and firstRow is visible. Otherwise secondRow
        // is left alone and action starts at 600 ms. summon, firstRow and action must be non-null.
        summon.startAnimation(AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode));
        Animation firstRowAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
        firstRowAnim.setStartOffset(300L);
        firstRow.startAnimation(firstRowAnim);

        Animation actionAnim;
        if (secondRow != null && firstRow.getVisibility() == View.VISIBLE) {
            Animation secondRowAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_common_checkcode);
            secondRowAnim.setStartOffset(600L);
            secondRow.startAnimation(secondRowAnim);

            actionAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_btn);
            actionAnim.setStartOffset(900L);
        } else {
            actionAnim = AnimationUtils.loadAnimation(ResourceUtils.getAppContext(), R.anim.anim_contact_login_btn);
            actionAnim.setStartOffset(600L);
        }
        action.startAnimation(actionAnim);
    }
}
