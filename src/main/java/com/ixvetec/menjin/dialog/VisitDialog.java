/*
 * Builds a centered visitor-entry dialog. The dialog collects a name and a phone number, checks
 * them when the next image is tapped, and hands valid values to an ISure callback. createDialog
 * must run once before the dialog is shown: it sets the layout, binds the views with ButterKnife,
 * sizes the window and wires every listener, so the view getters return null until then. A failed
 * check clears the offending field, swaps its hint and shows tvTip. Any later edit to either field
 * hides tvTip again.
 */
package com.ixvetec.menjin.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvetec.menjin.R;
import com.ixvetec.menjin.preferences.RegUtils;

public class VisitDialog extends AppCompatDialog {
    @BindView(R.id.iv_colse)
    ImageView ivColse;
    @BindView(R.id.tv_name)
    EditText tvName;
    @BindView(R.id.tv_number)
    EditText tvNumber;
    @BindView(R.id.rl_bg)
    RelativeLayout rlBg;
    @BindView(R.id.ll_ui_container)
    LinearLayout llUiContainer;
    @BindView(R.id.ll_next)
    ImageView llNext;
    @BindView(R.id.tv_back)
    TextView tvBack;
    /**
     * Used only to load the container background drawable in createDialog.
     */
    public Context context;
    /**
     * ss and ss2 hold the latest hint spans for the name and phone fields, and each failed check
     * replaces them.
     */
    SpannableString ss;

    public EditText getTvName() {
        return tvName;
    }

    /**
     * The submit listener reads tvName through this field at tap time, so a view set here after
     * createDialog is the one validated. The text watcher stays on the view that was bound
     * originally.
     */
    public void setTvName(EditText tvName) {
        this.tvName = tvName;
    }

    public EditText getTvNumber() {
        return tvNumber;
    }

    public void setTvNumber(EditText tvNumber) {
        this.tvNumber = tvNumber;
    }

    public TextView getTvTip() {
        return tvTip;
    }

    public void setTvTip(TextView tvTip) {
        this.tvTip = tvTip;
    }

    @BindView(R.id.tv_tip)
    TextView tvTip;

    SpannableString ss2;
    /**
     * name and phone are copied from the fields on each submit tap, before validation, so they
     * keep the last attempt even when it fails.
     */
    private String name;
    private String phone;
    private String card;


    public VisitDialog(Context context) {
        // Applies BaseDialogStyle. The three-argument constructor below passes no style and keeps
        // the default theme.
        super(context, R.style.BaseDialogStyle);
        this.context = context;
    }

    public VisitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public VisitDialog createDialog(ISure dialogSubmite) {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // setContentView must come before ButterKnife.bind, because binding looks the ids up in
        // the inflated layout.
        setContentView(R.layout.dialog_visit_info);
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        // Width is 60% of the display, e.g. 1920 px gives 1152 px after truncation. Height is the
        // full display height.
        lp.width = (int) (width * .6); // 宽度设置为屏幕的0.6
        lp.height = height;
        lp.dimAmount = 0.2f;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        llUiContainer.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.jb_bg));
        // The transparent window background leaves only the jb_bg drawable on the container
        // visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        ss = new SpannableString("請輸入姓名");
        // The true flag makes 11 a dip size rather than pixels. Wrapping in SpannedString hands
        // setHint an immutable copy of the span.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(11, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvName.setHint(new SpannedString(ss));
        ss2 = new SpannableString("請輸入手機號碼");
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(11, true);
        ss2.setSpan(ass1, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNumber.setHint(new SpannedString(ss2));
        llNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name rule counts UTF-16 chars of the field text, so any name of 2 to 8
                // characters passes.
                name = tvName.getText().toString();
                phone = tvNumber.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ss = new SpannableString("請輸入姓名");
                    AbsoluteSizeSpan ass = new AbsoluteSizeSpan(11, true);
                    ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannedString ss1 = new SpannedString(ss);
                    tvName.setHint(ss1);
                    // Clearing the text fires the name TextWatcher, which hides tvTip, so the tip
                    // has to be made visible after this line, as it is.
                    tvName.setText("");
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText("請輸入姓名");
                    return;
                } else if (tvName.getText().length() < 2 || tvName.getText().length() > 8) {
                    ss = new SpannableString("請輸入正確的姓名");
                    AbsoluteSizeSpan ass = new AbsoluteSizeSpan(11, true);
                    ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannedString ss1 = new SpannedString(ss);
                    tvName.setHint(ss1);
                    tvName.setText("");
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText("請輸入正確的姓名(長度2至8位)");
                    return;
                }

                // Phone rules by length: empty, 9 to 10, under 8 and over 11 are rejected, and 11 must
                // also pass RegUtils.isMobileNO.
                if (TextUtils.isEmpty(phone)) {
                    ss2 = new SpannableString("請輸入手機號碼");
                    AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(11, true);
                    ss2.setSpan(ass1, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvNumber.setText("");
                    tvNumber.setHint(new SpannedString(ss2));
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText("請輸入手機號碼");
                    return;

                } else if (tvNumber.getText().length() == 8) {
                    // 8位号码直接通过
                } else if (tvNumber.getText().length() == 11) {

                    // Eleven characters pass only if RegUtils.isMobileNO accepts them. The
                    // 8-character branch above checks the length alone.
                    if (!RegUtils.isMobileNO(phone)) {

                        ss2 = new SpannableString("請輸入正確的手機號碼");
                        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(11, true);
                        ss2.setSpan(ass1, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvNumber.setHint(new SpannedString(ss2));
                        tvNumber.setText("");
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText("請輸入正確的手機號碼");
                        return;

                    }
                } else if (tvNumber.getText().length() > 8 && tvNumber.getText().length() < 11) {

                    ss2 = new SpannableString("請輸入正確的手機號碼");
                    AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(11, true);
                    ss2.setSpan(ass1, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvNumber.setHint(new SpannedString(ss2));
                    tvNumber.setText("");
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText("請輸入8位或11位數字");
                    return;

                } else if (tvNumber.getText().length() < 8 || tvNumber.getText().length() > 11) {

                    // This last branch catches every remaining length, 1 to 7 or 12 and up, so
                    // clickSure is reached only with 8 characters or an accepted 11.
                    ss2 = new SpannableString("請輸入正確的手機號碼");
                    AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(11, true);
                    ss2.setSpan(ass1, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvNumber.setHint(new SpannedString(ss2));
                    tvNumber.setText("");
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText("請輸入8位或11位數字");
                    return;
                }
                // None of the three click handlers dismisses the dialog, so the ISure
                // implementation must decide whether to close it.
                dialogSubmite.clickSure(name, phone);
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSubmite.clickBack();
            }
        });
        ivColse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSubmite.clickPositive();
            }
        });
        tvName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to either field hides the tip, including the programmatic clears made
                // by the submit checks.
                tvTip.setVisibility(View.GONE);
            }
        });
        tvNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvTip.setVisibility(View.GONE);
            }
        });
        return this;
    }

    /**
     * Callbacks wired in createDialog: clickSure receives the validated name and phone, clickBack
     * fires from tvBack, and clickPositive fires from the close image.
     */
    public interface ISure {
        void clickSure(String name, String phone);

        void clickPositive();

        void clickBack();
    }

    @Override
    public void dismiss() {
        // getCurrentFocus may return null, which fails the instanceof test and skips the hiding.
        // EditText fields pass the test as TextView subclasses.
        View v = getCurrentFocus();
        if (v instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // The keyboard is hidden before super.dismiss, while the focused view still has its window
        // token.
        super.dismiss();
    }
}
