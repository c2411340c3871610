/*
 * Checks how Gexing.getRequest turns a reply body into Task data for each reply shape: model
 * lists, single objects, label collections, result text and failures. The run helper makes the
 * HTTP exchange itself on the test thread, then hands the body text and the Task to getRequest.
 * Each test therefore reads the parsed value from getData and the status from getResponseCode.
 * signIn builds on run and sets MainService.user from the login reply before the tests that send
 * user-bound requests. The failure test makes no request at all; it passes a fixed error body.
 */
package com.landedor.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import android.app.Application;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.landedor.AppHost;
import com.landedor.model.Comment;
import com.landedor.model.Label;
import com.landedor.model.NoticeList;
import com.landedor.model.Riji;
import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.model.Zhuanti;
import com.landedor.utils.UrlUtils;
import com.loopj.android.http.RequestParams;

import server.Store;

/**
 * Gexing.getRequest on the stand-in server's replies, one test per reply shape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GexingTest {

	@BeforeClass
	public static void startServer() {
		// Starts the server once for the whole class, before run sends any request.
		AppHost.server();
	}

	/** Sends the task's request as MainService does (POST when it carries params) and parses the reply. */
	private static Task run(Task task) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(task.getUrl()).openConnection();
		RequestParams params = task.getParams();
		// Only a task with params becomes a POST: setDoOutput switches HttpURLConnection to POST,
		// and the entity supplies both the content type and the body; without params the request
		// stays a GET.
		if (params != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", params.getEntity().getContentType().getValue());
			OutputStream out = c.getOutputStream();
			params.getEntity().writeTo(out);
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Copies the whole body in 4096-byte chunks; read returns -1 at the end and never 0 for a
		// non-empty buffer, so the > 0 test stops only at the end.
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		in.close();
		// Decodes the body as UTF-8 so that the Chinese text in replies reaches getRequest intact;
		// getRequest fills the same task object, which is then returned.
		new Gexing().getRequest(new String(body.toByteArray(), "UTF-8"), task);
		return task;
	}

	private static void signIn() throws Exception {
		// A login reply stays as text, so the uid and the verify token are read from the JSON
		// string.
		JSONObject jo = new JSONObject((String) run(new Task(0, 3, UrlUtils.login("xiaomi@example.com", "123456"))).getData());
		MainService.user = new User();
		MainService.user.setId(jo.getLong("uid"));
		MainService.user.setVerify(jo.getString("verify"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void listsBecomeSetsOfTheModelClass() throws Exception {
		// Page 1 with a model class gives a LinkedHashSet of that class, holding a full
		// Store.PAGE_SIZE page whose items carry a nested user and http image URLs.
		Task first = run(new Task(0, 0, Shaitu.class, UrlUtils.list("", "", 1, "zipai")));
		LinkedHashSet<Shaitu> list = (LinkedHashSet<Shaitu>) first.getData();
		assertEquals(Store.PAGE_SIZE, list.size());
		Shaitu shaitu = list.iterator().next();
		assertTrue(shaitu.getUser().getNickname().length() > 0);
		assertTrue(shaitu.getImageInPosition(0).startsWith("http://"));
		assertEquals(200, first.getResponseCode());
		assertTrue(first.isStore());

		// an empty "more" page ends the paging with null
		assertNull(run(new Task(0, 1, Shaitu.class, UrlUtils.list("", "", 99, "zipai"))).getData());

		// Here the Task is given no model class; task type 8 alone still gives a set of Comment
		// with users filled in.
		LinkedHashSet<Comment> comments = (LinkedHashSet<Comment>) run(
				new Task(0, 8, UrlUtils.getComment(shaitu.getId(), 1, "zipai"))).getData();
		assertTrue(comments.iterator().next().getUser() != null);
	}

	@Test
	public void objectsBecomeUserNoticeListAndZhuanti() throws Exception {
		signIn();
		// Task type 5 gives a User object for the id that signIn stored.
		User user = (User) run(new Task(0, 5, UrlUtils.getUserInfo(MainService.user.getId()))).getData();
		assertEquals("小米粒", user.getNickname());

		// The NoticeList reads senders' nicknames by position; the first one is 个性小哥.
		NoticeList notices = (NoticeList) run(new Task(0, 26, UrlUtils.getNoticeList(user.getId(), 1))).getData();
		assertTrue(notices.getList().size() > 0);
		assertEquals("个性小哥", notices.getNickName(0));

		@SuppressWarnings("unchecked")
		LinkedHashSet<Zhuanti> topics = (LinkedHashSet<Zhuanti>) run(new Task(0, 59, Zhuanti.class, UrlUtils.getZhantiList("riji", 1))).getData();
		Zhuanti topic = topics.iterator().next();
		// The class passed with the detail request sets the type of the topic's list entries:
		// passing Riji yields Riji elements.
		Zhuanti detail = (Zhuanti) run(new Task(0, 61, Riji.class, UrlUtils.getZhuantiDetail("riji", topic.getId()))).getData();
		assertTrue(detail.getList().get(0) instanceof Riji);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void labelsBecomeListAndOrderedGroups() throws Exception {
		// Labels come back as an ArrayList in reply order, and the last label's method is tag.
		ArrayList<Label> labels = (ArrayList<Label>) run(new Task(0, 4, UrlUtils.labelList("riji"))).getData();
		assertEquals("tag", labels.get(labels.size() - 1).getMethod());
		// The cast to HashMap also accepts a LinkedHashMap; the check that 热门 comes first relies
		// on the groups keeping the reply's order.
		HashMap<String, ArrayList<String>> groups = (HashMap<String, ArrayList<String>>) run(
				new Task(0, 9, UrlUtils.getWriteLabel("riji"))).getData();
		assertEquals("热门", groups.keySet().iterator().next());
	}

	@Test
	public void resultRepliesStayText() throws Exception {
		// A wrong password still yields the reply as text, whose result field is error, instead of
		// null.
		Task wrong = run(new Task(0, 3, UrlUtils.login("xiaomi@example.com", "wrong")));
		assertEquals("error", new JSONObject((String) wrong.getData()).getString("result"));

		// a body handed over as bytes is posted as a form
		signIn();
		// The message text is URL-encoded as UTF-8 before the part from UrlUtils.addCookie is
		// appended; signIn runs first, so that part is built while a user is set.
		StringBuilder sb = new StringBuilder("action=send_message&to_id=2&data=" + java.net.URLEncoder.encode("你好", "UTF-8"));
		sb.append(UrlUtils.addCookie());
		// A byte array in the Task becomes the request body; the reply's data field holds a new
		// id, which is above 0.
		Task message = run(new Task(0, 40, sb.toString().getBytes(), UrlUtils.getPostUrlForComment()));
		JSONObject jo = new JSONObject((String) message.getData());
		assertEquals("ok", jo.getString("result"));
		assertTrue(jo.getLong("data") > 0);
		assertEquals(200, message.getResponseCode());
	}

	@Test
	public void failuresGiveEmptyFirstPagesAndNoMore() throws Exception {
		// A fixed error body, parsed with no request made, shows how each reply shape fails.
		String failed = "{\"result\":\"error\", \"message\":\"请求失败\"}";
		Task list = new Task();
		list.setTaskType(33);
		new Gexing().getRequest(failed, list);
		// Type 33 turns the failure into an empty set with a non-200 code, so a first page shows
		// as empty rather than missing.
		assertEquals(0, ((LinkedHashSet<?>) list.getData()).size());
		assertTrue(list.getResponseCode() != 200);

		Task more = new Task();
		more.setTaskType(34);
		new Gexing().getRequest(failed, more);
		// Type 34 gives null, the same value that the empty page 99 gave above, so paging stops.
		assertNull(more.getData());

		Task user = new Task();
		user.setTaskType(5);
		new Gexing().getRequest(failed, user);
		// An object reply such as type 5 gives null data on failure.
		assertNull(user.getData());
	}
}
