/*
 * Base for paged list screens whose rows carry flower, egg and favourite buttons. A click handler
 * takes the row's LinearLayout, plays the a1/a2 animations, and finds the item at the list
 * position minus one to skip the list header. It then starts a Task with this screen's actID, a
 * request code (6 flower, 7 favourite, 114 egg) and the row layout. When the matching *Finish
 * method is called with that task, it parses the JSON "result" and updates that row through the
 * adapter. Subclasses must set adapter, listView, a1, a2 and type first.
 */
package com.landedor.ui.base;

import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.landedor.model.Item;
import com.landedor.model.Task;
import com.landedor.ui.adapter.base.SetAdapter;
import com.landedor.utils.UrlUtils;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;

import org.json.JSONObject;

public abstract class PageActivity<T extends Item> extends BaseActivity {

	/**
	 * Content-type string passed to every flower, egg and favourite URL.
	 */
	protected String type;
	protected Animation a1, a2;
	protected SetAdapter<T> adapter;
	protected HeadListView listView;
	/**
	 * Current page of the listing, starting at 1.
	 */
	protected int page = 1;

	public void setPage(int page) {
		this.page = page;
	}
	
	public int getPage() {
		return this.page;
	}
	
	@SuppressWarnings("unchecked")
	protected void sendEgg(View v) {
		LinearLayout eggLl = (LinearLayout) v;
		CheckBox eggCb = (CheckBox) eggLl.findViewById(R.id.list_user_cb_egg);
		eggCb.startAnimation(a1);
		eggCb.startAnimation(a2);

		// The list header takes position 0, so row n of the adapter sits at list position n+1.
		T item = (T) adapter.getItem(listView.getPositionForView(v) - 1);

		// A checked box means the egg was already sent, so only the pressed image is restored.
		if (eggCb.isChecked()) {
			toast("你已经送过鸡蛋了");
			eggCb.setBackgroundDrawable(getThemeDrawable(R.drawable.egg_press));
		} else {
			// Flower and egg are exclusive: an item that already has a flower cannot get an egg.
			if (item.isIs_flower()) {
				toast("鲜花和鸡蛋只能投一次");
			} else {
				long itemId = adapter.getItemId(listView.getPositionForView(v) - 1);
				new Task(actID, 114, UrlUtils.sendEgg(itemId,
						type), eggLl);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected void sendFavorite(View v) {
		LinearLayout favoriteLl = (LinearLayout) v;
		favoriteLl.startAnimation(a1);
		favoriteLl.startAnimation(a2);

		T item = (T) adapter.getItem(listView.getPositionForView(v) - 1);
		// The current favourite flag is sent along, so the same call adds or removes the
		// favourite.
		new Task(actID, 7, UrlUtils.favorite(item.getId(),
				type, item.isIs_favorite()), favoriteLl);
	}

	@SuppressWarnings("unchecked")
	protected void sendFlower(View v) {
		LinearLayout flowerLl = (LinearLayout) v;
		CheckBox flowerCb = (CheckBox) flowerLl
				.findViewById(R.id.list_user_cb_flower);
		flowerCb.startAnimation(a1);
		flowerCb.startAnimation(a2);

		T item = null;

		if (listView != null) {
			int position = listView.getPositionForView(v);
			// A position of -1 means the view is not in the list. The item then stays null and the
			// exclusivity check is skipped.
			if (position != -1) {
				item = (T) adapter.getItem(position - 1);
			}
		}

		if (flowerCb.isChecked()) {
			toast("你已经送过鲜花了");
			flowerCb.setBackgroundDrawable(getThemeDrawable(R.drawable.flower_press));
		} else {
			if (item != null && item.isIs_egg()) {
				toast("鲜花和鸡蛋只能投一次");
			} else {
				long itemId = adapter.getItemId(listView.getPositionForView(v) - 1);
				new Task(actID, 6, UrlUtils.sendFlower(itemId,
						type), flowerLl);
			}
		}
	}

	/**
	 * Expects the task data to be a JSON string. Any parse failure or missing "result" shows a
	 * generic failure toast. Results other than "ok" are shown as they are.
	 */
	protected void sendFlowerFinish(Task task) {
		try {
			JSONObject jo = new JSONObject((String) task.getData());
			String result = jo.getString("result");
			if ("ok".equals(result)) {
				toast("鲜花+1");
				adapter.sendFlower(task.getLl());
			} else {
				toast(result);
			}
		} catch (Exception e) {
			exception(e);
			toast("送鲜花失败了");
		}
	}

	protected void sendEggFinish(Task task) {
		try {
			JSONObject jo = new JSONObject((String) task.getData());
			String result = jo.getString("result");
			if ("ok".equals(result)) {
				toast("鸡蛋+1");
				adapter.sendEgg(task.getLl());
			} else {
				toast(result);
			}
		} catch (Exception e) {
			exception(e);
			toast("送鸡蛋失败了");
		}
	}

	/**
	 * "ok" marks the row as favourited and "cancel" unmarks it; "error" shows the server's
	 * message. Any other result changes nothing.
	 */
	protected void sendFavoriteFinish(Task task) {
		try {
			JSONObject jo = new JSONObject((String) task.getData());
			String result = jo.getString("result");
			if ("ok".equals(result)) {
				toast("收藏成功");
				adapter.favorite(task.getLl(), false);
			} else if ("cancel".equals(result)) {
				toast("已取消收藏");
				adapter.favorite(task.getLl(), true);
			} else if ("error".equals(result)) {
				toast(jo.getString("message"));
			}
		} catch (Exception e) {
			exception(e);
			toast("失败了");
		}
	}
}
