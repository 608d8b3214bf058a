/*
 * Holds app-wide string and flag constants: server base addresses, a host address, storage and
 * preference names, and request paths. Some paths are full addresses built by prefixing
 * SERVER_COMMON_URL or SERVER_FRONT. Others, such as USERCENTER_URL, are bare action names that
 * the caller joins to a base.
 */
package com.telnorix.risk.common;

public class Constant {
    // 是否是测试环境
    public static final boolean isDebug = true;

    public final static String SERVER_COMMON_URL = "http://portal.example/phone/";
    public final static String SERVER_FRONT = "http://portal.example/";

    public static final String LOGINURL = "loginurl";

    /**
     * 保存用户信息的sharedPrefrences名称
     */
    public final static String LOGIN_SHARED = "loginshared";

    public static final String XMPP_HOST_VALUE = "203.0.113.10";
    /**
     * A relative path, with no leading slash.
     */
    public static final String CACHEDIR = "beian/cache";

    /**
     * These four hold only an action name, with no host part.
     */
    public static final String USERCENTER_URL = "personcenter.action";
    public static final String SAFEROOM_URL = "tosecurityroom.action";
    public static final String KNOWLEDGE_URL = "tohnowledgemenu.action";
    public static final String PARENT_INDEX_URL = "toparentindex.action";
    public static final String INDEX_URL_LEADER = SERVER_COMMON_URL
            + "indexleader.action";
    public static final String INDEX_URL_TEACHER = SERVER_COMMON_URL
            + "indexteacher.action";
    public static final String SERVER_BDP_URL = "http://backend.example";
    public static final String APPID_WEIXIN = "YOUR_WEIXIN_APP_ID";//微信appid
    public static final String LOGIN_URL = SERVER_COMMON_URL
            + "loginforphone.action";
    public static final String URL_AGREEMENT = SERVER_FRONT + "agreement";
    public static final String URL_AQB_AGREEMENT = SERVER_FRONT
            + "aqb_agreement.html";
    public static final String URL_RECOMMEND_AGREEMENT = SERVER_FRONT
            + "recommend_school_agreement.html";
    public static final String URL_PROBLEM = SERVER_COMMON_URL
            + "phonefaq!faq.action?forwordurl=android/teacher.html";

    public static final String URL_FEEDBACK = SERVER_COMMON_URL
            + "sugforphone.action";
    /**
     * Ends with "invitecode=", so the invite code is appended directly to form the full address.
     */
    public static final String URL_INVITE = SERVER_COMMON_URL
            + "shareApp?invitecode=";
}
