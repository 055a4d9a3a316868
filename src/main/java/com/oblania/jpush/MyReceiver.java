package com.oblania.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oblania.xishibao.MainActivity;
import com.oblania.xishibao.fragment.SystemMessageFragment;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's receiver of the push service's broadcasts: a custom message goes on to the system
 * messages while they are shown, and an opened notification opens the main tabs on the system
 * messages.
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			if (SystemMessageFragment.isForeground) {
				Intent msgIntent = new Intent(SystemMessageFragment.MESSAGE_RECEIVED_ACTION);
				msgIntent.putExtra(SystemMessageFragment.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				if (!ExampleUtil.isEmpty(extras)) {
					msgIntent.putExtra(SystemMessageFragment.KEY_EXTRAS, extras);
				}
				context.sendBroadcast(msgIntent);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// the signed-in tabs (the push service reaches signed-in users: alias and tags are set at login)
			Intent main = new Intent(context, MainActivity.class);
			main.putExtra("isLogin", 1);
			main.putExtra("message", bundle.getString(JPushInterface.EXTRA_ALERT));
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(main);
		}
	}
}
