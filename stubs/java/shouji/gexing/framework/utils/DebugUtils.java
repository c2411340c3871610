// Stand-in for the maker's framework debug helper: writes to the Android log.
package shouji.gexing.framework.utils;

import android.util.Log;

public class DebugUtils {
	public static void debug(String msg) {
		Log.d("gexing", String.valueOf(msg));
	}
}
