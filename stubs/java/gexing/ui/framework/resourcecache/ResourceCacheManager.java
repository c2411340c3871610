// Stand-in for the maker's framework: the resource cache is the app's cache folder; deleteAll empties it.
package gexing.ui.framework.resourcecache;

import java.io.File;

import android.app.AppGlobals;
import android.content.Context;

public class ResourceCacheManager {
	private static ResourceCacheManager instance;
	private Context context;

	private ResourceCacheManager(Context context) {
		this.context = context;
	}

	public static synchronized void CreateResourceCacheManager(Context context) {
		instance = new ResourceCacheManager(context.getApplicationContext());
	}

	public static synchronized ResourceCacheManager getInstance() {
		if (instance == null) {
			instance = new ResourceCacheManager(AppGlobals.getInitialApplication());
		}
		return instance;
	}

	public void deleteAll() {
		delete(context.getCacheDir());
	}

	private void delete(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delete(f);
			}
			f.delete();
		}
	}
}
