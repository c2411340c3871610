// Stand-in for the app's server: the space module's interfaces (/kj/<name>), answered from the store's space data.
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The space data (stubs/data/space.json) holds chat rooms, message boards (liuyan), private chats,
 * albums and photos, tasks, today's task and wealth; relations, posts, favourites, comments and
 * notices come from the app's own records in the store. A "time" below zero in space.json is that
 * many seconds before the server started; times are seconds.
 */
public class SpaceApi {
	private static final String OK = "E0000000";
	private static final String FAIL = "E0000001";
	private static final long START = Store.now();
	private static final int LEVEL_EXP = 100;

	private static class ApiError extends Exception {
		ApiError(String message) {
			super(message);
		}
	}

	public static String handle(Store store, String name, Map<String, String> params, Map<String, File> files, JSONObject me) {
		synchronized (store) {
			JSONObject reply = new JSONObject();
			try {
				if (store.space == null) {
					store.space = new JSONObject();
				}
				if (me == null) {
					throw new ApiError("请先登录");
				}
				Api api = new Api(store, params, files, me);
				Object data = api.answer(name);
				reply.put("code", OK);
				reply.put("message", api.message);
				reply.put("data", data);
			} catch (ApiError e) {
				reply.put("code", FAIL);
				reply.put("message", e.getMessage());
				reply.put("data", "");
			} catch (IOException e) {
				reply.put("code", FAIL);
				reply.put("message", "上传失败");
				reply.put("data", "");
			}
			return reply.toJSONString();
		}
	}

	private static class Api {
		final Store store;
		final JSONObject space;
		final Map<String, String> params;
		final Map<String, File> files;
		final JSONObject me;
		final long myId;
		String message = "操作成功";

		Api(Store store, Map<String, String> params, Map<String, File> files, JSONObject me) {
			this.store = store;
			this.space = store.space;
			this.params = params;
			this.files = files;
			this.me = me;
			this.myId = me.getLongValue("id");
		}

		Object answer(String name) throws ApiError, IOException {
			if ("ALBUM_LIST".equals(name)) return albumList();
			if ("ALBUM_ALBUMPIC".equals(name)) return albumPics();
			if ("ALBUM_SAVEALBUM".equals(name)) return saveAlbum();
			if ("ALBUM_EDITALBUM".equals(name)) return editAlbum();
			if ("ALBUM_DELALBUM".equals(name)) return delAlbum();
			if ("ALBUM_DELPHOTO".equals(name)) return delPhoto();
			if ("PHOTO_SETTING".equals(name)) return setCover();
			if ("UPLOAD_PHOTOS".equals(name)) return uploadPhoto();
			if ("PHOTS_ADD".equals(name)) return addPhotos();
			if ("USER_PHOTOS".equals(name)) return userPhotos();
			if ("ZXH_PHOTOS".equals(name)) return chatPhoto();
			if ("ROOM_SESSION_LIST".equals(name)) return roomList();
			if ("ROOM_SESSION_DIALOGUE_INFO".equals(name)) return roomInfo();
			if ("ROOM_SESSION_PUBLISH_MOOD".equals(name)) return newRoom();
			if ("ROOM_SESSION_PUBLISH_MOOD2".equals(name)) return replyRoom();
			if ("ROOM_SESSION_REPOST_MOOD".equals(name)) return repostRoom();
			if ("ROOM_SESSION_REPORT_MOOD".equals(name)) return reportText();
			if ("ROOM_SESSION_DONT_TRACK".equals(name)) return dontTrack();
			if ("XINQING_DEL_ITEM".equals(name)) return delText();
			if ("LIUYAN_DETAIL".equals(name)) return liuyanDetail();
			if ("LIUYAN_SEND".equals(name)) return liuyanSend();
			if ("LIUYAN_DEL_ITEM".equals(name)) return liuyanDelItem();
			if ("LIUYAN_DEL_ALL".equals(name)) return liuyanDelAll();
			if ("MESSAGE_CENTER_LEAVEWORD_DIALOGUE_LIST".equals(name)) return liuyanList();
			if ("MESSAGE_CENTER_LIST".equals(name)) return msgList();
			if ("NEWS_DEL_ALL".equals(name)) return msgHide();
			if ("MSG_DETAIL".equals(name)) return msgDetail();
			if ("MSG_SEND".equals(name)) return msgSend();
			if ("CHAT_DEL_ITEM".equals(name)) return msgDelete();
			if ("MESSAGE_CENTER_COMMENT_LIST".equals(name)) return commentList();
			if ("MESSAGE_CENTER_NOTICE_LIST".equals(name)) return noticeList();
			if ("PULL_NEWS_COUNT".equals(name)) return newsCount();
			if ("FRIEND_GET_GROUNP".equals(name)) return circles();
			if ("FRIEND_GET_MEMBERS".equals(name)) return members();
			if ("GUANZHU_UPDATE".equals(name)) return follow();
			if ("MYPOST_LIST".equals(name)) return myPosts();
			if ("STORE_LIST".equals(name)) return myFavorites();
			if ("USER_DETAIL".equals(name)) return userDetail();
			if ("USER_UPDATE".equals(name)) return userUpdate();
			if ("TASK_MISSION_LIST".equals(name)) return taskList();
			if ("TASK_CHECK".equals(name)) return taskCheck();
			if ("SET_TASK_STATUS".equals(name)) return setTaskStatus();
			if ("TASK_OF_TODAY".equals(name)) return today();
			if ("GET_TODAY_REWARD".equals(name)) return todayReward();
			if ("BIND_DEVICE".equals(name)) return bindDevice(true);
			if ("UNBIND_DEVICE".equals(name)) return bindDevice(false);
			if ("NOTIFICATION_SWITCH".equals(name)) return notificationSwitch();
			throw new ApiError("没有这个接口：" + name);
		}

		// ---------------------------------------------------------------- albums

		Object albumList() throws ApiError {
			long uid = lng("uid", myId);
			user(uid);
			if (uid == myId) {
				defaultAlbum();
			}
			JSONArray albums = new JSONArray();
			for (JSONObject a : list("albums")) {
				if (a.getLongValue("uid") == uid && canSee(a)) {
					albums.add(albumOut(a));
				}
			}
			JSONObject data = new JSONObject();
			data.put("album", albums);
			return data;
		}

		/** Every user has a default album, made when first needed. */
		JSONObject defaultAlbum() {
			for (JSONObject a : list("albums")) {
				if (a.getLongValue("uid") == myId && a.getIntValue("isDefault") == 1) {
					return a;
				}
			}
			JSONObject a = new JSONObject();
			a.put("id", store.nextId());
			a.put("uid", myId);
			a.put("name", "默认相册");
			a.put("privacy", "all");
			a.put("isDefault", 1);
			a.put("cover", "");
			a.put("time", Store.now());
			list("albums").add(0, a);
			return a;
		}

		boolean canSee(JSONObject album) {
			long owner = album.getLongValue("uid");
			String privacy = album.getString("privacy");
			return owner == myId || "all".equals(privacy) || privacy == null
					|| ("fans".equals(privacy) && store.follows(myId, owner));
		}

		List<JSONObject> photosOf(long albumId) {
			List<JSONObject> photos = new ArrayList<JSONObject>();
			for (JSONObject p : list("photos")) {
				if (p.getLongValue("album_id") == albumId) {
					photos.add(p);
				}
			}
			return photos;
		}

		JSONObject albumOut(JSONObject a) {
			List<JSONObject> photos = photosOf(a.getLongValue("id"));
			String cover = a.getString("cover");
			if ((cover == null || cover.length() == 0) && photos.size() > 0) {
				cover = photos.get(photos.size() - 1).getString("url");
			}
			JSONObject o = new JSONObject();
			o.put("id", a.getLongValue("id"));
			o.put("name", a.getString("name"));
			o.put("count", photos.size());
			o.put("cover", img(cover));
			o.put("privacy", a.getString("privacy"));
			o.put("isDefault", a.getIntValue("isDefault"));
			return o;
		}

		JSONObject album(long id) throws ApiError {
			JSONObject a = store.find(list("albums"), id);
			if (a == null) {
				throw new ApiError("相册不存在");
			}
			return a;
		}

		JSONObject myAlbum(long id) throws ApiError {
			JSONObject a = album(id);
			if (a.getLongValue("uid") != myId) {
				throw new ApiError("这不是你的相册");
			}
			return a;
		}

		Object albumPics() throws ApiError {
			JSONObject a = album(lng("albumId", 0));
			if (!canSee(a)) {
				throw new ApiError("没有权限查看这个相册");
			}
			List<JSONObject> photos = photosOf(a.getLongValue("id"));
			JSONArray out = new JSONArray();
			for (JSONObject p : photos) {
				JSONObject o = new JSONObject();
				o.put("photo_id", p.getString("id"));
				o.put("photo_url", img(p.getString("url")));
				out.add(o);
			}
			JSONObject zhuanji = new JSONObject();
			zhuanji.put("zhuanji_pic_num", Integer.toString(photos.size()));
			JSONObject data = new JSONObject();
			data.put("zhuanji", zhuanji);
			data.put("photo", out);
			return data;
		}

		String privacy() throws ApiError {
			String privacy = str("allow_visit", "all");
			if (!"all".equals(privacy) && !"fans".equals(privacy) && !"none".equals(privacy)) {
				throw new ApiError("相册权限不对");
			}
			return privacy;
		}

		String albumName() throws ApiError {
			String name = str("name", "").trim();
			if (name.length() == 0) {
				throw new ApiError("相册名称不能为空");
			}
			return name;
		}

		Object saveAlbum() throws ApiError {
			defaultAlbum();
			JSONObject a = new JSONObject();
			a.put("id", store.nextId());
			a.put("uid", myId);
			a.put("name", albumName());
			a.put("privacy", privacy());
			a.put("isDefault", 0);
			a.put("cover", "");
			a.put("time", Store.now());
			list("albums").add(a);
			message = "创建成功";
			return albumOut(a);
		}

		Object editAlbum() throws ApiError {
			JSONObject a = myAlbum(lng("albumId", 0));
			a.put("name", albumName());
			a.put("privacy", privacy());
			message = "修改成功";
			return albumOut(a);
		}

		Object delAlbum() throws ApiError {
			JSONObject a = myAlbum(lng("albumId", 0));
			if (a.getIntValue("isDefault") == 1) {
				throw new ApiError("默认相册不能删除");
			}
			list("photos").removeAll(photosOf(a.getLongValue("id")));
			list("albums").remove(a);
			message = "删除成功";
			return "";
		}

		Object delPhoto() throws ApiError {
			JSONObject p = store.find(list("photos"), lng("photo_id", 0));
			if (p == null) {
				throw new ApiError("照片不存在");
			}
			JSONObject a = myAlbum(p.getLongValue("album_id"));
			if (p.getString("url").equals(a.getString("cover"))) {
				a.put("cover", "");
			}
			list("photos").remove(p);
			message = "删除成功";
			return "";
		}

		Object setCover() throws ApiError {
			JSONObject a = myAlbum(lng("albumId", 0));
			String cover = str("cover", "");
			for (JSONObject p : photosOf(a.getLongValue("id"))) {
				if (cover.equals(img(p.getString("url"))) || cover.equals(p.getString("url"))) {
					a.put("cover", p.getString("url"));
					message = "设置成功";
					return albumOut(a);
				}
			}
			throw new ApiError("照片不在这个相册里");
		}

		Object uploadPhoto() throws ApiError, IOException {
			JSONObject o = new JSONObject();
			String name = saveFile("Filedata");
			o.put("result", "ok");
			o.put("name", name);
			o.put("url", img(name));
			JSONArray data = new JSONArray();
			data.add(o);
			return data;
		}

		Object addPhotos() throws ApiError {
			JSONObject a = myAlbum(lng("id", 0));
			JSONArray pics;
			try {
				pics = JSON.parseArray(str("pic_data", "[]"));
			} catch (Exception e) {
				throw new ApiError("照片数据不对");
			}
			int added = 0;
			for (int i = 0; pics != null && i < pics.size(); i++) {
				JSONObject pic = pics.getJSONObject(i);
				String file = pic == null ? null : pic.getString("name");
				if (file == null || !store.image(file).exists()) {
					continue;
				}
				JSONObject p = new JSONObject();
				p.put("id", store.nextId());
				p.put("album_id", a.getLongValue("id"));
				p.put("uid", myId);
				p.put("url", file);
				p.put("time", Store.now());
				list("photos").add(p);
				added++;
			}
			if (added == 0) {
				throw new ApiError("没有上传照片");
			}
			message = "上传了" + added + "张照片";
			return albumOut(a);
		}

		Object userPhotos() throws ApiError {
			long uid = lng("uid", myId);
			user(uid);
			JSONArray urls = new JSONArray();
			List<JSONObject> photos = list("photos");
			for (int i = photos.size() - 1; i >= 0 && urls.size() < 8; i--) {
				JSONObject p = photos.get(i);
				if (p.getLongValue("uid") == uid) {
					JSONObject a = store.find(list("albums"), p.getLongValue("album_id"));
					if (a != null && canSee(a)) {
						urls.add(img(p.getString("url")));
					}
				}
			}
			return urls;
		}

		Object chatPhoto() throws ApiError, IOException {
			String name = saveFile("upfile");
			JSONObject pic = new JSONObject();
			pic.put("src", img(name));
			pic.put("bigSrc", img(name));
			JSONObject data = new JSONObject();
			data.put("data", pic);
			return data;
		}

		/** Keeps the uploaded file under the upload folder; returns its name there. */
		String saveFile(String field) throws ApiError, IOException {
			File file = files == null ? null : files.get(field);
			if (file == null || !file.isFile() || file.length() == 0) {
				throw new ApiError("没有收到图片");
			}
			if (store.uploadDir.equals(file.getParentFile())) {
				return file.getName();
			}
			String name = "u" + store.nextId() + ".png";
			InputStream in = new FileInputStream(file);
			OutputStream out = new FileOutputStream(new File(store.uploadDir, name));
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return name;
		}

		// ---------------------------------------------------------------- chat rooms

		JSONArray texts(JSONObject room) {
			JSONArray texts = room.getJSONArray("texts");
			if (texts == null) {
				texts = new JSONArray();
				room.put("texts", texts);
			}
			return texts;
		}

		JSONObject room(long id) throws ApiError {
			JSONObject room = store.find(list("rooms"), id);
			if (room == null) {
				throw new ApiError("这个聊天不存在");
			}
			return room;
		}

		boolean joined(JSONObject room, long uid) {
			JSONArray texts = texts(room);
			for (int i = 0; i < texts.size(); i++) {
				if (texts.getJSONObject(i).getLongValue("uid") == uid) {
					return true;
				}
			}
			return room.getLongValue("repost_uid") == uid;
		}

		boolean untracked(JSONObject room, long uid) {
			JSONArray untrack = room.getJSONArray("untrack");
			return untrack != null && untrack.contains(Long.valueOf(uid)) || untrack != null && untrack.contains(Integer.valueOf((int) uid));
		}

		/** The room's last message, or the room itself while it has none. */
		JSONObject last(JSONObject room) {
			JSONArray texts = texts(room);
			return texts.isEmpty() ? room : texts.getJSONObject(texts.size() - 1);
		}

		/** The rooms of one list of the chat page, newest activity first. */
		List<JSONObject> rooms(String type, long uid) {
			List<JSONObject> rooms = new ArrayList<JSONObject>();
			for (JSONObject room : list("rooms")) {
				long owner = room.getLongValue("repost_uid") > 0 ? room.getLongValue("repost_uid") : room.getLongValue("uid");
				boolean in;
				if ("mood_join".equals(type)) {
					in = joined(room, uid);
				} else if ("mood_all".equals(type)) {
					in = owner == uid || store.follows(uid, owner);
				} else {
					in = room.getIntValue("winnow") == 1;
				}
				if (in) {
					rooms.add(room);
				}
			}
			Collections.sort(rooms, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					long d = last(b).getLongValue("time") - last(a).getLongValue("time");
					if (d == 0) {
						d = last(b).getLongValue("id") - last(a).getLongValue("id");
					}
					return d > 0 ? 1 : d < 0 ? -1 : 0;
				}
			});
			return rooms;
		}

		/** Messages of the room that this user hasn't read, counted only once he has opened it. */
		long newTexts(JSONObject room, long uid) {
			JSONObject seen = room.getJSONObject("seen");
			if (seen == null || !seen.containsKey(Long.toString(uid))) {
				return 0;
			}
			return Math.max(0, texts(room).size() - seen.getIntValue(Long.toString(uid)));
		}

		JSONObject roomOut(JSONObject room, JSONArray page) {
			JSONArray texts = texts(room);
			List<Long> people = new ArrayList<Long>();
			for (int i = 0; i < texts.size(); i++) {
				Long uid = Long.valueOf(texts.getJSONObject(i).getLongValue("uid"));
				if (!people.contains(uid)) {
					people.add(uid);
				}
			}
			long news = newTexts(room, myId);
			JSONObject o = new JSONObject();
			o.put("chat_Id", room.getLongValue("id"));
			o.put("user_name", nickname(room.getLongValue("uid")));
			o.put("repost_user_name", room.getLongValue("repost_uid") > 0 ? nickname(room.getLongValue("repost_uid")) : "");
			o.put("cur_count", people.size());
			o.put("chatCount", texts.size());
			o.put("new_msg", news);
			o.put("is_new", news > 0);
			o.put("is_repost", room.getLongValue("repost_uid") > 0);
			o.put("is_untrack", untracked(room, myId));
			o.put("repost_count", room.getIntValue("repost_count"));
			JSONArray items = new JSONArray();
			for (int i = 0; i < page.size(); i++) {
				items.add(textOut(page.getJSONObject(i)));
			}
			o.put("chatingItemList", items);
			return o;
		}

		JSONObject textOut(JSONObject t) {
			JSONObject text = new JSONObject();
			boolean deleted = t.getIntValue("is_delete") == 1;
			text.put("text_Id", t.getLongValue("id"));
			text.put("text_content", deleted ? "" : t.getString("content"));
			text.put("text_time", time(t.getLongValue("time")));
			JSONArray pics = new JSONArray();
			JSONArray stored = t.getJSONArray("pics");
			for (int i = 0; !deleted && stored != null && i < stored.size(); i++) {
				pics.add(img(stored.getString(i)));
			}
			text.put("textPics", pics);
			text.put("is_delete", deleted ? 1 : 0);
			JSONObject o = new JSONObject();
			o.put("liuyanUser", userOut(t.getLongValue("uid")));
			o.put("liuyanText", text);
			return o;
		}

		Object roomList() throws ApiError {
			long uid = lng("uid", myId);
			List<JSONObject> rooms = rooms(str("type", "mood_winnow"), uid);
			int size = (int) lng("size", 10);
			int pageId = (int) lng("page_id", 1);
			List<JSONObject> page = page(rooms, "id", str("pid", ""), size, pageId);
			JSONArray out = new JSONArray();
			for (JSONObject room : page) {
				JSONArray texts = texts(room);
				JSONArray shown = new JSONArray();
				if ("1".equals(str("has_mood", "1"))) {
					// The first message and the last three; all of them when there are no more than four.
					for (int i = 0; i < texts.size(); i++) {
						if (texts.size() <= 4 || i == 0 || i >= texts.size() - 3) {
							shown.add(texts.getJSONObject(i));
						}
					}
				}
				out.add(roomOut(room, shown));
			}
			JSONObject data = new JSONObject();
			data.put("page_id", pageId);
			data.put("list", out);
			return data;
		}

		Object roomInfo() throws ApiError {
			JSONObject room = room(lng("id", 0));
			JSONArray texts = texts(room);
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (int i = 0; i < texts.size(); i++) {
				all.add(texts.getJSONObject(i));
			}
			List<JSONObject> page = window(all, str("pid", ""), (int) lng("size", 30));
			JSONObject seen = room.getJSONObject("seen");
			if (seen == null) {
				seen = new JSONObject();
				room.put("seen", seen);
			}
			seen.put(Long.toString(myId), texts.size());
			if (page.isEmpty() && str("pid", "").length() > 0) {
				return "";
			}
			JSONArray shown = new JSONArray();
			shown.addAll(page);
			JSONArray data = new JSONArray();
			data.add(roomOut(room, shown));
			return data;
		}

		JSONObject newText(String content, JSONArray pics) throws ApiError {
			if (content.trim().length() == 0 && pics.isEmpty()) {
				throw new ApiError("写点什么吧");
			}
			JSONObject t = new JSONObject();
			t.put("id", store.nextId());
			t.put("uid", myId);
			t.put("content", content);
			t.put("time", Store.now());
			t.put("pics", pics);
			t.put("is_delete", 0);
			return t;
		}

		/** Picture names from the images parameter: "[...]" of URLs or of {src, bigSrc}. */
		JSONArray pics() throws ApiError {
			JSONArray pics = new JSONArray();
			String images = str("images", "").trim();
			if (images.length() == 0) {
				return pics;
			}
			JSONArray array;
			try {
				array = JSON.parseArray(images);
			} catch (Exception e) {
				throw new ApiError("图片数据不对");
			}
			for (int i = 0; array != null && i < array.size(); i++) {
				Object o = array.get(i);
				String src = o instanceof JSONObject ? ((JSONObject) o).getString("src") : String.valueOf(o);
				if (src != null && src.length() > 0) {
					pics.add(src.substring(src.lastIndexOf('/') + 1));
				}
			}
			return pics;
		}

		void seenAll(JSONObject room) {
			JSONObject seen = room.getJSONObject("seen");
			if (seen == null) {
				seen = new JSONObject();
				room.put("seen", seen);
			}
			seen.put(Long.toString(myId), texts(room).size());
		}

		Object newRoom() throws ApiError {
			JSONObject room = new JSONObject();
			room.put("id", store.nextId());
			room.put("uid", myId);
			room.put("time", Store.now());
			room.put("winnow", 0);
			texts(room).add(newText(str("content", ""), pics()));
			seenAll(room);
			list("rooms").add(room);
			gain(5, 0);
			message = "发起成功";
			return roomOut(room, texts(room));
		}

		Object replyRoom() throws ApiError {
			JSONObject room = room(lng("dialogue_id", 0));
			texts(room).add(newText(str("content", ""), pics()));
			seenAll(room);
			gain(2, 0);
			message = "回复成功";
			return "";
		}

		Object repostRoom() throws ApiError {
			JSONObject original = room(lng("dialogue_id", 0));
			if (original.getLongValue("repost_uid") == myId) {
				throw new ApiError("不能转发自己转发的聊天");
			}
			JSONObject room = new JSONObject();
			room.put("id", store.nextId());
			room.put("uid", original.getLongValue("uid"));
			room.put("repost_uid", myId);
			room.put("repost_of", original.getLongValue("id"));
			room.put("time", Store.now());
			room.put("winnow", 0);
			JSONArray from = texts(original);
			if (!from.isEmpty()) {
				JSONObject first = (JSONObject) from.getJSONObject(0).clone();
				first.put("id", store.nextId());
				texts(room).add(first);
			}
			if (str("content", "").trim().length() > 0) {
				texts(room).add(newText(str("content", ""), new JSONArray()));
			}
			seenAll(room);
			list("rooms").add(room);
			original.put("repost_count", original.getIntValue("repost_count") + 1);
			message = "转发成功";
			return "";
		}

		JSONObject[] text(long textId) throws ApiError {
			for (JSONObject room : list("rooms")) {
				JSONArray texts = texts(room);
				for (int i = 0; i < texts.size(); i++) {
					if (texts.getJSONObject(i).getLongValue("id") == textId) {
						return new JSONObject[] { room, texts.getJSONObject(i) };
					}
				}
			}
			throw new ApiError("这条聊天不存在");
		}

		Object reportText() throws ApiError {
			long textId = lng("mood_id", 0);
			text(textId);
			for (JSONObject r : list("reports")) {
				if (r.getLongValue("uid") == myId && r.getLongValue("mood_id") == textId) {
					throw new ApiError("你已经举报过这条聊天");
				}
			}
			JSONObject r = new JSONObject();
			r.put("id", store.nextId());
			r.put("uid", myId);
			r.put("mood_id", textId);
			r.put("content", str("content", ""));
			r.put("time", Store.now());
			list("reports").add(r);
			message = "举报成功";
			return "";
		}

		Object dontTrack() throws ApiError {
			JSONObject room = room(lng("dialogue_id", 0));
			JSONArray untrack = room.getJSONArray("untrack");
			if (untrack == null) {
				untrack = new JSONArray();
				room.put("untrack", untrack);
			}
			untrack.remove(Long.valueOf(myId));
			untrack.remove(Integer.valueOf((int) myId));
			if ("1".equals(str("is_dont_track", "1"))) {
				untrack.add(Long.valueOf(myId));
				message = "已停止跟踪这个聊天";
			} else {
				message = "已恢复跟踪这个聊天";
			}
			return "";
		}

		Object delText() throws ApiError {
			JSONObject t = text(lng("mood_id", 0))[1];
			if (t.getLongValue("uid") != myId) {
				throw new ApiError("只能删除自己的聊天");
			}
			t.put("is_delete", 1);
			message = "删除成功";
			return "";
		}

		// ---------------------------------------------------------------- message boards (liuyan)

		JSONArray entries(JSONObject dialogue) {
			JSONArray items = dialogue.getJSONArray("items");
			if (items == null) {
				items = new JSONArray();
				dialogue.put("items", items);
			}
			return items;
		}

		JSONObject unread(JSONObject dialogue) {
			JSONObject unread = dialogue.getJSONObject("unread");
			if (unread == null) {
				unread = new JSONObject();
				dialogue.put("unread", unread);
			}
			return unread;
		}

		boolean party(JSONObject dialogue, long uid) {
			return dialogue.getLongValue("from_uid") == uid || dialogue.getLongValue("to_uid") == uid;
		}

		JSONObject liuyan(long id) throws ApiError {
			JSONObject d = store.find(list("liuyan"), id);
			if (d == null || (d.getIntValue("is_privacy") == 1 && !party(d, myId))) {
				throw new ApiError("这条留言不存在");
			}
			return d;
		}

		Object liuyanDetail() throws ApiError {
			JSONObject d = liuyan(lng("id", 0));
			List<JSONObject> all = new ArrayList<JSONObject>();
			JSONArray items = entries(d);
			for (int i = 0; i < items.size(); i++) {
				all.add(items.getJSONObject(i));
			}
			List<JSONObject> page = window(all, str("pid", ""), (int) lng("size", 30));
			int news = unread(d).getIntValue(Long.toString(myId));
			unread(d).put(Long.toString(myId), 0);
			if (page.isEmpty() && str("pid", "").length() > 0) {
				return "";
			}
			JSONObject o = new JSONObject();
			o.put("id", d.getLongValue("id"));
			o.put("from_uid", d.getLongValue("from_uid"));
			o.put("to_uid", d.getLongValue("to_uid"));
			o.put("liuyanren_name", nickname(d.getLongValue("from_uid")));
			o.put("to_liuyanren_name", nickname(d.getLongValue("to_uid")));
			o.put("is_new", news > 0 ? 1 : 0);
			o.put("new_msg", news);
			JSONArray datas = new JSONArray();
			for (JSONObject e : page) {
				JSONObject text = new JSONObject();
				text.put("id", e.getString("id"));
				text.put("content", e.getString("content"));
				text.put("time", time(e.getLongValue("time")));
				JSONArray pics = new JSONArray();
				JSONArray stored = e.getJSONArray("pic");
				for (int i = 0; stored != null && i < stored.size(); i++) {
					pics.add(img(stored.getString(i)));
				}
				text.put("pic", pics);
				JSONObject single = new JSONObject();
				single.put("liuyanUser", userOut(e.getLongValue("uid")));
				single.put("liuyanText", text);
				datas.add(single);
			}
			o.put("datas", datas);
			JSONArray data = new JSONArray();
			data.add(o);
			return data;
		}

		Object liuyanSend() throws ApiError {
			String content = str("content", "");
			JSONArray pics = pics();
			if (content.trim().length() == 0 && pics.isEmpty()) {
				throw new ApiError("写点什么吧");
			}
			JSONObject d;
			long other;
			if (lng("dialogue_id", 0) > 0) {
				d = liuyan(lng("dialogue_id", 0));
				if (!party(d, myId)) {
					throw new ApiError("只能回复自己的留言");
				}
				other = d.getLongValue("from_uid") == myId ? d.getLongValue("to_uid") : d.getLongValue("from_uid");
			} else {
				other = lng("to_uid", 0);
				user(other);
				if (other == myId) {
					throw new ApiError("不能给自己留言");
				}
				d = new JSONObject();
				d.put("id", store.nextId());
				d.put("from_uid", myId);
				d.put("to_uid", other);
				d.put("is_privacy", "1".equals(str("is_privacy", "0")) ? 1 : 0);
				d.put("time", Store.now());
				list("liuyan").add(d);
			}
			JSONObject e = new JSONObject();
			e.put("id", store.nextId());
			e.put("uid", myId);
			e.put("content", content);
			e.put("time", Store.now());
			e.put("pic", pics);
			entries(d).add(e);
			JSONObject unread = unread(d);
			unread.put(Long.toString(other), unread.getIntValue(Long.toString(other)) + 1);
			message = "留言成功";
			return "";
		}

		Object liuyanDelItem() throws ApiError {
			long id = lng("leaveword_id", 0);
			for (JSONObject d : list("liuyan")) {
				JSONArray items = entries(d);
				for (int i = 0; i < items.size(); i++) {
					JSONObject e = items.getJSONObject(i);
					if (e.getLongValue("id") == id) {
						if (d.getLongValue("to_uid") != myId && e.getLongValue("uid") != myId) {
							throw new ApiError("不能删除这条留言");
						}
						items.remove(i);
						if (items.isEmpty()) {
							list("liuyan").remove(d);
						}
						message = "删除成功";
						return "";
					}
				}
			}
			throw new ApiError("这条留言不存在");
		}

		Object liuyanDelAll() throws ApiError {
			JSONObject d = liuyan(lng("dialogue_id", 0));
			if (!party(d, myId)) {
				throw new ApiError("不能删除这条留言");
			}
			list("liuyan").remove(d);
			message = "删除成功";
			return "";
		}

		long lastTime(JSONObject dialogue) {
			JSONArray items = entries(dialogue);
			return items.isEmpty() ? dialogue.getLongValue("time") : items.getJSONObject(items.size() - 1).getLongValue("time");
		}

		void newestFirst(List<JSONObject> dialogues) {
			Collections.sort(dialogues, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					long d = lastTime(b) - lastTime(a);
					return d > 0 ? 1 : d < 0 ? -1 : 0;
				}
			});
		}

		Object liuyanList() throws ApiError {
			long uid = lng("uid", myId);
			List<JSONObject> dialogues = new ArrayList<JSONObject>();
			for (JSONObject d : list("liuyan")) {
				if (party(d, uid) && !entries(d).isEmpty() && (d.getIntValue("is_privacy") == 0 || party(d, myId))) {
					dialogues.add(d);
				}
			}
			newestFirst(dialogues);
			int pageId = (int) lng("page_id", 1);
			JSONArray out = new JSONArray();
			for (JSONObject d : page(dialogues, "id", str("pid", ""), (int) lng("size", 30), pageId)) {
				JSONArray items = entries(d);
				JSONObject last = items.getJSONObject(items.size() - 1);
				long other = d.getLongValue("from_uid") == uid ? d.getLongValue("to_uid") : d.getLongValue("from_uid");
				JSONObject o = new JSONObject();
				o.put("id", d.getLongValue("id"));
				o.put("from_uid", d.getLongValue("from_uid"));
				o.put("to_uid", d.getLongValue("to_uid"));
				o.put("new_msg_num", unread(d).getIntValue(Long.toString(myId)));
				o.put("is_privacy", d.getIntValue("is_privacy"));
				o.put("content", last.getString("content"));
				o.put("time", time(last.getLongValue("time")));
				o.put("user", userOut(other));
				out.add(o);
			}
			JSONObject data = new JSONObject();
			data.put("page_id", pageId);
			data.put("list", out);
			return data;
		}

		// ---------------------------------------------------------------- private chats

		boolean between(JSONObject chat, long a, long b) {
			return (chat.getLongValue("uid") == a && chat.getLongValue("to_uid") == b)
					|| (chat.getLongValue("uid") == b && chat.getLongValue("to_uid") == a);
		}

		JSONObject chatWith(long other) {
			for (JSONObject chat : list("chats")) {
				if (between(chat, myId, other)) {
					return chat;
				}
			}
			return null;
		}

		boolean hidden(JSONObject chat) {
			JSONArray hidden = chat.getJSONArray("hidden");
			return hidden != null && (hidden.contains(Long.valueOf(myId)) || hidden.contains(Integer.valueOf((int) myId)));
		}

		JSONObject messageOut(JSONObject m) {
			JSONObject o = new JSONObject();
			o.put("id", m.getString("id"));
			o.put("chat_from", m.getString("uid"));
			o.put("content", m.getString("content"));
			o.put("add_time", time(m.getLongValue("time")));
			JSONArray images = new JSONArray();
			JSONArray stored = m.getJSONArray("pics");
			for (int i = 0; stored != null && i < stored.size(); i++) {
				JSONObject pic = new JSONObject();
				pic.put("src", img(stored.getString(i)));
				pic.put("bigSrc", img(stored.getString(i)));
				images.add(pic);
			}
			o.put("images", images);
			return o;
		}

		Object msgDetail() throws ApiError {
			long other = lng("fid", 0);
			JSONObject chat = chatWith(other);
			if (chat == null || entries(chat).isEmpty() || hidden(chat)) {
				throw new ApiError("无私聊记录");
			}
			unread(chat).put(Long.toString(myId), 0);
			JSONArray items = entries(chat);
			String pid = str("pid", "0");
			List<JSONObject> shown = new ArrayList<JSONObject>();
			if (pid.length() == 0 || "0".equals(pid)) {
				for (int i = Math.max(0, items.size() - 30); i < items.size(); i++) {
					shown.add(items.getJSONObject(i));
				}
			} else {
				for (int i = 0; i < items.size(); i++) {
					if (items.getJSONObject(i).getLongValue("id") > Long.parseLong(pid)) {
						shown.add(items.getJSONObject(i));
					}
				}
			}
			JSONObject data = new JSONObject();
			data.put("avatar", img(user(other).getString("avatar")));
			data.put("curpage", (int) lng("pageid", 1));
			if (shown.isEmpty()) {
				data.put("list", "");
			} else {
				JSONArray list = new JSONArray();
				for (JSONObject m : shown) {
					list.add(messageOut(m));
				}
				data.put("list", list);
			}
			return data;
		}

		Object msgSend() throws ApiError {
			long other = lng("to_uid", 0);
			user(other);
			if (other == myId) {
				throw new ApiError("不能给自己发私聊");
			}
			String content = str("content", "");
			JSONArray pics = pics();
			if (content.trim().length() == 0 && pics.isEmpty()) {
				throw new ApiError("写点什么吧");
			}
			JSONObject chat = chatWith(other);
			if (chat == null) {
				chat = new JSONObject();
				chat.put("id", store.nextId());
				chat.put("uid", myId);
				chat.put("to_uid", other);
				chat.put("time", Store.now());
				list("chats").add(chat);
			}
			chat.remove("hidden");
			JSONObject m = new JSONObject();
			m.put("id", store.nextId());
			m.put("uid", myId);
			m.put("content", content);
			m.put("time", Store.now());
			m.put("pics", pics);
			entries(chat).add(m);
			JSONObject unread = unread(chat);
			unread.put(Long.toString(other), unread.getIntValue(Long.toString(other)) + 1);
			message = "发送成功";
			return messageOut(m);
		}

		Object msgDelete() throws ApiError {
			long id = lng("chat_id", lng("dialogue_id", 0));
			for (JSONObject chat : list("chats")) {
				if (chat.getLongValue("uid") != myId && chat.getLongValue("to_uid") != myId) {
					continue;
				}
				JSONArray items = entries(chat);
				if (params.containsKey("chat_id")) {
					for (int i = 0; i < items.size(); i++) {
						if (items.getJSONObject(i).getLongValue("id") == id) {
							items.remove(i);
							message = "删除成功";
							return "";
						}
					}
				} else if (chat.getLongValue("id") == id || (!items.isEmpty() && items.getJSONObject(0).getLongValue("id") == id)) {
					list("chats").remove(chat);
					message = "删除成功";
					return "";
				}
			}
			throw new ApiError("这条私聊不存在");
		}

		Object msgList() throws ApiError {
			List<JSONObject> chats = new ArrayList<JSONObject>();
			for (JSONObject chat : list("chats")) {
				if ((chat.getLongValue("uid") == myId || chat.getLongValue("to_uid") == myId) && !hidden(chat) && !entries(chat).isEmpty()) {
					chats.add(chat);
				}
			}
			newestFirst(chats);
			JSONArray out = new JSONArray();
			for (JSONObject chat : page(chats, "id", str("pid", ""), (int) lng("size", 30), 1)) {
				long other = chat.getLongValue("uid") == myId ? chat.getLongValue("to_uid") : chat.getLongValue("uid");
				JSONArray items = entries(chat);
				JSONObject last = items.getJSONObject(items.size() - 1);
				String desc = last.getString("content");
				if ((desc == null || desc.length() == 0) && last.getJSONArray("pics") != null && !last.getJSONArray("pics").isEmpty()) {
					desc = "[图片]";
				}
				JSONObject o = new JSONObject();
				o.put("id", chat.getString("id"));
				o.put("uid", Long.toString(other));
				o.put("title", nickname(other));
				o.put("time", time(last.getLongValue("time")));
				o.put("desc", desc);
				o.put("num", Integer.toString(unread(chat).getIntValue(Long.toString(myId))));
				o.put("typeid", "1");
				o.put("feedid", chat.getString("id"));
				JSONArray icon = new JSONArray();
				icon.add(img(user(other).getString("avatar")));
				o.put("icon", icon);
				out.add(o);
			}
			return out;
		}

		Object msgHide() throws ApiError {
			JSONObject chat = store.find(list("chats"), lng("feedid", 0));
			if (chat == null || !(chat.getLongValue("uid") == myId || chat.getLongValue("to_uid") == myId)) {
				throw new ApiError("这条私聊不存在");
			}
			JSONArray hidden = new JSONArray();
			hidden.add(Long.valueOf(myId));
			chat.put("hidden", hidden);
			unread(chat).put(Long.toString(myId), 0);
			message = "删除成功";
			return "";
		}

		// ---------------------------------------------------------------- news center

		/** What this user has already looked at: kind -> highest id seen. */
		JSONObject read() {
			JSONObject all = obj("read");
			JSONObject mine = all.getJSONObject(Long.toString(myId));
			if (mine == null) {
				mine = new JSONObject();
				all.put(Long.toString(myId), mine);
			}
			return mine;
		}

		List<JSONObject> myComments() {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : store.comments) {
				JSONObject item = store.item(c.getLongValue("item_id"));
				boolean mine = c.getLongValue("to_uid") == myId || (item != null && item.getLongValue("uid") == myId);
				if (mine && c.getLongValue("uid") != myId) {
					out.add(c);
				}
			}
			Collections.reverse(out);
			return out;
		}

		Object commentList() throws ApiError {
			List<JSONObject> comments = myComments();
			int pageId = (int) lng("page_id", 1);
			JSONArray out = new JSONArray();
			long newest = 0;
			for (JSONObject c : page(comments, "id", str("pid", ""), (int) lng("size", 10), pageId)) {
				JSONObject o = new JSONObject();
				o.put("comment_id", c.getLongValue("id"));
				o.put("comment_content", c.getString("text"));
				o.put("comment_time", time(c.getLongValue("time")));
				o.put("user", userOut(c.getLongValue("uid")));
				out.add(o);
				newest = Math.max(newest, c.getLongValue("id"));
			}
			if (newest > read().getLongValue("comment")) {
				read().put("comment", newest);
			}
			JSONObject data = new JSONObject();
			data.put("page_id", pageId);
			data.put("list", out);
			return data;
		}

		List<JSONObject> myNotices() {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject n : store.notices) {
				if (n.getLongValue("uid") == myId) {
					out.add(n);
				}
			}
			Collections.reverse(out);
			return out;
		}

		Object noticeList() throws ApiError {
			JSONArray out = new JSONArray();
			for (JSONObject n : page(myNotices(), "id", str("pid", ""), (int) lng("size", 5), 1)) {
				JSONObject o = new JSONObject();
				o.put("notice_id", n.getLongValue("id"));
				o.put("notice_content", n.getString("text"));
				o.put("notice_time", time(n.getLongValue("time")));
				out.add(o);
				if (n.getLongValue("id") > read().getLongValue("notice")) {
					read().put("notice", n.getLongValue("id"));
				}
			}
			return out.isEmpty() ? "" : out;
		}

		Object newsCount() throws ApiError {
			long fans = 0;
			for (JSONObject f : store.follows) {
				if (f.getLongValue("follow_id") == myId && f.getLongValue("time") > read().getLongValue("fans")) {
					fans++;
				}
			}
			long leaveword = 0;
			for (JSONObject d : list("liuyan")) {
				leaveword += unread(d).getIntValue(Long.toString(myId));
			}
			long allmood = 0;
			for (JSONObject room : rooms("mood_all", myId)) {
				if (!untracked(room, myId)) {
					allmood += newTexts(room, myId);
				}
			}
			long joinmood = 0;
			for (JSONObject room : rooms("mood_join", myId)) {
				if (!untracked(room, myId)) {
					joinmood += newTexts(room, myId);
				}
			}
			long notice = 0;
			for (JSONObject n : myNotices()) {
				if (n.getLongValue("id") > read().getLongValue("notice")) {
					notice++;
				}
			}
			long comment = 0;
			for (JSONObject c : myComments()) {
				if (c.getLongValue("id") > read().getLongValue("comment")) {
					comment++;
				}
			}
			JSONObject count = new JSONObject();
			count.put("total", fans + leaveword + allmood + joinmood + notice + comment);
			count.put("fans", fans);
			count.put("leaveword", leaveword);
			count.put("new_allmood", allmood);
			count.put("new_joinmood", joinmood);
			count.put("notice", notice);
			count.put("comment", comment);
			count.put("mood", allmood + joinmood);
			JSONObject data = new JSONObject();
			data.put("count", count);
			return data;
		}

		// ---------------------------------------------------------------- relations

		static final int CIRCLE_FOLLOW = 1;
		static final int CIRCLE_FRIEND = 2;
		static final int CIRCLE_LIUYAN = 3;
		static final int CIRCLE_FANS = 6;

		List<Long> circle(int id, long uid) {
			List<Long> out = new ArrayList<Long>();
			List<JSONObject> follows = new ArrayList<JSONObject>(store.follows);
			Collections.reverse(follows);
			if (id == CIRCLE_LIUYAN) {
				for (JSONObject d : list("liuyan")) {
					if (d.getLongValue("to_uid") == uid && !out.contains(Long.valueOf(d.getLongValue("from_uid")))) {
						out.add(Long.valueOf(d.getLongValue("from_uid")));
					}
				}
				return out;
			}
			for (JSONObject f : follows) {
				long a = f.getLongValue("uid");
				long b = f.getLongValue("follow_id");
				if ((id == CIRCLE_FOLLOW && a == uid) || (id == CIRCLE_FRIEND && a == uid && store.follows(b, uid))) {
					out.add(Long.valueOf(b));
				} else if (id == CIRCLE_FANS && b == uid) {
					out.add(Long.valueOf(a));
				}
			}
			return out;
		}

		Object circles() throws ApiError {
			long uid = lng("uid", myId);
			user(uid);
			int[] ids = { CIRCLE_FOLLOW, CIRCLE_FRIEND, CIRCLE_LIUYAN, CIRCLE_FANS };
			String[] names = { "关注", "好友", "留言", "粉丝" };
			JSONArray out = new JSONArray();
			for (int i = 0; i < ids.length; i++) {
				JSONObject c = new JSONObject();
				c.put("id", ids[i]);
				c.put("name", names[i]);
				c.put("count", circle(ids[i], uid).size());
				out.add(c);
			}
			JSONObject data = new JSONObject();
			data.put("circle", out);
			return data;
		}

		Object members() throws ApiError {
			long uid = lng("uid", myId);
			int circleId = (int) lng("circle_id", CIRCLE_FOLLOW);
			String keyword = str("keyword", "").trim();
			List<JSONObject> users = new ArrayList<JSONObject>();
			for (Long id : circle(circleId, uid)) {
				JSONObject u = store.user(id.longValue());
				if (u != null && (keyword.length() == 0 || String.valueOf(u.getString("nickname")).contains(keyword))) {
					JSONObject o = new JSONObject();
					o.put("uid", id);
					o.put("nickname", u.getString("nickname"));
					o.put("intro", u.getString("declaration"));
					o.put("avatar_url", img(u.getString("avatar")));
					users.add(o);
				}
			}
			if (uid == myId && circleId == CIRCLE_FANS) {
				read().put("fans", Store.now());
			}
			int size = (int) lng("size", 20);
			int pageId = (int) lng("page_id", 1);
			JSONArray out = new JSONArray();
			out.addAll(page(users, "uid", str("pid", ""), size, pageId));
			JSONObject data = new JSONObject();
			data.put("is_search", users.size() > size || keyword.length() > 0 ? 1 : 0);
			data.put("search_type", "nickname");
			data.put("user", out);
			data.put("page_id", pageId);
			return data;
		}

		Object follow() throws ApiError {
			long target = lng("id", 0);
			user(target);
			if (target == myId) {
				throw new ApiError("不能关注自己");
			}
			boolean cancel = "1".equals(str("cancel", ""));
			for (int i = store.follows.size() - 1; i >= 0; i--) {
				JSONObject f = store.follows.get(i);
				if (f.getLongValue("uid") == myId && f.getLongValue("follow_id") == target) {
					if (!cancel) {
						throw new ApiError("已经关注过了");
					}
					store.follows.remove(i);
					message = "已取消关注";
					return "";
				}
			}
			if (cancel) {
				throw new ApiError("还没有关注");
			}
			JSONObject f = new JSONObject();
			f.put("uid", myId);
			f.put("follow_id", target);
			f.put("time", Store.now());
			store.follows.add(f);
			message = "关注成功";
			return "";
		}

		// ---------------------------------------------------------------- shares and favourites

		static final String[] POST_TYPES = { "shaitu", "zipai", "bizhi", "xiangce", "riji", "wangming", "qianming", "touxiang", "fenzu", "qqpifu" };
		static final String[] FAVORITE_TYPES = { "shaitu", "zipai", "bizhi", "riji", "wangming", "qianming", "touxiang", "singletouxiang", "fenzu", "qqpifu" };

		static String typeName(String type) {
			String[] types = { "shaitu", "zipai", "bizhi", "xiangce", "riji", "wangming", "qianming", "touxiang", "singletouxiang", "fenzu", "qqpifu" };
			String[] names = { "晒图", "自拍", "壁纸", "相册", "日记", "网名", "签名", "头像", "单张头像", "QQ分组", "QQ皮肤" };
			for (int i = 0; i < types.length; i++) {
				if (types[i].equals(type)) {
					return names[i];
				}
			}
			return type;
		}

		JSONObject kind(String type, int num) {
			JSONObject o = new JSONObject();
			o.put("name", typeName(type));
			o.put("num", num);
			return o;
		}

		Object myPosts() throws ApiError {
			long uid = lng("uid", myId);
			user(uid);
			JSONObject kinds = new JSONObject(true);
			for (String type : POST_TYPES) {
				int num = 0;
				if ("xiangce".equals(type)) {
					for (JSONObject p : list("photos")) {
						if (p.getLongValue("uid") == uid) {
							num++;
						}
					}
				} else {
					for (JSONObject item : store.items) {
						if (item.getLongValue("uid") == uid && type.equals(item.getString("type"))) {
							num++;
						}
					}
				}
				kinds.put(type, kind(type, num));
			}
			JSONObject data = new JSONObject();
			data.put("post_type", kinds);
			return data;
		}

		Object myFavorites() throws ApiError {
			long uid = lng("uid", myId);
			JSONObject kinds = new JSONObject(true);
			for (String type : FAVORITE_TYPES) {
				int num = 0;
				for (JSONObject m : store.marks) {
					if (m.getLongValue("uid") != uid || !"favorite".equals(m.getString("kind"))) {
						continue;
					}
					JSONObject item = store.item(m.getLongValue("id"));
					String markType = item != null ? item.getString("type") : store.avatar(m.getLongValue("id")) != null ? "singletouxiang" : null;
					if (type.equals(markType)) {
						num++;
					}
				}
				kinds.put(type, kind(type, num));
			}
			JSONObject data = new JSONObject();
			data.put("favorite_type", kinds);
			return data;
		}

		// ---------------------------------------------------------------- users

		JSONObject user(long uid) throws ApiError {
			JSONObject u = store.user(uid);
			if (u == null) {
				throw new ApiError("用户不存在");
			}
			return u;
		}

		String nickname(long uid) {
			JSONObject u = store.user(uid);
			return u == null ? "" : u.getString("nickname");
		}

		JSONObject userOut(long uid) {
			JSONObject u = store.user(uid);
			JSONObject o = new JSONObject();
			o.put("user_id", uid);
			o.put("user_nickname", u == null ? "" : u.getString("nickname"));
			o.put("user_avatar", u == null ? "" : img(u.getString("avatar")));
			return o;
		}

		JSONObject detail(JSONObject u) {
			long uid = u.getLongValue("id");
			JSONObject o = new JSONObject();
			o.put("uid", Long.toString(uid));
			o.put("nickname", u.getString("nickname"));
			o.put("avatar", img(u.getString("avatar")));
			o.put("is_followed", store.follows(myId, uid));
			o.put("gender", u.getIntValue("gender"));
			o.put("intro", s(u.getString("declaration")));
			o.put("birth", s(u.getString("birthday")));
			o.put("xingzuo", s(u.getString("constellation")));
			o.put("country", s(u.getString("country")));
			o.put("province", s(u.getString("province")));
			o.put("city", s(u.getString("city")));
			o.put("area", s(u.getString("area")));
			o.put("blood", s(u.getString("blood")));
			return o;
		}

		/** A user's wealth: exp and gold from the space data, the counters from the records. */
		JSONObject caifu(long uid) {
			JSONObject w = wealth(uid);
			int exp = w.getIntValue("exp");
			int posts = 0;
			int chats = 0;
			for (JSONObject room : list("rooms")) {
				JSONArray texts = texts(room);
				for (int i = 0; i < texts.size(); i++) {
					if (texts.getJSONObject(i).getLongValue("uid") == uid) {
						chats++;
						if (i == 0 && room.getLongValue("repost_uid") == 0) {
							posts++;
						}
					}
				}
			}
			int favorited = 0;
			int liked = 0;
			for (JSONObject item : store.items) {
				if (item.getLongValue("uid") == uid) {
					posts++;
					favorited += item.getIntValue("favorite_count");
					liked += item.getIntValue("flower_count");
				}
			}
			JSONObject o = new JSONObject();
			o.put("level", exp / LEVEL_EXP + 1);
			o.put("exp", exp % LEVEL_EXP);
			o.put("gold_exp", LEVEL_EXP);
			o.put("gold", w.getIntValue("gold"));
			o.put("fans_num", circle(CIRCLE_FANS, uid).size());
			o.put("viste_num", w.getIntValue("visits"));
			o.put("favorited", favorited);
			o.put("post_num", posts);
			o.put("be_like", liked);
			o.put("chat_num", chats);
			return o;
		}

		JSONObject wealth(long uid) {
			JSONObject all = obj("wealth");
			JSONObject w = all.getJSONObject(Long.toString(uid));
			if (w == null) {
				w = new JSONObject();
				all.put(Long.toString(uid), w);
			}
			return w;
		}

		void gain(int exp, int gold) {
			JSONObject w = wealth(myId);
			w.put("exp", w.getIntValue("exp") + exp);
			w.put("gold", w.getIntValue("gold") + gold);
		}

		Object userDetail() throws ApiError {
			JSONObject u = user(lng("uid", myId));
			if (u.getLongValue("id") != myId) {
				JSONObject w = wealth(u.getLongValue("id"));
				w.put("visits", w.getIntValue("visits") + 1);
			}
			JSONObject data = new JSONObject();
			data.put("user", detail(u));
			data.put("user_caifu", caifu(u.getLongValue("id")));
			return data;
		}

		Object userUpdate() throws ApiError {
			if (params.containsKey("uid") && lng("uid", myId) != myId) {
				throw new ApiError("只能修改自己的资料");
			}
			if (params.containsKey("gender")) {
				int gender = (int) lng("gender", 2);
				if (gender < 0 || gender > 2) {
					throw new ApiError("性别不对");
				}
				me.put("gender", gender);
			}
			if (params.containsKey("blood")) {
				me.put("blood", str("blood", ""));
			}
			String[] keys = { "country", "province", "city", "area" };
			for (String key : keys) {
				if (params.containsKey(key)) {
					me.put(key, str(key, ""));
				}
			}
			message = "修改成功";
			JSONObject data = new JSONObject();
			data.put("user", detail(me));
			return data;
		}

		Object bindDevice(boolean bind) {
			if (bind) {
				me.put("device", str("device", ""));
			} else {
				me.remove("device");
			}
			return "";
		}

		Object notificationSwitch() {
			me.put("allow_push", str("allow_push", "1"));
			return "";
		}

		// ---------------------------------------------------------------- tasks

		JSONObject taskStatus(long uid) {
			JSONObject all = obj("task_status");
			JSONObject mine = all.getJSONObject(Long.toString(uid));
			if (mine == null) {
				mine = new JSONObject();
				all.put(Long.toString(uid), mine);
			}
			return mine;
		}

		/** 1 not done, 2 done and the reward not yet taken, 3 rewarded. */
		int status(JSONObject task, long uid) {
			int status = taskStatus(uid).getIntValue(task.getString("id"));
			return status == 0 ? 1 : status;
		}

		/** How far this user is with the task's goal. */
		int progress(JSONObject task, long uid) {
			String goal = task.getString("goal");
			int n = 0;
			if ("chat".equals(goal) || "reply".equals(goal)) {
				for (JSONObject room : list("rooms")) {
					JSONArray texts = texts(room);
					for (int i = 0; i < texts.size(); i++) {
						if (texts.getJSONObject(i).getLongValue("uid") == uid && ("chat".equals(goal) == (i == 0))) {
							n++;
						}
					}
				}
			} else if ("photo".equals(goal)) {
				for (JSONObject p : list("photos")) {
					if (p.getLongValue("uid") == uid) {
						n++;
					}
				}
			} else if ("liuyan".equals(goal)) {
				for (JSONObject d : list("liuyan")) {
					JSONArray items = entries(d);
					for (int i = 0; i < items.size(); i++) {
						if (items.getJSONObject(i).getLongValue("uid") == uid) {
							n++;
						}
					}
				}
			} else if ("follow".equals(goal)) {
				n = circle(CIRCLE_FOLLOW, uid).size();
			} else if ("fans".equals(goal)) {
				n = circle(CIRCLE_FANS, uid).size();
			} else if ("post".equals(goal)) {
				for (JSONObject item : store.items) {
					if (item.getLongValue("uid") == uid) {
						n++;
					}
				}
			}
			return n;
		}

		JSONObject task(long id) throws ApiError {
			JSONObject task = store.find(list("tasks"), id);
			if (task == null) {
				throw new ApiError("任务不存在");
			}
			return task;
		}

		Object taskList() throws ApiError {
			long uid = lng("uid", myId);
			user(uid);
			JSONArray items = new JSONArray();
			for (JSONObject task : list("tasks")) {
				int status = status(task, uid);
				JSONObject o = new JSONObject();
				o.put("task_id", task.getIntValue("id"));
				o.put("name", task.getString("name"));
				o.put("task_content", task.getString("content"));
				o.put("task_type", status);
				o.put("task_check", status == 1 && uid == myId ? base() + "kj/TASK_CHECK?mid=" + task.getString("id") + "&verify=" + me.getString("verify") : "");
				o.put("jiangzhang_pic", img(task.getString("pic")));
				items.add(o);
			}
			JSONObject data = new JSONObject();
			data.put("task_total_num", items.size());
			data.put("items", items);
			return data;
		}

		Object taskCheck() throws ApiError {
			JSONObject task = task(lng("mid", 0));
			JSONObject data = new JSONObject();
			data.put("result", progress(task, myId) >= task.getIntValue("need") ? 1 : 0);
			return data;
		}

		Object setTaskStatus() throws ApiError {
			JSONObject task = task(lng("mid", 0));
			int status = (int) lng("status", 0);
			int now = status(task, myId);
			if (status == 2 && now == 1) {
				if (progress(task, myId) < task.getIntValue("need")) {
					throw new ApiError("任务还没有完成");
				}
			} else if (status == 3 && now == 2) {
				gain(task.getIntValue("exp"), task.getIntValue("gold"));
				message = "领取成功，获得" + task.getIntValue("gold") + "金币";
			} else if (status != now) {
				throw new ApiError(now == 3 ? "奖励已经领取过了" : "任务还没有完成");
			}
			taskStatus(myId).put(task.getString("id"), status);
			return "";
		}

		// ---------------------------------------------------------------- today's task

		static final int ONLINE_MINUTES = 60;
		static final int NEW_CHATS = 3;
		static final int REPLIES = 3;

		long todayStart() {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			return c.getTimeInMillis() / 1000;
		}

		JSONObject todayRecord() {
			JSONObject all = obj("today");
			JSONObject t = all.getJSONObject(Long.toString(myId));
			if (t == null) {
				t = new JSONObject();
				all.put(Long.toString(myId), t);
			}
			if (abs(t.getLongValue("online_since")) < todayStart()) {
				t.put("online_since", Store.now());
			}
			return t;
		}

		String schedule(int done, int goal) {
			return done >= goal ? "-1" : done + "," + goal;
		}

		Object today() {
			JSONObject t = todayRecord();
			long since = todayStart();
			int online = (int) ((Store.now() - abs(t.getLongValue("online_since"))) / 60);
			int chats = 0;
			int replies = 0;
			for (JSONObject room : list("rooms")) {
				JSONArray texts = texts(room);
				for (int i = 0; i < texts.size(); i++) {
					JSONObject text = texts.getJSONObject(i);
					if (text.getLongValue("uid") == myId && abs(text.getLongValue("time")) >= since) {
						if (i == 0) {
							chats++;
						} else {
							replies++;
						}
					}
				}
			}
			boolean done = online >= ONLINE_MINUTES && chats >= NEW_CHATS && replies >= REPLIES;
			int status = abs(t.getLongValue("rewarded")) >= since ? 3 : done ? 2 : 1;
			JSONObject schedule = new JSONObject();
			schedule.put("online_time", schedule(online, ONLINE_MINUTES));
			schedule.put("new_mood_post", schedule(chats, NEW_CHATS));
			schedule.put("new_mood_reply", schedule(replies, REPLIES));
			JSONObject data = new JSONObject();
			data.put("status", status);
			data.put("days", t.getIntValue("days"));
			data.put("schedule", schedule);
			return data;
		}

		Object todayReward() throws ApiError {
			JSONObject state = (JSONObject) today();
			if (state.getIntValue("status") == 3) {
				throw new ApiError("今天的奖励已经领取过了");
			}
			if (state.getIntValue("status") != 2) {
				throw new ApiError("今天的任务还没有完成");
			}
			JSONObject t = todayRecord();
			t.put("rewarded", Store.now());
			t.put("days", t.getIntValue("days") + 1);
			gain(10, 10);
			message = "领取成功，获得10金币";
			return "";
		}

		// ---------------------------------------------------------------- helpers

		String str(String key, String def) {
			String v = params == null ? null : params.get(key);
			return v == null ? def : v;
		}

		long lng(String key, long def) throws ApiError {
			String v = str(key, "").trim();
			if (v.length() == 0) {
				return def;
			}
			try {
				return Long.parseLong(v);
			} catch (NumberFormatException e) {
				throw new ApiError("参数不对：" + key);
			}
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<JSONObject> list(String key) {
			JSONArray array = space.getJSONArray(key);
			if (array == null) {
				array = new JSONArray();
				space.put(key, array);
			}
			for (int i = 0; i < array.size(); i++) {
				if (!(array.get(i) instanceof JSONObject)) {
					array.set(i, array.getJSONObject(i));
				}
			}
			return (List) array;
		}

		JSONObject obj(String key) {
			JSONObject o = space.getJSONObject(key);
			if (o == null) {
				o = new JSONObject();
				space.put(key, o);
			}
			return o;
		}
	}

	/**
	 * One page of a list: the entries after the one whose key equals pid, or else page pageId
	 * (from 1) of size entries.
	 */
	static List<JSONObject> page(List<JSONObject> all, String key, String pid, int size, int pageId) {
		int from = (Math.max(pageId, 1) - 1) * size;
		if (pid != null && pid.length() > 0) {
			from = all.size();
			for (int i = 0; i < all.size(); i++) {
				if (pid.equals(all.get(i).getString(key))) {
					from = i + 1;
					break;
				}
			}
		}
		if (size <= 0) {
			size = 10;
		}
		return new ArrayList<JSONObject>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	/**
	 * Messages of a conversation, oldest first. Without pid: the first -size (size below zero) or
	 * the last size of them. With pid: up to size messages before it (size above zero) or -size
	 * after it.
	 */
	static List<JSONObject> window(List<JSONObject> all, String pid, int size) {
		int n = Math.abs(size);
		int from;
		int to;
		if (pid == null || pid.length() == 0) {
			from = size < 0 ? 0 : Math.max(0, all.size() - n);
			to = size < 0 ? Math.min(n, all.size()) : all.size();
		} else {
			int at = -1;
			for (int i = 0; i < all.size(); i++) {
				if (pid.equals(all.get(i).getString("id"))) {
					at = i;
				}
			}
			if (at < 0) {
				return new ArrayList<JSONObject>();
			}
			from = size > 0 ? Math.max(0, at - n) : at + 1;
			to = size > 0 ? at : Math.min(all.size(), at + 1 + n);
		}
		return new ArrayList<JSONObject>(all.subList(from, to));
	}

	static String base() {
		return System.getProperty("app.server", "http://127.0.0.1:8765/");
	}

	/** The URL of an image file the server keeps; names that already are URLs stay. */
	static String img(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		if (name.startsWith("http://") || name.startsWith("https://")) {
			return name;
		}
		return base() + "img/" + name;
	}

	static long abs(long time) {
		return time < 0 ? START + time : time;
	}

	static String time(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(abs(time) * 1000));
	}

	static String s(String v) {
		return v == null ? "" : v;
	}
}
