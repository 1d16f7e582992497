/*
 * A draggable floating ball shown as a small window attached to an Activity's window, which snaps
 * to a side edge, fades after idle time and opens a personal-center screen when tapped. The
 * constructor runs init, which reads the saved position, inflates the layout, adds this view to
 * the WindowManager, creates the Timer and calls show. Touch handling moves the window, then snaps
 * it, saves its position and restarts the fade countdown. The fade countdown runs on a Timer
 * thread that only posts message 100 to uiHandler, so all view and window changes happen on the
 * handler's thread. destroy removes the window and stops the timer and pending messages.
 */
package com.lanrenia.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.util2.CommonUtils;
import com.lanrenia.sdk.util2.ActivityUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.ui.SDKActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FloatBallView extends FrameLayout implements View.OnTouchListener {
    private ImageView ballImage;
    private ImageView notifyImage;
    private Context context;
    /**
     * View-local coordinates of the last ACTION_DOWN; subtracting them from raw screen coordinates
     * keeps the grab point under the finger while dragging.
     */
    private float touchDownX;
    private float touchDownY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * True when the ball was last snapped to the right edge; set on release, in init from the
     * saved x, and read when fading, rotating and laying out the menu.
     */
    private boolean atRightEdge;
    private FrameLayout container;
    private Timer timer;
    private TimerTask hideTask;
    private int screenWidth;
    private int screenHeight;
    private LinearLayout menuLayout;
    private TextView personText;
    private TextView feedbackText;
    /**
     * Set by a move past the 3px threshold and cleared on the next ACTION_DOWN, so the click
     * listener can tell a drag from a tap.
     */
    private boolean dragging;
    /**
     * Starts true and is never set back to true, so show() restores the full icon only on its
     * first call, which init makes.
     */
    private boolean firstShow = true;
    /**
     * Armed by scheduleAutoHide and consumed by message 100, so a fade applies once per countdown
     * even though the timer task repeats.
     */
    private boolean fadePending;

    public FloatBallView(Activity activity) {
        super(activity);
        init(activity);
    }

    /**
     * As a field initializer this runs after super() and before the constructor body, so the
     * handler exists when init reaches show() and scheduleAutoHide(); it uses the looper of the
     * thread that builds the view.
     */
    final Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Repeated timer runs after the first fade, and hide() when no countdown is
                    // armed, find this false and change nothing.
                    if (fadePending) {
                        fadePending = false;
                        setIconResource(ResourceUtils.getDrawableResId("sdk7477_ic_floatball_hide"));
                        // Fades the window to 70% opacity; ACTION_DOWN and show() restore it to 1.
                        layoutParams.alpha = 0.7f;
                        windowManager.updateViewLayout(
                                FloatBallView.this,
                                layoutParams
                        );
                        updateLayoutForSide(atRightEdge);
                        menuLayout.setVisibility(GONE);
                    }
                    break;
                // Sent by hide(): stops the notify badge animation, hides the badge and marks the
                // first show as done.
                case 101:
                    notifyImage.clearAnimation();
                    notifyImage.setVisibility(GONE);
                    firstShow = false;
                    break;
            }
            return true;
        }
    });

    private void cancelHideTask() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        if (firstShow) {
            setIconResource(ResourceUtils.getDrawableResId("sdk7477_ic_floatball"));
            layoutParams.alpha = 1f;
            windowManager.updateViewLayout(
                    FloatBallView.this,
                    layoutParams
            );
            // Starts the idle countdown so the ball fades if the user never touches it after it
            // first appears.
            scheduleAutoHide();
            firstShow = false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch event cancels a pending fade; ACTION_UP starts a new countdown, so the ball
        // stays opaque for the whole gesture.
        cancelHideTask();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                setIconResource(ResourceUtils.getDrawableResId("sdk7477_ic_floatball"));
                layoutParams.alpha = 1f;
                windowManager.updateViewLayout(
                        FloatBallView.this,
                        layoutParams
                );
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Only movement of more than 3 pixels on either axis from the down point counts as
                // a drag; smaller jitter still lets the tap go through.
                if (Math.abs(touchDownX - x) > 3 || Math.abs(touchDownY - y) > 3) {
                    dragging = true;
                    // Example: grabbed at local (20,30) with the finger at raw (500,800), the
                    // window moves to x=480, y=770.
                    layoutParams.x = (int) (rawX - touchDownX);
                    layoutParams.y = (int) (rawY - touchDownY);
                    windowManager.updateViewLayout(
                            FloatBallView.this,
                            layoutParams
                    );
                    menuLayout.setVisibility(GONE);
                    // Returning false in every case lets the view's own click handling still see
                    // the events, which is why dragging is needed to block the tap.
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // snap to the nearer screen edge
                int leftRight = layoutParams.x;
                // Snaps by comparing the window's left offset with half the width. Example: width
                // 1080, x=600 gives 600 >= 540, so x becomes 1080 and the ball is on the right;
                // x=300 gives x=0.
                if (leftRight >= screenWidth / 2) {
                    layoutParams.x = screenWidth;
                    atRightEdge = true;
                } else if (leftRight < screenWidth / 2) {
                    atRightEdge = false;
                    layoutParams.x = 0;
                }
                setIconResource(ResourceUtils.getDrawableResId("sdk7477_ic_floatball"));
                updateLayoutForSide(atRightEdge);
                // Only 0 or screenWidth is ever saved here, which init relies on when it reads a
                // nonzero x as the right edge.
                savePosition();
                scheduleAutoHide();
                windowManager.updateViewLayout(
                        FloatBallView.this,
                        layoutParams
                );
                // Clears the grab offsets so the next gesture starts from its own ACTION_DOWN
                // values.
                touchDownY = 0;
                touchDownX = 0;
                break;
        }
        return false;
    }

    private void removeFromWindow() {
        try {
            // Exceptions from removeView, such as when the view is not attached, are printed and
            // swallowed so destroy can continue.
            windowManager.removeView(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hide() {
        setVisibility(GONE);
        // Queues message 100, which fades only if a countdown is armed, and then 101, which clears
        // the badge; the task is cancelled afterwards so no new fade message arrives from the
        // timer.
        Message message = uiHandler.obtainMessage();
        message.what = 100;
        uiHandler.sendMessage(message);
        uiHandler.sendEmptyMessage(101);
        cancelHideTask();
    }

    /**
     * Stores the current window offsets in preferences; init reads them back as the starting
     * position.
     */
    void savePosition() {
        int x = layoutParams.x;
        int y = layoutParams.y;
        PrefsUtils.putInt(context, "KEY_FLOATING_X", x);
        PrefsUtils.putInt(context, "KEY_FLOATING_Y", y);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Refills the metrics with the new display size so the right edge follows the rotation.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        int x = layoutParams.x;
        int y = layoutParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // A right-edged ball moves to the new screen width and a left-edged one keeps its
                // x; y is kept either way, and the new position is not saved here.
                if (atRightEdge) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = y;
                } else {
                    layoutParams.x = x;
                    layoutParams.y = y;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (atRightEdge) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = y;
                } else {
                    layoutParams.x = x;
                    layoutParams.y = y;
                }
                break;
        }
        windowManager.updateViewLayout(
                FloatBallView.this,
                layoutParams
        );
    }

    private void init(Activity activity) {
        context = activity;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        layoutParams = new WindowManager.LayoutParams();
        // An attached-dialog window type with the activity's decor-view token ties the ball's
        // window to the activity's window.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With START|TOP gravity, x and y are pixel offsets from the top-left corner, which the
        // drag math and the edge snap assume.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        int startX = PrefsUtils.getInt(context, "KEY_FLOATING_X", 0);
        // With nothing saved, the ball starts at the left edge, halfway down the screen.
        int startY = PrefsUtils.getInt(context, "KEY_FLOATING_Y", screenHeight / 2);
        layoutParams.x = startX;
        layoutParams.y = startY;
        if (startX != 0) {
            atRightEdge = true;
        }
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        View view = createView(context);
        addView(view);
        windowManager.addView(this, layoutParams);
        // The timer must exist before show() runs; otherwise scheduleAutoHide returns early and
        // the first fade never happens.
        timer = new Timer();
        show();
    }

    private void scheduleAutoHide() {
        // Arms the fade before the task is built; message 100 checks and clears this flag.
        fadePending = true;
        try {
            if (hideTask != null) {
                hideTask.cancel();
                hideTask = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The task runs on the Timer's background thread, so it only posts a message instead of
        // touching views.
        hideTask = new TimerTask() {
            @Override
            public void run() {
                Message message = uiHandler.obtainMessage();
                message.what = 100;
                uiHandler.sendMessage(message);
            }
        };
        if (fadePending) {
            if (timer == null) return;
            // First run after 6 seconds, then every 3 seconds; runs after the first find
            // fadePending false. Once destroy has nulled the timer, nothing is scheduled.
            timer.schedule(hideTask, 6000, 3000);
        }
    }

    private View createView(Context context) {
        int layoutResId = ResourceUtils.getLayoutResId("sdk7477_widget_floatball");
        // Inflated with no parent, so the returned root is the view that addView puts into this
        // frame.
        final View view = LayoutInflater.from(context).inflate(layoutResId, null);
        int fl_floatballResId = ResourceUtils.getIdResId("sdk7477_fl_floatball");
        container = view.findViewById(fl_floatballResId);
        int img_floatballResId = ResourceUtils.getIdResId("sdk7477_img_floatball");
        ballImage = view.findViewById(img_floatballResId);
        int img_notifyResId = ResourceUtils.getIdResId("sdk7477_img_notify");
        notifyImage = view.findViewById(img_notifyResId);
        int ll_menuResId = ResourceUtils.getIdResId("sdk7477_ll_menu");
        menuLayout = view.findViewById(ll_menuResId);
        int tv_personResId = ResourceUtils.getIdResId("sdk7477_tv_person");
        personText = view.findViewById(tv_personResId);
        personText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu entries only collapse the menu here.
                menuLayout.setVisibility(GONE);
            }
        });
        int tv_feedbackResId = ResourceUtils.getIdResId("sdk7477_tv_feedback");
        feedbackText = view.findViewById(tv_feedbackResId);
        feedbackText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(GONE);
            }
        });
        // Touch and click listeners are both on the inflated root, so a drag and a tap on the same
        // view are told apart through the dragging flag.
        view.setOnTouchListener(this);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dragging) return;
                // The personal-center screen opens only when CommonUtils.isClickAllowed() returns
                // true, as a non-cancelable dialog-themed SDKActivity with fade transitions.
                if (CommonUtils.isClickAllowed()) {
                    Intent intent = new Intent(context, SDKActivity.class);
                    intent.putExtra("KEY_THEME", BaseActivity.THEME_DIALOG);
                    intent.putExtra("KEY_CANCELABLE", false);
                    intent.putExtra("KEY_FRAGMENT_TAG", "PersonalCenterFragment");
                    if (!(context instanceof Activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    int animIn = ResourceUtils.getAnimResId("sdk7477_fade_in");
                    int animOut = ResourceUtils.getAnimResId("sdk7477_fade_out");
                    ActivityUtils.startActivityWithTransition(context, intent, animIn, animOut);
                }
            }
        });
        // UNSPECIFIED specs in both directions give the view its natural measured size before it
        // is added to the window.
        int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);
        return view;
    }

    public void setIconResource(int resId) {
        Drawable drawable;
        // Uses the theme-aware getDrawable from Lollipop on, and the older one on earlier
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(resId, context.getTheme());
        } else {
            drawable = getResources().getDrawable(resId);
        }
        ballImage.setImageDrawable(drawable);
    }

    private void updateLayoutForSide(boolean onRightEdge) {
        // Converts dp to pixels, truncating. Example: at density 2.0, 4dp becomes 8px and 52dp
        // becomes 104px.
        int small = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        int big = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, context.getResources().getDisplayMetrics());
        // On the right edge, the ball and container sit at the end and the wide margin goes to the
        // right of the feedback text; on the left, everything sits at the start and the wide
        // margin goes to the left of the person text.
        if (onRightEdge) {
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            containerParams.gravity = Gravity.END | Gravity.CENTER;
            container.setLayoutParams(containerParams);
            FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) ballImage.getLayoutParams();
            imageParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            ballImage.setLayoutParams(imageParams);
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) personText.getLayoutParams();
            textParams.rightMargin = small;
            textParams.leftMargin = small;
            personText.setLayoutParams(textParams);
            textParams = (LinearLayout.LayoutParams) feedbackText.getLayoutParams();
            textParams.rightMargin = big;
            textParams.leftMargin = small;
            feedbackText.setLayoutParams(textParams);
        } else {
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            containerParams.gravity = Gravity.START | Gravity.CENTER;
            container.setLayoutParams(containerParams);
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) ballImage.getLayoutParams();
            frameParams.setMargins(0, 0, 0, 0);
            frameParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            ballImage.setLayoutParams(frameParams);
            // 反向
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) personText.getLayoutParams();
            textParams.rightMargin = small;
            textParams.leftMargin = big;
            personText.setLayoutParams(textParams);
            textParams = (LinearLayout.LayoutParams) feedbackText.getLayoutParams();
            textParams.rightMargin = small;
            textParams.leftMargin = small;
            feedbackText.setLayoutParams(textParams);
        }
    }

    public void destroy() {
        // hide() queues messages 100 and 101 before the view leaves the window; the removeMessages
        // calls below drop them if they have not run yet.
        hide();
        removeFromWindow();
        cancelHideTask();
        if (timer != null) {
            // Cancelling the Timer discards its scheduled tasks; setting it to null makes any
            // later scheduleAutoHide call return without scheduling.
            timer.cancel();
            timer = null;
        }
        try {
            uiHandler.removeMessages(100);
            uiHandler.removeMessages(101);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
