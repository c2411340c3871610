// Stand-in for the maker's framework face helper: turns [name] into <img src="id"> of the app's drawable of that name.
package shouji.gexing.framework.utils;

import android.app.AppGlobals;
import android.content.Context;
import android.text.TextUtils;

public class FaceUtils {
	/** HTML for Html.fromHtml: each [name] naming a drawable of the app becomes an img whose source is its id. */
	public static String getCharSequence(String text) {
		Context context = AppGlobals.getInitialApplication();
		StringBuilder html = new StringBuilder();
		int start = 0;
		int open = text.indexOf('[');
		while (open >= 0) {
			int close = text.indexOf(']', open);
			if (close < 0) {
				break;
			}
			int id = context.getResources().getIdentifier(text.substring(open + 1, close), "drawable", context.getPackageName());
			if (id != 0) {
				html.append(TextUtils.htmlEncode(text.substring(start, open))).append("<img src=\"").append(id).append("\">");
				start = close + 1;
			}
			open = text.indexOf('[', open + 1);
		}
		return html.append(TextUtils.htmlEncode(text.substring(start))).toString();
	}
}
