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
import com.galsanix.antilost.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyNetRequest {
	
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
		this.mHandler = mHandler;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// 成功消息为URL标识，失败消息为其相反数
				switch (urlFlag) {
				
				case 220:
					Log.e("----登录----", "" + response);
					parseLogin(response, 220, -220);
					break;
					
				case 221:
					Log.e("----注册----", "" + response);
					parseRegister(response, 221, -221);
					break;
					
				case 217:
					Log.e("----忘记密码----", "" + response);
					parseForgetPassword(response, 217, -217);
					break;
					
				case 210:
					Log.e("----修改GPS编号----", "" + response);
					parseChangeGpsId(response, 210, -210);
					break;
					
				case 216:
					Log.e("----修改昵称----", "" + response);
					parseChangeNickname(response, 216, -216);
					break;
					
				case 219:
					Log.e("----修改头像----", "" + response);
					parseChangeAvatar(response, 219, -219);
					break;
					
				case 218:
					Log.e("----获取用户信息----", "" + response);
					parseGetUserInfo(response, 218, -218);
					break;
					
				case 211:
					Log.e("----获取GPS的经纬度信息----", "" + response);
					parseGetGpsInfo(response, 211, -211);
					break;
					
				case 209:
					Log.e("----获取APP版本信息----", "" + response);
					parseGetVersionInfo(response, 209, -209);
					break;
				
				default:
					break;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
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
				VolleyNetRequest.this.mHandler.sendEmptyMessage(223);

			}
		});
		
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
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
			if(jsonObject.getInt("result") == 1) {
				Map<String, Double> map = new HashMap<String, Double>();
				
				Double latitude = Double.parseDouble(jsonObject.getString("latitude"));
				Double lontitude = Double.parseDouble(jsonObject.getString("lontitude"));
				map.put("latitude", latitude);
				map.put("lontitude", lontitude);
				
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
				JSONObject obj = jsonObject.getJSONObject("data");
				String id = obj.getString("id");
				String username = obj.getString("username");
				
				MyApplication.instance.setUserId(id);
				MyApplication.instance.setUserName(username);
				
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
				
				String picPath = jsonObject.getString("picpath");
				String id = jsonObject.getString("id");
				String userName = jsonObject.getString("username");
				String name = jsonObject.getString("name");
				String address = jsonObject.getString("address");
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
