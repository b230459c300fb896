/*
 * Shows a centred call-progress dialog. createDialog sets the layout, binds the views and sizes
 * the window to 60% of the screen width and its full height with a light dim. It then displays the
 * given phone string and starts a looping dot animation. A tap on the hang-up area goes to the
 * caller's ISure.clickSure. The getters expose the status, dot and time text views so the caller
 * can update them while the dialog is open; they return null until createDialog has bound them.
 */
package com.ixvetec.menjin.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvetec.menjin.R;

public class CallDialog extends AppCompatDialog {
    @BindView(R.id.ll_hang_up)
    LinearLayout llHangUp;
    @BindView(R.id.ll_ui_container)
    LinearLayout llUiContainer;
    @BindView(R.id.phone_number)
    TextView phoneNumber;
    @BindView(R.id.th_status)
    TextView thStatus;
    @BindView(R.id.tv_dh)
    TextView tvDh;
    @BindView(R.id.tv_status)
    TextView tvStatus;

    @BindView(R.id.tv_time)
    TextView tvTime;

    private String name, card;

    public TextView getThStatus() {
        return thStatus;
    }

    public void setThStatus(TextView thStatus) {
        this.thStatus = thStatus;
    }

    public TextView getTvDh() {
        return tvDh;
    }

    public void setTvDh(TextView tvDh) {
        this.tvDh = tvDh;
    }

    public TextView getTvTime() {
        return tvTime;
    }

    public void setTvTime(TextView tvTime) {
        this.tvTime = tvTime;
    }

    /**
     * Uses R.style.BaseDialogStyle; the three-argument constructor passes no theme, so it gets the
     * platform default instead.
     */
    public CallDialog(Context context) {
        super(context, R.style.BaseDialogStyle);

        this.context = context;
    }

    public CallDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public interface ISure {
        void clickSure();
    }

    public TextView getTvStatus() {
        return tvStatus;
    }

    public void setTvStatus(TextView tvStatus) {
        this.tvStatus = tvStatus;
    }

    public Context context;
    ValueAnimator valueAnimator;
    private String phone;

    public CallDialog createDialog(final ISure dialogSubmite, String phone) {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_visit_call);
        ButterKnife.bind(this);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        // Example: a 1080 by 1920 display gives a window 648 pixels wide and 1920 tall; dimAmount
        // 0.2 darkens what lies behind only lightly.
        layoutParams.width = (int) (width * 0.6);
        layoutParams.height = height;
        layoutParams.dimAmount = 0.2f;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        // Depends on context from the constructor and on the bind above, since llUiContainer is
        // null before ButterKnife.bind.
        llUiContainer.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.jb_bg));

        phoneNumber.setText(phone);


        llHangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSubmite.clickSure();
            }
        });

        // The animator and its listener are created once, so a repeated createDialog only restarts
        // it and adds no second listener. It counts 0..3 every 1000 ms and repeats without end, so
        // it runs until the dialog is dismissed (onStop cancels it).
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofInt(0, 3).setDuration(1000);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofInt(0, 3) yields 0 through 3, one more value than dotText holds, so the
                    // modulo maps 3 back to 0. The cycle shows one, two, three, then one dot again
                    // rather than indexing past the array.
                    int value = (int) animation.getAnimatedValue();
                    tvDh.setText(dotText[value % dotText.length]);
                }
            });
        }
        valueAnimator.start();
        return this;
    }

    /**
     * Cancelling stops the update listener from writing to tvDh after the dialog stops; this
     * relies on createDialog having created valueAnimator.
     */
    @Override
    protected void onStop() {
        super.onStop();
        valueAnimator.cancel();
    }

    private String loadingTxt = "正在呼叫中";
    /**
     * Entries 0 to 2 hold one to three dots. The update listener picks one by value modulo the
     * length, so adding entries changes the cycle.
     */
    private String[] dotText = new String[]{" . ",
            " . . ",
            " . . ."
    };


}
