// Stand-in for the maker's framework app helper: the User-Agent of the app's requests.
package shouji.gexing.framework.utils;

import android.content.Context;
import android.os.Build;

public class AppUtils {
	public static String getUAStr(Context context, String appName) {
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		if (version == null) {
			version = "";
		}
		return appName + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}
}
