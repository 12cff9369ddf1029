/*
 * Reads agreement settings from an assets JSON file, keeps four document URLs, and derives the
 * prompt text and character ranges for whichever documents have a URL. Callers run openAgreement
 * first to load the URLs, then getType to build the joined titles and index string. Only after
 * that can they use getTipText, getIndexDont or getIndexTip, which read that state. The index
 * methods write ranges into public static fields, one set for the decline prompt and one for the
 * consent prompt, for other code to read.
 */
package org.cocos2dx.cpp.xieyi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.shengtu.twltcs.R;
import com.shjuhe.sdk.utils.IOUtils;
import com.shjuhe.sdk.utils.JsonUtils;

import java.io.IOException;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreementUtil {
    /**
     * Created lazily on the first getInstance call; every caller then shares this instance and its
     * state.
     */
    private static AgreementUtil util;
    /**
     * The titles of the documents that are present, joined with 、. It stays null until getType
     * runs, so the tip and index methods depend on that call.
     */
    private String agree_titles;
    //用户注册协议
    private String user_url = "";
    //儿童隐私保护指引
    private String children_url = "";
    //隐私协议
    private String privacy_url = "";
    //第三方信息共享清单
    private String channel_url = "";
    //不授权用户协议滑动下标
    public static int start_1, start_2, start_3;
    public static int end_1, end_2, end_3;
    //授权用户协议滑动下标
    public static int start1, start2, start3;
    public static int end1, end2, end3;

    /**
     * Holds the last config read successfully; a failed read leaves it unchanged.
     */
    public JSONObject jsonObject;

    public static AgreementUtil getInstance() {
        if (util == null) {
            util = new AgreementUtil();
        }
        return util;
    }

    /**
     * 判断是否启用协议，open_agreement为1时启用，否则不启用
     */
    public boolean openAgreement(Context mContext) {
        // Starts at 0, so any read or parse failure yields false.
        int status = 0;
        try {
            jsonObject = IOUtils.readAssetsJson(mContext,"assets/sh_agreement.json");
            // The URLs are loaded before the flag is checked, so they are filled even when the
            // agreement is disabled.
            setJsonData(jsonObject);
            status = JsonUtils.getInt(jsonObject,"open_agreement" ,0);
           } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return status == 1;
    }


    /**
     * If getString throws JSONException, the fields after it in this sequence are not assigned and
     * keep their earlier values.
     */
    private void setJsonData(JSONObject jsonObj) {
        try {
            user_url = JsonUtils.getString(jsonObj,"user_url");
            privacy_url = JsonUtils.getString(jsonObj,"privacy_url");
            children_url = JsonUtils.getString(jsonObj,"children_url");
            channel_url = JsonUtils.getString(jsonObj,"channel_url");
         } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUser_url() {
        return user_url;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public String getChildren_url() {
        return children_url;
    }

    public String getChannel_url() {
        return channel_url;
    }

    /**
     * num 1 selects the consent text and any other value the decline text; agree_titles is passed
     * as the format argument.
     */
    public String getTipText(Activity mActivity, int num) {
        return String.format(num == 1 ?
                mActivity.getString(R.string.protection_view_text) :
                mActivity.getString(R.string.protection_dont_text), agree_titles);
    }

    private TreeMap<Integer, String> map;
    private StringBuilder indexBuilder;

    /**
     * 提示框类别
     */
    public int getType() {
        // Rebuilt on every call. The TreeMap keys fix the title order at 1 to 4 whatever the
        // insertion order.
        map = new TreeMap<>();
        indexBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(getUser_url())) {
            map.put(1, "《用户注册协议》");
            indexBuilder.append("1.");
        }
        if (!TextUtils.isEmpty(getPrivacy_url())) {
            map.put(2, "《用户隐私协议》");
            indexBuilder.append("2.");
        }
        if (!TextUtils.isEmpty(getChildren_url())) {
            map.put(3, "《儿童隐私保护指引》");
            indexBuilder.append("3.");
        }
        if (!TextUtils.isEmpty(getChannel_url())) {
            map.put(4, "《第三方信息共享清单》");
            indexBuilder.append("4.");
        }
        StringBuilder builder = new StringBuilder();
        // For example, with the user and children URLs set, 《用户注册协议》 and 《儿童隐私保护指引》 join into a
        // 19-character string, indexBuilder holds "1.3." and the method returns 2.
        for (int index : map.keySet()) {
            builder.append(map.get(index)).append("、");
        }
        // 去掉末尾的分隔符
        agree_titles = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
        return map.size();
    }

    /**
     * 不授权提示下标
     */
    public String getIndexDont() {
        // The joined length gives the title lengths: single titles are 8, 10 or 11 characters and
        // each 、 adds 1, so 19 means 8+1+10. Each range starts at 5 or one past the previous end,
        // to skip the separator, and ends at start plus its title length. For 19 this gives end_1
        // = 13, start_2 = 14 and end_2 = 24.
        start_1 = 5;
        if (agree_titles.length() == 8) {
            end_1 = start_1 + 8;
        } else if (agree_titles.length() == 10) {
            end_1 = start_1 + 10;
        } else if (agree_titles.length() == 11) {
            end_1 = start_1 + 11;
        } else if (agree_titles.length() == 17) {
            end_1 = start_1 + 8;
            start_2 = end_1 + 1;
            end_2 = start_2 + 8;
        } else if (agree_titles.length() == 19) {
            end_1 = start_1 + 8;
            start_2 = end_1 + 1;
            end_2 = start_2 + 10;
        } else if (agree_titles.length() == 20) {
            end_1 = start_1 + 8;
            start_2 = end_1 + 1;
            end_2 = start_2 + 11;
        } else if (agree_titles.length() == 22) {
            end_1 = start_1 + 10;
            start_2 = end_1 + 1;
            end_2 = start_2 + 11;
        } else if (agree_titles.length() == 28) {
            end_1 = start_1 + 8;
            start_2 = end_1 + 1;
            end_2 = start_2 + 8;
            start_3 = end_2 + 1;
            end_3 = start_3 + 10;
        } else if (agree_titles.length() == 29) {
            end_1 = start_1 + 8;
            start_2 = end_1 + 1;
            end_2 = start_2 + 8;
            start_3 = end_2 + 1;
            end_3 = start_3 + 11;
        } else if (agree_titles.length() == 31) {
            end_1 = start_1 + 8;
            start_2 = end_1 + 1;
            end_2 = start_2 + 10;
            start_3 = end_2 + 1;
            end_3 = start_3 + 11;
        } else {
            end_1 = start_1 + 8;
            start_2 = end_1 + 1;
            end_2 = start_2 + 8;
            start_3 = end_2 + 1;
            end_3 = start_3 + 10;
        }
        // Returns the document numbers recorded by getType, e.g. "1.3.".
        return indexBuilder.toString();
    }

    /**
     * Uses the same length-to-range table as getIndexDont, but ranges begin at 95 and go to the
     * fields without underscores. For 17 this gives 95–103 and 104–112.
     */
    public String getIndexTip() {
        start1 = 95;
        if (agree_titles.length() == 8) {
            end1 = start1 + 8;
        } else if (agree_titles.length() == 10) {
            end1 = start1 + 10;
        } else if (agree_titles.length() == 11) {
            end1 = start1 + 11;
        } else if (agree_titles.length() == 17) {
            end1 = start1 + 8;
            start2 = end1 + 1;
            end2 = start2 + 8;
        } else if (agree_titles.length() == 19) {
            end1 = start1 + 8;
            start2 = end1 + 1;
            end2 = start2 + 10;
        } else if (agree_titles.length() == 20) {
            end1 = start1 + 8;
            start2 = end1 + 1;
            end2 = start2 + 11;
        } else if (agree_titles.length() == 22) {
            end1 = start1 + 10;
            start2 = end1 + 1;
            end2 = start2 + 11;
        } else if (agree_titles.length() == 28) {
            end1 = start1 + 8;
            start2 = end1 + 1;
            end2 = start2 + 8;
            start3 = end2 + 1;
            end3 = start3 + 10;
        } else if (agree_titles.length() == 29) {
            end1 = start1 + 8;
            start2 = end1 + 1;
            end2 = start2 + 8;
            start3 = end2 + 1;
            end3 = start3 + 11;
        } else if (agree_titles.length() == 31) {
            end1 = start1 + 8;
            start2 = end1 + 1;
            end2 = start2 + 10;
            start3 = end2 + 1;
            end3 = start3 + 11;
        } else {
            end1 = start1 + 8;
            start2 = end1 + 1;
            end2 = start2 + 8;
            start3 = end2 + 1;
            end3 = start3 + 10;
        }
        return indexBuilder.toString();
    }
}
