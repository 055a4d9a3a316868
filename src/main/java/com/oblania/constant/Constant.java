/*
 * Holds fixed keys and server addresses. Host and port come from the xishibao.host and
 * xishibao.port system properties, which are read once when the class initializes, and the nested
 * Url constants are built from them. The properties must therefore be set before any Constant
 * member is first touched. INTENT and Preference hold plain string keys.
 */
package com.oblania.constant;

public class Constant {
	
	/**
	 * Kept as a string because it is only ever concatenated into URLs; a missing property gives
	 * 8080.
	 */
	private static String portNumber = System.getProperty("xishibao.port", "8080");
	/**
	 * The business server's host: a setting, so that runs and tests point it at this machine.
	 */
	private static String host = System.getProperty("xishibao.host", "203.0.113.1");
	public static final class INTENT{
		public static final String OPENID = "open_id";
		public static final String AUTO_LOGIN = "auto_login";
		public static final String USERNAME = "user_name";
		public static final String THREE_NAME = "three_name";
	}
	
	public static final class Url {

		public static final String FILE_ROOT_URL = "http://files.example/";//七牛的访问路径
		public static final String BASE_URL = "http://"+host+":"+portNumber+"/w/business";
		public static final String FORUM_URL = "http://"+host+":"+portNumber+"/w/forum";
		public static final String BASE_URL_CUSTOM = "http://"+host+":"+portNumber+"/w/custom";
		public static final String BASE_PIC_URL = "http://192.168.0.133:"+portNumber+"/Wedding/business/imageUpload";
		public static final String BASE_FILE_URL = "http://"+host+":"+portNumber+"/w/business/fileUpload";
		/**
		 * The #file# token stays in the string exactly as written.
		 */
		public static final String VIDEO_PATH = BASE_URL+"/video/#file#";
		public static final String GET_TOKEN = "http://"+host+":"+portNumber+"/w/token/getUpToken0";
		public static final String DELECT_FILE = "http://"+host+":"+portNumber+"/w/token/deleteFile";

	}
	
	public static final class Preference {
		public static final String USER = "user";
		public static final String USERNAME = "username";
		public static final String OPENID = "openid";
		public static final String THREE = "three";
	}
}
