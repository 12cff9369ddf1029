/*
 * Shows a non-cancelable dialog with link-capable text and two buttons. It reports the user's
 * choice through an FXCallback, true for btn_ok and false for btn_cancel, then dismisses itself.
 */
package org.cocos2dx.cpp.xieyi;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.shengtu.twltcs.R;

/**
 * 《提示》view
 */
public class FXAlertDialog extends Dialog {
    private Context context;
    private Button btn_ok;
    private Button btn_cancel;
    private TextView tv_content;
    private SpannableString ss;
    private boolean isAgree;
    private TextView tv_title;
    private FXCallback fxCallback;

    public FXAlertDialog(Context context, SpannableString ss,boolean isAgree) {
        super(context, R.style.Theme_CustomDialog);
        // Back presses and outside touches cannot close it, so a button press is the only way out.
        this.setCancelable(false);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // Must come before initView, because findViewById only finds views once this layout is
        // set.
        setContentView(R.layout.fx_alert_dialog);
        this.context = context;
        this.ss = ss;
        this.isAgree = isAgree;
        initView();
        initData();
        initEvent();
    }

    private void initData() {
        // In decline mode the title and button texts change, and btn_ok reads 我再想想 yet still
        // reports true. In consent mode the layout's own texts stay.
        if (!isAgree) {
            tv_title.setText("温馨提示");
            btn_cancel.setText("取消授权");
            btn_ok.setText("我再想想");
        }
        tv_content.setText(ss);
        // Lets the clickable spans in ss respond to taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initEvent() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // setListener must be called before any click, because a null fxCallback
                    // throws here.
                    fxCallback.onResult(true);
                    dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fxCallback.onResult(false);
                dismiss();
            }
        });
    }

    private void initView() {
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);
        tv_content = findViewById(R.id.tv_content);
        tv_title = findViewById(R.id.tv_title);
    }

    public void setListener(FXCallback fxCallback) {
         this.fxCallback=fxCallback;
    }
}
