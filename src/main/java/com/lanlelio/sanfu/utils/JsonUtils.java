/*
 * Converts JSON response text from the server into bean objects, lists and simple values, and
 * stores a login response in SharedPreferences. Each method parses its own input independently,
 * and the methods share no state apart from the log tag. Most list parsers read the top-level
 * "list" array and build one bean per element, copying a field only when its key is present, so a
 * missing key leaves the bean's default value. Parsing errors are caught and logged rather than
 * thrown. Depending on the method, the caller then gets null, an empty or partly filled list, a
 * partly filled bean, or a fallback value such as -100, 0 or "". The status helpers inspect the
 * "status", "msg", "list" and "size" keys of a response envelope without building any beans.
 */
package com.lanlelio.sanfu.utils;

import android.content.SharedPreferences;
import android.util.Log;

import com.lanlelio.sanfu.bean.AccostInfoBean;
import com.lanlelio.sanfu.bean.AccostSearchBean;
import com.lanlelio.sanfu.bean.AccostTagBean;
import com.lanlelio.sanfu.bean.AccostTopicBean;
import com.lanlelio.sanfu.bean.AccostTopicsMatchBean;
import com.lanlelio.sanfu.bean.AdBean;
import com.lanlelio.sanfu.bean.ChannelItemBean;
import com.lanlelio.sanfu.bean.ChannelPopBean;
import com.lanlelio.sanfu.bean.ChannelPopItemBean;
import com.lanlelio.sanfu.bean.ExchangeAddressBean;
import com.lanlelio.sanfu.bean.ExchangeRecordsBean;
import com.lanlelio.sanfu.bean.KnowledgeInfoBean;
import com.lanlelio.sanfu.bean.MatchInfoBean;
import com.lanlelio.sanfu.bean.MatchTypeBean;
import com.lanlelio.sanfu.bean.MyFansBean;
import com.lanlelio.sanfu.bean.MyIntegralBean;
import com.lanlelio.sanfu.bean.PKAdBean;
import com.lanlelio.sanfu.bean.PkInfoBean;
import com.lanlelio.sanfu.bean.RankingFansSearchBean;
import com.lanlelio.sanfu.bean.RankingHeadBean;
import com.lanlelio.sanfu.bean.ReplyBean;
import com.lanlelio.sanfu.bean.UpdateVersionBean;
import com.lanlelio.sanfu.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use these helpers directly through the class.
 */
public class JsonUtils {

	/**
	 * Log tag for the methods that report failures through Log.e; the last four list parsers print
	 * a stack trace instead.
	 */
	public static final String TAG = "JsonUtils";

	/**
	 * 得到json对象
	 * 
	 * @param jsonStr
	 * @return JSONObject
	 */
	public static JSONObject getJsonObj(String jsonStr) {
		// Stays null when the text cannot be parsed, so callers must check for null before reading
		// from the result.
		JSONObject obj = null;
		try {
			obj = new JSONObject(jsonStr);
		} catch (Exception e) {
			Log.e(TAG, "getJsonObj() -- " + e.getMessage().toString());
		}
		return obj;
	}

	/**
	 * 从json中获取 String类型的一条数据
	 * 
	 * @param jsonObj
	 * @param key
	 * @return String
	 */
	public static String jsonGetString(JSONObject jsonObj, String key) {
		// Stays null when the key is missing or jsonObj is null, because the NullPointerException
		// or JSONException is caught below.
		String value = null;
		try {
			value = jsonObj.getString(key);
		} catch (Exception e) {
			Log.e(TAG, "jsonGetString() -- " + e.getMessage().toString());
		}
		return value;
	}

	/**
	 * 从json中获取 int的一条数据
	 * 
	 * @param jsonObj
	 * @param key
	 * @return int
	 */
	public static int jsonGetInt(JSONObject jsonObj, String key) {
		// -100 is returned when the key is missing, the value cannot be read as an int, or jsonObj
		// is null. A genuine -100 in the data therefore looks the same as a failure.
		int value = -100;
		try {
			value = jsonObj.getInt(key);
		} catch (Exception e) {
			Log.e(TAG, "jsonGetInt() -- " + e.getMessage().toString());
		}
		return value;
	}

	/**
	 * 判断json中是否包含status这个key,并且status的值是否等于0
	 * 
	 * @param jsonStr
	 * @return boolean
	 */
	public static boolean hasStatusAndIsZero(String jsonStr) {
		// False covers three cases: unparseable text, a missing status, and a nonzero status. For
		// example, {"status":0} gives true and {"status":1} gives false.
		boolean hasStatusAndIsZero = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// has() is checked first so that a missing status gives false instead of going through
			// the exception path.
			if (jsonObj.has("status")
					&& jsonObj.getInt("status") == 0) {
				hasStatusAndIsZero = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "hasStatusAndIsZero() -- " + e.getMessage().toString());
		}
		return hasStatusAndIsZero;
	}

	/**
	 * 判断json中是否包含status这个key,并且status的值是否等于其他
	 * 
	 * @param jsonStr
	 * @return boolean
	 */
	public static boolean hasStatusAndIsWhichNum(String jsonStr, int num) {
		// Generalises hasStatusAndIsZero to any expected code; calling it with num 0 gives the
		// same result as hasStatusAndIsZero.
		boolean hasStatusAndIsZero = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has("status") && jsonObj.getInt("status") == num) {
				hasStatusAndIsZero = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "hasStatusAndIsZero() -- " + e.getMessage().toString());
		}
		return hasStatusAndIsZero;
	}

	/**
	 * 判断json中是否包含status这个key
	 * 
	 * @param jsonStr
	 * @return boolean
	 */
	public static boolean hasStatus(String jsonStr) {
		// True only when the text parses and contains a status key, whatever that key's value is.
		boolean hasStatusAndIsZero = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has("status")) {
				hasStatusAndIsZero = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "hasStatus() -- " + e.getMessage().toString());
		}
		return hasStatusAndIsZero;
	}

	/**
	 * 获取指定string
	 * 
	 * @param jsonStr
	 * @return String
	 */
	public static String getStringField(String jsonStr, String field) {
		// Returns "" both for a missing key and for unparseable text, so an empty result cannot be
		// told apart from a field whose value really is empty.
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has(field)) {
				return jsonObj.getString(field);
			}
		} catch (Exception e) {
			Log.e(TAG, "hasStatus() -- " + e.getMessage().toString());
		}
		return "";
	}

	/**
	 * 获取指定int
	 * 
	 * @param jsonStr
	 * @return int
	 */
	public static int getIntField(String jsonStr, String field) {
		// Falls back to 0 rather than the -100 that getStatus and jsonGetInt use, so a real 0 and
		// a missing field give the same result.
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has(field)) {
				return jsonObj.getInt(field);
			}
		} catch (Exception e) {
			Log.e(TAG, "hasStatus() -- " + e.getMessage().toString());
		}
		return 0;
	}

	/**
	 * 判断json中是否包含list这个key
	 * 
	 * @param jsonStr
	 * @return boolean
	 */
	public static boolean hasList(String jsonStr) {
		// Only tests that "list" is present. The value may still be an empty array or something
		// other than an array, and the list parsers below call getJSONArray("list"), which throws
		// in that case.
		boolean hasStatusAndIsZero = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has("list")) {
				hasStatusAndIsZero = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "hasList() -- " + e.getMessage().toString());
		}
		return hasStatusAndIsZero;
	}

	/**
	 * 在已包含status这个key的情况下,获得status的值
	 * 
	 * @param jsonStr
	 * @return int
	 */
	public static int getStatus(String jsonStr) {
		// -100 is the fallback when status is absent, not an int, or the text cannot be parsed.
		int status = -100;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			status = obj.getInt("status");
		} catch (Exception e) {
			Log.e(TAG, "getStatus() -- " + e.getMessage().toString());
		}
		return status;
	}

	/**
	 * 获得msg的值
	 * 
	 * @param jsonStr
	 * @return String
	 */
	public static String getMsg(String jsonStr) {
		// Falls back to "" when msg is absent or the text cannot be parsed, so callers can show
		// the result without a null check.
		String msg = "";
		try {
			JSONObject obj = new JSONObject(jsonStr);
			msg = obj.getString("msg");
		} catch (Exception e) {
			Log.e(TAG, "getMsg() -- " + e.getMessage().toString());
		}
		return msg;
	}

	/**
	 * 登录或注册时,把结果存放到SharedPreferences中,把是否保存成功作为返回值
	 * 
	 * @param isThirdLogin
	 *            是否第三方登录,true为是,false为否
	 * @param jsonStr
	 * @param mPreferences
	 * @return boolean
	 */
	public static boolean putLoginInfoToUserPreferences(boolean isThirdLogin,
			String jsonStr, SharedPreferences mPreferences) {
		// Becomes true only after commit() has been reached, which means parsing and every put ran
		// without throwing. The boolean that commit returns is not consulted.
		boolean isFirstLogin = false;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			// All values go through this one editor and are written by the single commit at the
			// end. If any getString or getInt throws, for example a non-numeric identity, the
			// editor is abandoned and none of this response's values are stored.
			SharedPreferences.Editor editer = mPreferences.edit();
			// 获取用户的id
			if (obj.has("id")) {
				editer.putString("userId", obj.getString("id"));
			}
			// 获取用户的username
			if (obj.has("code")) {
				editer.putString("username", obj.getString("code"));
			}
			// 获取用户的nickname
			if (obj.has("name")) {
				editer.putString("nickname", obj.getString("name"));
			}
			// 获取用户的性别,
			if (obj.has("sex")) {
				editer.putString("sex", obj.getString("sex"));
			}
			// 获取用户的tel,
			if (obj.has("tel")) {
				editer.putString("tel", obj.getString("tel"));
			}
			// 获取用户的身份,
			if (obj.has("identity")) {
				// identity and integral are stored with putInt while the rest use putString, so
				// readers of these preferences must use getInt for those two keys.
				editer.putInt("identity", obj.getInt("identity"));
			}
			// 获取用户的积分,
			if (obj.has("integral")) {
				editer.putInt("integral", obj.getInt("integral"));
			}
			// 获取用户所属区编码,
			if (obj.has("area")) {
				editer.putString("area", obj.getString("area"));
			}
			// 获取用户所属区名称,
			if (obj.has("areaName")) {
				editer.putString("areaName", obj.getString("areaName"));
			}
			// 获取用户所属市编码,
			if (obj.has("cityId")) {
				editer.putString("cityId", obj.getString("cityId"));
			}
			// 获取用户所属市名称,
			if (obj.has("cityName")) {
				editer.putString("cityName", obj.getString("cityName"));
			}
			// 获取用户的头像,
			if (obj.has("headUrl")) {
				editer.putString("headUrl", obj.getString("headUrl"));
			}
			
			// Written unconditionally on every call, so it always reflects the latest login. Keys
			// absent from this response are not removed, so their values from an earlier login
			// stay in the preferences.
			editer.putBoolean("isThirdLogin", isThirdLogin);
			editer.commit();
			isFirstLogin = true;
		} catch (Exception e) {
			Log.e(TAG, "getLoginUserInfo() -- " + e.getMessage().toString());
		}
		return isFirstLogin;
	}

	/**
	 * 解析json,得到要展示的大图集合
	 * 
	 * @param jsonStr
	 * @return ArrayList<AdBean>
	 */
	public static ArrayList<AdBean> getAdImgUrlFromJson(String jsonStr) {
		// The list is created before parsing, so unparseable text or a missing "list" array yields
		// an empty list rather than null. If an element fails partway, the beans already added are
		// kept.
		ArrayList<AdBean> adUrls = new ArrayList<AdBean>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				AdBean bean = new AdBean();
				// url and webUrl are copied independently, so an element may have an image without
				// a link target or the reverse.
				if (obj.has("url")) {
					bean.setAdUrl(obj.getString("url"));
				}
				if (obj.has("webUrl")) {
					bean.setWebUrl(obj.getString("webUrl"));
				}
				adUrls.add(bean);
			}
		} catch (Exception e) {
			Log.e(TAG, "getAdImgUrlFromJson() -- " + e.getMessage().toString());
		}
		return adUrls;
	}

	/**
	 * 解析json,得到要展示的大图集合
	 * 
	 * @param jsonStr
	 * @return ArrayList<PKAdBean>
	 */
	public static ArrayList<PKAdBean> getAdImgInfoFromJson(String jsonStr) {
		// Same shape as getAdImgUrlFromJson but with more ad fields, plus an optional nested info
		// object per element.
		ArrayList<PKAdBean> adUrls = new ArrayList<PKAdBean>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				PKAdBean bean = new PKAdBean();
				if (obj.has("fdAdId")) {
					bean.setFdAdId(obj.getString("fdAdId"));
				}
				if (obj.has("fdTopicId")) {
					bean.setFdTopicId(obj.getString("fdTopicId"));
				}
				if (obj.has("fdType")) {
					bean.setFdType(obj.getString("fdType"));
				}
				if (obj.has("url")) {
					bean.setUrl(obj.getString("url"));
				}
				if (obj.has("webUrl")) {
					bean.setWebUrl(obj.getString("webUrl"));
				}

				if (obj.has("fdUrlType")) {
					bean.setFdUrlType(obj.getString("fdUrlType"));
				}
				// count is read with getInt; a non-numeric value throws and ends the loop, keeping
				// only the earlier elements.
				if (obj.has("count")) {
					bean.setCount(obj.getInt("count"));
				}
				// info is mapped into a KnowledgeInfoBean using the same keys that
				// getKnowledgeInfo reads; the bean's type is not set here.
				if (obj.has("info")) {
					// getJSONObject throws if info is not an object, for example a JSON null. The
					// outer catch then stops the whole loop, so the list holds only the elements
					// before this one.
					JSONObject infoJson = obj.getJSONObject("info");
					KnowledgeInfoBean infoBean = new KnowledgeInfoBean();
					if (infoJson.has("id")) {
						infoBean.setId(infoJson.getString("id"));
					}
					if (infoJson.has("subTitle")) {
						infoBean.setSubTitle(infoJson.getString("subTitle"));
					}
					if (infoJson.has("title")) {
						infoBean.setTitle(infoJson.getString("title"));
					}
					if (infoJson.has("content")) {
						infoBean.setContent(infoJson.getString("content"));
					}
					if (infoJson.has("imgUrl")) {
						infoBean.setImgUrl(infoJson.getString("imgUrl"));
					}
					if (infoJson.has("zoom")) {
						infoBean.setZoom(infoJson.getString("zoom"));
					}
					if (infoJson.has("reply")) {
						infoBean.setReply(infoJson.getInt("reply"));
					}
					if (infoJson.has("datetime")) {
						infoBean.setDatetime(infoJson.getString("datetime"));
					}
					if (infoJson.has("viewcount")) {
						infoBean.setViewcount(infoJson.getInt("viewcount"));
					}
					if (infoJson.has("level")) {
						infoBean.setLevel(infoJson.getInt("level"));
					}
					bean.setKnowledgeInfoBean(infoBean);
				}

				adUrls.add(bean);
			}
		} catch (Exception e) {
			Log.e(TAG, "getAdImgUrlFromJson() -- " + e.getMessage().toString());
		}
		return adUrls;
	}

	/**
	 * 解析json,得到要展示的大图集合
	 * 
	 * @param jsonStr
	 * @return ArrayList<PKAdBean>
	 */
	public static ArrayList<PKAdBean> getAdWelcImgInfoFromJson(String jsonStr) {
		// Welcome-screen variant with the same result type but different keys. fdId fills the ad
		// id and fdAndroidPicUrl fills url, and fdTopicId and count are not read.
		ArrayList<PKAdBean> adUrls = new ArrayList<PKAdBean>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				PKAdBean bean = new PKAdBean();
				if (obj.has("fdId")) {
					// Reuses setFdAdId, so consumers of PKAdBean read the id from the same
					// property for both ad kinds.
					bean.setFdAdId(obj.getString("fdId"));
				}
				if (obj.has("fdType")) {
					bean.setFdType(obj.getString("fdType"));
				}
				if (obj.has("fdAndroidPicUrl")) {
					// The Android-specific picture key is stored as the bean's url, matching where
					// getAdImgInfoFromJson puts "url".
					bean.setUrl(obj.getString("fdAndroidPicUrl"));
				}
				if (obj.has("webUrl")) {
					bean.setWebUrl(obj.getString("webUrl"));
				}
				if (obj.has("fdUrlType")) {
					bean.setFdUrlType(obj.getString("fdUrlType"));
				}
				if (obj.has("info")) {
					JSONObject infoJson = obj.getJSONObject("info");
					KnowledgeInfoBean infoBean = new KnowledgeInfoBean();
					if (infoJson.has("id")) {
						infoBean.setId(infoJson.getString("id"));
					}
					if (infoJson.has("subTitle")) {
						infoBean.setSubTitle(infoJson.getString("subTitle"));
					}
					if (infoJson.has("title")) {
						infoBean.setTitle(infoJson.getString("title"));
					}
					if (infoJson.has("content")) {
						infoBean.setContent(infoJson.getString("content"));
					}
					if (infoJson.has("imgUrl")) {
						infoBean.setImgUrl(infoJson.getString("imgUrl"));
					}
					if (infoJson.has("zoom")) {
						infoBean.setZoom(infoJson.getString("zoom"));
					}
					if (infoJson.has("reply")) {
						infoBean.setReply(infoJson.getInt("reply"));
					}
					if (infoJson.has("datetime")) {
						infoBean.setDatetime(infoJson.getString("datetime"));
					}
					if (infoJson.has("viewcount")) {
						infoBean.setViewcount(infoJson.getInt("viewcount"));
					}
					if (infoJson.has("level")) {
						infoBean.setLevel(infoJson.getInt("level"));
					}
					bean.setKnowledgeInfoBean(infoBean);
				}
				adUrls.add(bean);
			}
		} catch (Exception e) {
			Log.e(TAG, "getAdImgUrlFromJson() -- " + e.getMessage().toString());
		}
		return adUrls;
	}

	/**
	 * 解析json,得到知识产品的各级别数据
	 * 
	 * @param jsonStr
	 * @return ArrayList<ArrayList<KnowledgeInfoBean>>
	 */
	public static ArrayList<ArrayList<KnowledgeInfoBean>> getKnowledgeInfo(
			String jsonStr, String type) {
		// Stays null if the text cannot be parsed or has no "list" array, because the outer list
		// is created only after getJSONArray succeeds.
		ArrayList<ArrayList<KnowledgeInfoBean>> allInfos = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			allInfos = new ArrayList<ArrayList<KnowledgeInfoBean>>();
			// Lists are declared from level 2 down to level 0, matching the order in which they
			// are added to allInfos below.
			ArrayList<KnowledgeInfoBean> level2Infos = new ArrayList<KnowledgeInfoBean>();
			ArrayList<KnowledgeInfoBean> level1Infos = new ArrayList<KnowledgeInfoBean>();
			ArrayList<KnowledgeInfoBean> level0Infos = new ArrayList<KnowledgeInfoBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// The cast raises ClassCastException for an element that is not an object. This
				// catch handles only JSONException, so that exception reaches the caller.
				JSONObject obj = (JSONObject) jsonArray.get(i);
				KnowledgeInfoBean bean = new KnowledgeInfoBean();

				// Every item gets the type passed in by the caller, unlike getKnowledgeSearchInfo,
				// which reads type from each element.
				bean.setType(type);
				if (obj.has("id")) {
					bean.setId(obj.getString("id"));
				}
				if (obj.has("subTitle")) {
					bean.setSubTitle(obj.getString("subTitle"));
				}
				if (obj.has("title")) {
					bean.setTitle(obj.getString("title"));
				}
				if (obj.has("content")) {
					bean.setContent(obj.getString("content"));
				}
				if (obj.has("imgUrl")) {
					bean.setImgUrl(obj.getString("imgUrl"));
				}
				if (obj.has("zoom")) {
					bean.setZoom(obj.getString("zoom"));
				}
				if (obj.has("reply")) {
					bean.setReply(obj.getInt("reply"));
				}
				if (obj.has("datetime")) {
					bean.setDatetime(obj.getString("datetime"));
				}
				if (obj.has("viewcount")) {
					bean.setViewcount(obj.getInt("viewcount"));
				}
				if (obj.has("level")) {
					bean.setLevel(obj.getInt("level"));
				}

				// 往级别集合中加数据
				if (bean.getLevel() == 0) {
					level0Infos.add(bean);
				}
				if (bean.getLevel() == 1) {
					level1Infos.add(bean);
				}
				if (bean.getLevel() == 2) {
					level2Infos.add(bean);
				}
			}
			// 各级别集合,添加到全部集合中
			allInfos.add(level2Infos);
			allInfos.add(level1Infos);
			allInfos.add(level0Infos);

		} catch (JSONException e) {
			Log.e(TAG, "getKnowledgeInfo() -- " + e.getMessage().toString());
		}
		return allInfos;
	}

	/**
	 * 解析json,得到知识产品的搜索结果
	 * 
	 * @param jsonStr
	 * @return ArrayList<KnowledgeInfoBean>
	 */
	public static ArrayList<KnowledgeInfoBean> getKnowledgeSearchInfo(
			String jsonStr) {
		// Null when the text cannot be parsed or lacks "list". A failure partway through the loop
		// returns the beans built so far.
		ArrayList<KnowledgeInfoBean> infos = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			infos = new ArrayList<KnowledgeInfoBean>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				KnowledgeInfoBean bean = new KnowledgeInfoBean();
				if (obj.has("id")) {
					bean.setId(obj.getString("id"));
				}
				if (obj.has("subTitle")) {
					bean.setSubTitle(obj.getString("subTitle"));
				}
				if (obj.has("title")) {
					bean.setTitle(obj.getString("title"));
				}
				if (obj.has("content")) {
					bean.setContent(obj.getString("content"));
				}
				if (obj.has("imgUrl")) {
					bean.setImgUrl(obj.getString("imgUrl"));
				}
				if (obj.has("zoom")) {
					bean.setZoom(obj.getString("zoom"));
				}
				if (obj.has("reply")) {
					bean.setReply(obj.getInt("reply"));
				}
				if (obj.has("datetime")) {
					bean.setDatetime(obj.getString("datetime"));
				}
				if (obj.has("viewcount")) {
					bean.setViewcount(obj.getInt("viewcount"));
				}
				if (obj.has("level")) {
					bean.setLevel(obj.getInt("level"));
				}
				// The type is taken per element because search results can mix items of different
				// types, unlike the fixed type parameter of getKnowledgeInfo.
				if (obj.has("type")) {
					bean.setType(obj.getString("type"));
				}

				infos.add(bean);
			}
		} catch (JSONException e) {
			Log.e(TAG,
					"getKnowledgeSearchInfo() -- " + e.getMessage().toString());
		}
		return infos;
	}

	/**
	 * 解析json,得到回复列表
	 * 
	 * @param jsonStr
	 * @return ArrayList<ReplyBean>
	 */
	public static ArrayList<ReplyBean> getReplys(String jsonStr) {
		// Null when parsing or the "list" lookup fails, and partial when an element fails partway.
		ArrayList<ReplyBean> replys = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			replys = new ArrayList<ReplyBean>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				ReplyBean bean = new ReplyBean();
				if (obj.has("id")) {
					bean.setId(obj.getString("id"));
				}
				if (obj.has("topicId")) {
					bean.setTopicId(obj.getString("topicId"));
				}
				if (obj.has("replierId")) {
					bean.setReplierId(obj.getString("replierId"));
				}
				if (obj.has("replierName")) {
					bean.setReplierName(obj.getString("replierName"));
				}
				if (obj.has("replierHead")) {
					bean.setReplierHead(obj.getString("replierHead"));
				}
				if (obj.has("replyContent")) {
					bean.setReplyContent(obj.getString("replyContent"));
				}
				if (obj.has("replyTime")) {
					bean.setReplyTime(obj.getString("replyTime"));
				}
				if (obj.has("toUserId")) {
					bean.setToUserId(obj.getString("toUserId"));
				}
				if (obj.has("toUserName")) {
					bean.setToUserName(obj.getString("toUserName"));
				}
				// postNum is stored as the reply's floor, and replyType just below as its face
				// type. The JSON key names differ from the setter names.
				if (obj.has("postNum")) {
					bean.setFloor(obj.getInt("postNum"));
				}
				if (obj.has("replyType")) {
					bean.setFaceType(obj.getString("replyType"));
				}
				replys.add(bean);
			}

		} catch (JSONException e) {
			Log.e(TAG, "getReplys() -- " + e.getMessage().toString());
		}
		return replys;
	}

	/**
	 * 解析json,得到搭讪帮信息
	 * 
	 * @param jsonStr
	 * @return ArrayList<AccostInfoBean>
	 */
	public static ArrayList<AccostInfoBean> getAccostInfos(String jsonStr) {
		// Null until the "list" array is found. After that, a failing element keeps the beans
		// already added.
		ArrayList<AccostInfoBean> beans = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			beans = new ArrayList<AccostInfoBean>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				AccostInfoBean bean = new AccostInfoBean();

				// Keys carry the fd prefix here. getMyPKInfos reads the same bean from unprefixed
				// keys.
				if (obj.has("fdId")) {
					bean.setId(obj.getString("fdId"));
				}
				if (obj.has("fdUserId")) {
					bean.setUserId(obj.getString("fdUserId"));
				}
				if (obj.has("fdUserName")) {
					bean.setUserName(obj.getString("fdUserName"));
				}
				if (obj.has("fdUserHeaderUrl")) {
					bean.setUserHeadUrl(obj.getString("fdUserHeaderUrl"));
				}
				if (obj.has("fdTalkName")) {
					bean.setTalkName(obj.getString("fdTalkName"));
				}
				if (obj.has("fdFileUrl")) {
					bean.setImgUrl(obj.getString("fdFileUrl"));
				}
				if (obj.has("fdContent")) {
					bean.setContent(obj.getString("fdContent"));
				}
				// fdPraiseCount fills likeNum while fdLikeCount further down fills fdLikes; they
				// are two separate counters.
				if (obj.has("fdPraiseCount")) {
					bean.setLikeNum(obj.getInt("fdPraiseCount"));
				}
				if (obj.has("fdReplyCount")) {
					bean.setReplyNum(obj.getInt("fdReplyCount"));
				}
				if (obj.has("fdCreateDate")) {
					bean.setDatetime(obj.getString("fdCreateDate"));
				}
				if (obj.has("fdViewCount")) {
					bean.setViewCount(obj.getInt("fdViewCount"));
				}
				if (obj.has("fdChatPkId")) {
					bean.setPkId(obj.getString("fdChatPkId"));
				}
				if (obj.has("fdPkChatImage")) {
					bean.setPkImgUrl(obj.getString("fdPkChatImage"));
				}
				if (obj.has("fdChatType")) {
					bean.setFdChatType(obj.getString("fdChatType"));
				}
				if (obj.has("fdVideoUrl")) {
					bean.setFdVideoUrl(obj.getString("fdVideoUrl"));
				}
				if (obj.has("fdIsPK")) {
					bean.setFdIsPK(obj.getString("fdIsPK"));
				}
				if (obj.has("fdFailCount")) {
					bean.setFailCount(obj.getInt("fdFailCount"));
				}
				if (obj.has("fdWinCount")) {
					bean.setWinCount(obj.getInt("fdWinCount"));
				}
				if (obj.has("fdLikeCount")) {
					bean.setFdLikes(obj.getInt("fdLikeCount"));
				}
				// Only the exact string "1" gives true; any other value such as "0" or "true"
				// gives false. An absent key also sets false, so this flag is always set
				// explicitly, unlike the other fields.
				if (obj.has("fdReplyShow")) {
					bean.setFdReplyShow(obj.getString("fdReplyShow").equals(
							"1") ? true : false);
				} else {
					bean.setFdReplyShow(false);
				}
				beans.add(bean);
			}

		} catch (JSONException e) {
			Log.e(TAG, "getAccostInfos() -- " + e.getMessage().toString());
		}
		return beans;
	}

	/**
	 * 解析json,得到单条搭讪帮信息
	 * 
	 * @param jsonStr
	 * @return AccostInfoBean
	 */
	public static AccostInfoBean getAccostSingleInfo(String jsonStr) {
		// The bean is created before parsing, so the caller always receives a bean. It is empty
		// when the text cannot be parsed or "detail" is missing, and keeps the fields set before
		// any failing getInt.
		AccostInfoBean bean = new AccostInfoBean();
		try {
			JSONObject json = new JSONObject(jsonStr);
			// Reads the single nested "detail" object instead of a "list" array. The keys match
			// getAccostInfos except fdReplyShow, which is not read here.
			JSONObject obj = json.getJSONObject("detail");

			if (obj.has("fdId")) {
				bean.setId(obj.getString("fdId"));
			}
			if (obj.has("fdUserId")) {
				bean.setUserId(obj.getString("fdUserId"));
			}
			if (obj.has("fdUserName")) {
				bean.setUserName(obj.getString("fdUserName"));
			}
			if (obj.has("fdUserHeaderUrl")) {
				bean.setUserHeadUrl(obj.getString("fdUserHeaderUrl"));
			}
			if (obj.has("fdTalkName")) {
				bean.setTalkName(obj.getString("fdTalkName"));
			}
			if (obj.has("fdFileUrl")) {
				bean.setImgUrl(obj.getString("fdFileUrl"));
			}
			if (obj.has("fdContent")) {
				bean.setContent(obj.getString("fdContent"));
			}
			if (obj.has("fdPraiseCount")) {
				bean.setLikeNum(obj.getInt("fdPraiseCount"));
			}
			if (obj.has("fdReplyCount")) {
				bean.setReplyNum(obj.getInt("fdReplyCount"));
			}
			if (obj.has("fdCreateDate")) {
				bean.setDatetime(obj.getString("fdCreateDate"));
			}
			if (obj.has("fdViewCount")) {
				bean.setViewCount(obj.getInt("fdViewCount"));
			}
			if (obj.has("fdChatPkId")) {
				bean.setPkId(obj.getString("fdChatPkId"));
			}
			if (obj.has("fdPkChatImage")) {
				bean.setPkImgUrl(obj.getString("fdPkChatImage"));
			}
			if (obj.has("fdChatType")) {
				bean.setFdChatType(obj.getString("fdChatType"));
			}
			if (obj.has("fdVideoUrl")) {
				bean.setFdVideoUrl(obj.getString("fdVideoUrl"));
			}
			if (obj.has("fdIsPK")) {
				bean.setFdIsPK(obj.getString("fdIsPK"));
			}
			if (obj.has("fdFailCount")) {
				bean.setFailCount(obj.getInt("fdFailCount"));
			}
			if (obj.has("fdWinCount")) {
				bean.setWinCount(obj.getInt("fdWinCount"));
			}
			if (obj.has("fdLikeCount")) {
				bean.setFdLikes(obj.getInt("fdLikeCount"));
			}
		} catch (JSONException e) {
			Log.e(TAG, "getAccostInfos() -- " + e.getMessage().toString());
		}
		return bean;
	}

	/**
	 * 解析json,得到搭讪帮话题
	 * 
	 * @param jsonStr
	 * @return ArrayList<AccostTopicBean>
	 */
	public static ArrayList<AccostTopicBean> getAccostTalk(String jsonStr) {
		// Null on a parse failure or a missing "list"; otherwise holds one id/name pair per
		// element.
		ArrayList<AccostTopicBean> beans = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			beans = new ArrayList<AccostTopicBean>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				AccostTopicBean bean = new AccostTopicBean();
				if (obj.has("id")) {
					bean.setId(obj.getString("id"));
				}
				if (obj.has("name")) {
					bean.setName(obj.getString("name"));
				}
				beans.add(bean);
			}

		} catch (JSONException e) {
			Log.e(TAG, "getAccostTalk() -- " + e.getMessage().toString());
		}
		return beans;
	}

	/**
	 * 解析json,得到搭讪帮标签
	 * 
	 * @param jsonStr
	 * @return ArrayList<AccostTagBean>
	 */
	public static ArrayList<AccostTagBean> getAccostTags(String jsonStr) {
		// Created up front, so a failure yields an empty list instead of null, unlike
		// getAccostTalk.
		ArrayList<AccostTagBean> tags = new ArrayList<AccostTagBean>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				AccostTagBean bean = new AccostTagBean();
				if (obj.has("fdId")) {
					bean.setId(obj.getString("fdId"));
				}
				if (obj.has("fdTagName")) {
					bean.setName(obj.getString("fdTagName"));
				}
				// fdSeqNo is kept as text, not converted to a number.
				if (obj.has("fdSeqNo")) {
					bean.setSeqNo(obj.getString("fdSeqNo"));
				}
				if (obj.has("fdCreateTime")) {
					bean.setCreateTime(obj.getString("fdCreateTime"));
				}
				tags.add(bean);
			}

		} catch (JSONException e) {
			Log.e(TAG, "getAccostTags() -- " + e.getMessage().toString());
		}
		return tags;
	}

	/**
	 * 解析json,得到爱吃帮分类(主要包含名称和ID)
	 * 
	 * @param jsonStr
	 * @return ArrayList<ChannelItemBean>
	 */
	public static ArrayList<ChannelItemBean> getBigType(String jsonStr) {
		// The element's id is stored as the type id of the channel item. fdIsVideo is copied as a
		// string flag.
		ArrayList<ChannelItemBean> beans = new ArrayList<ChannelItemBean>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				ChannelItemBean bean = new ChannelItemBean();
				if (obj.has("id")) {
					bean.setTypeId(obj.getString("id"));
				}
				if (obj.has("name")) {
					bean.setName(obj.getString("name"));
				}
				if (obj.has("fdIsVideo")) {
					bean.setFdIsVideo(obj.getString("fdIsVideo"));
				}
				beans.add(bean);

			}

		} catch (JSONException e) {
			Log.e(TAG, "getBigType() -- " + e.getMessage().toString());
		}
		return beans;
	}

	/**
	 * 解析json,得到爱吃帮更多的所有科目(爱吃帮更多)
	 * 
	 * @param jsonStr
	 * @return ArrayList<ChannelPopBean>
	 */
	public static ArrayList<ChannelPopBean> getBigTypeMore(String jsonStr) {
		// Each category can carry a nested listMatchType array, producing a two-level structure of
		// categories and their items.
		ArrayList<ChannelPopBean> beans = new ArrayList<ChannelPopBean>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				ChannelPopBean bean = new ChannelPopBean();
				if (obj.has("fdId")) {
					bean.setId(obj.getString("fdId"));
				}
				if (obj.has("fdName")) {
					bean.setName(obj.getString("fdName"));
				}

				if (obj.has("listMatchType")) {
					// The value is fetched as text and parsed again into a JSONArray, so it must
					// be JSON array text. The item list is set only when the key exists; otherwise
					// the bean keeps its default item list.
					String itemStr = obj.getString("listMatchType");

					JSONArray jsonArrayType = new JSONArray(itemStr);

					ArrayList<ChannelPopItemBean> beanTypeList = new ArrayList<ChannelPopItemBean>();
					// A failure inside this inner loop propagates to the outer catch. It aborts
					// all remaining categories, including the one being built, which is never
					// added.
					for (int j = 0; j < jsonArrayType.length(); j++) {
						JSONObject objType = (JSONObject) jsonArrayType.get(j);
						ChannelPopItemBean beanType = new ChannelPopItemBean();
						if (objType.has("fdId")) {
							beanType.setItemId(objType.getString("fdId"));
						}
						if (objType.has("fdName")) {
							beanType.setItemName(objType.getString("fdName"));
						}
						if (objType.has("fdFileUrl")) {
							beanType.setItemUrl(objType.getString("fdFileUrl"));
						}
						beanTypeList.add(beanType);
					}
					bean.setItemBean(beanTypeList);
				}
				beans.add(bean);
			}

		} catch (JSONException e) {
			Log.e(TAG, "getBigTypeMore() -- " + e.getMessage().toString());
		}
		return beans;
	}

	/**
	 * 解析json,得到搭讪帮小分类
	 * 
	 * @param jsonStr
	 * @return ArrayList<AccostTopicsMatchBean>
	 */
	public static ArrayList<AccostTopicsMatchBean> getAccostTopicsMatchType(
			String jsonStr) {
		// Empty list rather than null on failure. All six fields are optional strings, including
		// the fdHasAdUrl flag.
		ArrayList<AccostTopicsMatchBean> beans = new ArrayList<AccostTopicsMatchBean>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				AccostTopicsMatchBean bean = new AccostTopicsMatchBean();
				if (obj.has("fdId")) {
					bean.setFdId(obj.getString("fdId"));
				}
				if (obj.has("fdName")) {
					bean.setFdName(obj.getString("fdName"));
				}
				if (obj.has("fdFileUrl")) {
					bean.setFdFileUrl(obj.getString("fdFileUrl"));
				}
				if (obj.has("fdHasAdUrl")) {
					bean.setFdHasAdUrl(obj.getString("fdHasAdUrl"));
				}
				if (obj.has("fdAdUrl")) {
					bean.setFdAdUrl(obj.getString("fdAdUrl"));
				}
				if (obj.has("fdDesc")) {
					bean.setFdDesc(obj.getString("fdDesc"));
				}
				beans.add(bean);
			}

		} catch (JSONException e) {
			Log.e(TAG, "getTalkType() -- " + e.getMessage().toString());
		}
		return beans;
	}

	/**
	 * 解析json,得到搜索用户信息
	 * 
	 * @param jsonStr
	 * @return ArrayList<AccostSearchBean>
	 */
	public static ArrayList<AccostSearchBean> getAccostSearchInfo(String jsonStr) {
		// Reads the same three user keys as getAccostFollowList into AccostSearchBean. The result
		// is null when the text or "list" cannot be read.
		ArrayList<AccostSearchBean> infos = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			infos = new ArrayList<AccostSearchBean>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				AccostSearchBean bean = new AccostSearchBean();
				if (obj.has("fdUserId")) {
					bean.setId(obj.getString("fdUserId"));
				}
				if (obj.has("fdUserName")) {
					bean.setName(obj.getString("fdUserName"));
				}
				if (obj.has("fdUserHeaderUrl")) {
					bean.setHeadUrl(obj.getString("fdUserHeaderUrl"));
				}
				infos.add(bean);
			}
		} catch (JSONException e) {
			Log.e(TAG,
					"getAccostSearchInfo() -- " + e.getMessage().toString());
		}
		return infos;
	}

	/**
	 * 获取关注列表
	 * 
	 * @param jsonStr
	 * @return ArrayList<AccostSearchBean>
	 */
	public static ArrayList<AccostSearchBean> getAccostFollowList(String jsonStr) {
		// Identical parsing to getAccostSearchInfo; only the response it is applied to differs.
		ArrayList<AccostSearchBean> infos = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			infos = new ArrayList<AccostSearchBean>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				AccostSearchBean bean = new AccostSearchBean();
				if (obj.has("fdUserId")) {
					bean.setId(obj.getString("fdUserId"));
				}
				if (obj.has("fdUserName")) {
					bean.setName(obj.getString("fdUserName"));
				}
				if (obj.has("fdUserHeaderUrl")) {
					bean.setHeadUrl(obj.getString("fdUserHeaderUrl"));
				}
				infos.add(bean);
			}
		} catch (JSONException e) {
			Log.e(TAG,
					"getAccostFollowList() -- " + e.getMessage().toString());
		}
		return infos;
	}

	/**
	 * 解析json,获取得到爱吃帮数据中比赛情况数据
	 * 
	 * @param jsonStr
	 * @return ArrayList<AccostTopicBean>
	 */
	public static ArrayList<AccostTopicBean> getMatchSituation(String jsonStr) {
		// Scene entries reuse AccostTopicBean, with sceneId as the id and sceneName as the name.
		ArrayList<AccostTopicBean> beans = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			beans = new ArrayList<AccostTopicBean>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				AccostTopicBean bean = new AccostTopicBean();
				if (obj.has("sceneId")) {
					bean.setId(obj.getString("sceneId"));
				}
				if (obj.has("sceneName")) {
					bean.setName(obj.getString("sceneName"));
				}
				beans.add(bean);
			}
		} catch (JSONException e) {
			Log.e(TAG, "getMatchSituation() -- " + e.getMessage().toString());
		}
		return beans;
	}

	/**
	 * 解析json,获取fdRematchId
	 * 
	 * @param jsonStr
	 * @return String
	 */
	public static String getRematchId(String jsonStr) {
		// Returns "" when fdRematchId is missing or the text cannot be parsed.
		String topicId = "";
		try {
			JSONObject json = new JSONObject(jsonStr);

			topicId = json.getString("fdRematchId");

		} catch (JSONException e) {
			Log.e(TAG, "getRematchId() -- " + e.getMessage().toString());
		}
		return topicId;
	}

	/**
	 * 解析json,获取PK盘详情
	 * 
	 * @param json
	 * @param type
	 * @return PkInfoBean
	 */
	public static PkInfoBean getPkInfo(JSONObject json, String type) {
		// json is already parsed, and type names the key of the nested object to read. The bean is
		// always returned and stays empty when that key is absent. A null json raises
		// NullPointerException, which this JSONException catch does not handle.
		PkInfoBean bean = new PkInfoBean();
		try {
			JSONObject obj = json.getJSONObject(type);
			if (obj.has("fdChatId")) {
				bean.setChatId(obj.getString("fdChatId"));
			}
			if (obj.has("fdUserId")) {
				bean.setUserId(obj.getString("fdUserId"));
			}
			if (obj.has("fdUserImage")) {
				bean.setHeadUrl(obj.getString("fdUserImage"));
			}
			if (obj.has("fdUserName")) {
				bean.setUserName(obj.getString("fdUserName"));
			}
			if (obj.has("fdTalkName")) {
				bean.setTalkName(obj.getString("fdTalkName"));
			}
			if (obj.has("fdContent")) {
				bean.setContent(obj.getString("fdContent"));
			}
			if (obj.has("fdFileUrl")) {
				bean.setPhotoUrl(obj.getString("fdFileUrl"));
			}
			if (obj.has("fdLikeCount")) {
				bean.setLikeCount(obj.getInt("fdLikeCount"));
			}
			if (obj.has("fdWinCount")) {
				bean.setWinCount(obj.getInt("fdWinCount"));
			}
			if (obj.has("fdFailCount")) {
				bean.setLoseCount(obj.getInt("fdFailCount"));
			}
		} catch (JSONException e) {
			Log.e(TAG, "getPkFromInfo() -- " + e.getMessage().toString());
		}
		return bean;
	}

	/**
	 * 解析json,获取PK盘列表
	 * 
	 * @param jsonStr
	 * @return ArrayList<PkInfoBean>
	 */
	public static ArrayList<PkInfoBean> getPkInfo(String jsonStr) {
		// The list overload does not read fdTalkName or fdContent, which the single-object
		// overload does. A failure yields an empty or partial list, never null.
		ArrayList<PkInfoBean> beans = new ArrayList<PkInfoBean>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				PkInfoBean bean = new PkInfoBean();

				if (obj.has("fdChatId")) {
					bean.setChatId(obj.getString("fdChatId"));
				}
				if (obj.has("fdUserId")) {
					bean.setUserId(obj.getString("fdUserId"));
				}
				if (obj.has("fdUserImage")) {
					bean.setHeadUrl(obj.getString("fdUserImage"));
				}
				if (obj.has("fdUserName")) {
					bean.setUserName(obj.getString("fdUserName"));
				}
				if (obj.has("fdFileUrl")) {
					bean.setPhotoUrl(obj.getString("fdFileUrl"));
				}
				if (obj.has("fdLikeCount")) {
					bean.setLikeCount(obj.getInt("fdLikeCount"));
				}
				if (obj.has("fdWinCount")) {
					bean.setWinCount(obj.getInt("fdWinCount"));
				}
				if (obj.has("fdFailCount")) {
					bean.setLoseCount(obj.getInt("fdFailCount"));
				}
				beans.add(bean);
			}

		} catch (JSONException e) {
			Log.e(TAG, "getPkFromInfo() -- " + e.getMessage().toString());
		}
		return beans;
	}

	/**
	 * 解析json,得到搜索粉丝信息
	 * 
	 * @param jsonStr
	 * @return ArrayList<RankingFansSearchBean>
	 */
	public static ArrayList<RankingFansSearchBean> getFansSearchInfo(
			String jsonStr) {
		// Null when parsing fails before the list is created. fdHeadUrl is read here, whereas the
		// accost search methods read fdUserHeaderUrl.
		ArrayList<RankingFansSearchBean> infos = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			infos = new ArrayList<RankingFansSearchBean>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				RankingFansSearchBean bean = new RankingFansSearchBean();
				if (obj.has("fdUserId")) {
					bean.setFdUserId(obj.getString("fdUserId"));
				}
				if (obj.has("fdUserName")) {
					bean.setFdUserName(obj.getString("fdUserName"));
				}
				if (obj.has("fdHeadUrl")) {
					bean.setFdHeadUrl(obj.getString("fdHeadUrl"));
				}
				infos.add(bean);
			}
		} catch (JSONException e) {
			Log.e(TAG,
					"getAccostSearchInfo() -- " + e.getMessage().toString());
		}
		return infos;
	}

	/**
	 * 解析json,得到版本更新信息
	 * 
	 * @param jsonStr
	 * @return UpdateVersionBean
	 */
	public static UpdateVersionBean getUpdateVersionInfo(String jsonStr) {
		// Null only when the text cannot be parsed. If force or mustLogin is not an int, the bean
		// is returned with the fields set before that point.
		UpdateVersionBean bean = null;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			bean = new UpdateVersionBean();
			if (obj.has("version")) {
				bean.setVersion(obj.getString("version"));
			}
			if (obj.has("url")) {
				bean.setUrl(obj.getString("url"));
			}
			if (obj.has("force")) {
				bean.setForce(obj.getInt("force"));
			}
			if (obj.has("mustLogin")) {
				bean.setMustLogin(obj.getInt("mustLogin"));
			}

		} catch (JSONException e) {
			Log.e(TAG, "getUpdateVersionInfo() -- " + e.getMessage().toString());
		}
		return bean;
	}

	/**
	 * 解析json,得到赛事的各级类型数据
	 * 
	 * @param jsonStr
	 * @return ArrayList<MatchTypeBean>
	 */
	public static ArrayList<MatchTypeBean> getMatchType(String jsonStr) {

		// Created first, so a failure yields an empty or partial list. matchStatus is read as an
		// int.
		ArrayList<MatchTypeBean> beans = new ArrayList<MatchTypeBean>();

		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				MatchTypeBean bean = new MatchTypeBean();

				if (obj.has("id")) {
					bean.setId(obj.getString("id"));
				}
				if (obj.has("name")) {
					bean.setName(obj.getString("name"));
				}
				if (obj.has("matchStatus")) {
					bean.setMatchStatus(obj.getInt("matchStatus"));
				}
				beans.add(bean);
			}
		} catch (JSONException e) {
			Log.e(TAG, "getMatchType() -- " + e.getMessage().toString());
		}
		return beans;
	}

	/**
	 * 解析json,得到总决赛数据
	 * 
	 * @param jsonStr
	 * @return MatchInfoBean
	 */
	public static MatchInfoBean getMatchFinalsInfoType(String jsonStr) {

		// Reads keys from the top level of the response, not from a list. url becomes the video
		// url and name the user name, and the bean is never null.
		MatchInfoBean bean = new MatchInfoBean();

		try {
			JSONObject jsonObj = new JSONObject(jsonStr);

			if (jsonObj.has("id")) {
				bean.setId(jsonObj.getString("id"));
			}
			if (jsonObj.has("title")) {
				bean.setTitle(jsonObj.getString("title"));
			}
			if (jsonObj.has("url")) {
				bean.setVideoUrl(jsonObj.getString("url"));
			}
			if (jsonObj.has("zoom")) {
				bean.setZoom(jsonObj.getString("zoom"));
			}
			if (jsonObj.has("imgUrl")) {
				bean.setImgUrl(jsonObj.getString("imgUrl"));
			}
			if (jsonObj.has("good")) {
				bean.setGood(jsonObj.getInt("good"));
			}
			if (jsonObj.has("content")) {
				bean.setContent(jsonObj.getString("content"));
			}

			if (jsonObj.has("name")) {
				bean.setUserName(jsonObj.getString("name"));
			}
			if (jsonObj.has("headUrl")) {
				bean.setHeadUrl(jsonObj.getString("headUrl"));
			}
			if (jsonObj.has("userId")) {
				bean.setUserId(jsonObj.getString("userId"));
			}
			if (jsonObj.has("seriesId")) {
				bean.setSeriesId(jsonObj.getString("seriesId"));
			}

			if (jsonObj.has("reply")) {
				bean.setReply(jsonObj.getInt("reply"));
			}

		} catch (JSONException e) {
			Log.e(TAG, "getMatchType() -- " + e.getMessage().toString());
		}
		return bean;
	}

	/**
	 * 解析json,得到复赛录像数据
	 * 
	 * @param jsonStr
	 * @return MatchInfoBean
	 */
	public static MatchInfoBean getRematchVideoInfoType(String jsonStr) {

		// Combines a "list" array and top-level keys into one MatchInfoBean. The bean is never
		// null.
		MatchInfoBean bean = new MatchInfoBean();

		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// Every element writes into the same bean, so for each key the last element that has
			// it wins. For example, [{"imgId":"a","good":3},{"imgId":"b"}] gives id "b" and good
			// 3.
			if (jsonObj.has("list")) {
				JSONArray array = jsonObj.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					if (obj.has("imgId")) {
						bean.setId(obj.getString("imgId"));
					}
					if (obj.has("sceneName")) {
						bean.setTitle(obj.getString("sceneName"));
					}
					if (obj.has("url")) {
						bean.setImgUrl(obj.getString("url"));
					}
					if (obj.has("reply")) {
						bean.setReply(obj.getInt("reply"));
					}
					if (obj.has("good")) {
						bean.setGood(obj.getInt("good"));
					}
					if (obj.has("fdVideoUrl")) {
						bean.setVideoUrl(obj.getString("fdVideoUrl"));
					}
					if (obj.has("fdIsVideo")) {
						bean.setIsVideo(obj.getString("fdIsVideo"));
					}
				}
			}

			// Top-level fields are read after the list, so they are set even when "list" is
			// absent. A JSON failure inside the list loop skips them.
			if (jsonObj.has("content")) {
				bean.setContent(jsonObj.getString("content"));
			}

			if (jsonObj.has("name")) {
				bean.setUserName(jsonObj.getString("name"));
			}
			if (jsonObj.has("headUrl")) {
				bean.setHeadUrl(jsonObj.getString("headUrl"));
			}
			if (jsonObj.has("userId")) {
				bean.setUserId(jsonObj.getString("userId"));
			}
			if (jsonObj.has("seriesId")) {
				bean.setSeriesId(jsonObj.getString("seriesId"));
			}

		} catch (JSONException e) {
			Log.e(TAG, "getRematchVideoInfoType() -- " + e.getMessage().toString());
		}
		return bean;
	}

	/**
	 * 解析json,得到排行榜列表
	 * 
	 * @param jsonStr
	 * @return ArrayList<RankingHeadBean>
	 */
	public static ArrayList<RankingHeadBean> getRankingList(String jsonStr) {

		// Empty list on failure. praise is kept as a string while rankings is read as an int.
		ArrayList<RankingHeadBean> beans = new ArrayList<RankingHeadBean>();

		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				RankingHeadBean bean = new RankingHeadBean();

				if (obj.has("userId")) {
					bean.setUserId(obj.getString("userId"));
				}
				if (obj.has("name")) {
					bean.setName(obj.getString("name"));
				}
				if (obj.has("headUrl")) {
					bean.setHeadUrl(obj.getString("headUrl"));
				}
				if (obj.has("praise")) {
					bean.setPraise(obj.getString("praise"));
				}
				if (obj.has("rankings")) {
					bean.setRankings(obj.getInt("rankings"));
				}

				beans.add(bean);
			}
		} catch (JSONException e) {
			Log.e(TAG, "getRankingList() -- " + e.getMessage().toString());
		}
		return beans;
	}

	/**
	 * 解析json,得到排行榜的赛事类型名称
	 * 
	 * @param jsonStr
	 * @return String
	 */
	public static String getRankingName(String jsonStr) {
		// Null when matchTypeName is missing or the text cannot be parsed.
		String name = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has("matchTypeName")) {
				name = jsonObj.getString("matchTypeName");
			}
		} catch (JSONException e) {
			Log.e(TAG, "getRankingName() -- " + e.getMessage().toString());
		}
		return name;
	}

	/**
	 * 解析json,得到赛事列表
	 * 
	 * @param jsonStr
	 * @return ArrayList<MatchInfoBean>
	 */
	public static ArrayList<MatchInfoBean> getMatchList(String jsonStr,
			String matchPhasesType) {

		// Builds one MatchInfoBean per element, choosing the image and video keys by
		// matchPhasesType.
		ArrayList<MatchInfoBean> beans = new ArrayList<MatchInfoBean>();

		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				MatchInfoBean bean = new MatchInfoBean();

				if (obj.has("id")) {
					bean.setId(obj.getString("id"));
				}

				// 根据类型进行切换图片url
				if ("rematch".equals(matchPhasesType)) {
					if (obj.has("url")) {
						bean.setZoom(obj.getString("url"));
					}
					if (obj.has("fdIsVideo")) {
						bean.setIsVideo(obj.getString("fdIsVideo"));
					}
				}
				if ("final".equals(matchPhasesType)) {
					if (obj.has("zoom")) {
						bean.setZoom(obj.getString("zoom"));
					}
					if (obj.has("imgUrl")) {
						bean.setImgUrl(obj.getString("imgUrl"));
					}
					if (obj.has("url")) {
						bean.setVideoUrl(obj.getString("url"));
					}
					// Set to "1" for every final item, whatever the element contains.
					bean.setIsVideo("1");
				}

				if (obj.has("rematchId")) {
					bean.setMatchId(obj.getString("rematchId"));
				}
				if (obj.has("name")) {
					bean.setUserName(obj.getString("name"));
				}
				// scene and series both feed setScene, and series is read second, so it wins when
				// both are present. For example, {"scene":"A","series":"B"} gives scene "B".
				if (obj.has("scene")) {
					bean.setScene(obj.getString("scene"));
				}
				if (obj.has("series")) {
					bean.setScene(obj.getString("series"));
				}

				if (obj.has("seriesId")) {
					bean.setSeriesId(obj.getString("seriesId"));
				}
				beans.add(bean);
			}
		} catch (JSONException e) {
			Log.e(TAG, "getMatchList() -- " + e.getMessage().toString());
		}
		return beans;
	}

	/**
	 * 判断json中是否包含size这个key,并且size的值是否等于1
	 * 
	 * @param jsonStr
	 * @return boolean
	 */
	public static boolean hasSizeAndIsOne(String jsonStr) {
		// Returns false for a missing size, unparseable text, or any size other than 1.
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has("size")) {
				if (jsonObj.getInt("size") == 1) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "hasSizeAndIsOne() -- " + e.getMessage().toString());
		}
		return false;
	}

	/**
	 * 解析json,得到我的赛事列表
	 * 
	 * @param jsonStr
	 * @return ArrayList<MatchInfoBean>
	 */
	public static ArrayList<MatchInfoBean> getMeMatchList(String jsonStr,
			String matchPhasesType, String name) {

		// Same mapping as getMatchList, except that the user name comes from the caller and
		// matchTypeId is also read.
		ArrayList<MatchInfoBean> beans = new ArrayList<MatchInfoBean>();

		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				MatchInfoBean bean = new MatchInfoBean();

				if (obj.has("id")) {
					bean.setId(obj.getString("id"));
				}

				// 根据类型进行切换图片url
				if ("rematch".equals(matchPhasesType)) {
					if (obj.has("url")) {
						bean.setZoom(obj.getString("url"));
					}
					if (obj.has("fdIsVideo")) {
						bean.setIsVideo(obj.getString("fdIsVideo"));
					}

				}
				// Final items are treated the same as in getMatchList: url goes into the video url
				// and isVideo is forced to "1".
				if ("final".equals(matchPhasesType)) {
					if (obj.has("zoom")) {
						bean.setZoom(obj.getString("zoom"));
					}
					if (obj.has("imgUrl")) {
						bean.setImgUrl(obj.getString("imgUrl"));
					}
					if (obj.has("url")) {
						bean.setVideoUrl(obj.getString("url"));
					}
					bean.setIsVideo("1");
				}

				if (obj.has("rematchId")) {
					bean.setMatchId(obj.getString("rematchId"));
				}
				// Every bean gets the same caller-supplied name instead of the element's name key.
				bean.setUserName(name);
				if (obj.has("scene")) {
					bean.setScene(obj.getString("scene"));
				}
				// As in getMatchList, series overwrites scene when an element has both keys.
				if (obj.has("series")) {
					bean.setScene(obj.getString("series"));
				}
				if (obj.has("seriesId")) {
					bean.setSeriesId(obj.getString("seriesId"));
				}
				
				if (obj.has("matchTypeId")) {
					bean.setMatchTypeId(obj.getString("matchTypeId"));
				}
				beans.add(bean);
			}
		} catch (JSONException e) {
			Log.e(TAG, "getMatchList() -- " + e.getMessage().toString());
		}
		return beans;
	}
	
	/**
	 * 解析json,得到用户资料
	 * 
	 * @param jsonString
	 * @return UserInfoBean
	 */
	public static UserInfoBean getUserInfoJson(String jsonString) {
		// Never null. Fields missing from the response keep the bean's defaults, and a non-int
		// counter stops reading the fields that follow it.
		UserInfoBean userInfo = new UserInfoBean();
		try {
			JSONObject json = new JSONObject(jsonString);
			if (json.has("id")) {
				userInfo.setId(json.getString("id"));
			}
			if (json.has("code")) {
				userInfo.setCode(json.getString("code"));
			}
			if (json.has("headUrl")) {
				userInfo.setHeadUrl(json.getString("headUrl"));
			}
			if (json.has("name")) {
				userInfo.setName(json.getString("name"));
			}
			if (json.has("identity")) {
				userInfo.setIdentity(json.getInt("identity"));
			}
			if (json.has("tel")) {
				userInfo.setTel(json.getString("tel"));
			}
			if (json.has("sex")) {
				userInfo.setSex(json.getString("sex"));
			}
			if (json.has("fdIsPK")) {
				userInfo.setFdIsPK(json.getString("fdIsPK"));
			}
			if (json.has("area")) {
				userInfo.setArea(json.getString("area"));
			}
			if (json.has("areaName")) {
				userInfo.setAreaName(json.getString("areaName"));
			}
			if (json.has("integral")) {
				userInfo.setIntegral(json.getInt("integral"));
			}
			if (json.has("cityId")) {
				userInfo.setCityId(json.getString("cityId"));
			}
			if (json.has("cityName")) {
				userInfo.setCityName(json.getString("cityName"));
			}
			if (json.has("birthday")) {
				userInfo.setBirthday(json.getString("birthday"));
			}
			if (json.has("school")) {
				userInfo.setSchool(json.getString("school"));
			}
			if (json.has("profession")) {
				userInfo.setProfession(json.getString("profession"));
			}
			if (json.has("broker")) {
				userInfo.setBroker(json.getString("broker"));
			}
			if (json.has("constellation")) {
				userInfo.setConstellation(json.getString("constellation"));
			}
			if (json.has("fdIsCommentNotice")) {
				userInfo.setFdIsCommentNotice(json.getString("fdIsCommentNotice"));
			}
			if (json.has("fdTodayPraiseCount")) {
				userInfo.setTodayPraiseCount(json.getInt("fdTodayPraiseCount"));
			}
			if (json.has("fdTotalPraiseCount")) {
				userInfo.setTotalPraiseCount(json.getInt("fdTotalPraiseCount"));
			}
			if (json.has("chatCount")) {
				userInfo.setChatCount(json.getInt("chatCount"));
			}
			if (json.has("chatPkCount")) {
				userInfo.setChatPkCount(json.getInt("chatPkCount"));
			}
			// taskCount is stored as the user's match count.
			if (json.has("taskCount")) {
				userInfo.setMatchCount(json.getInt("taskCount"));
			}
			if (json.has("myAttertionCount")) {
				userInfo.setMyAttertionCount(json
						.getInt("myAttertionCount"));
			}
			if (json.has("beAttertionCount")) {
				userInfo.setBeAttertionCount(json
						.getInt("beAttertionCount"));
			}
		} catch (JSONException e) {
			Log.e(TAG, "getUserInfoJson() -- " + e.getMessage().toString());
		}
		return userInfo;
	}
	
	/**
	 * Builds one MyFansBean per "list" element from id, name, headUrl and date. On a JSON failure
	 * it prints the stack trace instead of logging, and returns the empty or partial list.
	 */
	public static List<MyFansBean> getMyFansJson(String jsonString) {
		List<MyFansBean> fansBean = new ArrayList<MyFansBean>();
		try {
			JSONArray array = new JSONObject(jsonString).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				MyFansBean bean = new MyFansBean();
				if (json.has("id")) {
					bean.setId(json.getString("id"));
				}
				if (json.has("name")) {
					bean.setName(json.getString("name"));
				}
				if (json.has("headUrl")) {
					bean.setHeadUrl(json.getString("headUrl"));
				}
				if (json.has("date")) {
					bean.setDate(json.getString("date"));
				}
				fansBean.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fansBean;
	}
	
	/**
	 * Parses goods from "list". fdIntegral is read as an int and fdPrice as text, and a failure
	 * returns what was built so far.
	 */
	public static ArrayList<MyIntegralBean> getGoodsListJson(String jsonString) {
		ArrayList<MyIntegralBean> integralBean = new ArrayList<MyIntegralBean>();
		try {
			JSONArray array = new JSONObject(jsonString).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				MyIntegralBean bean = new MyIntegralBean();
				if (json.has("fdId")) {
					bean.setFdId(json.getString("fdId"));
				}
				if (json.has("fdThumbnailUrl")) {
					bean.setFdThumbnailUrl(json.getString("fdThumbnailUrl"));
				}
				if (json.has("fdImageUrl")) {
					bean.setFdImageUrl(json.getString("fdImageUrl"));
				}
				if (json.has("fdGoodsName")) {
					bean.setFdGoodsName(json.getString("fdGoodsName"));
				}
				if (json.has("fdIntegral")) {
					bean.setFdIntegral(json.getInt("fdIntegral"));
				}
				if (json.has("fdPrice")) {
					bean.setFdPrice(json.getString("fdPrice"));
				}
				if (json.has("fdGoodsDesc")) {
					bean.setFdGoodsDesc(json.getString("fdGoodsDesc"));
				}
				if (json.has("fdCreateDate")) {
					bean.setFdCreateDate(json.getString("fdCreateDate"));
				}
				integralBean.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return integralBean;
	}

	/**
	 * Parses exchange records from "list", including the goods, express and consignee fields of
	 * each record. An empty or partial list is returned on failure.
	 */
	public static ArrayList<ExchangeRecordsBean> getExchangeRecordsListJson(String jsonString) {
		ArrayList<ExchangeRecordsBean> integralBean = new ArrayList<ExchangeRecordsBean>();
		try {
			JSONArray array = new JSONObject(jsonString).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				ExchangeRecordsBean bean = new ExchangeRecordsBean();
				if (json.has("fdId")) {
					bean.setFdId(json.getString("fdId"));
				}
				if (json.has("fdOrderNo")) {
					bean.setFdOrderNo(json.getString("fdOrderNo"));
				}
				if (json.has("fdGoodsId")) {
					bean.setFdGoodsId(json.getString("fdGoodsId"));
				}
				if (json.has("fdAddressId")) {
					bean.setFdAddressId(json.getString("fdAddressId"));
				}
				if (json.has("fdThumbnailUrl")) {
					bean.setFdThumbnailUrl(json.getString("fdThumbnailUrl"));
				}
				if (json.has("fdImageUrl")) {
					bean.setFdImageUrl(json.getString("fdImageUrl"));
				}
				if (json.has("fdIntegral")) {
					bean.setFdIntegral(json.getInt("fdIntegral"));
				}
				if (json.has("fdGoodsNo")) {
					bean.setFdGoodsNo(json.getString("fdGoodsNo"));
				}
				if (json.has("fdGoodsName")) {
					bean.setFdGoodsName(json.getString("fdGoodsName"));
				}
				if (json.has("fdExpressName")) {
					bean.setFdExpressName(json.getString("fdExpressName"));
				}
				if (json.has("fdExpressNo")) {
					bean.setFdExpressNo(json.getString("fdExpressNo"));
				}
				if (json.has("fdStatus")) {
					bean.setFdStatus(json.getString("fdStatus"));
				}
				if (json.has("fdConsignee")) {
					bean.setFdConsignee(json.getString("fdConsignee"));
				}
				if (json.has("fdSex")) {
					bean.setFdSex(json.getString("fdSex"));
				}
				if (json.has("fdTel")) {
					bean.setFdTel(json.getString("fdTel"));
				}
				if (json.has("fdAddress")) {
					bean.setFdAddress(json.getString("fdAddress"));
				}
				integralBean.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return integralBean;
	}

	/**
	 * Parses the user's shipping addresses from "list" into ExchangeAddressBean. An empty or
	 * partial list is returned on failure.
	 */
	public static ArrayList<ExchangeAddressBean> getUserAddressJson(String jsonString) {
		ArrayList<ExchangeAddressBean> integralBean = new ArrayList<ExchangeAddressBean>();
		try {
			JSONArray array = new JSONObject(jsonString).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				ExchangeAddressBean bean = new ExchangeAddressBean();
				if (json.has("fdId")) {
					bean.setFdId(json.getString("fdId"));
				}
				if (json.has("fdConsignee")) {
					bean.setFdConsignee(json.getString("fdConsignee"));
				}
				if (json.has("fdSex")) {
					bean.setFdSex(json.getString("fdSex"));
				}
				if (json.has("fdTel")) {
					bean.setFdTel(json.getString("fdTel"));
				}
				if (json.has("fdAddress")) {
					bean.setFdAddress(json.getString("fdAddress"));
				}
				integralBean.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return integralBean;
	}
	
	/**
	 * 解析json,得到我的PK信息,用户资料由参数填入
	 * 
	 * @param jsonStr
	 * @return ArrayList<AccostInfoBean>
	 */
	public static ArrayList<AccostInfoBean> getMyPKInfos(String jsonStr,
			String headUrl,String userName,String userId) {
		// Null when the text or "list" cannot be read. Otherwise there is one bean per element, in
		// response order.
		ArrayList<AccostInfoBean> beans = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jsonArray = json.getJSONArray("list");

			beans = new ArrayList<AccostInfoBean>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				AccostInfoBean bean = new AccostInfoBean();
				
				
				// The user fields come from the caller and are set before the element's fields.
				// Element keys here have no fd prefix, unlike getAccostInfos, and fdReplyShow, the
				// win/fail counts and the reply count are not read.
				bean.setUserHeadUrl(headUrl);
				bean.setUserName(userName);
				bean.setUserId(userId);
			
				if (obj.has("id")) {
					bean.setId(obj.getString("id"));
				}
				if (obj.has("talkName")) {
					bean.setTalkName(obj.getString("talkName"));
				}
				if (obj.has("fileUrl")) {
					bean.setImgUrl(obj.getString("fileUrl"));
				}
				if (obj.has("content")) {
					bean.setContent(obj.getString("content"));
				}
				if (obj.has("praiseCount")) {
					bean.setLikeNum(obj.getInt("praiseCount"));
				}
				if (obj.has("createDate")) {
					bean.setDatetime(obj.getString("createDate"));
				}
				if (obj.has("viewCount")) {
					bean.setViewCount(obj.getInt("viewCount"));
				}
				if (obj.has("chatPkId")) {
					bean.setPkId(obj.getString("chatPkId"));
				}
				if (obj.has("pkChatImage")) {
					bean.setPkImgUrl(obj.getString("pkChatImage"));
				}

				beans.add(bean);
			}

		} catch (JSONException e) {
			Log.e(TAG, "getMyPKInfos() -- " + e.getMessage().toString());
		}
		return beans;
	}
}
