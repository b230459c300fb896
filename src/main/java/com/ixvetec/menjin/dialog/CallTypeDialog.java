/*
 * Presents a keypad dialog for entering a number. createDialog sets the layout, binds the views,
 * sizes the window to 70% of the screen width and full height, and fills a three-column grid with
 * the twelve keys from initDataKeyboard. Key taps append to the EditText, whose system soft
 * keyboard is suppressed, and a backspace button removes the last character. A confirm button
 * checks the length before handing the text to ISure.clickSure, and the close button calls
 * clickPositive. A TextWatcher hides the tip line on every text change, so a tip shown before a
 * setText disappears.
 */
package com.ixvetec.menjin.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvetec.menjin.R;
import com.ixvetec.menjin.adapter.KeyboardAdapter;

import java.util.ArrayList;
import java.util.List;

public class CallTypeDialog extends AppCompatDialog {
    @BindView(R.id.ll_ui_container)
    LinearLayout llUiContainer;
    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.iv_colse)
    ImageView ivColse;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.number)
    EditText number;
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.ll_sure)
    ImageView llSure;

    @BindView(R.id.tv_tip)
    TextView tvTip;

    /**
     * These getters return the bound views for the caller, or null before createDialog has run.
     */
    public TextView getTvTip() {
        return tvTip;
    }

    public void setTvTip(TextView tvTip) {
        this.tvTip = tvTip;
    }

    public EditText getNumber() {
        return number;
    }

    public void setNumber(EditText number) {
        this.number = number;
    }

    public CallTypeDialog(Context context) {
        super(context, R.style.BaseDialogStyle);

        this.context = context;
    }

    public interface ISure {
        void clickSure(String tel);

        void clickPositive();

        void clickOpen();
    }

    public Context context;
    /**
     * Holds the last trimmed text the confirm button read; it is set before validation, so it
     * keeps a rejected value too.
     */
    String tel = "";

    public CallTypeDialog createDialog(final ISure dialogSubmite) {
        Window window = getWindow();
        setContentView(R.layout.dialog_visit_ui);
        ButterKnife.bind(this);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = (int) (width * 0.7);
        layoutParams.height = height;
        layoutParams.dimAmount = 0.2f;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        llUiContainer.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.jb_bg));


        // 设置背景色
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Must run before the adapter is built, because KeyboardAdapter takes datas, which is null
        // until here.
        initDataKeyboard();

        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new KeyboardAdapter(context, datas);
        recyclerView.setAdapter(adapter);
        recyclerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        recyclerView.playSoundEffect(SoundEffectConstants.CLICK);
        number.setSelection(number.getText().toString().length());
        // Stops the system keyboard from opening when the field gains focus, so text comes only
        // from the grid keys and the cancel button.
        number.setShowSoftInputOnFocus(false);
        adapter.setItemClickListener(new KeyboardAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                recyclerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                recyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                number.setSelection(number.getText().toString().length());
                // Trims the current text and appends the tapped key, for example "12" plus
                // position 10 gives "120". setText puts the cursor back at the start, so the
                // selection is set to the end again below.
                number.setText(number.getText().toString().trim() + datas.get(postion));
                // Marks the tapped key in the adapter and redraws the whole grid.
                adapter.setSelectedPosition(postion);
                adapter.notifyDataSetChanged();
                number.setSelection(number.getText().toString().length());
            }

        });

        ivColse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSubmite.clickPositive();
            }
        });

        llSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = number.getText().toString().trim();
                // Rewriting the trimmed text fires the TextWatcher, which hides tvTip; the tip is
                // shown only after this, so it stays visible.
                number.setText(phone + "");


                tel = number.getText().toString().trim();
                number.setSelection(number.getText().toString().length());

                if (TextUtils.isEmpty(tel)) {
                    tvTip.setText("輸入房間號或手機號碼");
                    tvTip.setVisibility(View.VISIBLE);
                } else {
                    // Only lengths 4, 8 and 11 pass, and * and # count as characters. So "12*4" is
                    // accepted while "12345" shows the error tip.
                    if (tel.length() == 4 || tel.length() == 8 || tel.length() == 11) {
                        dialogSubmite.clickSure(tel);
                    } else {
                        tvTip.setText("您輸入的號碼不正確");
                        tvTip.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = number.getText().toString().trim();
                // On empty text nothing happens; otherwise one trailing character is removed, so
                // "1203" becomes "120".
                if (phone.length() > 0) {
                    number.setText(phone.substring(0, phone.length() - 1) + "");
                }
            }
        });
        number.addTextChangedListener(new TextWatcher() {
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

    private KeyboardAdapter adapter;
    private List<String> datas;

    /**
     * Builds the keypad order row by row for the three-column grid, twelve entries in all: i from
     * 0 to 8 maps to i + 1, then *, 0 and #.
     */
    private void initDataKeyboard() {
        datas = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            if (i < 9) {
                datas.add(String.valueOf(i + 1));
            } else if (i == 9) {
                datas.add("*");
            } else if (i == 10) {
                datas.add("0");
            } else if (i == 11) {
                datas.add("#");
            }
        }
    }

    /**
     * 关闭时隐藏软键盘
     */
    @Override
    public void dismiss() {
        // Hides the soft keyboard when the focused view is a TextView, which includes number,
        // while the window token is still valid and before the dialog goes away.
        View view = getCurrentFocus();
        if (view instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        super.dismiss();
    }
}
