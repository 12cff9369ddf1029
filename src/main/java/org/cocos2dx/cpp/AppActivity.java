/*
 * Launcher activity that holds back SDK start until the privacy agreement is settled. When
 * AgreementUtil says the agreement is needed, showAgreement and showDecline alternate until the
 * player either agrees, which runs initSDK, or cancels, which finishes the activity. Otherwise
 * initSDK runs at once. linkTitles turns the titles inside each dialog text into links, and
 * lifecycle calls are forwarded to SDKConfigure.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.galravex.lib.network.net.HttpConstant;
import com.galravex.statistics.SDKConfigure;
import com.galravex.statistics.listener.IInitCallback;

import org.cocos2dx.cpp.xieyi.AgreementUtil;
import org.cocos2dx.cpp.xieyi.FXAlertDialog;

/**
 * The game's launcher: asks for the privacy agreement, then starts the SDK.
 */
public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // openAgreement decides whether the dialog shows; when it returns false, the SDK starts
        // with no dialog at all.
        if (AgreementUtil.getInstance().openAgreement(this)) {
            showAgreement();
        } else {
            initSDK();
        }
    }

    private void showAgreement() {
        AgreementUtil util = AgreementUtil.getInstance();
        util.getType();
        // Type 1 is the agreement text; showDecline asks for type 2, with its own index and its
        // own span bounds.
        SpannableString ss = new SpannableString(util.getTipText(this, 1));
        linkTitles(ss, util.getIndexTip(), new int[]{AgreementUtil.start1, AgreementUtil.start2, AgreementUtil.start3},
                new int[]{AgreementUtil.end1, AgreementUtil.end2, AgreementUtil.end3});
        FXAlertDialog dialog = new FXAlertDialog(this, ss, true);
        dialog.setListener(agree -> {
            if (agree) {
                // The SDK starts only after the player agrees, so initSDK never runs while this
                // dialog is open.
                initSDK();
            } else {
                showDecline();
            }
        });
        dialog.show();
    }

    private void showDecline() {
        AgreementUtil util = AgreementUtil.getInstance();
        SpannableString ss = new SpannableString(util.getTipText(this, 2));
        linkTitles(ss, util.getIndexDont(), new int[]{AgreementUtil.start_1, AgreementUtil.start_2, AgreementUtil.start_3},
                new int[]{AgreementUtil.end_1, AgreementUtil.end_2, AgreementUtil.end_3});
        FXAlertDialog dialog = new FXAlertDialog(this, ss, false);
        // "我再想想" (true) asks again, "取消授权" (false) leaves the game.
        dialog.setListener(again -> {
            if (again) {
                showAgreement();
            } else {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * One span per title that index names ("1.3." for the user and children titles), in that
     * order, up to three, each opening its title's URL.
     */
    private void linkTitles(SpannableString ss, String index, int[] starts, int[] ends) {
        AgreementUtil util = AgreementUtil.getInstance();
        // split drops trailing empty strings, so "1.3." gives ["1","3"] and two spans, while an
        // empty key in the middle, as in "1..3", stops the loop there.
        String[] keys = index.split("\\.");
        for (int i = 0; i < keys.length && i < 3 && !keys[i].isEmpty(); i++) {
            String key = keys[i];
            // Key 1 opens the user URL, 2 the privacy URL and 3 the children URL; any other key,
            // e.g. "4", opens the channel URL.
            final String url = key.equals("1") ? util.getUser_url() : key.equals("2") ? util.getPrivacy_url()
                    : key.equals("3") ? util.getChildren_url() : util.getChannel_url();
            // The bounds come from the position i, not from the key: the second title always uses
            // start2 and end2 (or start_2 and end_2), whatever its key is.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }, starts[i], ends[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void initSDK() {
        // Reads the app id, key and channel from the Kotlin HttpConstant object; the callback only
        // logs the outcome.
        HttpConstant config = HttpConstant.INSTANCE;
        SDKConfigure.init(this, config.getSDK_APPID(), config.getSDK_SHA1Key(), config.getSDK_CHANNEL_ID(),
                new IInitCallback() {
                    @Override
                    public void initSuccess() {
                        Log.i(TAG, "SDK init success");
                    }

                    @Override
                    public void initError(int code, String msg) {
                        Log.e(TAG, "SDK init error: " + code + " " + msg);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is forwarded on every resume, including before initSDK has run and while the
        // agreement dialog is up.
        SDKConfigure.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKConfigure.onPause();
    }
}
