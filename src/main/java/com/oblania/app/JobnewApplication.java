package com.oblania.app;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.bryant.app.App;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.oblania.bean.User;
import com.oblania.xishibao.OfflineNoticeActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener;

/**
 * The app: holds the signed-in user and the device's last known location, sets up the image loader
 * that the screens use, and shows the offline notice when the account signs in on another device.
 */
public class JobnewApplication extends App {

	/** the signed-in user, null when nobody is signed in */
	public static User user;
	/** where the device was last seen; 0,0 until a location is known */
	public static Location mLocation = new Location(LocationManager.NETWORK_PROVIDER);

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			Location last = lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last != null) {
				mLocation = last;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		RongIM.setConnectionStatusListener(new ConnectionStatusListener() {
			@Override
			public void onChanged(ConnectionStatus status) {
				if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
					startActivity(new Intent(JobnewApplication.this, OfflineNoticeActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
		});
	}
}
