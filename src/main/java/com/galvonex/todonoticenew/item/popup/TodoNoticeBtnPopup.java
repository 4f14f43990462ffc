/*
 * Shows a popup of up to four action buttons beside a list item and reports which one was tapped.
 * A caller supplies the button data through setBtnParams and a listener through setListener, then
 * calls showPopup. showPopup inflates the layout, binds one TextView per entry, places the window
 * left of the anchor from its measured width plus a lookup offset, and runs fade and slide-in
 * animations. A tap goes to onButtonClicked, which stores the item and button index in fields,
 * starts the exit animations and clears both lists. When the click animation ends, its callback
 * dismisses the window and passes those stored fields to the listener, and the active flag allows
 * one tap per showing.
 */
package com.galvonex.todonoticenew.item.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvenix.android.util.DensityUtils;
import com.galvonex.todo.notice.R;
import com.galvonex.todonoticenew.data.TodoNoticeDataBtnParams.BtnParam;
import com.galvonex.todonoticenew.item.TodoNoticeItemListener;

import java.util.ArrayList;
import java.util.List;

public class TodoNoticeBtnPopup {
    /**
     * Created anew on each showPopup; the animation end callbacks read this field, so they dismiss
     * whichever window is current.
     */
    private PopupWindow popupWindow = null;

    /**
     * Arrow and content container from the latest inflated layout; onButtonClicked checks them for
     * null because they stay unset until the first showPopup.
     */
    private ImageView arrowImage = null;
    private LinearLayout controlContent = null;
    public TextView ctrlText1;
    public TextView ctrlText2;
    public TextView ctrlText3;
    public TextView ctrlText4;
    public View divider2;
    public View divider3;
    public View divider4;

    /**
     * Holds ctrlText1 to ctrlText4 in order so bindButton can index them by button position;
     * refilled in showPopup and emptied after a tap.
     */
    private List<TextView> btnTextViews = new ArrayList<>();

    /**
     * True from showPopup until the first accepted tap, so further taps during the 150 ms exit
     * animation are ignored.
     */
    private boolean active = false;

    /**
     * appid is stored at show time, and itemPosition and btnIndex at tap time; the click
     * animation's end callback reads all three after the tap handler has returned.
     */
    private String appid = "";
    private int itemPosition = 0;
    private int btnIndex = 0;


    /**
     * Private copy made by setBtnParams and null until then, so showPopup needs setBtnParams
     * first, and again after every tap because onButtonClicked empties it.
     */
    private List<BtnParam> btnParams = null;

    private TodoNoticeItemListener listener = null;

    /**
     * Each set is built once by initAnimations and reused for every later showing.
     */
    private AnimationSet showAnimSet = null;
    private AnimationSet hideAnimSet = null;
    private AnimationSet arrowShowAnimSet = null;
    private AnimationSet dismissAnimSet = null;
    private AnimationSet clickAnimSet = null;


    /**
     * Shows the TextView at position with the entry's btnText and routes its click to
     * onButtonClicked with both indexes; position must be below btnTextViews.size(), which is four
     * once showPopup fills the list.
     */
    private void bindButton(int position, final int itemPosition, BtnParam btnParam) {

        btnTextViews.get(position).setText(btnParam.btnText);
        btnTextViews.get(position).setVisibility(View.VISIBLE);
        btnTextViews.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position and itemPosition are captured per button, so each listener reports its
                // own index.
                onButtonClicked(itemPosition, position);
            }
        });
    }

    /**
     * Builds each of the five animation sets only on the first call; every set runs for 150 ms.
     */
    private void initAnimations() {
        if (showAnimSet == null) {
            // Passing true makes the children share the set's interpolator, and the set's duration
            // is applied to them as well.
            showAnimSet = new AnimationSet(true);
            AlphaAnimation an = new AlphaAnimation(0.0f, 1.0f);
            // Starts one of its own widths to the right and ends at its resting place, so the
            // content slides in from the right while it fades in.
            TranslateAnimation anan = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            anan.setInterpolator(new AccelerateDecelerateInterpolator());
            showAnimSet.addAnimation(an);
            showAnimSet.addAnimation(anan);
            showAnimSet.setInterpolator(new AccelerateInterpolator());
            showAnimSet.setDuration(150);
            // Fill-after keeps the fully shown state once the animation ends instead of snapping
            // back.
            showAnimSet.setFillAfter(true);
            showAnimSet.setFillEnabled(true);
        }

        // The arrow only fades in; its end alpha of 1.0 matches the normal state, so nothing jumps
        // when it finishes.
        if (arrowShowAnimSet == null) {
            arrowShowAnimSet = new AnimationSet(true);
            AlphaAnimation an = new AlphaAnimation(0.0f, 1.0f);
            arrowShowAnimSet.addAnimation(an);
            arrowShowAnimSet.setInterpolator(new AccelerateInterpolator());
            arrowShowAnimSet.setDuration(150);
        }

        if (hideAnimSet == null) {
            hideAnimSet = new AnimationSet(true);
            AlphaAnimation an = new AlphaAnimation(1.0f, 0.0f);
            // Mirror of the show translation: the content slides right by its own width while
            // fading out, and fill-after keeps it hidden until the window is dismissed.
            TranslateAnimation anan = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            hideAnimSet.addAnimation(an);
            hideAnimSet.addAnimation(anan);
            hideAnimSet.setInterpolator(new AccelerateInterpolator());
            hideAnimSet.setDuration(150);
            hideAnimSet.setFillAfter(true);
            hideAnimSet.setFillEnabled(true);
        }

        // Fades out and dismisses the window when it ends, without notifying the listener.
        if (dismissAnimSet == null) {
            dismissAnimSet = new AnimationSet(true);
            Animation an = new AlphaAnimation(1.0f, 0f);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The window can already be dismissed, for example by an outside touch, before
                    // the animation ends, hence the isShowing check.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            dismissAnimSet.addAnimation(an);
            dismissAnimSet.setDuration(150);
            dismissAnimSet.setInterpolator(new AccelerateInterpolator());
        }

        // Runs on the arrow after a tap; the tap is delivered to the listener only when this
        // animation ends.
        if (clickAnimSet == null) {
            clickAnimSet = new AnimationSet(true);

            Animation an = new AlphaAnimation(1.0f, 0f);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    // Reads the fields set in onButtonClicked rather than the click arguments, so
                    // the values come from the most recent accepted tap.
                    if (listener != null) {
                        listener.onActionSelected(itemPosition, btnIndex, appid);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            clickAnimSet.addAnimation(an);
            clickAnimSet.setDuration(150);
            clickAnimSet.setInterpolator(new AccelerateInterpolator());
        }
    }

    /**
     * Accepts only the first tap per showing. It stores both indexes for the click callback and
     * clears active, then fades the arrow with clickAnimSet and slides the content out with
     * hideAnimSet, both for 150 ms.
     */
    private void onButtonClicked(int itemPos, int btnIdx) {
        if (!active) {
            return;
        }

        itemPosition = itemPos;
        btnIndex = btnIdx;

        active = false;

        if (arrowImage != null) {
            // The listener call lives in this animation's end callback, so reporting the tap
            // depends on the arrow animation being started here.
            arrowImage.startAnimation(clickAnimSet);
        }
        if (controlContent != null) {
            controlContent.startAnimation(hideAnimSet);
        }

        // Clearing both lists ends this showing: btnTextViews is refilled by the next showPopup,
        // but btnParams must be supplied again through setBtnParams.
        btnParams.clear();
        btnTextViews.clear();
    }

    /**
     * Lookup of a horizontal shift in raw pixels, keyed by button count, listFlag and text
     * lengths. Index 0 and 1 use btnText; in listFlag 1 the last button uses btnDoneText, which
     * must have 2 or 6 chars. Any combination not listed, or four buttons, or another listFlag
     * gives 0. Example: two buttons, listFlag 0, first btnText of 2 chars gives 315.
     */
    private int getXOffset(List<BtnParam> actions, int listFlag) {
        int offsetX = 0;//根据按钮个数和每个按钮的文字个数，匹配出的偏移量
        // One button: listFlag 0 gives a flat 180 whatever the text, and listFlag 1 reads only
        // btnDoneText.
        if (actions.size() == 1) {
            if (listFlag == 1) {
                if (actions.get(0).btnDoneText.length() == 6) {
                    offsetX = 270;
                } else if (actions.get(0).btnDoneText.length() == 2) {
                    offsetX = 110;
                }
            } else if (listFlag == 0) {
                offsetX = 180;
            }
        } else if (actions.size() == 2) {
            if (listFlag == 1) {
                if (actions.get(0).btnText.length() == 1) {
                    if (actions.get(1).btnDoneText.length() == 6) {
                        offsetX = 355;
                    } else if (actions.get(1).btnDoneText.length() == 2) {
                        offsetX = 195;
                    }
                } else if (actions.get(0).btnText.length() == 2) {
                    if (actions.get(1).btnDoneText.length() == 6) {
                        offsetX = 385;
                    } else if (actions.get(1).btnDoneText.length() == 2) {
                        offsetX = 205;
                    }
                } else if (actions.get(0).btnText.length() == 3) {
                    if (actions.get(1).btnDoneText.length() == 6) {
                        offsetX = 430;
                    } else if (actions.get(1).btnDoneText.length() == 2) {
                        offsetX = 270;
                    }
                } else if (actions.get(0).btnText.length() == 4) {
                    if (actions.get(1).btnDoneText.length() == 6) {
                        offsetX = 470;
                    } else if (actions.get(1).btnDoneText.length() == 2) {
                        offsetX = 310;
                    }
                }
            } else if (listFlag == 0) {
                // With two buttons in listFlag 0 only the first label's length matters; the second
                // label is not read.
                if (actions.get(0).btnText.length() == 1) {
                    offsetX = 275;
                } else if (actions.get(0).btnText.length() == 2) {
                    offsetX = 315;
                } else if (actions.get(0).btnText.length() == 3) {
                    offsetX = 360;
                } else if (actions.get(0).btnText.length() == 4) {
                    offsetX = 395;
                }
            }
        } else if (actions.size() == 3) {
            // For three buttons in listFlag 1 the result depends only on the sum of the first two
            // btnText lengths and on the third btnDoneText length; lengths 1 and 2, or 2 and 1,
            // give 470 with a 6-char done text and 310 with a 2-char one.
            if (listFlag == 1) {
                if (actions.get(0).btnText.length() == 1) {
                    if (actions.get(1).btnText.length() == 1) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 425;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 285;
                        }
                    } else if (actions.get(1).btnText.length() == 2) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 470;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 310;
                        }
                    } else if (actions.get(1).btnText.length() == 3) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 510;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 350;
                        }
                    } else if (actions.get(1).btnText.length() == 4) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 550;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 390;
                        }
                    }
                } else if (actions.get(0).btnText.length() == 2) {
                    if (actions.get(1).btnText.length() == 1) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 470;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 310;
                        }
                    } else if (actions.get(1).btnText.length() == 2) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 510;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 350;
                        }
                    } else if (actions.get(1).btnText.length() == 3) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 550;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 390;
                        }
                    } else if (actions.get(1).btnText.length() == 4) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 590;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 430;
                        }
                    }
                } else if (actions.get(0).btnText.length() == 3) {
                    if (actions.get(1).btnText.length() == 1) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 510;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 350;
                        }
                    } else if (actions.get(1).btnText.length() == 2) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 550;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 390;
                        }
                    } else if (actions.get(1).btnText.length() == 3) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 590;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 430;
                        }
                    } else if (actions.get(1).btnText.length() == 4) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 630;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 470;
                        }
                    }
                } else if (actions.get(0).btnText.length() == 4) {
                    if (actions.get(1).btnText.length() == 1) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 550;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 390;
                        }
                    } else if (actions.get(1).btnText.length() == 2) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 590;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 430;
                        }
                    } else if (actions.get(1).btnText.length() == 3) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 630;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 470;
                        }
                    } else if (actions.get(1).btnText.length() == 4) {
                        if (actions.get(2).btnDoneText.length() == 6) {
                            offsetX = 670;
                        } else if (actions.get(2).btnDoneText.length() == 2) {
                            offsetX = 510;
                        }
                    }
                }
            } else if (listFlag == 0) {
                // Only the sum of the first two lengths counts here and the third label is not
                // read: sums 2 through 8 give 360, 390, 430, 470, 510, 550 and 590, so lengths 3
                // and 3 give 510.
                if (actions.get(0).btnText.length() == 1) {
                    if (actions.get(1).btnText.length() == 1) {
                        offsetX = 360;
                    } else if (actions.get(1).btnText.length() == 2) {
                        offsetX = 390;
                    } else if (actions.get(1).btnText.length() == 3) {
                        offsetX = 430;
                    } else if (actions.get(1).btnText.length() == 4) {
                        offsetX = 470;
                    }
                } else if (actions.get(0).btnText.length() == 2) {
                    if (actions.get(1).btnText.length() == 1) {
                        offsetX = 390;
                    } else if (actions.get(1).btnText.length() == 2) {
                        offsetX = 430;
                    } else if (actions.get(1).btnText.length() == 3) {
                        offsetX = 470;
                    } else if (actions.get(1).btnText.length() == 4) {
                        offsetX = 510;
                    }
                } else if (actions.get(0).btnText.length() == 3) {
                    if (actions.get(1).btnText.length() == 1) {
                        offsetX = 430;
                    } else if (actions.get(1).btnText.length() == 2) {
                        offsetX = 470;
                    } else if (actions.get(1).btnText.length() == 3) {
                        offsetX = 510;
                    } else if (actions.get(1).btnText.length() == 4) {
                        offsetX = 550;
                    }
                } else if (actions.get(0).btnText.length() == 4) {
                    if (actions.get(1).btnText.length() == 1) {
                        offsetX = 470;
                    } else if (actions.get(1).btnText.length() == 2) {
                        offsetX = 510;
                    } else if (actions.get(1).btnText.length() == 3) {
                        offsetX = 550;
                    } else if (actions.get(1).btnText.length() == 4) {
                        offsetX = 590;
                    }
                }
            }
        }
        return offsetX;
    }

    /**
     * Builds and shows a fresh window each time. The itemPosition argument is only forwarded to
     * the button click listeners, and appid is stored for the final callback. setBtnParams must
     * have been called since the last tap.
     */
    public void showPopup(Context context, View anchorView, final int itemPosition, String appid) {
        active = true;
        this.appid = appid;

        initAnimations();

        // Inflated with no parent, so the root's layout attributes are ignored and the window size
        // comes from the WRAP_CONTENT values below.
        View view = LayoutInflater.from(context).inflate(R.layout.todo_notice_msg_ctrl_dlg, null);
        arrowImage = (ImageView) view.findViewById(R.id.iv_item_control_right);
        controlContent = (LinearLayout) view.findViewById(R.id.todo_notice_control_content);

        ctrlText1 = (TextView) view.findViewById(R.id.tv_todo_notice_ctrl_text1);
        ctrlText2 = (TextView) view.findViewById(R.id.tv_todo_notice_ctrl_text2);
        ctrlText3 = (TextView) view.findViewById(R.id.tv_todo_notice_ctrl_text3);
        ctrlText4 = (TextView) view.findViewById(R.id.tv_todo_notice_ctrl_text4);

        divider2 = view.findViewById(R.id.v_divide_2);
        divider3 = view.findViewById(R.id.v_divide_3);
        divider4 = view.findViewById(R.id.v_divide_4);

         /*
                先隐藏全部（4）个按钮及其分割线
         */
        btnTextViews.clear();
        // Positions 0 to 3 map to ctrlText1 to ctrlText4; bindButton and the reported button index
        // both rely on this order.
        btnTextViews.add(ctrlText1);
        btnTextViews.add(ctrlText2);
        btnTextViews.add(ctrlText3);
        btnTextViews.add(ctrlText4);
        divider2.setVisibility(View.GONE);
        divider3.setVisibility(View.GONE);
        divider4.setVisibility(View.GONE);
        ctrlText1.setVisibility(View.GONE);
        ctrlText2.setVisibility(View.GONE);
        ctrlText3.setVisibility(View.GONE);
        ctrlText4.setVisibility(View.GONE);
        // At most four entries are bound and any beyond the fourth are not shown; three params
        // show texts 1 to 3 and leave text 4 gone.
        for (int i = 0; i < 4; i++) {
            if (btnParams.size() > i) {
                bindButton(i, itemPosition, btnParams.get(i));
            }
        }

        // Divider n sits before button n, so it is shown once there are at least n buttons; three
        // params show dividers 2 and 3.
        if (btnParams.size() > 1) {
            divider2.setVisibility(View.VISIBLE);
        }
        if (btnParams.size() > 2) {
            divider3.setVisibility(View.VISIBLE);
        }
        if (btnParams.size() > 3) {
            divider4.setVisibility(View.VISIBLE);
        }

        // Passing 0 for both specs means UNSPECIFIED, so the view reports its natural size; the
        // width is needed now to place the window before it is laid out.
        view.measure(0, 0);
        view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        // The last argument true makes the window focusable, matching the setFocusable call below.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setAnimationStyle(R.style.todo_popwin_anim_style);
        // Returning false lets every touch continue to the window's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // Gives the window a fully transparent background so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);

        int offsetX = 0;
        // Only listFlag 0 is passed, so the btnDoneText branches of getXOffset are not reached
        // from this call.
        offsetX = getXOffset(btnParams, 0);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // x is the anchor's left edge on screen minus the popup width minus the offset, which puts
        // the popup to the anchor's left; y raises it 14 dp above the anchor's top. Example: an
        // anchor at x 900, a width of 200 and two buttons whose first label has 2 chars give 900 -
        // 200 - 315 = 385.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - width - offsetX, location[1] - DensityUtils.dip2px(context, 14.0f));
        controlContent.setVisibility(View.VISIBLE);
        // Content and arrow are made visible before their fade-in starts, and the content also
        // slides in from the right.
        controlContent.startAnimation(showAnimSet);
        arrowImage.setVisibility(View.VISIBLE);
        arrowImage.startAnimation(arrowShowAnimSet);
    }

    /**
     * The listener is called when the click animation ends; if it stays null, a tap only dismisses
     * the window.
     */
    public void setListener(TodoNoticeItemListener listener) {
        this.listener = listener;
    }

    /**
     * Copies into a new list so the clear done after a tap leaves the caller's list untouched;
     * params must be non-null, since addAll throws on null.
     */
    public void setBtnParams(List<BtnParam> params) {
        this.btnParams = new ArrayList<>();
        this.btnParams.addAll(params);
    }
}
