/*
 * Static helpers that put the app into the state its launch leaves, so a test can open an inner
 * screen directly. start sets up the server and installs the app, copies display and device values
 * into MainService's static fields, and creates MainService if it is not yet running. signIn then
 * fetches the user record over HTTP and sets it as MainService.user. Once a screen is open,
 * opened, items, listed and adapter read what it started or lists. field reaches private adapter
 * state by reflection for them.
 */
package com.landedor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.landedor.AppHost;
import com.landedor.logic.Gexing;
import com.landedor.logic.MainService;
import com.landedor.model.Item;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.single.LabelActivity;
import com.landedor.utils.UrlUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;

import server.Store;

import static org.junit.Assert.assertEquals;

/**
 * Test support for the favourites, user-items and small screens: the app as LogoActivity leaves
 * it (server, theme context, phone values, MainService running), a signed-in user, and what a
 * list screen holds.
 */
public class FavHost {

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
		// Day mode and no user, so that state from earlier tests does not carry over in these
		// statics.
		MainService.isNightMode = false;
		// A service is created only while serviceState is false, so a MainService already running
		// is not created twice; only onCreate is driven.
		if (!MainService.serviceState) {
			Robolectric.buildService(MainService.class).create();
		}
		return store;
	}

	/** Signs the seed user in, as a login leaves MainService.user: the server's user (task 5) with its verify token. */
	public static User signIn(Store store, long uid) throws Exception {
		// Requests the user directly and parses the reply with task type 5, without going through
		// LoginActivity.
		HttpURLConnection c = (HttpURLConnection) new URL(UrlUtils.getUserInfo(uid)).openConnection();
		Task task = new Task();
		task.setTaskType(5);
		// The \A delimiter makes next return the whole body as one token.
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		new Gexing().getRequest(in.next(), task);
		in.close();
		User user = (User) task.getData();
		// The verify token for that user is taken from the store and set on the parsed user.
		user.setVerify(store.verify(store.user(uid)));
		MainService.user = user;
		return user;
	}

	/** Opens the screen that the app has just started, which must be of the given class. */
	public static Activity opened(Class<?> expected) throws Exception {
		Intent next = AppHost.nextStarted(0);
		// Compares class names because the intent only names its component; a wrong screen fails
		// here, before it is created.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return AppHost.open(next);
	}

	/** The label page's intent as a channel opens it (ChannelActivity.startLabelAct). */
	public static Intent labelPage(String type, String typeName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelActivity.class);
		Bundle extras = new Bundle();
		extras.putString("type", type);
		extras.putString("typeName", typeName);
		// The type strings pick the channel; labelTaskType 4 and newPage true are the other extras
		// that the page is opened with.
		extras.putInt("labelTaskType", 4);
		extras.putBoolean("newPage", true);
		intent.putExtras(extras);
		return intent;
	}

	/** The items that a list screen's adapter holds (its field adapter, a GexingAdapter). */
	public static List<Item> items(Activity a) throws Exception {
		List<Item> list = new ArrayList<Item>();
		// Reads the activity's private adapter field, then its itemSet; a null at either step
		// gives an empty list.
		Object adapter = field(a, "adapter");
		if (adapter != null) {
			Collection<?> set = (Collection<?>) field(adapter, "itemSet");
			if (set != null)
				for (Object o : set)
					list.add((Item) o);
		}
		return list;
	}

	/** The ids that the list screen holds once it holds count items (at most 10 s), after a screenshot. */
	public static List<Long> listed(final Activity a, final int count) throws Exception {
		// Waits up to 10 s for at least count items; AppHost.show runs before the ids are read.
		AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() throws Exception {
				return items(a).size() >= count;
			}
		});
		AppHost.show(a);
		return ids(items(a));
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
		// Unwraps only a HeaderViewListAdapter; any other adapter comes back unchanged.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	public static Object field(Object o, String name) throws Exception {
		// Searches the object's class and then each superclass, since getDeclaredField sees only
		// one class's own fields; the first match wins, so a subclass field hides a superclass
		// field of the same name.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		// Reached only when no class in the chain declares the field.
		throw new NoSuchFieldException(name);
	}
}
