// Stand-in of the Umeng social SDK for this project: sign-in stays on the device, so no other app hands a result back.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
