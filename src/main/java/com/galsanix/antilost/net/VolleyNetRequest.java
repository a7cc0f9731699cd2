/*
 * Runs one GET request through Volley and turns its JSON reply into Handler messages for the
 * screen that asked. makeHttpRequest builds a JsonObjectRequest whose success listener picks a
 * parse method by urlFlag. Each parse method checks that "result" equals 1, copies any payload
 * into MyApplication.instance or a Message, and then sends the success or failure code to the
 * Handler. Any Volley error sends Constant.FLAG_FAIL instead. The Handler is held in a field
 * shared by all calls on one instance, so a later call replaces the Handler that earlier pending
 * requests will report to.
 */
package com.galsanix.antilost.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galsanix.antilost.Constant;
import com.galsanix.antilost.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyNetRequest {
	
	/**
	 * Set by each makeHttpRequest call and read only when a response or error arrives; it is null
	 * until the first call.
	 */
	Handler mHandler;
	/**
	 * 网络请求数据，参数为URL字符串，urlFlag（URL标识），mHandler（操作UI的Handler），tag（取消请求标识），mVolleyQueue（请求队列）
	 * @param url
	 * @param urlFlag
	 * @param mHandler
	 * @param tag
	 * @param mVolleyQueue
	 */
	public void makeHttpRequest(String url, final int urlFlag,Handler mHandler, String tag,RequestQueue mVolleyQueue) {
		// Assigned before the request is built and queued because both listeners read this field,
		// not the parameter.
		this.mHandler = mHandler;
		// GET with a null body. Volley parses the reply as a JSONObject, and a body that isn't a
		// JSON object reaches the error listener as a ParseError instead of onResponse.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// 成功消息为URL标识，失败消息为其相反数
				switch (urlFlag) {
				
				case Constant.FLAG_LOGIN_SUCCESS:
					Log.e("----登录----", "" + response);
					parseLogin(response, Constant.FLAG_LOGIN_SUCCESS, Constant.FLAG_LOGIN_FAIL);
					break;
					
				case Constant.FLAG_REGISTER_SUCCESS:
					Log.e("----注册----", "" + response);
					parseRegister(response, Constant.FLAG_REGISTER_SUCCESS, Constant.FLAG_REGISTER_FAIL);
					break;
					
				case Constant.FLAG_FORGET_PASSWORD_SUCCESS:
					Log.e("----忘记密码----", "" + response);
					parseForgetPassword(response, Constant.FLAG_FORGET_PASSWORD_SUCCESS, Constant.FLAG_FORGET_PASSWORD_FAIL);
					break;
					
				case Constant.FLAG_GPS_ID_SUCCESS:
					Log.e("----修改GPS编号----", "" + response);
					parseChangeGpsId(response, Constant.FLAG_GPS_ID_SUCCESS, Constant.FLAG_GPS_ID_FAIL);
					break;
					
				case Constant.FLAG_CHANGE_NICKNAME_SUCCESS:
					Log.e("----修改昵称----", "" + response);
					parseChangeNickname(response, Constant.FLAG_CHANGE_NICKNAME_SUCCESS, Constant.FLAG_CHANGE_NICKNAME_FAIL);
					break;
					
				case Constant.FLAG_CHANGE_AVATAR_SUCCESS:
					Log.e("----修改头像----", "" + response);
					parseChangeAvatar(response, Constant.FLAG_CHANGE_AVATAR_SUCCESS, Constant.FLAG_CHANGE_AVATAR_FAIL);
					break;
					
				case Constant.FLAG_GET_USER_INFO_SUCCESS:
					Log.e("----获取用户信息----", "" + response);
					parseGetUserInfo(response, Constant.FLAG_GET_USER_INFO_SUCCESS, Constant.FLAG_GET_USER_INFO_FAIL);
					break;
					
				case Constant.FLAG_GET_GPS_SUCCESS:
					Log.e("----获取GPS的经纬度信息----", "" + response);
					parseGetGpsInfo(response, Constant.FLAG_GET_GPS_SUCCESS, Constant.FLAG_GET_GPS_FAIL);
					break;
					
				case Constant.FLAG_GET_VERSION_SUCCESS:
					Log.e("----获取APP版本信息----", "" + response);
					parseGetVersionInfo(response, Constant.FLAG_GET_VERSION_SUCCESS, Constant.FLAG_GET_VERSION_FAIL);
					break;
				
				// Flags without a case send nothing, so the Handler gets no message for that
				// request's success.
				default:
					break;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every error type ends in the same FLAG_FAIL message. These branches only choose
				// the log tag, and a NetworkError is not logged at all.
				if(error instanceof NetworkError) {
					// 网络错误不单独打印
				} else if(error instanceof ClientError) {
					Log.e("---ClientError--", "" + error);
				} else if(error instanceof ServerError) {
					Log.e("---ServerError--", ""+ error);
				} else if(error instanceof AuthFailureError) {
					Log.e("---AuthFailureError--", "" + error);
				} else if(error instanceof ParseError) {
					Log.e("---ParseError--", "" + error);
				} else if(error instanceof NoConnectionError) {
					Log.e("---NoConnectionError--", "" + error);
				} else if(error instanceof TimeoutError) {
					Log.e("---TimeoutError--", "" + error);
				}
				// 请求出错，通知界面
				VolleyNetRequest.this.mHandler.sendEmptyMessage(Constant.FLAG_FAIL);

			}
		});
		
		// The first timeout is 5000 ms, with one retry and a backoff of 1.0. Volley grows the
		// timeout by timeout × multiplier, so the retry waits 5000 + 5000 × 1.0 = 10000 ms, giving
		// at most two attempts before the error listener runs.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// The tag lets the caller cancel this request through the queue's cancelAll(tag) before it
		// completes. A cancelled request calls neither listener.
		jsonObjectRequest.setTag(tag);
		mVolleyQueue.add(jsonObjectRequest);// 将请求加入队列中
	}
	
	/**
	 * 获取版本信息解析
	 * @param jsonObject
	 * @param msgWhat
	 * @param msgWhatFail
	 */
	private void parseGetVersionInfo(JSONObject jsonObject,int msgWhat,int msgWhatFail) {
		try {
			// Updates MyApplication only when result is 1 and url contains "http:"; an "https:"
			// url does not contain it and is skipped. No path in this method sends a Handler
			// message.
			if(jsonObject.getInt("result") == 1) {
				int versionCode = jsonObject.getInt("versionnum");
				String versionName = jsonObject.getString("title");
				String url = jsonObject.getString("url");
				if (url.contains("http:")) {
					MyApplication.instance.setNewAppVersionCode(versionCode);
					MyApplication.instance.setNewAppUrl(url);
					MyApplication.instance.setNewAppVersionName(versionName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取GPS的经纬度信息
	 * @param jsonObject
	 * @param msgWhat
	 * @param msgWhatFail
	 */
	private void parseGetGpsInfo(JSONObject jsonObject,int msgWhat,int msgWhatFail) {
		Log.e("------JSON-----", jsonObject.toString());
		try {
			// The "result" key must hold the integer 1. A missing or non-numeric result throws,
			// and the catch sends msgWhatFail.
			if(jsonObject.getInt("result") == 1) {
				Map<String, Double> map = new HashMap<String, Double>();
				
				// Coordinates arrive as strings and are parsed. A value such as "31.2" becomes
				// 31.2, while non-numeric text throws NumberFormatException, which ends in
				// msgWhatFail.
				Double latitude = Double.parseDouble(jsonObject.getString("latitude"));
				Double lontitude = Double.parseDouble(jsonObject.getString("lontitude"));
				// The map keys keep the response's spelling "lontitude", so the receiver must read
				// that exact key.
				map.put("latitude", latitude);
				map.put("lontitude", lontitude);
				
				// Only the success Message carries data, with the map in obj; failure messages are
				// empty.
				Message msg = new Message();
				msg.what = msgWhat;
				msg.obj = map;
				mHandler.sendMessage(msg);
				
			} else {
				mHandler.sendEmptyMessage(msgWhatFail);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(msgWhatFail);
			e.printStackTrace();
		}
	}
	
	/**
	 * 登录JSONObject解析
	 * @param jsonObject
	 * @param msgWhat
	 * @param msgWhatFail
	 */
	private void parseLogin(JSONObject jsonObject,int msgWhat,int msgWhatFail) {
		Log.e("------JSON-----", jsonObject.toString());
		try {
			if(jsonObject.getInt("result") == 1) {
				// A missing "data", "id" or "username" throws before any setter runs, so
				// MyApplication keeps its previous user on failure.
				JSONObject obj = jsonObject.getJSONObject("data");
				String id = obj.getString("id");
				String username = obj.getString("username");
				
				MyApplication.instance.setUserId(id);
				MyApplication.instance.setUserName(username);
				
				// Sent after the setters, so the Handler already sees the new user id and name.
				mHandler.sendEmptyMessage(msgWhat);
			} else {
				mHandler.sendEmptyMessage(msgWhatFail);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(msgWhatFail);
			e.printStackTrace();
		}
	}
	
	/**
	 * 注册JSONObject解析
	 * @param jsonObject
	 * @param msgWhat
	 * @param msgWhatFail
	 */
	private void parseRegister(JSONObject jsonObject,int msgWhat,int msgWhatFail) {
		Log.e("------JSON-----", jsonObject.toString());
		try {
			// Success only when result is exactly 1. Any other value, a missing key or a
			// non-integer result sends msgWhatFail.
			if(jsonObject.getInt("result") == 1) {
				mHandler.sendEmptyMessage(msgWhat);
			} else {
				mHandler.sendEmptyMessage(msgWhatFail);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(msgWhatFail);
			e.printStackTrace();
		}
	}
	
	/**
	 * 忘记密码JSONObject解析
	 * @param jsonObject
	 * @param msgWhat
	 * @param msgWhatFail
	 */
	private void parseForgetPassword(JSONObject jsonObject,int msgWhat,int msgWhatFail) {
		Log.e("------JSON-----", jsonObject.toString());
		try {
			// Same rule as registration: only result 1 sends msgWhat, and everything else sends
			// msgWhatFail.
			if(jsonObject.getInt("result") == 1) {
				mHandler.sendEmptyMessage(msgWhat);
			} else {
				mHandler.sendEmptyMessage(msgWhatFail);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(msgWhatFail);
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改GPS编号JSONObject解析
	 * @param jsonObject
	 * @param msgWhat
	 * @param msgWhatFail
	 */
	private void parseChangeGpsId(JSONObject jsonObject,int msgWhat,int msgWhatFail) {
		Log.e("------JSON-----", jsonObject.toString());
		try {
			// Only result 1 counts as success. The response carries no other data that is read.
			if(jsonObject.getInt("result") == 1) {
				mHandler.sendEmptyMessage(msgWhat);
			} else {
				mHandler.sendEmptyMessage(msgWhatFail);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(msgWhatFail);
			e.printStackTrace();
		}
	}
	
	/**
	 * 昵称修改JSONObject解析
	 * @param jsonObject
	 * @param msgWhat
	 * @param msgWhatFail
	 */
	private void parseChangeNickname(JSONObject jsonObject,int msgWhat,int msgWhatFail) {
		Log.e("------JSON-----", jsonObject.toString());
		try {
			// Only result 1 counts as success. The new nickname itself is not read from the
			// response.
			if(jsonObject.getInt("result") == 1) {
				mHandler.sendEmptyMessage(msgWhat);
			} else {
				mHandler.sendEmptyMessage(msgWhatFail);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(msgWhatFail);
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 头像修改JSONObject解析
	 * @param jsonObject
	 * @param msgWhat
	 * @param msgWhatFail
	 */
	private void parseChangeAvatar(JSONObject jsonObject,int msgWhat,int msgWhatFail) {
		Log.e("------JSON-----", jsonObject.toString());
		
	}
	
	/**
	 * 获取用户信息JSONObject解析
	 * @param jsonObject
	 * @param msgWhat
	 * @param msgWhatFail
	 */
	private void parseGetUserInfo(JSONObject jsonObject,int msgWhat,int msgWhatFail) {
		Log.e("------JSON-----", jsonObject.toString());

		try {
			if(jsonObject.getInt("result") == 1) {
				
				// picpath, id, username, name and address are required. If any is absent,
				// getString throws before a single setter below runs.
				String picPath = jsonObject.getString("picpath");
				String id = jsonObject.getString("id");
				String userName = jsonObject.getString("username");
				String name = jsonObject.getString("name");
				String address = jsonObject.getString("address");
				// gpsnum and email are optional. isNull is true both for a missing key and for an
				// explicit JSON null, and either case leaves the empty string.
				String gps_id = "";
				if (!jsonObject.isNull("gpsnum")) {
					gps_id = jsonObject.getString("gpsnum");
				}
				String email = "";
				if (!jsonObject.isNull("email")) {
					email = jsonObject.getString("email");
				}

				MyApplication.instance.setUserGpsId(gps_id);
				MyApplication.instance.setUserName(userName);
				MyApplication.instance.setUserId(id);
				MyApplication.instance.setUserAvatarUrl(picPath);
				MyApplication.instance.setUserTrueName(name);
				MyApplication.instance.setUserAddress(address);
				MyApplication.instance.setUserEmail(email);
				
				// Sent only after all seven setters, so the Handler sees the complete profile.
				mHandler.sendEmptyMessage(msgWhat);
			} else {
				mHandler.sendEmptyMessage(msgWhatFail);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(msgWhatFail);
			e.printStackTrace();
		}
	}
}
