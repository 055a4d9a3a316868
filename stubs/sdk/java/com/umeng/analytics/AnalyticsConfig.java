// Stand-in of the Umeng analytics SDK for this project: records nothing.
package com.umeng.analytics;

public class AnalyticsConfig {
	public static void enableEncrypt(boolean enable) {
	}
}
