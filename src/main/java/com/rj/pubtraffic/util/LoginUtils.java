/*
 * Fills the shared MApplication.selfMsg profile either from the personalPic entry of the "my" JSON
 * config or from preferences, and writes it back to preferences. getUserMsg parses my.txt under
 * DB.ResourcePath, picks the entry for MApplication.userTag and takes the first item of the first
 * personalPic sider view.
 */
package com.rj.pubtraffic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rj.bean.BtnMsg;
import com.rj.bean.ViewMsg;
import com.rj.pubtraffic.application.MApplication;
import com.rj.pubtraffic.jsonParser.JsonReader;
import com.rj.pubtraffic.jsonParser.OtherJsonParser;
import com.rj.util.DB;

import java.util.List;

public class LoginUtils {

	public static BtnMsg getUserMsg(Context context) {
		String itemJson = JsonReader.getJsonFromFile(DB.ResourcePath + "/" + "config/html/json/my.txt");
		// The result map is looked up by MApplication.userTag, so the profile chosen depends on
		// that tag at call time.
		BtnMsg userMsg = new OtherJsonParser(context,"my").getJsonParserResult(itemJson).get(MApplication.userTag);
		List<ViewMsg> userItemList = userMsg.getSiderList();
		BtnMsg msg = null;
		for (int i = 0; i < userItemList.size(); i++) {
			ViewMsg vm = userItemList.get(i);
			if("personalPic".equals(vm.getType())){
				// Only the first item of the first matching view is used; later personalPic
				// entries are ignored.
				msg = vm.getItemsList().get(0);
				break;
			}
		}
		
		MApplication.selfMsg.setUserName(msg.getBtnText());
		MApplication.selfMsg.setUserNum(msg.getNumber());
		MApplication.selfMsg.setImgUrl(msg.getUrl());
		return msg;
	}

	public static void saveUserMsg2sp(SharedPreferences sp){
		if(MApplication.selfMsg != null){
			SharedPreferences.Editor edit = sp.edit();
			// These four keys are the ones getUserMsgFromSp reads back, so the two methods must
			// change together.
			edit.putString("name", MApplication.selfMsg.getUserName());
			edit.putString("number", MApplication.selfMsg.getUserNum());
			edit.putString("url", MApplication.selfMsg.getImgUrl());
			edit.putString("registerName", MApplication.selfMsg.getRegisterName());
			edit.commit();
		}
	}
	
	public static void getUserMsgFromSp(SharedPreferences sp){
		if(MApplication.selfMsg != null){
			// Missing keys yield "", so after clearAllSp every profile field becomes an empty
			// string.
			MApplication.selfMsg.setUserName(sp.getString("name", ""));
			MApplication.selfMsg.setUserNum(sp.getString("number", ""));
			MApplication.selfMsg.setImgUrl(sp.getString("url", ""));
			MApplication.selfMsg.setRegisterName(sp.getString("registerName", ""));
		}
	}
	
	public static void clearAllSp(SharedPreferences sp){
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.commit();
	}
	
}
