// Stand-in for the maker's framework log: writes to the Android log.
package gexing.ui.framework.gexinglog;

import android.util.Log;

public class GeXingLog {
	public static void logStr(Class<?> tag, String msg) {
		Log.d(tag.getSimpleName(), String.valueOf(msg));
	}
}
