/*
 * Drives AppActivity's consent dialog and AgreementUtil's title offsets under Robolectric. The
 * activity reads assets/sh_agreement.json through its class loader, which serving() replaces so a
 * test can supply its own JSON. With the agreement on, a dialog links the agreement titles to web
 * pages. OK starts the SDK, seen as SDK_APP_ID changing from "" to "10001". Cancel leads to a
 * second prompt, and cancelling there finishes the activity. The last test feeds every mix of
 * present and empty URLs and checks that the computed span offsets land on the titles the index
 * string names.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.constant.SDKConstant;
import com.shengtu.twltcs.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.cocos2dx.cpp.xieyi.AgreementUtil;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Same order as the user, privacy, children and channel URL keys; the 1-based numbers in
     * AgreementUtil's index strings point into this array.
     */
    private static final String[] TITLES = {"《用户注册协议》", "《用户隐私协议》", "《儿童隐私保护指引》", "《第三方信息共享清单》"};

    /** A class loader that serves json as the packed sh_agreement.json. */
    static ClassLoader serving(String json, ClassLoader parent) {
        // Only that one asset name is answered from json; every other lookup goes to the parent.
        return new ClassLoader(parent) {
            @Override
            public InputStream getResourceAsStream(String name) {
                return name.equals("assets/sh_agreement.json")
                        ? new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)) : super.getResourceAsStream(name);
            }
        };
    }

    /**
     * open_agreement 0 means no dialog is shown and the SDK starts during setup.
     */
    public static class AgreementOffActivity extends AppActivity {
        @Override
        public ClassLoader getClassLoader() {
            return serving("{\"open_agreement\":0}", super.getClassLoader());
        }
    }

    @Before
    public void setUp() {
        // Reset so each test can tell whether the SDK started: SDK_APP_ID is "" until then.
        GMSDKUtil.INSTANCE.setInited(false);
        SDKConstant.INSTANCE.setSDK_APP_ID("");
    }

    private static TextView view(int id) {
        // Clicks can replace the dialog, so each lookup uses whichever dialog is latest.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void agreementLinksEachTitleAndAgreeStartsTheSdk() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Spanned text = (Spanned) view(R.id.tv_content).getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] urls = {"register.html", "Privacy.html", "children.html"};
        // AgreementUtil has only three span slots, so at most three titles become links.
        assertEquals(3, spans.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(TITLES[i], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            spans[i].onClick(view(R.id.tv_content));
            // Each link opens a view intent whose URL ends in that title's page.
            assertEquals("https://privacy.partner.example/" + urls[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
        view(R.id.btn_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("10001", SDKConstant.INSTANCE.getSDK_APP_ID());
    }

    @Test
    public void declineAsksAgainAndCancelFinishes() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Declining opens a second prompt that still links the first title.
        view(R.id.btn_cancel).performClick();
        assertEquals("温馨提示", view(R.id.tv_title).getText().toString());
        Spanned text = (Spanned) view(R.id.tv_content).getText();
        ClickableSpan first = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(TITLES[0], text.subSequence(text.getSpanStart(first), text.getSpanEnd(first)).toString());
        // OK on the prompt returns to the agreement dialog rather than starting the SDK.
        view(R.id.btn_ok).performClick();
        assertEquals("用户协议与隐私保护", view(R.id.tv_title).getText().toString());
        // The first cancel only reopens the prompt. Cancelling there finishes the activity, and
        // the SDK never starts.
        view(R.id.btn_cancel).performClick();
        assertFalse(activity.isFinishing());
        view(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("", SDKConstant.INSTANCE.getSDK_APP_ID());
    }

    @Test
    public void agreementOffStartsTheSdkAtOnce() {
        Robolectric.buildActivity(AgreementOffActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("10001", SDKConstant.INSTANCE.getSDK_APP_ID());
    }

    @Test
    public void indexSpansCoverTheTitlesThatGetTypeBuilt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        String[] keys = {"user_url", "privacy_url", "children_url", "channel_url"};
        AgreementUtil util = AgreementUtil.getInstance();
        // Masks 1 to 15 cover every non-empty set of the four URLs; bit k set gives keys[k] a URL.
        // For example, mask 5 sets bits 0 and 2 (user and children), so type is 2 and the index
        // tip reads "1.3".
        for (int mask = 1; mask < 16; mask++) {
            JSONObject json = new JSONObject().put("open_agreement", 1);
            for (int k = 0; k < 4; k++) {
                json.put(keys[k], (mask >> k & 1) == 1 ? "https://example.org/" + k : "");
            }
            assertTrue(util.openAgreement(new ContextWrapper(activity) {
                @Override
                public ClassLoader getClassLoader() {
                    return serving(json.toString(), super.getClassLoader());
                }
            }));
            // The calls run in this order each round, and the static offsets are read only after
            // all four.
            int count = util.getType();
            String tip = util.getTipText(activity, 1);
            // Shown titles are listed by their 1-based number, joined by dots.
            String[] shown = util.getIndexTip().split("\\.");
            String dont = util.getTipText(activity, 2);
            // Its return value is not checked; only the start_/end_ offsets read below are.
            util.getIndexDont();
            assertEquals(Integer.bitCount(mask), count);
            assertEquals(count, shown.length);
            int[][] tipSpans = {{AgreementUtil.start1, AgreementUtil.end1}, {AgreementUtil.start2, AgreementUtil.end2},
                    {AgreementUtil.start3, AgreementUtil.end3}};
            int[][] dontSpans = {{AgreementUtil.start_1, AgreementUtil.end_1}, {AgreementUtil.start_2, AgreementUtil.end_2},
                    {AgreementUtil.start_3, AgreementUtil.end_3}};
            // Capped at three, the number of span slots, even when all four URLs are set.
            for (int i = 0; i < Math.min(count, 3); i++) {
                String title = TITLES[Integer.parseInt(shown[i]) - 1];
                assertEquals(title, tip.substring(tipSpans[i][0], tipSpans[i][1]));
                assertEquals(title, dont.substring(dontSpans[i][0], dontSpans[i][1]));
            }
        }
    }
}
