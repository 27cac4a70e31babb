package com.obnora.mqueue.mobile.service;

import com.obnora.mqueue.mobile.bean.AuthReply;

import org.json.JSONObject;

public class XmlToListService {
	/**
    * 查询返回消息体封装
    */
   public static AuthReply GetAuth(String jsonStr) throws Exception {
	   AuthReply talkpic = null;
       if (jsonStr == null || "".equals(jsonStr)) {
           return talkpic;
       }
       JSONObject json = new JSONObject(jsonStr);
       if (json != null) {
    	   talkpic = new AuthReply();
    	   talkpic.setOpenID(json.getString("openid"));
    	   talkpic.setAccessToken(json.getString("access_token"));
    	   String utc= json.getString("expires_in");
    	   talkpic.setExpire_time(utc);
       }
       return talkpic;
   }
}
