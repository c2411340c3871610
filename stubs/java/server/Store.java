// Stand-in for the app's server: its data, seeded from stubs/data/seed.json and stubs/data/space.json.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The server's records, as fastjson objects whose keys are the app models' property names.
 * Posts of every channel are in items (key "type" = channel, "uid" = author, "image_array" =
 * image file names); a touxiang post holds its single avatars under "avatars". A "time" below
 * zero in the seed file means that many seconds before the server started; times are seconds.
 */
public class Store {
	public static final int PAGE_SIZE = 3;

	public final List<JSONObject> users = new ArrayList<JSONObject>();
	public final List<JSONObject> items = new ArrayList<JSONObject>();
	public final List<JSONObject> comments = new ArrayList<JSONObject>();// item_id, uid, text, time, to_uid
	public final List<JSONObject> messages = new ArrayList<JSONObject>();// owner (board), uid (writer), mid, bei_comment_uid
	public final List<JSONObject> notices = new ArrayList<JSONObject>();// uid (receiver), source, text, time
	public final List<JSONObject> follows = new ArrayList<JSONObject>();// uid follows follow_id
	public final List<JSONObject> marks = new ArrayList<JSONObject>();// uid gave kind (flower, egg, favorite, like, dislike) to id
	public final List<JSONObject> zhuanti = new ArrayList<JSONObject>();// "items" = ids of the posts in the topic
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();
	public final List<JSONObject> installs = new ArrayList<JSONObject>();
	public final JSONObject tags;// type -> index page of tags
	public final JSONObject labels;// type -> labels of the label page
	public final JSONObject writeLabels;// type -> groups of labels (name, labels)
	public final JSONObject version;// size in KB
	public final JSONObject packages;// file name under apk/ -> size in bytes
	public final JSONArray apps;
	public final long xiaoge;// uid of the user who signs the notices
	public JSONObject space;
	public final File imgDir;
	public final File uploadDir;
	private long lastId;

	public Store(File dataDir) throws IOException {
		long now = now();
		JSONObject seed = JSON.parseObject(read(new File(dataDir, "seed.json")));
		fixTimes(seed, now);
		addAll(users, seed.getJSONArray("users"));
		addAll(items, seed.getJSONArray("items"));
		addAll(comments, seed.getJSONArray("comments"));
		addAll(messages, seed.getJSONArray("messages"));
		addAll(notices, seed.getJSONArray("notices"));
		addAll(follows, seed.getJSONArray("follows"));
		addAll(marks, seed.getJSONArray("marks"));
		addAll(zhuanti, seed.getJSONArray("zhuanti"));
		tags = seed.getJSONObject("tags");
		labels = seed.getJSONObject("labels");
		writeLabels = seed.getJSONObject("write_labels");
		version = seed.getJSONObject("version");
		packages = seed.getJSONObject("packages");
		apps = seed.getJSONArray("apps");
		xiaoge = seed.getLongValue("xiaoge");
		File spaceFile = new File(dataDir, "space.json");
		space = spaceFile.exists() ? JSON.parseObject(read(spaceFile)) : new JSONObject();
		lastId = maxId(seed, 0);
		lastId = maxId(space, lastId);
		imgDir = new File(dataDir, "img");
		uploadDir = File.createTempFile("upload", "");
		uploadDir.delete();
		uploadDir.mkdirs();
	}

	/** The server's clock, in seconds; the setting app.server.clock (seconds) stops it at a given time. */
	public static long now() {
		return Long.getLong("app.server.clock", System.currentTimeMillis() / 1000);
	}

	public synchronized long nextId() {
		return ++lastId;
	}

	public JSONObject user(long id) {
		for (JSONObject u : users) {
			if (u.getLongValue("id") == id) {
				return u;
			}
		}
		return null;
	}

	public JSONObject userByVerify(String verify) {
		if (verify == null || verify.length() == 0) {
			return null;
		}
		for (JSONObject u : users) {
			if (verify.equals(u.getString("verify"))) {
				return u;
			}
		}
		return null;
	}

	public JSONObject userByEmail(String email) {
		for (JSONObject u : users) {
			if (u.getString("email") != null && u.getString("email").equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	/**
	 * The user's session token, made at the first sign-in.
	 */
	public String verify(JSONObject user) {
		if (user.getString("verify") == null) {
			user.put("verify", UUID.randomUUID().toString().replace("-", ""));
		}
		return user.getString("verify");
	}

	public JSONObject item(long id) {
		for (JSONObject item : items) {
			if (item.getLongValue("id") == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * A single avatar of a touxiang post.
	 */
	public JSONObject avatar(long id) {
		for (JSONObject item : items) {
			JSONArray avatars = item.getJSONArray("avatars");
			for (int i = 0; avatars != null && i < avatars.size(); i++) {
				if (avatars.getJSONObject(i).getLongValue("id") == id) {
					return avatars.getJSONObject(i);
				}
			}
		}
		return null;
	}

	public JSONObject find(List<JSONObject> list, long id) {
		for (JSONObject o : list) {
			if (o.getLongValue("id") == id) {
				return o;
			}
		}
		return null;
	}

	public JSONObject mark(long uid, String kind, long id) {
		for (JSONObject m : marks) {
			if (m.getLongValue("uid") == uid && kind.equals(m.getString("kind")) && m.getLongValue("id") == id) {
				return m;
			}
		}
		return null;
	}

	public boolean follows(long uid, long followId) {
		for (JSONObject f : follows) {
			if (f.getLongValue("uid") == uid && f.getLongValue("follow_id") == followId) {
				return true;
			}
		}
		return false;
	}

	public File image(String name) {
		File f = new File(uploadDir, name);
		return f.exists() ? f : new File(imgDir, name);
	}

	private static void addAll(List<JSONObject> list, JSONArray array) {
		for (int i = 0; array != null && i < array.size(); i++) {
			list.add(array.getJSONObject(i));
		}
	}

	@SuppressWarnings("unchecked")
	private static void fixTimes(Object o, long now) {
		if (o instanceof JSONObject) {
			for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
				if (e.getKey().equals("time") && e.getValue() instanceof Number && ((Number) e.getValue()).longValue() <= 0) {
					e.setValue(now + ((Number) e.getValue()).longValue());
				} else {
					fixTimes(e.getValue(), now);
				}
			}
		} else if (o instanceof List) {
			for (Object x : (List<Object>) o) {
				fixTimes(x, now);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static long maxId(Object o, long max) {
		if (o instanceof JSONObject) {
			for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
				if (e.getKey().equals("id") && e.getValue() instanceof Number) {
					max = Math.max(max, ((Number) e.getValue()).longValue());
				} else {
					max = maxId(e.getValue(), max);
				}
			}
		} else if (o instanceof List) {
			for (Object x : (List<Object>) o) {
				max = maxId(x, max);
			}
		}
		return max;
	}

	static String read(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
