/*
 * Parses a server reply into a list of PersonMsg address entries during construction, and
 * getPersonList returns the result. The reply is read as a flat string map. If success is absent
 * or true, the addresslist value is parsed again as a JSON array of JSON-object strings, and each
 * one is copied field by field into a PersonMsg. Parse exceptions are printed and swallowed.
 * getPersonList returns null when parsing fails, when success is false, or when addresslist is
 * missing.
 */
package com.rj.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rj.bean.PersonMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 服务器json数据转换成个人基本信息类(PersonMsg)
 */
public class ParserAddressJson {
	private final String TAG = "ParserAddressJson";
	private List<PersonMsg> personList = null;
	
	public ParserAddressJson(String value) {
		try {
			HashMap<String, String> json = JSON.parseObject(value, new TypeReference<HashMap<String, String>>() {});
			
			// Boolean.valueOf is true only for "true" in any case; values such as "false", "1" or
			// null skip parsing. A missing success key counts as success.
			if(!json.containsKey("success") || Boolean.valueOf(json.get("success"))) {
				
				if(json.containsKey("addresslist")) {
					startParserAddressJson(json.get("addresslist"));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将服务器端发送过来的数据转换成个人基本信息(PersonMsg)类
	 * 
	 * @param jsonData
	 *            服务器端发送的json数据
	 */
	private void startParserAddressJson(String jsonData) {
		// Each array element must itself be a string holding a JSON object, because each one is
		// parsed again below.
		String[] jsonArray = JSON.parseObject(jsonData, new TypeReference<String[]>() {});
		personList = setListPersonMsg(jsonArray);
	}
	
	private List<PersonMsg> setListPersonMsg(String[] jsonArray) {
		List<PersonMsg> personMsgList = new ArrayList<PersonMsg>();
		// A null or empty array yields an empty list rather than null, so a successful reply with
		// an empty addresslist gives an empty list.
		if(jsonArray != null && jsonArray.length > 0) {
			int length = jsonArray.length;
			for(int i= 0; i<length; i++) {
				String json = jsonArray[i];
				HashMap<String, String> personJson = JSON.parseObject(json, new TypeReference<HashMap<String, String>>() {});
				personMsgList.add(setPersonMsg(personJson));
			}
		}
		
		return personMsgList;
	}
	
	/**
	 * Copies only the keys present in the map; absent keys leave the PersonMsg defaults untouched.
	 */
	private PersonMsg setPersonMsg(HashMap<String, String> jsonHm) {
		PersonMsg personMsg = new PersonMsg();
		if(jsonHm.containsKey("xm")) {
			personMsg.setUserName(jsonHm.get("xm"));
		}
		if(jsonHm.containsKey("jybh")) {
			personMsg.setUserNum(jsonHm.get("jybh"));
		}
		if(jsonHm.containsKey("deptnum")) {
			String depNum = jsonHm.get("deptnum");
			// A null or empty department number becomes "0". Two specific codes are replaced with
			// fixed values, so "370000000" becomes "999999998", and any other value passes through
			// unchanged.
			if(depNum == null || depNum.equals("")) {
				depNum = "0";
			}else{
				if ("370000000".equals(depNum)) {
					depNum = "999999998";
				}else if ("000000000000".equals(depNum)) {
					depNum = "999999999";
				}
			}			
			
			personMsg.setDepNum(depNum);
		}
		if(jsonHm.containsKey("deptname")) {
			String depName = jsonHm.get("deptname");
			// A null or empty department name is replaced with a default label, so entries always
			// carry a displayable name.
			if(depName == null || depName.equals("")) {
				depName = "其他部门";
			}
			personMsg.setDepName(depName);
		}
		if(jsonHm.containsKey("pohotourl")) {
			personMsg.setImgUrl(jsonHm.get("pohotourl"));
		}
		
		if(jsonHm.containsKey("zj")) {
			personMsg.setTelephone(jsonHm.get("zj"));
		}
		if(jsonHm.containsKey("sjhm1")) {
			personMsg.setMobile1(jsonHm.get("sjhm1"));
		}
		if(jsonHm.containsKey("sjhm2")) {
			personMsg.setMobile2(jsonHm.get("sjhm2"));
		}
		if(jsonHm.containsKey("sjhm3")) {
			personMsg.setMobile3(jsonHm.get("sjhm3"));
		}
		return personMsg;
	}
	
	public List<PersonMsg> getPersonList() {
		return personList;
	}
}
