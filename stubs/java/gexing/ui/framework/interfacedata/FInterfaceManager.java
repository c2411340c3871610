// Stand-in for the maker's framework: sends each interface to the stand-in server and answers on the main thread.
package gexing.ui.framework.interfacedata;

import gexing.ui.framework.download.FDataDownload;
import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.foundation.prioritylevel.FPriorityLevelEnum;
import gexing.ui.framework.foundation.task.FTask;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;
import gexing.ui.framework.threadpool.FThreadPoolManagement;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class FInterfaceManager {
	private static final String TAG = "FInterfaceManager";
	private static final String SUCCESS = "E0000000";
	private static FInterfaceManager instance;

	public AsyncHttpClient client = new AsyncHttpClient();
	private long count;

	private FInterfaceManager() {
		client.setCookieStore(FDataDownload.cookieStore);
	}

	public static synchronized FInterfaceManager getInstance() {
		if (instance == null) {
			instance = new FInterfaceManager();
		}
		return instance;
	}

	public void RegistrationInterfaceTasks(FInterfaceEnumerate api, FInterfaceCallBack cb, FParameter... params) {
		RegistrationInterfaceTasks(api, cb, FPriorityLevelEnum.Normal, params);
	}

	public void RegistrationInterfaceTasks(FInterfaceEnumerate api, FInterfaceCallBack cb, FPriorityLevelEnum priority, FParameter... params) {
		HttpPost post = new HttpPost(url(api));
		post.setEntity(toParams(params).getEntity());
		send(post, cb, priority);
	}

	/** Uploads file under the form field fileField, with the params, as multipart (without it if it can't be read). */
	public void RegistrationInterfaceTasks(FInterfaceEnumerate api, FInterfaceCallBack cb, String fileField, File file, FParameter... params) {
		RequestParams rp = toParams(params);
		try {
			rp.put(fileField, file);
		} catch (Exception e) {
			Log.e(TAG, "no file " + file, e);
		}
		HttpPost post = new HttpPost(url(api));
		post.setEntity(rp.getEntity());
		send(post, cb, FPriorityLevelEnum.Normal);
	}

	/** Requests an absolute URL whose reply has the same form as an interface's. */
	public void RegistrationUrlTasks(String url, FInterfaceCallBack cb) {
		send(new HttpGet(url), cb, FPriorityLevelEnum.Normal);
	}

	private String url(FInterfaceEnumerate api) {
		return System.getProperty("app.server", "http://127.0.0.1:8765/") + "kj/" + api.name();
	}

	private RequestParams toParams(FParameter[] params) {
		RequestParams rp = new RequestParams();
		if (params != null) {
			for (FParameter p : params) {
				rp.put(p.getKey(), p.getValue());
			}
		}
		return rp;
	}

	private void send(final HttpUriRequest request, final FInterfaceCallBack cb, FPriorityLevelEnum priority) {
		final long id;
		synchronized (this) {
			id = ++count;
		}
		FThreadPoolManagement.getInstance().RegistrationTask(new FTask() {
			@Override
			public void task() {
				String body = null;
				try {
					HttpResponse response = client.getHttpClient().execute(request, client.getHttpContext());
					body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					Log.w(TAG, request.getURI() + " failed: " + e);
				}
				deliver(cb, id, body);
			}
		}, null, priority);
	}

	/** Calls exactly one method of cb on the main thread: timed out (body null), successful or error. */
	private void deliver(final FInterfaceCallBack cb, final long id, final String body) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					if (body == null) {
						cb.RequestTimedOut(id);
						return;
					}
					JSONObject json;
					try {
						json = new JSONObject(body);
					} catch (Exception e) {
						cb.RequestError(new FInterfaceDataError("服务器数据错误", body));
						return;
					}
					String code = json.optString("code");
					if (SUCCESS.equals(code)) {
						Object data = json.opt("data");
						String text = data == null || data == JSONObject.NULL ? "" : data.toString();
						cb.RequestSuccessful(new FDataPacket(body, code, json.optString("message"), text));
					} else {
						cb.RequestError(new FInterfaceDataError(json.optString("message"), body));
					}
				} catch (Exception e) {
					Log.e(TAG, "callback failed", e);
				}
			}
		});
	}
}
