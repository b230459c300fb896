/*
 * Builds a centred dialog that collects two text entries and reports button presses to a
 * caller-supplied ISure. createDialog sets the layout and binds the views, so it must run before
 * any bound field is used. It also sizes the window to 80% of the screen width and 60% of its
 * height. One button requires both entries to be non-empty before passing them to clickSure; the
 * other calls clickPositive with no checks.
 */
package com.ixvetec.menjin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvetec.menjin.R;

public class AppBackDialog extends Dialog {
    @BindView(R.id.custom_view)
    LinearLayout customView;
    @BindView(R.id.tv_phone)
    AppCompatEditText tvPhone;
    @BindView(R.id.tv_password)
    AppCompatEditText tvPassword;
    @BindView(R.id.button_separator)
    ImageView buttonSeparator;
    @BindView(R.id.layout_negative_btn)
    LinearLayout layoutNegativeBtn;
    @BindView(R.id.layout_positive_btn)
    LinearLayout layoutPositiveBtn;
    @BindView(R.id.button_bar)
    LinearLayout buttonBar;
    @BindView(R.id.negative_btn)
    Button negativeBtn;
    @BindView(R.id.message)
    TextView message;
    @BindView(R.id.positive_btn)
    Button positiveBtn;


    /**
     * Used for the toasts shown from the click listener; set by both constructors.
     */
    public Context context;

    public AppBackDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    /**
     * Passes no theme, so this path gets the platform default instead of R.style.MyDialog; layout
     * setup still happens only in createDialog.
     */
    public AppBackDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public interface ISure {
        /**
         * Also receives the two edit fields, so the caller can act on them after handling the
         * values.
         */
        void clickSure(String phone, String password, AppCompatEditText tel, AppCompatEditText pass);

        void clickPositive();
    }

    public AppBackDialog createDialog(final ISure dialogSubmite) {
        Window window = getWindow();
        setContentView(R.layout.dialog_off_appl);
        ButterKnife.bind(this);

        // Example: on a 1080 by 1920 display the window becomes 864 by 1152 pixels; the int casts
        // drop any fraction.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = (int) (width * 0.8);
        layoutParams.height = (int) (height * 0.6);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = tvPhone.getText().toString();
                String pass = tvPassword.getText().toString();
                // The account check runs first, so with both fields empty only the account toast
                // appears and clickSure is not called.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(context, "請輸入賬號", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(pass)) {
                    Toast.makeText(context, "請輸入密碼", Toast.LENGTH_SHORT).show();
                    return;
                }
                dialogSubmite.clickSure(name, pass, tvPhone, tvPassword);
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSubmite.clickPositive();
            }
        });

        return this;
    }

    /**
     * 关闭时隐藏软键盘
     */
    @Override
    public void dismiss() {
        // Runs before super.dismiss while the focused view's window token is still valid; an
        // AppCompatEditText counts as a TextView here.
        View view = getCurrentFocus();
        if (view instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        super.dismiss();
    }


}
