/*
 * Gathers app-wide constants: SMS content provider URIs, Avos id and key, short request names, a
 * source parameter value, broadcast action strings and their integer codes. Only the four SMS URIs
 * are final, and every other field is public static and assignable, so a change made anywhere is
 * seen by every reader.
 */
package com.obnora.mqueue.mobile.bean;

/**
 * 全局变量以及一些参数和常量
 */
public class Constants {

	/** search **/
	public static final String SMS_URI_ALL = "content://sms/";
	/** search inbox all msg **/
	public static final String SMS_URI_INBOX = "content://sms/inbox";
	/** search sent all msg **/
	public static final String SMS_URI_SEND = "content://sms/sent";
	/** search draft all msg **/
	public static final String SMS_URI_DRAFT = "content://sms/draft";

	// Avos
	public static String avos_app_id = "YOUR_AVOS_APP_ID";
	public static String avos_app_key = "YOUR_AVOS_APP_KEY";

	/** 服务请求地址 **/
	public static String GET_REST_INFO = "show_near_rest";
	/** 获取餐桌信息 **/
	public static String GET_REST_STATUS = "table_status";
	/** 获取餐厅详细信息 **/
	public static String GET_REST_DETAIL = "rest_detail";
	/** 创建新的订单 */
	public static String GET_CREATE_ORDER = "create_order";
	/** 获取最新订单 */
	public static String GET_NEW_ORDER = "get_new_orders";
	/** 获取历史订单 */
	public static String GET_OLD_ORDER = "get_old_orders";
	/** 取消订单 */
	public static String GET_CANCEL_ORDER = "cancel_order";
	/** 发送验证码 */
	public static String GET_SEND_VERIFY = "send_verify";
	/** 验证手机号的合法性 */
	public static String GET_VERIFY_PHONE = "verify_phone";
	/** 更新订单前确认是否存在该订单 */
	public static String GET_EXIST_ORDER = "check_exist_order";
	/** 获取当前排队状态 */
	public static String GET_CHECK_WAIT = "check_waiting";
	/** 获取开通城市 */
	public static String GET_SUPPORT_CITY = "supportcity";
	/** 获取开通城市 对应餐厅 */
	public static String GET_SHOW_CITY_REST = "show_city_rest";
	/** 关注餐厅 */
	public static String GET_STAR_REST = "star_rest";
	/** 取消关注餐厅 */
	public static String GET_UNSTAR_REST = "unstar_rest";
	/** 收藏餐厅列表请求 */
	public static String GET_SHOW_STAR_REST = "show_star_rest";
	/** 请求重置 **/
	public static String GET_PHONE_REQUEST_RESET = "request_reset";
	/** 重置验证码 **/
	public static String GET_PHONE_VERIFY_RESET = "verify_reset";
	/** 重置密码 **/
	public static String GET_PHONE_RESET_PASSWORD = "reset_password";

	/** 参数 **/
	public static String STR_SOURCE_ANDROID = "3";

	/** 广播Action **/
	public static String ACTION_CLEAR_ALL_ORDER = "com.obnora.miaoqueue.action.clearorder";
	/**
	 * These actions share the com.obnora.miaoqueue.action prefix, and a receiver's filter must use
	 * the exact string.
	 */
	public static String ACTION_NOTIFICATION_VOICE_OPEN = "com.obnora.miaoqueue.action.openvoice";
	public static String ACTION_NOTIFICATION_VOICE_CLOSE = "com.obnora.miaoqueue.action.closevoice";
	/**
	 * These two are named STR_ rather than ACTION_ but carry the same com.obnora.miaoqueue.action
	 * prefix.
	 */
	public static String STR_NOTIFICATION_VOICE_STATUS = "com.obnora.miaoqueue.action.voice";
	public static String STR_NOTIFICATION_REMOTE_PUSH = "com.obnora.miaoqueue.action.notification";
	public static String ACTION_STR_CHANGE_CITY = "com.obnora.miaoqueue.action.city";
	/**
	 * These three use the com.obnora.mqueue.mobile prefix, unlike the actions above. Match each
	 * string as written.
	 */
	public static String ACTION_AVOS_PUSH_CALL = "com.obnora.mqueue.mobile.call";
	public static String ACTION_AVOS_PUSH_ALERT = "com.obnora.mqueue.mobile.alert";
	public static String ACTION_AVOS_PUSH_LOCAL = "com.obnora.mqueue.mobile.local";
	/** 广播Action Code **/
	public static int ACTION_CLEAR_ALL_ORDER_VALUE = 100;
	/**
	 * Codes 100, 101 and 102 share their name stems with the clear-order, voice-open and
	 * voice-close action strings above.
	 */
	public static int ACTION_NOTIFICATION_VOICE_OPEN_VALUE = 101;
	public static int ACTION_NOTIFICATION_VOICE_CLOSE_VALUE = 102;
}
