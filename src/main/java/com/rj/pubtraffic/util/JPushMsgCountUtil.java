/*
 * Keeps per-user, per-type message counts in a private preferences file named pushmsgcount,
 * through one shared instance built on the first getInstance call. Keys join user and type with an
 * underscore, and keys never written read as 0.
 */
package com.rj.pubtraffic.util;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushMsgCountUtil {
	
	private static JPushMsgCountUtil instance = null;
	private Context context = null;
	private SharedPreferences sp = null;

	public static final String SP_NAME = "pushmsgcount";
	
	private JPushMsgCountUtil(Context context){
		this.context = context;
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}
	
	public synchronized static JPushMsgCountUtil getInstance(Context context){
		if(instance == null){
			instance = new JPushMsgCountUtil(context);
		}
		
		return instance;
	}
	
	public void putCount(String user, String type , int count){
		SharedPreferences.Editor edit = sp.edit();
		// Example: user "u1" and type "news" are stored under "u1_news", overwriting any earlier
		// count.
		edit.putInt(user + "_" + type, count);
		edit.commit();
	}
	
	public int getCount(String user ,String type){
		return sp.getInt( user + "_" + type, 0);
	}
	
}
