/*
 * Shows a centred result dialog whose picture and status text depend on the type passed to
 * createDialog. The window is sized to 60% of the screen width and the full height, with a light
 * dim. Its close icon only forwards to ISure.clickSure, so the caller decides when to dismiss.
 */
package com.ixvetec.menjin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvetec.menjin.R;

public class OpenDialog extends Dialog {
    @BindView(R.id.iv_img)
    ImageView ivImg;
    @BindView(R.id.iv_colse)
    ImageView ivColse;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.rl_bg)
    RelativeLayout rlBg;

    public interface ISure {
        void clickSure();
    }

    private int type;

    public Context context;

    public OpenDialog(Context context) {
        super(context, R.style.BaseDialogStyle);

        this.context = context;
    }

    public OpenDialog createDialog(final ISure dialogSubmite, int type) {
        this.type=type;
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setContentView(R.layout.open_dialog);
        // ivImg, tvStatus and ivColse are null until this bind, so the branches below must come
        // after it.
        ButterKnife.bind(this);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = (int) (width * 0.6);
        layoutParams.height = height;
        layoutParams.dimAmount = 0.2f;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);

        // 1 開门成功 0拒絕

        if (type == 1) {
            ivImg.setBackground(context.getResources().getDrawable(R.drawable.open_success));
            tvStatus.setText("開門成功");
            tvStatus.setTextColor(context.getResources().getColor(R.color.colorBlue));
        } else if (type == 0){
            ivImg.setBackground(context.getResources().getDrawable(R.drawable.open_fail));
            tvStatus.setTextColor(context.getResources().getColor(R.color.colorRed));
            tvStatus.setText("拒絕開門");
        }else if (type == 2){
            ivImg.setBackground(context.getResources().getDrawable(R.drawable.open_fail));
            tvStatus.setTextColor(context.getResources().getColor(R.color.colorRed));
            tvStatus.setText("對方未接聽");
        }
        // The listener captures dialogSubmite, so calling createDialog again replaces it with the
        // new callback.
        ivColse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSubmite.clickSure();
            }
        });
        return this;
    }

}
