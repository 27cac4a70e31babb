/*
 * Maps a JSON auth response string with openid, access_token and expires_in onto an AuthReply.
 */
package com.obnora.mqueue.mobile.service;

import com.obnora.mqueue.mobile.bean.AuthReply;

import org.json.JSONObject;

public class XmlToListService {
	/**
    * 查询返回消息体封装
    */
   public static AuthReply GetAuth(String jsonStr) throws Exception {
	   AuthReply reply = null;
       // Null or empty input returns null. A missing key makes getString throw JSONException,
       // which propagates to the caller.
       if (jsonStr == null || "".equals(jsonStr)) {
           return reply;
       }
       JSONObject json = new JSONObject(jsonStr);
       if (json != null) {
    	   reply = new AuthReply();
    	   reply.setOpenID(json.getString("openid"));
    	   reply.setAccessToken(json.getString("access_token"));
    	   reply.setExpire_time(json.getString("expires_in"));
       }
       return reply;
   }
}
