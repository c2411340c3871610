/*
 * Builds every server URL as a string. Query URLs start from GET, which ends in action=, so each
 * method appends its action name and parameters, while submissions go to POST. Most query URLs end
 * with addCookie(), which appends the logged-in user's uid and verify, or nothing when no user is
 * set. The RequestParams form of addCookie does the same for POST bodies. Free text passes through
 * encode, while ids, pages, booleans and type strings are appended as they are.
 */
package com.landedor.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.landedor.config.Urls;
import com.landedor.logic.MainService;
import com.loopj.android.http.RequestParams;

/**
 * 接口地址。查询走 v1.1/get.php?action=...，提交走 v1.1/post.php（参数action区分）。
 * 登录用户由参数uid和verify确认（addCookie）；被查看的用户用参数user_id。
 */
public class UrlUtils {
	private static final String GET = Urls.BASEURL + "v1.1/get.php?action=";
	private static final String POST = Urls.BASEURL + "v1.1/post.php";

	private static String encode(String s) {
		try {
			// A null value becomes an empty parameter rather than the text null.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not taken.
			return s;
		}
	}

	/**
	 * 附在post数据后面的登录信息
	 */
	public static String addCookie() {
		// Only a null user is checked here. A user with id 0, whom UserUtils.isNull counts as
		// logged out, still gets uid=0 appended.
		if (MainService.user == null) {
			return "";
		}
		// Starts with & so it can follow any query. verify is encoded, while the numeric id is
		// not.
		return "&uid=" + MainService.user.getId() + "&verify=" + encode(MainService.user.getVerify());
	}

	public static void addCookie(RequestParams params) {
		if (MainService.user != null) {
			params.put("uid", Long.toString(MainService.user.getId()));
			// A null verify is sent as an empty value.
			params.put("verify", MainService.user.getVerify() == null ? "" : MainService.user.getVerify());
		}
	}

	public static String login(String email, String password) {
		return GET + "login&email=" + encode(email) + "&password=" + encode(password);
	}

	public static String registe() {
		return POST;
	}

	/**
	 * nickName已经编码过
	 */
	public static String checkNickName(String nickName) {
		return GET + "check_nickname&nickname=" + nickName;
	}

	public static String getUserInfo(long uid) {
		return GET + "user_info&user_id=" + uid + addCookie();
	}

	public static String list(String method, String label, int page, String type) {
		// For example, list("m", null, 2, "t") gives GET followed by
		// list&method=m&label=&page=2&type=t, plus the login parameters.
		return GET + "list&method=" + encode(method) + "&label=" + encode(label) + "&page=" + page + "&type=" + type
				+ addCookie();
	}

	public static String getTimeLine(long uid, int page, String type) {
		return GET + "timeline&user_id=" + uid + "&page=" + page + "&type=" + type + addCookie();
	}

	public static String getSingleTouxiangList(int page) {
		return GET + "single_touxiang&page=" + page + addCookie();
	}

	public static String getSingleTouxiangFav(int page) {
		return GET + "single_touxiang&method=myfav&page=" + page + addCookie();
	}

	public static String labelList(String type) {
		return GET + "label_list&type=" + type;
	}

	public static String getWriteLabel(String type) {
		return GET + "write_label&type=" + type;
	}

	public static String getDetail(long id, String type) {
		return GET + "detail&id=" + id + "&type=" + type + addCookie();
	}

	public static String getComment(long id, int page, String type) {
		// Sent without login parameters, like checkNickName, labelList, getWriteLabel,
		// getZhantiList and checkVersion.
		return GET + "comment_list&id=" + id + "&page=" + page + "&type=" + type;
	}

	public static String deletComment(long commentId, long itemId, String type) {
		return GET + "delete_comment&id=" + commentId + "&item_id=" + itemId + "&type=" + type + addCookie();
	}

	public static String delete(long id, String type) {
		return GET + "delete&id=" + id + "&type=" + type + addCookie();
	}

	public static String sendFlower(long id, String type) {
		return GET + "flower&id=" + id + "&type=" + type + addCookie();
	}

	public static String sendEgg(long id, String type) {
		return GET + "egg&id=" + id + "&type=" + type + addCookie();
	}

	public static String favorite(long id, String type, boolean isFavorite) {
		// isFavorite goes out as the cancel parameter with the text true or false. follow does the
		// same with isFollowed.
		return GET + "favorite&id=" + id + "&type=" + type + "&cancel=" + isFavorite + addCookie();
	}

	public static String sendTouxiangFlower(long id) {
		// Avatar flowers and eggs use the fixed type avatar in place of a caller's type.
		return GET + "flower&id=" + id + "&type=avatar" + addCookie();
	}

	public static String sendTouxiangEgg(long id) {
		return GET + "egg&id=" + id + "&type=avatar" + addCookie();
	}

	/**
	 * id已经编码过，取消时是“id|收藏时间”
	 */
	public static String touxiangFavorite(String id, boolean isCancel) {
		return GET + "favorite&id=" + id + "&type=avatar&cancel=" + isCancel + addCookie();
	}

	public static String follow(boolean isFollowed, long uid) {
		return GET + "follow&user_id=" + uid + "&cancel=" + isFollowed + addCookie();
	}

	public static String getUsers(String action, long uid, int page) {
		return GET + "users&kind=" + action + "&user_id=" + uid + "&page=" + page + addCookie();
	}

	public static String getMessageList(long uid, int page) {
		return GET + "message_list&user_id=" + uid + "&page=" + page + addCookie();
	}

	public static String deletMessage(long id) {
		return GET + "delete_message&id=" + id + addCookie();
	}

	public static String getNoticeList(long uid, int page) {
		return GET + "notice_list&user_id=" + uid + "&page=" + page + addCookie();
	}

	public static String deleteNotice(long id) {
		return GET + "delete_notice&id=" + id + addCookie();
	}

	public static String getNewMessageCount() {
		return GET + "new_count" + addCookie();
	}

	public static String clearMessageCount(String kind) {
		return GET + "clear_count&kind=" + kind + addCookie();
	}

	public static String getZhantiList(String type, int page) {
		return GET + "zhuanti_list&type=" + type + "&page=" + page;
	}

	public static String getZhuantiDetail(String type, long id) {
		return GET + "zhuanti&type=" + type + "&id=" + id + addCookie();
	}

	public static String setZhuantiLike(String type, long id, boolean isLike) {
		return GET + "zhuanti_like&type=" + type + "&id=" + id + "&like=" + isLike + addCookie();
	}

	public static String getMusiceUrl(String songId) {
		// A separate script next to get.php and post.php, outside the action scheme.
		return Urls.BASEURL + "v1.1/music.php?id=" + encode(songId);
	}

	public static String uploadImage(String kind) {
		// Here the action and kind travel in the query string, so the POST body does not need to
		// name them.
		return POST + "?action=upload&kind=" + kind;
	}

	public static String getPostUrlForPublish() {
		// Publish, comment, index and registe all share the bare POST address. Only tuchao and
		// uploads put the action in the URL.
		return POST;
	}

	public static String getPostUrlForComment() {
		return POST;
	}

	public static String getPostUrlForIndex() {
		return POST;
	}

	public static String getPostUrlForTuchao() {
		return POST + "?action=tuchao";
	}

	public static String checkVersion() {
		return GET + "check_version";
	}

	public static String firstInstall() {
		// Device calls carry the encoded device id and no login parameters.
		return GET + "first_install&device=" + encode(MainService.deviceID);
	}

	public static String updateVersion() {
		return GET + "update_version&device=" + encode(MainService.deviceID);
	}

	public static String changeMode(String mode) {
		// mode is appended without encoding.
		return GET + "change_mode&mode=" + mode + addCookie();
	}
}
