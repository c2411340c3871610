package com.landedor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.landedor.AppHost;
import com.landedor.logic.Gexing;
import com.landedor.logic.MainService;
import com.landedor.model.Item;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.utils.UrlUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;

import server.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the favourites, user-items and small screens: the app as LogoActivity leaves
 * it (server, theme context, phone values, MainService running), a signed-in user, and waiting
 * for screens.
 */
public class FavHost {

	public interface Check {
		boolean ok() throws Exception;
	}

	/** The stand-in server, the theme context, the phone values and MainService, as the launcher sets them. */
	public static Store start() {
		Store store = AppHost.server().store;
		AppHost.install();
		MainService.layoutContext = RuntimeEnvironment.getApplication();
		DisplayMetrics metric = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		MainService.screenWidth = metric.widthPixels;
		MainService.screenHight = metric.heightPixels;
		MainService.density = metric.density;
		MainService.manufacturer = Build.MANUFACTURER;
		MainService.model = Build.MODEL;
		MainService.release = Build.VERSION.RELEASE;
		MainService.user = null;
		MainService.isNightMode = false;
		if (!MainService.serviceState) {
			Robolectric.buildService(MainService.class).create();
		}
		return store;
	}

	/** Signs the seed user in, as a login leaves MainService.user: the server's user (task 5) with its verify token. */
	public static User signIn(Store store, long uid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(UrlUtils.getUserInfo(uid)).openConnection();
		Task task = new Task();
		task.setTaskType(5);
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		new Gexing().getRequest(in.next(), task);
		in.close();
		User user = (User) task.getData();
		user.setVerify(store.verify(store.user(uid)));
		MainService.user = user;
		return user;
	}

	/** Runs the main looper until the check holds, at most waitMs. */
	public static boolean waitFor(long waitMs, Check check) throws Exception {
		long end = System.currentTimeMillis() + waitMs;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (check.ok())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(100);
		}
	}

	/** The next screen that the app has started, or null. */
	public static Intent nextStarted() {
		ShadowLooper.idleMainLooper();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Lays the view tree out on a phone-sized screen, so that lists make their rows. */
	public static void layout(Activity a) {
		layout(a, 800);
	}

	public static void layout(Activity a, int height) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, height);
	}

	/** The first ListView in the view tree. */
	public static ListView listView(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView lv = listView(((ViewGroup) v).getChildAt(i));
				if (lv != null)
					return lv;
			}
		return null;
	}

	/** The items that a list screen's adapter holds (its field adapter, a GexingAdapter). */
	public static List<Item> items(Activity a) throws Exception {
		List<Item> list = new ArrayList<Item>();
		Object adapter = field(a, "adapter");
		if (adapter != null) {
			Collection<?> set = (Collection<?>) field(adapter, "itemSet");
			if (set != null)
				for (Object o : set)
					list.add((Item) o);
		}
		return list;
	}

	public static List<Long> ids(List<Item> items) {
		List<Long> ids = new ArrayList<Long>();
		for (Item item : items)
			ids.add(item.getId());
		return ids;
	}

	/** The adapter a ListView shows, without its header and footer wrapper. */
	public static ListAdapter adapter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	public static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
