// Stand-in for ShareSDK's entry point: keeps the app context and hands out platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		return new Platform(sContext, name);
	}
}
