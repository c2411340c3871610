// Stand-in for the maker's framework app helper: looks up, opens and downloads other installed apps.
package shouji.gexing.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ContextUtils {
	/** The installed app's package Context, or null if it is not installed. */
	public static Context getContext(Context context, String packageName) {
		try {
			return context.createPackageContext(packageName, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static CharSequence getAppLabel(Context packageContext) {
		return packageContext.getApplicationInfo().loadLabel(packageContext.getPackageManager());
	}

	public static Drawable getAppIcon(Context packageContext) {
		return packageContext.getApplicationInfo().loadIcon(packageContext.getPackageManager());
	}

	/** The installed version code as text, "" if unknown. */
	public static String getVersionStr(Context packageContext) {
		try {
			return "" + packageContext.getPackageManager().getPackageInfo(packageContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return "";
		}
	}

	/** Opens the app's download URL. */
	public static void loadApp(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
