/*
 * Holds the app's fixed settings: server endpoint URLs, broadcast action strings, names for local
 * databases, tables and preference files, and folders on external storage. Most URLs are built by
 * joining a path onto SERVERS_URL, so changing that one value moves them all. Many URLs end in an
 * open query key such as fdId= or token=, and the caller appends the value. The four static
 * methods build per-user file names by joining user ids into a fixed pattern. The folder paths
 * call Environment when the class is first initialized, not at compile time.
 */
package com.lanlelio.sanfu;

import android.os.Environment;

/**
 * Every member is static and read through the class name. The string constants that are
 * compile-time literals are inlined into the classes that use them.
 */
public class Constants {
	
	/**rematch 图片宽度*/
	public static final int REMATCH_PHOTO_WIDTH = 504;
	/**rematch 图片高度*/
	public static final int REMATCH_PHOTO_HEIGHT = 636;
	/** 服务器的地址 */
	public static final String SERVERS_URL = "http://app.sportsquare.example";
	/**
	 * The file path goes right after path=. Nothing here encodes it, so the caller must pass a
	 * string that is already usable in a query.
	 */
	public final static String URL_DOWNLOAD_FILE = SERVERS_URL + "/app_match/m/CallAction!downloadFile.action?path=";
	/**
	 * This image host is a literal and not derived from SERVERS_URL, so editing SERVERS_URL leaves
	 * it unchanged. The caller appends the image's relative path after the trailing slash.
	 */
	public final static String URL_DOWNLOAD_IMG = "http://img.sportsquare.example/";
	/** post方式的通用接口 */
	public final static String URL_POST = SERVERS_URL + "/app_match/m/CallAction!post.action?msg=";
	/**	get方式的通用接口*/
	public final static String URL_GET = SERVERS_URL + "/app_match/m/CallAction!call.action?msg=";
	/** 确定时上传的通用地址 */
	public final static String URL_UPLOAD_CHATIMG = SERVERS_URL +  "/app_match/m/ChatAction!addChat.action";
	/** 发帖时上传2的通用地址 */
	public final static String URL_UPLOAD_PKCHATIMG = SERVERS_URL +  "/app_match/m/ChatPkAction!addPkChat.action";
	/** 上传头像的地址 */
	public final static String URL_UPLOAD_HEADIMG = SERVERS_URL +  "/app_match/m/UploadAction!uploadHeadImg.action";
	/** 上传赛事图片的地址 */
	public final static String URL_UPLOAD_MATCHIMG = SERVERS_URL +  "/app_match/m/UploadAction!uploadRematch.action";
	/** 发帖时上传重赛的通用地址 */
	public final static String URL_UPLOAD_MATCH_REMATCH = SERVERS_URL +  "/app_match/m/RematchAction!addRematchVideo.action";
	/** 建群时上传的地址 */
	public final static String URL_UPLOAD_FUNCLUB = SERVERS_URL +  "/app_match/m/BackingChatAction!addBackingChat.action";
	/**PK主题的规则页面链接	*/
	public final static String URL_PK_RULE_WEB = "http://app.sportsquare.example/app_match/MatchTypeAction!viewPkRule.action?fdChatId=";
	/**知识中心帖子有关http连接*/
	public final static String URL_KNOWLEDGE_CONTENT_WEB = "http://app.sportsquare.example/app_match/InformationAction!toWapDetail?fdId=";
	
	/** 广场发布话题的广播地址	*/
	public static final String RECEIVER_TOPIC_TYPE = "com.lanlelio.sanfu.accost.topic";
	/** 广场发布视频的广播地址	*/
	public static final String RECEIVER_VEDIO = "com.lanlelio.sanfu.accost.publishTopic";
	/** 发给预览广播接收者须有的权限（签名级，只有本应用持有）	*/
	public static final String PERMISSION_PREVIEW = "com.lanlelio.sanfu.permission.PREVIEW";
	/** 赛事视频的广播地址	*/
	public static final String RECEIVER_COMPETITION_VEDIO = "com.lanlelio.sanfu.accost.match.competition";
	/** 当前发布话题ID的广播地址	*/
	public static final String RECEIVER_CURRENT_TOPIC_ID = "com.lanlelio.sanfu.accost.publishTopic.currentId";
	/** 广场赞操作成功的广播地址	*/
	public static final String RECEIVER_LIKE_SUCCESS = "com.lanlelio.sanfu.accost.like.success";
	/** 广场删除操作成功的广播地址	*/
	public static final String RECEIVER_DELETE_SUCCESS = "com.lanlelio.sanfu.accost.delete.success";
	/** 广场PK的广播地址	*/
	public static final String RECEIVER_PK_ACCOST = "com.lanlelio.sanfu.pk.accost";
	/** 广场我的话题PK的广播地址	*/
	public static final String RECEIVER_PK_MYTOPIC = "com.lanlelio.sanfu.pk.mytopic";
	/** 广场消息PK的广播地址	*/
	public static final String RECEIVER_PK_MESSAGE = "com.lanlelio.sanfu.pk.messgae";
	
	/** 广场热门点击8个模块动画之后弹出的框消失的地址	*/
	public static final String RECEIVER_CHANNEL_POP_ACCOST = "com.lanlelio.sanfu.channel.pop.accost";
	/**
	 * Belongs with RECEIVER_CHANNEL_POP_ACCOST, with one action per section. Sender and receiver
	 * must use exactly the same string, or the broadcast is never delivered.
	 */
	public static final String RECEIVER_CHANNEL_POP_RANKING = "com.lanlelio.sanfu.channel.pop.ranking";
	/**
	 * Match-section counterpart of the two channel-pop actions above.
	 */
	public static final String RECEIVER_CHANNEL_POP_MATCH = "com.lanlelio.sanfu.channel.pop.match";
	/** 赛事页面点击热门之后的地址	*/
	public static final String RECEIVER_MATCH_REMEN_TOP = "com.lanlelio.sanfu.match.remen";
	/** 赛事页面加入赛事之后发送的广播	*/
	public static final String RECEIVER_MATCH_CHANGE_MYJOIN = "com.lanlelio.sanfu.match.change.myjoin";
	/** 排行榜页面点击热门之后的地址	*/
	public static final String RECEIVER_RANKING_REMEN_TOP = "com.lanlelio.sanfu.ranking.remen.top";
	/** 判断登录成功时的广播地址	*/
	public static final String RECEIVER_LOGIN_SUCCESS = "com.lanlelio.sanfu.login.success";
	/** logout退出	*/
	public static final String RECEIVER_LOGOUT = "com.lanlelio.sanfu.logout";
	/** 判断注册成功时的广播地址	*/
	public static final String RECEIVER_REGISTER_SUCCESS = "com.lanlelio.sanfu.login.register.success";
	/**私信的广播地址*/
	public static final String RECEIVER_PRIVATE_LETTER= "com.lanlelio.sanfu.private.letter";
	/**系统通知的广播地址*/
	public static final String RECEIVER_SYSTEM_MSG= "com.lanlelio.sanfu.system.message";
	
	/** sharetitle 分享文章的标题	*/
	public final static String SHARE_TITLE = "搭尚广场，尽情勾搭";
	
	
	/**
	 * Each SHARE_*_HEAD is a page link that ends in fdId=, with active=1 and a model name that
	 * selects the page type. For example, SHARE_CHAT_HEAD + "42" gives SERVERS_URL +
	 * "/app_match/ChatAction!toWapDetail.action?active=1&model=chat&fdId=42".
	 */
	public final static String SHARE_CHAT_HEAD = SERVERS_URL + "/app_match/ChatAction!toWapDetail.action?active=1&model=chat&fdId=";
	/**
	 * Same pattern with model=rematch. The rematch item id is appended.
	 */
	public final static String SHARE_REMATCH_HEAD =SERVERS_URL + "/app_match/RematchAction!toWapDetail?active=1&model=rematch&fdId=";
	/**
	 * Same pattern with model=video.
	 */
	public final static String SHARE_VIDEO_HEAD = SERVERS_URL + "/app_match/VideoAction!toWapDetail?active=1&model=video&fdId=";
	/**
	 * Same pattern with model=info for knowledge-center articles.
	 */
	public final static String SHARE_INFO_HEAD =SERVERS_URL + "/app_match/InformationAction!toWapDetail?active=1&model=info&fdId=";
	/**
	 * Same pattern with model=finals.
	 */
	public final static String SHARE_FINAL_HEAD =SERVERS_URL + "/app_match/FinalsAction!toWapDetail?active=1&model=finals&fdId=";

	/**
	 * The attended user's id is appended after fdAttentionUserId= to build a vote page link.
	 */
	public final static String SHARE_RANKING_HEAD =SERVERS_URL + "/app_match/WeiXinAction!toMyVote.action?fdAttentionUserId=";
	/**
	 * The caller appends the login token after token=. The same applies to the coupon page on the
	 * next line.
	 */
	public final static String URL_MYTASK_CONTENT_WEB = SERVERS_URL + "/app_match/AppTaskAction!taskList.action?token=";
	public final static String URL_MYCOUPON_CONTENT_WEB= SERVERS_URL + "/app_match/WeiXinAction!toMyCoupon.action?token=";
	/**
	 * The match type id is appended after fdMatchTypeId=. The agreement page on the next line
	 * takes the same id.
	 */
	public final static String URL_MARCH_DETAILCONTENT_WEB = SERVERS_URL + "/app_match/WeiXinAction!toMatchDetail.action?fdMatchTypeId=";
	public final static String URL_MARCH_AGREECONTENT_WEB= SERVERS_URL + "/app_match/WeiXinAction!toAgreement.action?fdMatchTypeId=";

	//不显示分享的后缀
	public final static String SUFFIX_KNOWLEDGE_NO_SHARE= "&show=0";
	
    /**
     * Each DB_NAME_* is a SQLite file name, and the TABLE_NAME_* entries listed after it are
     * tables inside that file.
     */
    public static final String DB_NAME_CACHE_CHANNEL = "cache_channel.db";

    /**
     * One database file holds the four knowledge caches below: three list types and one for ads.
     */
    public static final String DB_NAME_CACHE_KNOWLEDGE = "cache_knowledge.db";
    /**
     * The suffixes a, i and v keep the three type caches in separate tables of the same file.
     */
    public static final String TABLE_NAME_CACHE_KNOWLEDGE_TYPE_A = "cache_knowledge_type_a";
    public static final String TABLE_NAME_CACHE_KNOWLEDGE_TYPE_I = "cache_knowledge_type_i";
    public static final String TABLE_NAME_CACHE_KNOWLEDGE_TYPE_V = "cache_knowledge_type_v";
    public static final String TABLE_NAME_CACHE_KNOWLEDGE_AD = "cache_knowledge_ad";
    
    /**
     * A single file with a single table caches the square's post list.
     */
    public static final String DB_NAME_CACHE_ACCOST_LIST = "cache_accost_list.db";
    public static final String TABLE_NAME_CACHE_ACCOST_LIST = "cache_accost_list";
    
    /**
     * The top-30 and top-50 rankings and the ranking ads are kept as three tables in one file.
     */
    public static final String DB_NAME_CACHE_RANKING = "cache_ranking.db";
    public static final String TABLE_NAME_CACHE_RANKING_TOP30 = "cache_ranking_top30";
    public static final String TABLE_NAME_CACHE_RANKING_TOP50 = "cache_ranking_top50";
    public static final String TABLE_NAME_CACHE_RANKING_AD = "cache_ranking_ad";

    /**
     * These channel cache names differ only by section suffix: accost, ranking and match.
     */
    public static final String DB_NAME_CACHE_CHANNEL_A = "cache_channel_accost";
    public static final String DB_NAME_CACHE_CHANNEL_R = "cache_channel_ranking";
    public static final String DB_NAME_CACHE_CHANNEL_M = "cache_channel_match";
    
    /**
     * The letter list and the letter detail tables hold the data in the per-user files named by
     * getLetterListDbName and getLetterInfoDbName. Both are table names, not file names.
     */
    public static final String TABLE_NAME_PRIVATE_LETTER_LIST = "my_private_letter_list";
    public static final String TABLE_NAME_PRIVATE_LETTER_INFO = "my_private_letter_info";
    public static final String TABLE_NAME_SYSTEM_MESSAGE = "system_msg";
    
    //User数据的键值，已经保存到本地的数据的文件名字
    public static final String PREFERENCE_USER_DATA = "user";
    /**
     * A preference key or file name stored next to PREFERENCE_USER_DATA. Its use is not shown in
     * this file.
     */
    public static final String PREFERENCE_RANG_TOP_NAME = "topname";
    
    //文件夹的根目录
    public final static String FILE_PATH_BASE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MatchPlaza/";
    //缓存图片的地址
    public final static String FILE_PATH_CACHE = FILE_PATH_BASE + "cache/";      
    //缓存广告图片的地址
    public final static String FILE_AD_PATH_CACHE = FILE_PATH_BASE + "ad/cache/";      
    //存储临时图片的地址
    public final static String FILE_PATH_BITMAP = FILE_PATH_BASE + "bitmap/";
    //存储头像的地址
    public final static String FILE_PATH_HEAD = FILE_PATH_BASE + "head/";
    //存储广场内图片的地址
    public final static String FILE_PATH_ACCOST = FILE_PATH_BASE + "accost/";
    //存储排行榜内图片的地址
    public final static String FILE_PATH_RANKING = FILE_PATH_BASE + "ranking/";
    //存储赛事内图片的地址
    public final static String FILE_PATH_MATCH = FILE_PATH_BASE + "match/";
    //存储知识中心内图片的地址
    public final static String FILE_PATH_KNOWLEDGE = FILE_PATH_BASE + "knowledge/";
    
    
    //广场男球员
    public static final String BOY_SERIES_ID = "4028813c4adbbe31014add1d814b0004";
    //广场女球员
    public static final String GIRL_SERIES_ID = "4028813c4adbbe31014add2277a6001a";
    //获取个人赛事资格的SharedPreferences文件名
    public static final String getMatchQuaPreferenceName(String myUserId) {
    	// This is a per-user preference file name. For a user id "u1" it gives "match_qua_u1". By
    	// Java string concatenation, a null id gives "match_qua_null", so every caller without an
    	// id shares that one file.
    	return "match_qua_" + myUserId;
    }
    
    //存储私信列表的数据库名
    public static final String getLetterListDbName(String myUserId) {
    	// For a user id "u1" it gives "letter_list_u1.db", so each signed-in user gets a separate
    	// letter list file.
    	return "letter_list_" + myUserId + ".db";
    }
    
    //存储自己与某人所有私信的数据库名
    public static String getLetterInfoDbName(String myUserId, String toUserId) {
    	// Argument order matters. ("u1", "u2") gives "letter_u1_to_u2.db", while ("u2", "u1")
    	// names a different file.
    	return "letter_" + myUserId + "_to_" + toUserId + ".db";
    }
    
    //存储自己所有系统通知消息的数据库名
    public static String getSystemMsgDbName(String myUserId) {
    	// For a user id "u1" it gives "system_msg_u1.db". The table inside uses the fixed name
    	// TABLE_NAME_SYSTEM_MESSAGE.
    	return "system_msg_" + myUserId + ".db";
    }
}
