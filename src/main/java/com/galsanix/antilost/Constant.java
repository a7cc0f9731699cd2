/*
 * Holds the app's shared result codes and server request addresses. Each failure code is the
 * negation of its success code, so one number tells both the operation and the outcome. Each
 * endpoint string is a common base plus a path ending in '?', so callers append query parameters
 * directly.
 */
package com.galsanix.antilost;

public class Constant {

	/**Flags */
	public static final int FLAG_GET_VERSION_SUCCESS	=209;//获取版本信息成功！
	/**
	 * Pattern example: 209 means version fetch succeeded and -209 means it failed. The same
	 * pairing runs through UPLOAD_FAIL.
	 */
	public static final int FLAG_GET_VERSION_FAIL		=-209;//获取版本信息失败！

	public static final int FLAG_GPS_ID_SUCCESS			=210;// 统计GPS ID请求成功
	public static final int FLAG_GPS_ID_FAIL			=-210;//统计GPS ID请求失败

	public static final int FLAG_GET_GPS_SUCCESS		=211;//GPS信息获取成功
	public static final int FLAG_GET_GPS_FAIL			=-211;//GPS信息获取失败

	/**
	 * Stands alone, with no negative counterpart.
	 */
	public static final int FLAG_GPS_ID					=212;//GPS ID获取成功

	public static final int FLAG_LOCAL_IMAGE			=214;//从本地获取图片
	public static final int FLAG_TAKE_PICTURES			=215;//程序“相机”拍照获取图片

	public static final int FLAG_CHANGE_NICKNAME_SUCCESS=216;//修改昵称成功
	public static final int FLAG_CHANGE_NICKNAME_FAIL	=-216;//修改昵称失败

	public static final int FLAG_FORGET_PASSWORD_SUCCESS=217;//忘记密码提交成功
	public static final int FLAG_FORGET_PASSWORD_FAIL	=-217;//忘记密码提交失败

	public static final int FLAG_GET_USER_INFO_SUCCESS	=218;//获取用户信息成功
	public static final int FLAG_GET_USER_INFO_FAIL		=-218;//获取用户信息失败

	public static final int FLAG_CHANGE_AVATAR_SUCCESS	=219;//修改头像请求成功
	public static final int FLAG_CHANGE_AVATAR_FAIL		=-219;//修改头像请求失败

	public static final int FLAG_LOGIN_SUCCESS			=220;//登陆成功
	public static final int FLAG_LOGIN_FAIL				=-220;//登陆失败

	public static final int FLAG_REGISTER_SUCCESS		=221;//注册成功
	public static final int FLAG_REGISTER_FAIL			=-221;//注册失败

	public static final int UPLOAD_SUCCESS				=222;//上传图片成功
	public static final int UPLOAD_FAIL					=-222;//上传图片失败

	/**
	 * Positive and unpaired, unlike the other failure codes, so a test for negative values does
	 * not match it.
	 */
	public static final int FLAG_FAIL					=223;//操作失败
	public static final int FLAG_CHANGE_NAME			=224;//修改昵称

	/**
	 * Every URL below is built on this base, so the base must keep its trailing slash for the
	 * paths to join correctly.
	 */
	public static final String URL_HEADER				="http://app.tracker-service.example:8088/app/app.php/";
	public static final String URL_VERSION				=Constant.URL_HEADER+"app/getversion?";
	public static final String URL_SET_GPS_INFO			=Constant.URL_HEADER+"app/setGPS?";
	public static final String URL_GET_GPS_INFO			=Constant.URL_HEADER+"app/getGPS?";
	public static final String URL_LOGIN				=Constant.URL_HEADER+"app/login?";
	public static final String URL_REGISTER				=Constant.URL_HEADER+"app/newuser?";
	public static final String URL_CHANGE_AVATAR			=Constant.URL_HEADER+"upload/uploadFile?";
	public static final String URL_GET_USER_INFO			=Constant.URL_HEADER+"app/getinfo?";
	public static final String URL_FORGET_PASSWORD		=Constant.URL_HEADER+"app/forget?";


    /**
     * Action string for the alarm broadcast. Sender and receiver must use this exact spelling to
     * match.
     */
    public static final String FILTER_ALARM_BROADCAST="contorl_alarm_broadcast";//报警广播过滤器
}
