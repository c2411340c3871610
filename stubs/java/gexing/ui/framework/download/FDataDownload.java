// Stand-in for the maker's framework: the session cookies shared by all framework requests.
package gexing.ui.framework.download;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

public class FDataDownload {
	public static CookieStore cookieStore = new BasicCookieStore();

	public static void InitCookie() {
		cookieStore.clear();
	}
}
