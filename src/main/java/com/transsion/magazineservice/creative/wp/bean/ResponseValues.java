/*
 * Holds only string key constants used when requesting from the server and reporting to it; it has
 * no behaviour. Some names share a value: TITLE and CHANNEL_TITLE are both "title", and IMG_URL
 * and CHANNEL_IMGURL are both "imgUrl", so each pair names the same key in any one map or JSON
 * object.
 */
package com.transsion.magazineservice.creative.wp.bean;

/**
 * 请求服务端和上报服务端使用的常量集合
 */
public class ResponseValues {


    /**
     * 从服务端获取到的文章大图的url链接
     */
    public static final String IMG_URL = "imgUrl";

    /**
     * 从服务端获取到的文章大图的大小
     */
    public static final String IMG_SIZE = "imgSize";

    /**
     * 从服务端获取到的文章大图的完整md5
     */
    public static final String IMG_MD5_COMPLETE = "imgMd5Complete";

    /**
     *  从服务端获取到的文章大图的标题
     */
    public static final String TITLE = "title";

    /**
     *  channel 的标题
     */
    public static final String CHANNEL_TITLE = "title";

    /**
     *  从服务端获取到的文章大图的背景颜色
     */
    public static final String BGRGB = "bgRgb";

    /**
     *  从服务端获取到的文章大图的内容
     */
    public static final String CONTENT = "content";

    /**
     *  从服务端获取到的文章id
     */
    public static final String MAGAZINE_ID = "magazineId";

    /**
     * 从服务端获取到的文章url link
     */
    public static final String MAGAZINE_URL = "magazineUrl";


    /**
     * 从服务端获取到的文章大图对应的按钮颜色
     */
    public static final String CTARGB = "ctaRgb";

    /**
     * channel 的id
     */
    public static final String CHANNEL_ID = "id";

    /**
     * channel 的图片url
     */
    public static final String CHANNEL_IMGURL = "imgUrl";

    /**
     * 跳转链接
     */
    public static final String DEEPLINK = "deeplink";


    /**
     * 从服务端获取到的文章url跳转对按钮显示的文字
     */
    public static final String CTATEXT = "ctaText";


    /**
     * 算法类型
     */
    public static final String ALGO_TYPE = "algoType";

    /**
     * 结束时间
     */
    public static final String END_TIME = "endTime";

    /**
     * 请求地址
     */
    public static final String REQUEST_URL = "requestUrl";

    /**
     * 当前域名
     */
    public static final String CURRENT_DOMAIN = "currentDomain";

    /**
     * 代替域名
     */
    public static final String REPLACE_DOMAIN = "replaceDomain";

    /**
     * These request keys have no description; each value is the constant's name in camelCase.
     */
    public static final String REQUEST_STR = "requestStr";
    public static final String REQUEST_HEADER = "requestHeader";
    /**
     * 获得到响应数据
     */
    public static final String RESPONSE_STR = "responseStr";
    public static final String REQUEST_TYPE = "requestType";

    public static final String REQUEST_SOURCE = "requestSource";

    /**
     * Unlike its neighbours, this value is snake_case, so lookups must use exactly
     * "channel_select".
     */
    public static final String CHANNEL_SELECT = "channel_select";

    /**
     * Like the other values here, it is case-sensitive, so "removeId" must match exactly.
     */
    public static final String REMOVE_ID = "removeId";
    /**
     * 响应码
     */
    public static final String RES_CODE = "resCode";

    /**
     * 上报相关常量
     */
    public static final String SOURCE_POST_SHOW_START = "sourcePostShowStart";
    /**
     * The reporting keys all start with "sourcePost" in their values, so they cannot collide with
     * the request-side keys above.
     */
    public static final String SOURCE_POST_SHOW_END = "sourcePostShowEnd";
    public static final String SOURCE_POST_CTA_START = "sourcePostCtaStart";
    public static final String SOURCE_POST_CTA_END = "sourcePostCtaEnd";
    public static final String SOURCE_POST_BEAN_TIME = "sourcePostBeanTime";
    public static final String SOURCE_POST_BEAN_GAID = "sourcePostBeanGaid";
    public static final String SOURCE_POST_BEAN_MODE = "sourcePostBeanMode";
    public static final String SOURCE_POST_BEAN_DURATION = "sourcePostBeanDuration";
    public static final String SOURCE_POST_BEAN_NETWORK_TYPE = "sourcePostBeanNetworkType";
    public static final String SOURCE_POST_BEAN_IMPRESSION_ID = "sourcePostBeanImpressionId";
    public static final String SOURCE_POST_BEAN_SESSION_ID = "sourcePostBeanSessionId";
    /**
     * Lacks the "Bean" segment that the surrounding SOURCE_POST_BEAN_* values carry.
     */
    public static final String SOURCE_POST_ALONE = "sourcePostAlone";
    public static final String SOURCE_POST_BEAN_TYPE = "sourcePostBeanType";
    public static final String SOURCE_POST_BEAN_USERID = "sourcePostBeanUserId";
    public static final String SOURCE_POST_BEAN_WP_ID = "sourcePostBeanWpId";

    /**
     * 动态拼接显示链接
     */
    public static final String SHOW_BEACONS = "showBeacons";

    /**
     * 动态拼接click链接
     */
    public static final String CLICK_BEACONS = "clickBeacons";

    /**
     *  上报服务端请求类
     */
    public static final String SOURCE_POST_REQUEST = "sourcePostRequest";

    /**
     * 错误码
     */
    public static final String SOURCE_POST_ERROR_CODE = "sourcePostErrorCode";

    /**
     * 显示状态
     */
    public static final String SHOW_STATUS = "showStatus";

    /**
     * A separate key from RES_CODE: "requestSuccessCode" and "resCode" never match each other.
     */
    public static final String REQUEST_SUCCESS_CODE = "requestSuccessCode";

    /**
     * Differs from CHANNEL_SELECT only by the "_post" suffix and keeps the same snake_case style.
     */
    public static final String CHANNEL_SELECT_POST = "channel_select_post";
}
