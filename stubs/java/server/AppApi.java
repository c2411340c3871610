// Stand-in for the app's server: the app's own interfaces (UrlUtils, Urls, the screens' direct requests, /sso/).
package server;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Replies: lists are JSON arrays of model objects; a user, a notice list and a topic are JSON
 * objects; everything else is {"result":"ok"|"error","message":...} (with "massage" too, which
 * some screens read), plus "data" where a screen reads it. Pages start at 1 and hold
 * Store.PAGE_SIZE records.
 */
class AppApi {
	private static final List<String> IMAGE_TYPES = Arrays.asList("zipai", "shaitu", "bizhi", "qqpifu");
	private static final List<String> TYPES = Arrays.asList("zipai", "shaitu", "bizhi", "qqpifu", "touxiang", "riji",
			"qianming", "wangming", "fenzu");
	private static final int SUMMARY = 50;// a diary list shows this many characters
	private static final long DAY = 24 * 3600;

	private final Store store;

	AppApi(Store store) {
		this.store = store;
	}

	String handle(String path, Map<String, String> p, Map<String, File> files, JSONObject me, String base) {
		if (path.equals("/v1.1/get.php") || path.equals("/v1.1/post.php")) {
			return action(str(p, "action"), p, files, me, base);
		} else if (path.equals("/v1.1/list.tag.php")) {
			JSONObject jo = new JSONObject();
			jo.put("data", new ArrayList<String>(labelsOf(str(p, "type"))));
			return jo.toJSONString();
		} else if (path.startsWith("/v1.1/index.") && path.endsWith(".php")) {
			return tagIndex(path.substring(12, path.length() - 4), base);
		} else if (path.equals("/v1.1/music.php")) {
			return music(str(p, "id"));
		} else if (path.equals("/appInfo.php")) {
			JSONArray apps = new JSONArray();
			for (int i = 0; i < store.apps.size(); i++) {
				JSONObject app = copy(store.apps.getJSONObject(i));
				app.put("icon", url(base, app.getString("icon")));
				app.put("url", base + app.getString("url"));
				apps.add(app);
			}
			return apps.toJSONString();
		} else if (path.equals("/z/index.php")) {
			return portal(p, me);
		} else if (path.equals("/m/index.php")) {
			return mobilePortal(p);
		}
		return null;
	}

	private String action(String action, Map<String, String> p, Map<String, File> files, JSONObject me, String base) {
		String type = str(p, "type");
		int page = (int) num(p, "page");
		long id = num(p, "id");
		if (action.equals("list")) {
			List<JSONObject> list = list(type, str(p, "method"), str(p, "label"), me);
			if (list == null) {
				return error("请先登录");
			}
			return items(page(list, page), me, base);
		} else if (action.equals("timeline")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject item : byTime(itemsOf(type))) {
				if (item.getLongValue("uid") == num(p, "user_id")) {
					list.add(item);
				}
			}
			return items(page(list, page), me, base);
		} else if (action.equals("single_touxiang")) {
			return singleTouxiang("myfav".equals(str(p, "method")), page, me, base);
		} else if (action.equals("detail")) {
			return detail(id, me, base);
		} else if (action.equals("comment_list")) {
			JSONArray array = new JSONArray();
			for (JSONObject c : page(byTime(select(store.comments, "item_id", id)), page)) {
				array.add(comment(c, me, base));
			}
			return array.toJSONString();
		} else if (action.equals("flower") || action.equals("egg")) {
			return give(action, id, type, me);
		} else if (action.equals("favorite")) {
			return favorite(str(p, "id"), type, "true".equals(str(p, "cancel")), me);
		} else if (action.equals("label_list")) {
			JSONArray labels = store.labels.getJSONArray(type);
			return (labels == null ? new JSONArray() : labels).toJSONString();
		} else if (action.equals("write_label")) {
			Map<String, Object> groups = new LinkedHashMap<String, Object>();
			JSONArray array = store.writeLabels.getJSONArray(type);
			for (int i = 0; array != null && i < array.size(); i++) {
				groups.put(array.getJSONObject(i).getString("name"), array.getJSONObject(i).getJSONArray("labels"));
			}
			return JSON.toJSONString(groups);
		} else if (action.equals("user_info")) {
			JSONObject u = store.user(num(p, "user_id"));
			return u == null ? error("用户不存在") : user(u, me, base).toJSONString();
		} else if (action.equals("users")) {
			return users(str(p, "kind"), num(p, "user_id"), page, me, base);
		} else if (action.equals("login")) {
			return login(str(p, "email"), str(p, "password"));
		} else if (action.equals("check_nickname")) {
			return userByNickname(str(p, "nickname")) == null ? ok() : error("昵称已经被使用了");
		} else if (action.equals("regForMobile")) {
			return register(str(p, "email"), str(p, "password"), str(p, "nickname"), "");
		} else if (action.equals("zhuanti_list")) {
			return zhuantiList(type, page, base);
		} else if (action.equals("zhuanti")) {
			JSONObject z = store.find(store.zhuanti, id);
			return z == null ? error("专题不存在") : zhuanti(z, true, me, base).toJSONString();
		} else if (action.equals("zhuanti_like")) {
			return zhuantiLike(id, "true".equals(str(p, "like")), me);
		} else if (action.equals("check_version")) {
			JSONObject v = copy(store.version);
			v.put("url", base + v.getString("url"));
			return v.toJSONString();
		} else if (action.equals("first_install") || action.equals("update_version") || action.equals("change_mode")) {
			JSONObject record = new JSONObject();
			record.put("action", action);
			record.put("device", str(p, "device"));
			record.put("mode", str(p, "mode"));
			record.put("uid", me == null ? 0 : me.getLongValue("id"));
			record.put("time", Store.now());
			store.installs.add(record);
			return ok();
		} else if (action.equals("tuchao")) {
			JSONObject record = new JSONObject();
			record.put("brand", str(p, "brand"));
			record.put("system", str(p, "system"));
			record.put("models", str(p, "models"));
			record.put("content", str(p, "content"));
			record.put("uid", me == null ? 0 : me.getLongValue("id"));
			record.put("time", Store.now());
			store.feedback.add(record);
			return ok();
		} else if (action.equals("notice_list")) {
			JSONObject reply = new JSONObject();
			JSONArray list = new JSONArray();
			// the notices are the signed-in user's (the channel menu opens them without a user_id)
			long owner = me != null ? me.getLongValue("id") : num(p, "user_id");
			for (JSONObject n : page(byTime(select(store.notices, "uid", owner)), page)) {
				list.add(copy(n));
			}
			reply.put("list", list);
			reply.put("xiaoge", user(store.user(store.xiaoge), me, base));
			return reply.toJSONString();
		} else if (action.equals("message_list")) {
			JSONArray array = new JSONArray();
			for (JSONObject m : page(byTime(select(store.messages, "owner", num(p, "user_id"))), page)) {
				array.add(message(m, me, base, true));
			}
			return array.toJSONString();
		} else if (action.equals("upload")) {
			// the image comes without the user's fields; the post that names it has them
			return upload(files.get("upfile"));
		}
		// the rest act for the signed-in user
		if (me == null) {
			return error("请先登录");
		}
		long uid = me.getLongValue("id");
		if (action.equals("new_count")) {
			JSONObject reply = ok(null);
			reply.put("notice", me.getIntValue("new_notice"));
			reply.put("fans", me.getIntValue("new_fans"));
			reply.put("leaveword", me.getIntValue("new_leaveword"));
			return reply.toJSONString();
		} else if (action.equals("clear_count")) {
			me.put("new_" + str(p, "kind"), 0);
			return ok();
		} else if (action.equals("follow")) {
			return follow(me, num(p, "user_id"), "true".equals(str(p, "cancel")));
		} else if (action.equals("send_comment")) {
			return comment(me, p);
		} else if (action.equals("delete_comment")) {
			JSONObject c = store.find(store.comments, id);
			JSONObject item = c == null ? null : store.item(c.getLongValue("item_id"));
			if (c == null || (c.getLongValue("uid") != uid && (item == null || item.getLongValue("uid") != uid))) {
				return error("不能删除这条评论");
			}
			store.comments.remove(c);
			if (item != null) {
				item.put("comment_count", item.getIntValue("comment_count") - 1);
			}
			return ok();
		} else if (action.equals("delete")) {
			JSONObject item = store.item(id);
			if (item == null || item.getLongValue("uid") != uid) {
				return error("只能删除自己发布的内容");
			}
			store.items.remove(item);
			store.comments.removeAll(select(store.comments, "item_id", id));
			return ok();
		} else if (action.equals("send_message")) {
			return sendMessage(me, p);
		} else if (action.equals("delete_message")) {
			JSONObject m = store.find(store.messages, id);
			if (m == null || (m.getLongValue("owner") != uid && m.getLongValue("uid") != uid)) {
				return error("不能删除这条留言");
			}
			store.messages.remove(m);
			return ok();
		} else if (action.equals("delete_notice")) {
			JSONObject n = store.find(store.notices, id);
			if (n == null || n.getLongValue("uid") != uid) {
				return error("通知不存在");
			}
			store.notices.remove(n);
			return ok();
		} else if (action.equals("set_info")) {
			return setInfo(me, p, base);
		} else if (action.startsWith("send_")) {
			return publish(me, action.substring(5), p, base);
		}
		return error("未知的请求：" + action);
	}

	// ---------------------------------------------------------------- lists

	/**
	 * null when the list is the user's favourites and nobody is signed in
	 */
	private List<JSONObject> list(String type, String method, String label, JSONObject me) {
		List<JSONObject> list = byTime(itemsOf(type));
		long now = Store.now();
		if (method.equals("myfav")) {
			if (me == null) {
				return null;
			}
			List<JSONObject> favorites = new ArrayList<JSONObject>();
			for (JSONObject m : byTime(select(store.marks, "uid", me.getLongValue("id")))) {
				JSONObject item = store.item(m.getLongValue("id"));
				if ("favorite".equals(m.getString("kind")) && item != null && type.equals(item.getString("type"))) {
					favorites.add(item);
				}
			}
			return favorites;
		}
		Iterator<JSONObject> it = list.iterator();
		while (it.hasNext()) {
			JSONObject item = it.next();
			String text = item.getString("title") + item.getString("text") + item.getString("allText");
			if ((method.equals("tag") && !labelsOf(item).contains(label))
					|| (method.equals("search") && !item.getString("label").contains(label) && !text.contains(label))
					|| (method.equals("recommend") && !item.getBooleanValue("recommend"))
					|| (method.equals("dayhot") && item.getLongValue("time") < now - DAY)
					|| (method.equals("weekhot") && item.getLongValue("time") < now - 7 * DAY)
					|| (method.equals("monthhot") && item.getLongValue("time") < now - 30 * DAY)) {
				it.remove();
			}
		}
		if (method.endsWith("hot")) {
			sort(list, "flower_count");
		} else if (method.equals("favtop")) {
			sort(list, "favorite_count");
		}
		return list;
	}

	private String items(List<JSONObject> list, JSONObject me, String base) {
		JSONArray array = new JSONArray();
		for (JSONObject item : list) {
			array.add(item(item, false, me, base));
		}
		return array.toJSONString();
	}

	private String singleTouxiang(boolean favorites, int page, JSONObject me, String base) {
		List<JSONObject> avatars = new ArrayList<JSONObject>();
		if (favorites) {
			if (me == null) {
				return error("请先登录");
			}
			for (JSONObject m : byTime(select(store.marks, "uid", me.getLongValue("id")))) {
				if ("favorite".equals(m.getString("kind")) && store.avatar(m.getLongValue("id")) != null) {
					avatars.add(store.avatar(m.getLongValue("id")));
				}
			}
		} else {
			for (JSONObject item : itemsOf("touxiang")) {
				JSONArray array = item.getJSONArray("avatars");
				for (int i = 0; i < array.size(); i++) {
					avatars.add(array.getJSONObject(i));
				}
			}
			avatars = byTime(avatars);
		}
		JSONArray array = new JSONArray();
		for (JSONObject avatar : page(avatars, page)) {
			array.add(avatar(avatar, me, base));
		}
		return array.toJSONString();
	}

	private String users(String kind, long uid, int page, JSONObject me, String base) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		boolean fans = kind.equals("fans_list");
		for (JSONObject f : byTime(select(store.follows, fans ? "follow_id" : "uid", uid))) {
			JSONObject u = store.user(f.getLongValue(fans ? "uid" : "follow_id"));
			if (u != null) {
				list.add(u);
			}
		}
		JSONArray array = new JSONArray();
		for (JSONObject u : page(list, page)) {
			array.add(user(u, me, base));
		}
		return array.toJSONString();
	}

	private String zhuantiList(String type, int page, String base) {
		List<JSONObject> list = byTime(type.equals("hot") || type.equals("new") ? store.zhuanti : select(store.zhuanti, "type", type));
		if (type.equals("hot")) {
			sort(list, "like_count");
		}
		JSONArray array = new JSONArray();
		for (JSONObject z : page(list, page)) {
			array.add(zhuanti(z, false, null, base));
		}
		return array.toJSONString();
	}

	// ---------------------------------------------------------------- records as the app reads them

	private JSONObject user(JSONObject u, JSONObject me, String base) {
		JSONObject jo = copy(u);
		for (String key : new String[] { "email", "password", "verify", "openid", "coin", "gift_day", "new_notice", "new_fans",
				"new_leaveword" }) {
			jo.remove(key);
		}
		long id = u.getLongValue("id");
		jo.put("avatar", url(base, u.getString("avatar")));
		jo.put("notice_count", u.getIntValue("new_notice"));
		jo.put("message_count", select(store.messages, "owner", id).size());
		jo.put("is_followed", me != null && store.follows(me.getLongValue("id"), id));
		jo.put("fans_count", select(store.follows, "follow_id", id).size());
		jo.put("follow_count", select(store.follows, "uid", id).size());
		int collections = 0;
		int beCollected = 0;
		for (String type : TYPES) {
			int count = 0;
			for (JSONObject item : itemsOf(type)) {
				if (item.getLongValue("uid") == id) {
					count++;
					beCollected += item.getIntValue("favorite_count");
				}
			}
			int favorites = favorites(id, type);
			collections += favorites;
			jo.put(type + "_count", count);
			jo.put(type + "_collection_count", favorites);
		}
		jo.put("single_touxiang_collection_count", favorites(id, "avatar"));
		jo.put("collection_count", collections);
		jo.put("bei_collection_count", beCollected);
		jo.put("bei_favorite_count", beCollected);
		return jo;
	}

	/**
	 * full: every image of a post (as a publish reply); else the list form, whose image_array
	 * holds the cover only (a detail request brings the images)
	 */
	private JSONObject item(JSONObject item, boolean full, JSONObject me, String base) {
		JSONObject jo = copy(item);
		jo.remove("uid");
		jo.remove("recommend");
		jo.remove("is_love");
		jo.put("user", user(store.user(item.getLongValue("uid")), me, base));
		flags(jo, me);
		String type = item.getString("type");
		if (IMAGE_TYPES.contains(type)) {
			JSONArray names = item.getJSONArray("image_array");
			JSONArray urls = new JSONArray();
			for (int i = 0; i < names.size(); i++) {
				if (full || i == 0) {
					urls.add(url(base, full ? names.getString(i) : cover(type, names.getString(i))));
				}
			}
			jo.put("image_array", urls);
			jo.put("image_count", names.size());
		} else if (type.equals("touxiang")) {
			JSONArray avatars = new JSONArray();
			JSONArray urls = new JSONArray();
			JSONArray array = item.getJSONArray("avatars");
			for (int i = 0; i < array.size(); i++) {
				avatars.add(avatar(array.getJSONObject(i), me, base));
				urls.add(avatars.getJSONObject(i).getString("url"));
			}
			if (item.getBooleanValue("is_love") && urls.size() == 2) {
				String pair = urls.getString(0) + "," + urls.getString(1);
				urls.clear();
				urls.add(pair);
			}
			jo.put("avatars", avatars);
			jo.put("image_array", urls);
			jo.put("image_count", avatars.size());
		} else if (type.equals("riji")) {
			String text = item.getString("allText");
			jo.remove("allText");
			jo.put("text", text.length() > SUMMARY ? text.substring(0, SUMMARY) : text);
			jo.put("is_all", text.length() <= SUMMARY);
		}
		return jo;
	}

	private JSONObject avatar(JSONObject avatar, JSONObject me, String base) {
		JSONObject jo = copy(avatar);
		jo.put("url", url(base, avatar.getString("url")));
		for (JSONObject item : itemsOf("touxiang")) {
			if (item.getJSONArray("avatars").contains(avatar)) {
				jo.put("parent_id", item.getLongValue("id"));
				jo.put("label", item.getString("label"));
				jo.put("user", user(store.user(item.getLongValue("uid")), me, base));
			}
		}
		flags(jo, me);
		JSONObject mark = me == null ? null : store.mark(me.getLongValue("id"), "favorite", avatar.getLongValue("id"));
		jo.put("fav_time", mark == null ? "" : mark.getString("time"));
		return jo;
	}

	private void flags(JSONObject jo, JSONObject me) {
		long uid = me == null ? 0 : me.getLongValue("id");
		long id = jo.getLongValue("id");
		jo.put("is_flower", store.mark(uid, "flower", id) != null);
		jo.put("is_egg", store.mark(uid, "egg", id) != null);
		jo.put("is_favorite", store.mark(uid, "favorite", id) != null);
	}

	private JSONObject comment(JSONObject c, JSONObject me, String base) {
		JSONObject jo = new JSONObject();
		jo.put("id", c.getLongValue("id"));
		jo.put("text", c.getString("text"));
		jo.put("time", c.getLongValue("time"));
		jo.put("user", user(store.user(c.getLongValue("uid")), me, base));
		JSONObject to = store.user(c.getLongValue("to_uid"));
		if (to != null) {
			jo.put("bei_comment_user", user(to, me, base));
		}
		return jo;
	}

	private JSONObject message(JSONObject m, JSONObject me, String base, boolean withReplied) {
		JSONObject jo = new JSONObject();
		jo.put("id", m.getLongValue("id"));
		jo.put("text", m.getString("text"));
		jo.put("time", m.getLongValue("time"));
		jo.put("user", user(store.user(m.getLongValue("uid")), me, base));
		JSONObject to = store.user(m.getLongValue("bei_comment_uid"));
		if (to != null) {
			jo.put("bei_comment_user", user(to, me, base));
		}
		JSONObject replied = store.find(store.messages, m.getLongValue("mid"));
		if (withReplied && replied != null) {
			jo.put("bei_message", message(replied, me, base, false));
		}
		return jo;
	}

	private JSONObject zhuanti(JSONObject z, boolean withItems, JSONObject me, String base) {
		JSONObject jo = copy(z);
		jo.remove("items");
		for (String key : new String[] { "main_image", "big_image", "small_image" }) {
			jo.put(key, url(base, z.getString(key)));
		}
		jo.put("is_new", z.getLongValue("time") > Store.now() - 7 * DAY);
		if (withItems) {
			JSONArray list = new JSONArray();
			JSONArray ids = z.getJSONArray("items");
			for (int i = 0; i < ids.size(); i++) {
				JSONObject item = store.item(ids.getLongValue(i));
				if (item != null) {
					list.add(item(item, false, me, base));
				}
			}
			jo.put("list", list);
		}
		return jo;
	}

	private String detail(long id, JSONObject me, String base) {
		JSONObject item = store.item(id);
		if (item == null) {
			return error("内容不存在或已被删除");
		}
		String type = item.getString("type");
		if (IMAGE_TYPES.contains(type)) {
			return item(item, true, me, base).getJSONArray("image_array").toJSONString();
		} else if (type.equals("riji")) {
			JSONObject jo = ok(null);
			jo.put("riji", item.getString("allText"));
			return jo.toJSONString();
		}
		return item(item, true, me, base).toJSONString();
	}

	private String tagIndex(String type, String base) {
		JSONObject index = store.tags.getJSONObject(type);
		if (index == null) {
			return null;
		}
		JSONObject jo = new JSONObject();
		for (String key : index.keySet()) {
			JSONArray tags = new JSONArray();
			JSONArray array = index.getJSONArray(key);
			for (int i = 0; i < array.size(); i++) {
				JSONObject tag = array.getJSONObject(i);
				JSONObject t = new JSONObject();
				t.put("name", tag.getString("name"));
				t.put("image", tag.containsKey("image") ? url(base, tag.getString("image")) : "");
				t.put("link", tag.containsKey("label") ? base + "v1.1/get.php?action=list&type=" + type + "&method=tag&label="
						+ encode(tag.getString("label")) : "");
				tags.add(t);
			}
			jo.put(key, tags);
		}
		return jo.toJSONString();
	}

	private String music(String songId) {
		for (JSONObject item : itemsOf("riji")) {
			JSONObject music = item.getJSONObject("music");
			if (music != null && songId.equals(music.getString("song_id"))) {
				return "<html><body><p>" + music.getString("name") + "</p></body></html>";
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- changes

	private String give(String kind, long id, String type, JSONObject me) {
		JSONObject target = type.equals("avatar") ? store.avatar(id) : store.item(id);
		if (target == null) {
			return error("内容不存在或已被删除");
		}
		if (me != null) {
			if (store.mark(me.getLongValue("id"), kind, id) != null) {
				return kind.equals("flower") ? error("已经送过鲜花了") : error("已经扔过鸡蛋了");
			}
			store.marks.add(mark(me, kind, id));
		}
		target.put(kind + "_count", target.getIntValue(kind + "_count") + 1);
		return ok();
	}

	/**
	 * id is "ID" or, for an avatar's cancel, "ID|favourite time"; a cancel answers "cancel", an
	 * avatar's "ok" (the avatar screens take "ok" as its cancel)
	 */
	private String favorite(String idString, String type, boolean cancel, JSONObject me) {
		if (me == null) {
			return error("请先登录");
		}
		long id = Long.parseLong(idString.split("\\|")[0]);
		JSONObject target = type.equals("avatar") ? store.avatar(id) : store.item(id);
		if (target == null) {
			return error("内容不存在或已被删除");
		}
		JSONObject mark = store.mark(me.getLongValue("id"), "favorite", id);
		JSONObject reply = new JSONObject();
		if (cancel) {
			if (mark == null) {
				return error("还没有收藏");
			}
			store.marks.remove(mark);
			target.put("favorite_count", target.getIntValue("favorite_count") - 1);
			reply.put("result", type.equals("avatar") ? "ok" : "cancel");
		} else {
			if (mark != null) {
				return error("已经收藏过了");
			}
			store.marks.add(mark(me, "favorite", id));
			target.put("favorite_count", target.getIntValue("favorite_count") + 1);
			reply.put("result", "ok");
		}
		reply.put("message", "");
		return reply.toJSONString();
	}

	private String zhuantiLike(long id, boolean like, JSONObject me) {
		JSONObject z = store.find(store.zhuanti, id);
		if (z == null) {
			return error("专题不存在");
		}
		if (me != null) {
			if (store.mark(me.getLongValue("id"), "like", id) != null || store.mark(me.getLongValue("id"), "dislike", id) != null) {
				return error("已经投过票了");
			}
			store.marks.add(mark(me, like ? "like" : "dislike", id));
		}
		String key = like ? "like_count" : "dislike_count";
		z.put(key, z.getIntValue(key) + 1);
		return ok();
	}

	private String follow(JSONObject me, long uid, boolean cancel) {
		JSONObject other = store.user(uid);
		if (other == null || uid == me.getLongValue("id")) {
			return error("不能关注这个用户");
		}
		for (JSONObject f : select(store.follows, "uid", me.getLongValue("id"))) {
			if (f.getLongValue("follow_id") == uid) {
				if (!cancel) {
					return error("已经关注过了");
				}
				store.follows.remove(f);
				return ok();
			}
		}
		if (cancel) {
			return error("还没有关注");
		}
		JSONObject f = new JSONObject();
		f.put("uid", me.getLongValue("id"));
		f.put("follow_id", uid);
		f.put("time", Store.now());
		store.follows.add(f);
		other.put("new_fans", other.getIntValue("new_fans") + 1);
		return ok();
	}

	private String comment(JSONObject me, Map<String, String> p) {
		JSONObject item = store.item(num(p, "id"));
		if (item == null) {
			return error("内容不存在或已被删除");
		}
		if (str(p, "data").trim().length() == 0) {
			return error("写点什么吧");
		}
		JSONObject c = new JSONObject();
		c.put("id", store.nextId());
		c.put("item_id", item.getLongValue("id"));
		c.put("uid", me.getLongValue("id"));
		c.put("text", str(p, "data"));
		c.put("time", Store.now());
		if (num(p, "to_uid") > 0) {
			c.put("to_uid", num(p, "to_uid"));
		}
		store.comments.add(c);
		item.put("comment_count", item.getIntValue("comment_count") + 1);
		JSONObject owner = store.user(item.getLongValue("uid"));
		if (owner != null && owner != me) {
			notice(owner, me.getString("nickname") + " 评论了你的内容：" + str(p, "data"));
		}
		return ok(c.getLong("id")).toJSONString();
	}

	private String sendMessage(JSONObject me, Map<String, String> p) {
		JSONObject owner = store.user(num(p, "to_id"));
		if (owner == null) {
			return error("用户不存在");
		}
		if (str(p, "data").trim().length() == 0) {
			return error("写点什么吧");
		}
		JSONObject m = new JSONObject();
		m.put("id", store.nextId());
		m.put("owner", owner.getLongValue("id"));
		m.put("uid", me.getLongValue("id"));
		m.put("text", str(p, "data"));
		m.put("time", Store.now());
		if (num(p, "mid") > 0) {
			m.put("mid", num(p, "mid"));
		}
		if (num(p, "bei_comment_uid") > 0) {
			m.put("bei_comment_uid", num(p, "bei_comment_uid"));
		}
		store.messages.add(m);
		if (owner != me) {
			owner.put("new_leaveword", owner.getIntValue("new_leaveword") + 1);
		}
		return ok(m.getLong("id")).toJSONString();
	}

	private void notice(JSONObject to, String text) {
		JSONObject n = new JSONObject();
		n.put("id", store.nextId());
		n.put("uid", to.getLongValue("id"));
		n.put("source", 1);
		n.put("text", text);
		n.put("time", Store.now());
		store.notices.add(n);
		to.put("new_notice", to.getIntValue("new_notice") + 1);
	}

	private String setInfo(JSONObject me, Map<String, String> p, String base) {
		for (String key : new String[] { "nickname", "declaration", "country", "province", "city", "avatar" }) {
			if (p.containsKey(key)) {
				if (key.equals("nickname") && userByNickname(p.get(key)) != null && userByNickname(p.get(key)) != me) {
					return error("昵称已经被使用了");
				}
				me.put(key, p.get(key));
			}
		}
		if (p.containsKey("gender")) {
			me.put("gender", num(p, "gender"));
		}
		JSONObject reply = ok(null);
		reply.put("avatar", url(base, me.getString("avatar")));
		return reply.toJSONString();
	}

	private String upload(File file) {
		if (file == null) {
			return "[" + error("没有收到图片") + "]";
		}
		String name = "u" + store.nextId() + ".png";
		if (!file.renameTo(new File(store.uploadDir, name))) {
			return "[" + error("图片保存失败") + "]";
		}
		JSONObject jo = ok(null);
		jo.put("src", name);
		return "[" + jo.toJSONString() + "]";
	}

	/**
	 * send_shaitu (type zipai/shaitu/bizhi), send_qqpifu, send_touxiang, send_riji,
	 * send_qianming, send_wangming, send_fenzu
	 */
	private String publish(JSONObject me, String what, Map<String, String> p, String base) {
		String type = what.equals("shaitu") ? str(p, "type") : what;
		if (!TYPES.contains(type)) {
			return error("未知的类型");
		}
		JSONObject item = new JSONObject();
		item.put("id", store.nextId());
		item.put("type", type);
		item.put("uid", me.getLongValue("id"));
		item.put("time", Store.now());
		item.put("label", what.equals("fenzu") ? str(p, "tag") : str(p, "label"));
		for (String key : new String[] { "flower_count", "egg_count", "favorite_count", "comment_count" }) {
			item.put(key, 0);
		}
		if (IMAGE_TYPES.contains(type) || type.equals("touxiang")) {
			JSONArray uploads = JSON.parseArray(str(p, "data").length() == 0 ? "[]" : str(p, "data"));
			JSONArray names = new JSONArray();
			for (int i = 0; i < uploads.size(); i++) {
				names.add(uploads.getJSONObject(i).getString("src"));
			}
			if (names.size() == 0) {
				return error("请先上传图片");
			}
			item.put("title", str(p, "title"));
			if (type.equals("touxiang")) {
				JSONArray avatars = new JSONArray();
				for (int i = 0; i < names.size(); i++) {
					JSONObject avatar = new JSONObject();
					avatar.put("id", store.nextId());
					avatar.put("url", names.getString(i));
					avatar.put("time", Store.now());
					for (String key : new String[] { "flower_count", "egg_count", "favorite_count" }) {
						avatar.put(key, 0);
					}
					avatars.add(avatar);
				}
				item.put("avatars", avatars);
				item.put("is_love", "true".equals(str(p, "is_love")));
			} else {
				item.put("image_array", names);
				item.put("description", str(p, "description"));
			}
		} else if (type.equals("riji")) {
			item.put("title", str(p, "title"));
			item.put("allText", str(p, "data"));
		} else if (type.equals("fenzu")) {
			// the app sends each space as "&n;"
			item.put("content", str(p, "content").replace("&n;", " ").split("<br/>"));
			if (p.containsKey("content_ql")) {
				item.put("content_ql", str(p, "content_ql").replace("&n;", " ").split("<br/>"));
			}
		} else {
			item.put("text", str(p, "data"));
			if (p.containsKey("data_ql")) {
				item.put("text_ql", str(p, "data_ql"));
			}
		}
		if (!type.equals("touxiang") && !IMAGE_TYPES.contains(type) && str(p, "data").length() + str(p, "content").length() == 0) {
			return error("写点什么吧");
		}
		store.items.add(item);
		if (IMAGE_TYPES.contains(type) || type.equals("touxiang")) {
			return ok(item(item, true, me, base)).toJSONString();
		}
		return ok(item.getLong("id")).toJSONString();
	}

	// ---------------------------------------------------------------- accounts

	private String login(String email, String password) {
		JSONObject u = store.userByEmail(email);
		if (u == null || !password.equals(u.getString("password"))) {
			return account("error", "邮箱或密码错误", null);
		}
		return account("ok", "登录成功", u);
	}

	private String register(String email, String password, String nickname, String openid) {
		if (nickname.indexOf('%') >= 0) {
			nickname = decode(nickname);// the register screen sends the nickname url-encoded
		}
		if (email.indexOf('@') < 0) {
			return account("error", "邮箱格式不正确", null);
		} else if (store.userByEmail(email) != null) {
			return account("error", "这个邮箱已经注册过了", null);
		} else if (password.length() < 6) {
			return account("error", "密码需要大于6位", null);
		} else if (nickname.trim().length() == 0 || userByNickname(nickname) != null) {
			return account("error", "昵称已经被使用了", null);
		}
		JSONObject u = new JSONObject();
		u.put("id", store.nextId());
		u.put("email", email);
		u.put("password", password);
		u.put("nickname", nickname);
		u.put("openid", openid);
		u.put("avatar", "");
		u.put("gender", 2);
		for (String key : new String[] { "declaration", "country", "province", "city", "area", "birthday", "constellation",
				"label" }) {
			u.put(key, "");
		}
		store.users.add(u);
		return account("ok", "注册成功", u);
	}

	/**
	 * /sso/login, /sso/regist, /sso/bind, /sso/check_bind
	 */
	String sso(String name, Map<String, String> p) {
		if (name.equals("login")) {
			return login(str(p, "email"), str(p, "password"));
		} else if (name.equals("regist")) {
			return register(str(p, "email"), str(p, "password"), str(p, "username"), str(p, "openid"));
		} else if (name.equals("bind")) {
			JSONObject u = store.userByEmail(str(p, "email"));
			if (u == null || !str(p, "password").equals(u.getString("password"))) {
				return account("error", "邮箱或密码错误", null);
			}
			u.put("openid", str(p, "openid"));
			return account("ok", "绑定成功", u);
		} else if (name.equals("check_bind")) {
			for (JSONObject u : store.users) {
				if (str(p, "openid").length() > 0 && str(p, "openid").equals(u.getString("openid"))) {
					return account("bound", "已绑定", u);
				}
			}
			return account("unbound", "未绑定", null);
		}
		return account("error", "未知的请求", null);
	}

	private String account(String result, String message, JSONObject u) {
		JSONObject jo = new JSONObject();
		jo.put("result", result);
		jo.put("message", message);
		jo.put("uid", u == null ? "" : u.getString("id"));
		jo.put("verify", u == null ? "" : store.verify(u));
		return jo.toJSONString();
	}

	private JSONObject userByNickname(String nickname) {
		for (JSONObject u : store.users) {
			if (nickname.equals(u.getString("nickname"))) {
				return u;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- portal (Urls.Z_GEXING_COM, Z_MOBILE_GEXING_COM)

	private String portal(Map<String, String> p, JSONObject me) {
		JSONObject jo = new JSONObject();
		if (!"api_receive_gift".equals(str(p, "abaca_action"))) {
			jo.put("code", "E0000002");
			jo.put("message", "未知的请求");
		} else if (me == null) {
			jo.put("code", "E0000001");
			jo.put("message", "请先登录");
		} else {
			// one gift of coins a day
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			int coin = today.equals(me.getString("gift_day")) ? 0 : 10;
			me.put("gift_day", today);
			me.put("coin", me.getIntValue("coin") + coin);
			JSONObject data = new JSONObject();
			data.put("coin", coin);
			data.put("total", me.getIntValue("coin"));
			jo.put("code", "E0000000");
			jo.put("message", "");
			jo.put("data", data);
		}
		return jo.toJSONString();
	}

	private String mobilePortal(Map<String, String> p) {
		JSONObject jo = new JSONObject();
		if (!"api_my_favor".equals(str(p, "abaca_action"))) {
			jo.put("code", "E0000002");
			jo.put("message", "未知的请求");
			return jo.toJSONString();
		}
		JSONObject types = new JSONObject();
		for (String type : TYPES) {
			JSONObject count = new JSONObject();
			count.put("num", favorites(num(p, "uid"), type));
			types.put(type, count);
		}
		JSONObject data = new JSONObject();
		data.put("favorite_type", types);
		jo.put("code", "E0000000");
		jo.put("message", "");
		jo.put("data", data);
		return jo.toJSONString();
	}

	// ---------------------------------------------------------------- helpers

	private int favorites(long uid, String type) {
		int count = 0;
		for (JSONObject m : select(store.marks, "uid", uid)) {
			if ("favorite".equals(m.getString("kind"))) {
				JSONObject item = store.item(m.getLongValue("id"));
				if (type.equals("avatar") ? store.avatar(m.getLongValue("id")) != null
						: item != null && type.equals(item.getString("type"))) {
					count++;
				}
			}
		}
		return count;
	}

	private JSONObject mark(JSONObject me, String kind, long id) {
		JSONObject m = new JSONObject();
		m.put("uid", me.getLongValue("id"));
		m.put("kind", kind);
		m.put("id", id);
		m.put("time", Store.now());
		return m;
	}

	private List<JSONObject> itemsOf(String type) {
		return select(store.items, "type", type);
	}

	private static List<JSONObject> select(List<JSONObject> list, String key, Object value) {
		List<JSONObject> selected = new ArrayList<JSONObject>();
		for (JSONObject o : list) {
			if (o.get(key) != null && String.valueOf(o.get(key)).equals(String.valueOf(value))) {
				selected.add(o);
			}
		}
		return selected;
	}

	private static LinkedHashSet<String> labelsOf(JSONObject item) {
		LinkedHashSet<String> labels = new LinkedHashSet<String>();
		for (String label : String.valueOf(item.getString("label")).split(",")) {
			if (label.trim().length() > 0) {
				labels.add(label.trim());
			}
		}
		return labels;
	}

	private LinkedHashSet<String> labelsOf(String type) {
		LinkedHashSet<String> labels = new LinkedHashSet<String>();
		for (JSONObject item : itemsOf(type)) {
			labels.addAll(labelsOf(item));
		}
		return labels;
	}

	/**
	 * newest first
	 */
	private static List<JSONObject> byTime(List<JSONObject> list) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(list);
		sort(sorted, "time");
		return sorted;
	}

	/**
	 * largest first, stable
	 */
	private static void sort(List<JSONObject> list, final String key) {
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				long x = a.getLongValue(key);
				long y = b.getLongValue(key);
				return x > y ? -1 : x < y ? 1 : 0;
			}
		});
	}

	/** A missing page (0) is page 1; a negative page is past the end of the list and empty. */
	private static List<JSONObject> page(List<JSONObject> list, int page) {
		int from = page < 0 ? list.size() : Math.min(list.size(), (Math.max(1, page) - 1) * Store.PAGE_SIZE);
		return list.subList(from, Math.min(list.size(), from + Store.PAGE_SIZE));
	}

	/**
	 * the small picture a waterfall list shows; the image handler serves it from the same file
	 */
	private static String cover(String type, String name) {
		int dot = name.lastIndexOf('.');
		if (type.equals("shaitu") || dot < 0) {
			return name;
		}
		return name.substring(0, dot) + (type.equals("bizhi") ? "_140x104_1" : "_160x298_5") + name.substring(dot);
	}

	private static String url(String base, String name) {
		if (name == null || name.length() == 0 || name.startsWith("http")) {
			return name == null ? "" : name;
		}
		return base + "img/" + name;
	}

	private static JSONObject copy(JSONObject o) {
		JSONObject c = new JSONObject();
		c.putAll(o);
		return c;
	}

	private static String str(Map<String, String> p, String key) {
		return p.get(key) == null ? "" : p.get(key);
	}

	private static long num(Map<String, String> p, String key) {
		try {
			return Long.parseLong(str(p, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String ok() {
		return ok(null).toJSONString();
	}

	private static JSONObject ok(Object data) {
		JSONObject jo = new JSONObject();
		jo.put("result", "ok");
		jo.put("message", "");
		if (data != null) {
			jo.put("data", data);
		}
		return jo;
	}

	private static String error(String message) {
		JSONObject jo = new JSONObject();
		jo.put("result", "error");
		jo.put("message", message);
		jo.put("massage", message);
		return jo.toJSONString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
