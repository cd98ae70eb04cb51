package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

/**
 * Stand-in for JPush (a push service that no registry here serves): setAlias keeps the alias on
 * this install and answers success on the main thread.
 */
public class JPushInterface {

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.gotResult(0, alias, new HashSet<String>());
			}
		});
	}
}
