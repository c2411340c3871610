/*
 * Shows another user's profile page. The nickname and uid come from the launching Intent. When uid
 * is positive, onCreate starts four FInterfaceManager requests: user detail, task list, chat
 * sessions and photos. Each success callback parses the JSON into a field (useritem, taskList,
 * chatList, photoList) and posts a Message to UIHandler, and the message's what code picks which
 * section is redrawn. Every error callback posts what 2 with the error text, which is shown as a
 * toast. onClick turns taps into Intents for detail screens, mostly KJVisitHomeActivity with a
 * numeric "type" extra, and sends the follow toggle request. getView renders one chat session as a
 * small thread preview.
 */
package com.landedor.kj.ui.single;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.ChatListItem;
import com.landedor.kj.model.ChatSingleItem;
import com.landedor.kj.model.StrangerDetailItem;
import com.landedor.kj.model.StrangerSingleItem;
import com.landedor.kj.model.TaskList;
import com.landedor.kj.model.TaskListItem;
import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.kj.ui.itemfinal.ChatFinalActivity;
import com.landedor.kj.ui.itemfinal.NewsFinalActivity;
import com.landedor.logic.MainService;
import com.landedor.utils.CircleImageUtils;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.gexinglog.GeXingLog;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view whose listener is set to this is dispatched through the single onClick switch, so a
 * new clickable view needs both a setOnClickListener call and a case there.
 */
public class UserHomeActivity extends KJBaseActivity {

	private ImageLoader imageLoader;
	/**
	 * Shared display settings for badges, photos and chat pictures. It is built once in onCreate
	 * and must exist before any handler message or getView runs.
	 */
	private DisplayImageOptions options;

	private String nickname;
	/**
	 * Read from the Intent with -1 as the default, so a missing extra leaves the page without any
	 * network requests.
	 */
	private long uid;

	private View chatLeft1, chatLeft2;

	private ImageView ivchatHead1, ivchatHead2;

	private TextView tvChatUserName2, tvChatTime1, tvChatTime2,
			tvchat1, tvchat2, tvchatUserName1;

	private Button btnGuanzhu;

	private TextView tvnickname, tvlevel, tvCurLevel, tvNextLevel,
			tvglod, tvvisit, tvfans, tvshare, tvfav, tvflower,
			tvchat;

	private LinearLayout lllevel;

	// 任务部分
	private LinearLayout llTask;
	/**
	 * Set by calltask and read by the UIHANDLER_TASK branch, which draws at most four badge images
	 * from it.
	 */
	private TaskList taskList;

	// 聊吧部分
	private List<ChatListItem> chatList;
	/**
	 * The first session of chatList, set when UPDATE_CHAT_UI is handled. onClick needs it non-null
	 * before it opens the chat screen for kj_user_home_ll_mychat.
	 */
	private ChatListItem chatListItem;

	// 他(她)的照片
	private List<String> photoList;
	private LinearLayout llmypics;

	/**
	 * The handler's what codes. 0 and 2 are used as plain literals for the user detail refresh and
	 * the error toast, so new codes must avoid those two values as well as 10 to 13.
	 */
	private static final int UIHANDLER_TASK = 10;
	private static final int UPDATE_CHAT_UI = 11;
	private static final int UPDATE_PHOTO_UI = 12;
	private static final int UPDATE_GUANZHU_UI = 13;
	/**
	 * Null until the detail request succeeds. onClick may fill it earlier with a minimal item, and
	 * the UPDATE_GUANZHU_UI branch and the follow callback depend on it having a user.
	 */
	private StrangerSingleItem useritem;

	/**
	 * Reassigned each time a request that shows progress starts. Only the detail callback and the
	 * follow callback cancel it.
	 */
	private AlertDialog alertDialog;

	/**
	 * Created in onCreate on the activity's thread. All view changes that request results cause
	 * are routed through it.
	 */
	private UIHandler uiHandler;
	/**
	 * Scratch slot that every callback overwrites with a freshly obtained Message right before
	 * sending it. It holds no state between calls.
	 */
	private Message msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj_user_home);

		imageLoader = ImageLoader.getInstance();

		// Clears the target view before each load, caches on disk, downsamples by a power-of-two
		// factor and decodes as RGB_565, which uses 2 bytes per pixel instead of 4. Loaded images
		// fade in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				// 加载图片的显示为渐变显示的方式
				.build();

		// nickname is dereferenced a few lines below, so the Intent must carry it.
		nickname = getIntent().getStringExtra("nickname");
		uid = getIntent().getLongExtra("uid", -1l);

		tvnickname = findTextViewById(R.id.kj_user_home_tv_nickname);

		// Titles longer than 8 characters are cut. A 10-character nickname shows its first 8
		// characters, then "...", then the page suffix. The full nickname still goes into
		// tvnickname.
		if (nickname.length() > 8) {
			this.findTextViewById(R.id.kj_user_home_tv_title).setText(
					nickname.substring(0, 8) + "...的主页");
		} else {
			this.findTextViewById(R.id.kj_user_home_tv_title).setText(
					nickname + "的主页");
		}

		tvnickname.setText(nickname);

		// The return button, the follow button, the message button, the section rows and their
		// icon buttons all share this activity as their click listener.
		findImageButtonById(R.id.kj_user_home_ib_return).setOnClickListener(
				this);
		btnGuanzhu = findButtonById(R.id.kj_user_home_btn_cancleguanzhu);
		btnGuanzhu.setOnClickListener(this);
		findButtonById(R.id.kj_user_home_btn_liuyan).setOnClickListener(this);

		findLinearLayoutById(R.id.kj_user_home_ll_chat).setOnClickListener(
				this);
		findLinearLayoutById(R.id.kj_user_home_ll_mypic).setOnClickListener(
				this);
		findLinearLayoutById(R.id.kj_user_home_ll_relationship)
				.setOnClickListener(this);
		findLinearLayoutById(R.id.kj_user_home_ll_share).setOnClickListener(
				this);
		findLinearLayoutById(R.id.kj_user_home_ll_myinfo).setOnClickListener(
				this);
		findLinearLayoutById(R.id.kj_user_home_ll_mychat).setOnClickListener(
				this);

		findImageViewById(R.id.kj_common_list_item_iv_arrow)
				.setOnClickListener(this);

		findLinearLayoutById(R.id.kj_user_home_ll_task).setOnClickListener(
				this);

		findImageButtonById(R.id.kj_user_home_ib_chat)
				.setOnClickListener(this);
		findImageButtonById(R.id.kj_user_home_ib_pic).setOnClickListener(this);
		findImageButtonById(R.id.kj_user_home_ib_relationship)
				.setOnClickListener(this);
		findImageButtonById(R.id.kj_user_home_ib_share).setOnClickListener(
				this);
		findImageButtonById(R.id.kj_user_home_ib_myinfo).setOnClickListener(
				this);

		findLinearLayoutById(R.id.kj_user_home_ll_mychat_more)
				.setOnClickListener(this);

		// kj_user_home_ll_task is both a click target and the container that the UIHANDLER_TASK
		// branch clears and refills with badge images.
		llTask = findLinearLayoutById(R.id.kj_user_home_ll_task);
		lllevel = findLinearLayoutById(R.id.kj_user_home_ll_lvupbar_center);
		tvlevel = findTextViewById(R.id.kj_user_home_tv_lvbar_text);
		tvCurLevel = findTextViewById(R.id.kj_user_home_tv_curlv);
		tvNextLevel = findTextViewById(R.id.kj_user_home_tv_nextlv);
		tvglod = findTextViewById(R.id.kj_user_home_tv_gold);
		tvvisit = findTextViewById(R.id.kj_user_home_tv_caifu_visit);
		tvfans = findTextViewById(R.id.kj_user_home_tv_caifu_fans);
		tvfav = findTextViewById(R.id.kj_user_home_tv_caifu_fav);
		tvchat = findTextViewById(R.id.kj_user_home_tv_caifu_chat);

		tvshare = findTextViewById(R.id.kj_user_home_tv_caifu_share);
		tvflower = findTextViewById(R.id.kj_user_home_tv_caifu_flower);

		llmypics = findLinearLayoutById(R.id.kj_user_home_ll_mypic);

		// These two rows are included chat item layouts, so the avatar and text views are looked
		// up inside each row rather than in the activity layout. Their taps open chatList entries
		// 0 and 1.
		chatLeft1 = findViewById(R.id.kj_user_home_chatitem1);
		chatLeft2 = findViewById(R.id.kj_user_home_chatitem2);

		chatLeft1.setOnClickListener(this);
		chatLeft2.setOnClickListener(this);

		ivchatHead1 = (ImageView) chatLeft1
				.findViewById(R.id.kj_chat_item_left_iv_avatar);
		ivchatHead2 = (ImageView) chatLeft2
				.findViewById(R.id.kj_chat_item_left_iv_avatar);

		tvchat1 = (TextView) chatLeft1
				.findViewById(R.id.kj_chat_item_left_text);
		tvchat2 = (TextView) chatLeft2
				.findViewById(R.id.kj_chat_item_left_text);

		tvChatTime1 = (TextView) chatLeft1
				.findViewById(R.id.kj_chat_item_left_text_time);
		tvChatTime2 = (TextView) chatLeft2
				.findViewById(R.id.kj_chat_item_left_text_time);
		tvchatUserName1 = (TextView) chatLeft1
				.findViewById(R.id.kj_chat_item_left_text_name);
		tvChatUserName2 = (TextView) chatLeft2
				.findViewById(R.id.kj_chat_item_left_text_name);

		// Must be created before the requests below, because any of their callbacks posts to it.
		uiHandler = new UIHandler();

		// With uid -1 or 0 nothing is requested, so the page keeps only the nickname from the
		// Intent and the section views keep their layout defaults.
		if (uid > 0) {

			// Only the detail request is tied to this dialog. The task, chat and photo requests
			// run without one.
			alertDialog = getAlertDialog();
			GeXingLog.logStr(UserHomeActivity.class, uid + "");
			// All four requests send the uid as a string. Their callbacks may finish in any order,
			// because each one redraws only its own section.
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.USER_DETAIL, call,
					new FParameter("uid", uid + ""));

			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.TASK_MISSION_LIST, calltask,
					new FParameter("uid", uid + ""));

			// Requests the user's chat sessions with size 2. The two chat item rows in onClick
			// read entries 0 and 1, and the chat preview uses entry 0.
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.ROOM_SESSION_LIST, chatcall,
					new FParameter("uid", uid + ""),
					new FParameter("type", "mood_join"),
					new FParameter("has_mood", "1"), new FParameter("size", "2"));

			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.USER_PHOTOS, photocall,
					new FParameter("uid", uid + ""));

		}

	}

	/**
	 * Every branch shares the Intent built here, which carries uid, nickname and the whole
	 * useritem as extras. Branches that open ChatFinalActivity for one chat item build their own
	 * Intent without these extras.
	 */
	@Override
	public void onClick(View v) {
		// Before the detail response arrives, a minimal item is built from the Intent's uid and
		// nickname so that the getUser() calls below and the follow toggle do not meet a null
		// useritem. Its user_caifu stays null, which keeps the info branch closed until real data
		// arrives.
		if (useritem == null) {
			StrangerDetailItem sdl = new StrangerDetailItem();
			sdl.setUid(uid + "");
			sdl.setNickname(nickname);
			useritem = new StrangerSingleItem();
			useritem.setUser(sdl);
		}
		Intent it = new Intent();
		it.putExtra("uid", useritem.getUser().getUid());
		it.putExtra("nickname", useritem.getUser().getNickname());
		it.putExtra("useritem", useritem);
		switch (v.getId()) {
		case R.id.kj_user_home_ib_return:
			finish();
			animationForOld();
			break;

		// Each section opens KJVisitHomeActivity with a "type" value: 6 for tasks, 0 for chat and
		// the "more" link, 2 for photos, 3 for relationships, 4 for shares and 7 for info.
		// CLEAR_TOP means the target's own code decides which tab to show.
		case R.id.kj_user_home_ll_task:
		case R.id.kj_user_home_iv_arrow:
			it.setClass(this, KJVisitHomeActivity.class);
			it.putExtra("type", 6);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			animationForNew();
			break;

		case R.id.kj_user_home_btn_cancleguanzhu:
			// The cancel parameter is "1" when the user is already followed and empty otherwise.
			// The follow button therefore toggles, and guanzhucall flips is_followed locally once
			// the server accepts the change.
			String cancel = "";
			if (useritem.getUser().isIs_followed()) {
				cancel = "1";
			}
			alertDialog = getAlertDialog();
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.GUANZHU_UPDATE, guanzhucall,
					new FParameter("id", uid + ""),
					new FParameter("cancel", cancel));
			break;

		// Replaces the shared nickname extra with the Intent's nickname and adds tid and an empty
		// dialogid for NewsFinalActivity.
		case R.id.kj_user_home_btn_liuyan:
			it.putExtra("nickname", nickname);
			it.putExtra("tid", uid + "");
			it.putExtra("dialogid", "");
			it.setClass(this, NewsFinalActivity.class);
			startActivity(it);
			animationForNew();
			break;

		case R.id.kj_user_home_ll_chat:
		case R.id.kj_user_home_ib_chat:
			it.setClass(this, KJVisitHomeActivity.class);
			it.putExtra("type", 0);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			animationForNew();
			break;
		case R.id.kj_user_home_ll_pic:

		case R.id.kj_user_home_ib_pic:
		case R.id.kj_user_home_ll_mypic:
			it.setClass(this, KJVisitHomeActivity.class);
			it.putExtra("type", 2);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			animationForNew();
			break;
		case R.id.kj_user_home_ll_relationship:
		case R.id.kj_user_home_ib_relationship:
			it.setClass(this, KJVisitHomeActivity.class);
			it.putExtra("type", 3);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			animationForNew();
			break;
		case R.id.kj_user_home_ll_share:
		case R.id.kj_user_home_ib_share:
			it.setClass(this, KJVisitHomeActivity.class);
			it.putExtra("type", 4);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			animationForNew();
			break;
		case R.id.kj_user_home_ll_myinfo:
		case R.id.kj_user_home_ib_myinfo:
			// Opens only after the detail response has supplied user_caifu. Before that, the tap
			// does nothing.
			if (useritem != null && useritem.getUser_caifu() != null) {
				it.setClass(this, KJVisitHomeActivity.class);
				it.putExtra("type", 7);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				animationForNew();
			}
			break;
		// Passes the session's id, is_untrack flag, user name and current count, and starts
		// ChatFinalActivity for a result with request code 10.
		case R.id.kj_user_home_ll_mychat:
			if (chatListItem != null) {
				it.setClass(this, ChatFinalActivity.class);
				it.putExtra("chatId", chatListItem.getChat_Id());
				
				it.putExtra("is_untrack", chatListItem.isIs_untrack());
				it.putExtra("user_name", chatListItem.getUser_name());
				it.putExtra("cur_count", chatListItem.getCur_count());
				startActivityForResult(it, 10);
				animationForNew();
			}
			break;
		// The size checks keep the two fixed rows from opening a session the list does not
		// contain. Row 2 needs at least two entries.
		case R.id.kj_user_home_chatitem1:
			if (chatList != null && chatList.size() > 0) {
				Intent intent = new Intent(this, ChatFinalActivity.class);
				intent.putExtra("chatId", chatList.get(0).getChat_Id());
				startActivity(intent);
				animationForNew();
			}

			break;
		case R.id.kj_user_home_chatitem2:
			if (chatList != null && chatList.size() > 1) {

				Intent intent = new Intent(this, ChatFinalActivity.class);
				intent.putExtra("chatId", chatList.get(1).getChat_Id());
				startActivity(intent);
				animationForNew();
			}
			break;
		case R.id.kj_user_home_ll_mychat_more:
			it.setClass(this, KJVisitHomeActivity.class);
			it.putExtra("type", 0);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			animationForNew();
			break;
		}
	}

	/**
	 * Callback for the user detail request. Every outcome cancels the progress dialog.
	 */
	FInterfaceCallBack call = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long time) {
			alertDialog.cancel();
			debug("request time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket packet) {
			alertDialog.cancel();
			// An empty body leaves useritem as it was, which may be the minimal item built in
			// onClick. A message is posted only when useritem is non-null.
			if (!"".equals(packet.getJsonData())) {
				useritem = JSON.parseObject(packet.getJsonData(), StrangerSingleItem.class);
			}
			if (useritem != null) {
				msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		}

		// Errors travel as what 2 with the message under the "err" key, which the handler shows as
		// a toast. The same pattern appears in the other three callbacks.
		@Override
		public void RequestError(FInterfaceDataError error) {
			alertDialog.cancel();
			msg = uiHandler.obtainMessage();
			Bundle buddle = new Bundle();
			buddle.putString("err", error.ErrorMessage);
			msg.what = 2;
			msg.setData(buddle);
			uiHandler.sendMessage(msg);

			debug("request error");

			debug("request error");

		}
	};

	/**
	 * Callback for the task list. It does not touch the dialog, and a timeout is only logged.
	 */
	FInterfaceCallBack calltask = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long time) {

			debug("request time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket packet) {

			if (!"".equals(packet.getJsonData())) {
				taskList = JSON.parseObject(packet.getJsonData(), TaskList.class);
			}
			if (taskList != null) {
				msg = uiHandler.obtainMessage();
				msg.what = UIHANDLER_TASK;
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void RequestError(FInterfaceDataError error) {
			msg = uiHandler.obtainMessage();
			Bundle buddle = new Bundle();
			buddle.putString("err", error.ErrorMessage);
			msg.what = 2;
			msg.setData(buddle);
			uiHandler.sendMessage(msg);
		}
	};

	/**
	 * Callback for chat sessions. The body is an object whose "list" field holds the session
	 * array.
	 */
	FInterfaceCallBack chatcall = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long time) {
			debug("request time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket packet) {
			if (!"".equals(packet.getJsonData())) {
				try {
					// If the body has no "list" field or is not valid JSON, the exception is
					// printed and chatList keeps its earlier value. On the first response that
					// value is null, so no UI message is sent.
					JSONObject obj = new JSONObject(packet.getJsonData());
					chatList = JSON.parseArray(obj.getString("list"),ChatListItem.class);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			if (chatList != null) {
				msg = uiHandler.obtainMessage();
				msg.what = UPDATE_CHAT_UI;
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void RequestError(FInterfaceDataError error) {
			msg = uiHandler.obtainMessage();
			Bundle buddle = new Bundle();
			buddle.putString("err", error.ErrorMessage);
			msg.what = 2;
			msg.setData(buddle);
			uiHandler.sendMessage(msg);
		}
	};

	/**
	 * Callback for photos. The body is parsed as a plain JSON array of image URL strings.
	 */
	FInterfaceCallBack photocall = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long time) {
			debug("request time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket packet) {

			if (!"".equals(packet.getJsonData())) {
				photoList = JSON.parseArray(
						packet.getJsonData(), String.class);
			}
			if (photoList != null) {
				msg = uiHandler.obtainMessage();
				msg.what = UPDATE_PHOTO_UI;
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void RequestError(FInterfaceDataError error) {
			msg = uiHandler.obtainMessage();
			Bundle buddle = new Bundle();
			buddle.putString("err", error.ErrorMessage);
			msg.what = 2;
			msg.setData(buddle);
			uiHandler.sendMessage(msg);
			debug("request error");

			debug("request error");
		}
	};

	/**
	 * Callback for the follow toggle sent from onClick.
	 */
	FInterfaceCallBack guanzhucall = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long time) {
			alertDialog.cancel();
			debug("request time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket packet) {
			alertDialog.cancel();

			// Only the response code "E0000000" counts as accepted. Any other code leaves
			// is_followed and the button unchanged.
			if ("E0000000".equals(packet.getJsonCode())) {
				// The local flag is flipped rather than re-read from the server, so it must start
				// in the state the request was built from in onClick.
				if (useritem.getUser().isIs_followed()) {
					useritem.getUser().setIs_followed(false);
				} else {
					useritem.getUser().setIs_followed(true);
				}
				// msg.obj carries the response code, although the UPDATE_GUANZHU_UI branch reads
				// only is_followed.
				msg = uiHandler.obtainMessage();
				msg.obj = packet.JsonCode;
				msg.what = UPDATE_GUANZHU_UI;
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void RequestError(FInterfaceDataError error) {
			alertDialog.cancel();
			msg = uiHandler.obtainMessage();
			Bundle buddle = new Bundle();
			buddle.putString("err", error.ErrorMessage);
			msg.what = 2;
			msg.setData(buddle);
			uiHandler.sendMessage(msg);

			debug("request error");

			debug("request error");

		}
	};

	/**
	 * Builds a preview view for one chat session. It contains a title bar with the unread count,
	 * starter name, optional repost name and participant count, followed by a list of message
	 * rows.
	 */
	public View getView(final ChatListItem item) {
		long newsNum = item.getNew_msg();
		// A new layout is inflated on each call, and the title lookups are scoped to titleLl so
		// they resolve inside this item rather than the activity.
		View itemView = inflate(R.layout.kj_chat_list_item);
		View sanjiaoView = itemView
				.findViewById(R.id.kj_chat_list_item_ll_sanjiao);
		sanjiaoView.setVisibility(View.GONE);
		LinearLayout titleLl = (LinearLayout) itemView
				.findViewById(R.id.kj_chat_list_item_ll_title);
		// A positive unread count shows the badge, and counts above 99 get a leading plus, so 150
		// shows as "+150". A count of zero or below hides the badge.
		if (newsNum > 0) {
			findTextViewById(R.id.kj_chat_title_new_text, titleLl).setVisibility(
					View.VISIBLE);
			if (newsNum > 99) {
				findTextViewById(R.id.kj_chat_title_new_text, titleLl).setText(
						"+" + newsNum);
			} else {
				findTextViewById(R.id.kj_chat_title_new_text, titleLl).setText(
						newsNum + "");
			}
		} else {
			findTextViewById(R.id.kj_chat_title_new_text, titleLl).setVisibility(
					View.GONE);
		}

		// Names longer than 4 characters become their first 4 characters plus "...", so a
		// 6-character name shows 4 characters and the ellipsis. Repost names are shortened the
		// same way.
		String userFaqi;
		if (item.getUser_name().length() > 4) {
			userFaqi = item.getUser_name().substring(0, 4) + "...";
		} else {
			userFaqi = item.getUser_name() ;
		}

		findTextViewById(R.id.kj_chat_title_tv_faqiren, titleLl).setText(userFaqi);

		// A repost name that is blank after trimming hides the repost name and both of its label
		// views.
		if (item.getRepost_user_name() != null
				&& !item.getRepost_user_name().trim().equals("")) {

			String userRepost;
			if (item.getRepost_user_name().length() > 4) {
				userRepost = item.getRepost_user_name().substring(0, 4) + "...";
			} else {
				userRepost = item.getRepost_user_name();
			}

			findTextViewById(R.id.kj_chat_title_tv_zhuanfaren, titleLl).setVisibility(
					View.VISIBLE);
			findTextViewById(R.id.kj_chat_title_tv_luohao_zuo, titleLl).setVisibility(
					View.VISIBLE);
			findTextViewById(R.id.kj_chat_title_tv_zhuanfa, titleLl).setVisibility(
					View.VISIBLE);
			findTextViewById(R.id.kj_chat_title_tv_zhuanfaren, titleLl).setText(
					userRepost);
		} else {
			findTextViewById(R.id.kj_chat_title_tv_zhuanfaren, titleLl).setVisibility(
					View.GONE);
			findTextViewById(R.id.kj_chat_title_tv_luohao_zuo, titleLl).setVisibility(
					View.GONE);
			findTextViewById(R.id.kj_chat_title_tv_zhuanfa, titleLl).setVisibility(
					View.GONE);
		}

		findTextViewById(R.id.kj_chat_title_tv_people, titleLl).setText(
				Long.toString(item.getCur_count()));

		LinearLayout listLl = (LinearLayout) itemView
				.findViewById(R.id.kj_chat_list_item_ll_lv);

		// Guards against stale rows, because the same layout ID may already hold children.
		listLl.removeAllViews();

		List<ChatSingleItem> list = item.getChatingItemList();

		if (list != null && list.size() > 0) {
			Long chatcount = item.getChatCount();

			boolean addll = false;

			// A missing chat count, or one above 4, switches to collapsed mode. That mode always
			// draws 5 rows: list entry 0, a kj_chat_item_shenglue row, then list entries 1, 2 and
			// 3.
			if (chatcount == null || chatcount > 4) {
				addll = true;
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// In uncollapsed mode the loop runs chatcount times and reads list entries 0 to
			// chatcount-1 directly. A count of 3 draws entries 0, 1 and 2.
			Long num = addll ? 5 : chatcount;
			for (int i = 0; i < num; i++) {
				LinearLayout itemLl;
				if (i == 1 && addll) {
					itemLl = (LinearLayout) inflate(R.layout.kj_chat_item_shenglue);
				} else {
					ChatSingleItem singleItem;
					// In collapsed mode, row i shows entry i-1 for i of 2 and above, because row 1
					// is used by the inserted row.
					if (addll && i > 0) {
						singleItem = list.get(i - 1);
					} else {
						singleItem = list.get(i);
					}
					// Messages whose sender ID matches MainService.user use the right-aligned
					// layout. All others use the left-aligned layout, which is filled the same
					// way.
					if (singleItem.getLiuyanUser().getUser_id() == MainService.user
							.getId()) {
						itemLl = (LinearLayout) inflate(R.layout.kj_chat_item_right);
						((TextView) itemLl
								.findViewById(R.id.kj_chat_item_right_text))
								.setText(Html
										.fromHtml(
												StringUtils.getCharSequence(singleItem
														.getLiuyanText()
														.getText_content())
												,
												getter, null));
						((TextView) itemLl
								.findViewById(R.id.kj_chat_item_right_text_name))
								.setText(singleItem.getLiuyanUser()
										.getUser_nickname());
						((TextView) itemLl
								.findViewById(R.id.kj_chat_item_right_text_time))
								.setText(singleItem.getLiuyanText()
										.getText_time());

						((ImageView) itemLl
								.findViewById(R.id.kj_chat_item_right_iv_avatar))
								.setImageResource(R.drawable.default_avatar);

						// The avatar is reset to the default drawable first so a recycled view
						// shows no stale image. When the load succeeds, the bitmap is rounded with
						// radius 10 before it is shown.
						imageLoader
								.displayImage(
										singleItem.getLiuyanUser()
												.getUser_avatar(),
										(ImageView) itemLl
												.findViewById(R.id.kj_chat_item_right_iv_avatar),
										new ImageLoadingListener() {

											@Override
											public void onLoadingStarted(
													String imageUri, View view) {

											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {

											}

											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage) {
												loadedImage = CircleImageUtils
														.toRoundCorner(loadedImage, 10);
												((ImageView) view)
														.setImageBitmap(loadedImage);
											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View view) {

											}
										});
						// A final copy is needed so the anonymous listener can capture the loop's
						// message.
						final ChatSingleItem singleItem1 = singleItem;
						itemLl.findViewById(R.id.kj_chat_item_right_iv_avatar)
								.setOnClickListener(
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// A tap on a sender's own avatar opens
												// SelfHomeActivity. Any other sender opens a new
												// UserHomeActivity with that user's id and nickname.
												Intent it = new Intent();
												if (singleItem1.getLiuyanUser()
														.getUser_id() == MainService.user
														.getId()) {
													it.setClass(
															UserHomeActivity.this,
															SelfHomeActivity.class);
												} else {
													it.setClass(
															UserHomeActivity.this,
															UserHomeActivity.class);
												}
												it.putExtra(
														"uid",
														singleItem1
																.getLiuyanUser()
																.getUser_id());
												it.putExtra(
														"nickname",
														singleItem1
																.getLiuyanUser()
																.getUser_nickname());
												startActivity(it);
												animationForNew();
											}
										});

						LinearLayout picRightLl = (LinearLayout) itemLl
								.findViewById(R.id.kj_chat_item_right_ll_pic);
						// picLen, view1, view2 and view3 are fields that each row reuses while it
						// is built. They carry no meaning outside getView.
						picLen = singleItem
								.getLiuyanText().getTextPics().length;
						// With no pictures the container is hidden. Otherwise the first picLen of
						// the three slots are made visible and loaded in order.
						if (picLen == 0) {
							picRightLl.setVisibility(View.GONE);
						} else {
							picRightLl.setVisibility(View.VISIBLE);
							view1 = (ImageView) picRightLl
									.findViewById(R.id.kj_chat_item_right_iv_pic1);
							view2 = (ImageView) picRightLl
									.findViewById(R.id.kj_chat_item_right_iv_pic2);
							view3 = (ImageView) picRightLl
									.findViewById(R.id.kj_chat_item_right_iv_pic3);

							ImageView[] views = new ImageView[3];
							views[0] = view1;
							views[1] = view2;
							views[2] = view3;

							for (int j = 0; j < picLen; j++) {
								views[j].setVisibility(View.VISIBLE);
								imageLoader
										.displayImage(
												singleItem.getLiuyanText()
														.getTextPics()[j],
												views[j], options);
							}
						}

					} else {
						itemLl = (LinearLayout) inflate(R.layout.kj_chat_item_left);
						((TextView) itemLl
								.findViewById(R.id.kj_chat_item_left_text))
								.setText(Html
										.fromHtml(
												StringUtils.getCharSequence(singleItem
														.getLiuyanText()
														.getText_content()),
												getter, null));

						((TextView) itemLl
								.findViewById(R.id.kj_chat_item_left_text_name))
								.setText(singleItem.getLiuyanUser()
										.getUser_nickname());
						((TextView) itemLl
								.findViewById(R.id.kj_chat_item_left_text_time))
								.setText(singleItem.getLiuyanText()
										.getText_time());
						((ImageView) itemLl
								.findViewById(R.id.kj_chat_item_left_iv_avatar))
								.setImageResource(R.drawable.default_avatar);

						((ImageView) itemLl
								.findViewById(R.id.kj_chat_item_left_iv_avatar))
								.setTag(singleItem.getLiuyanUser()
										.getUser_avatar());
						// The left-aligned avatar is also tagged with its URL before loading.
						// Otherwise it loads, rounds and responds to taps exactly as the
						// right-aligned avatar does.
						imageLoader
								.displayImage(
										singleItem.getLiuyanUser()
												.getUser_avatar(),
										(ImageView) itemLl
												.findViewById(R.id.kj_chat_item_left_iv_avatar),
										new ImageLoadingListener() {

											@Override
											public void onLoadingStarted(
													String imageUri, View view) {

											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {

											}

											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage) {
												loadedImage = CircleImageUtils
														.toRoundCorner(loadedImage, 10);
												((ImageView) view)
														.setImageBitmap(loadedImage);
											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View view) {

											}
										});
						// This copy must stay final for the left-aligned avatar listener, as it
						// does for the right-aligned one.
						final ChatSingleItem singleItem1 = singleItem;
						itemLl.findViewById(R.id.kj_chat_item_left_iv_avatar)
								.setOnClickListener(
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent it = new Intent();
												if (singleItem1.getLiuyanUser()
														.getUser_id() == MainService.user
														.getId()) {
													it.setClass(
															UserHomeActivity.this,
															SelfHomeActivity.class);
												} else {
													it.setClass(
															UserHomeActivity.this,
															UserHomeActivity.class);
												}
												it.putExtra(
														"uid",
														singleItem1
																.getLiuyanUser()
																.getUser_id());
												it.putExtra(
														"nickname",
														singleItem1
																.getLiuyanUser()
																.getUser_nickname());
												startActivity(it);
												animationForNew();
											}
										});

						LinearLayout picLeftLl = (LinearLayout) itemLl
								.findViewById(R.id.kj_chat_item_left_ll_pic);
						picLen = singleItem
								.getLiuyanText().getTextPics().length;
						if (picLen == 0) {
							picLeftLl.setVisibility(View.GONE);
						} else {
							picLeftLl.setVisibility(View.VISIBLE);
							view1 = (ImageView) picLeftLl
									.findViewById(R.id.kj_chat_item_left_iv_pic1);
							view2 = (ImageView) picLeftLl
									.findViewById(R.id.kj_chat_item_left_iv_pic2);
							view3 = (ImageView) picLeftLl
									.findViewById(R.id.kj_chat_item_left_iv_pic3);

							ImageView[] views1 = new ImageView[3];
							views1[0] = view1;
							views1[1] = view2;
							views1[2] = view3;

							for (int j = 0; j < picLen; j++) {
								views1[j].setVisibility(View.VISIBLE);
								imageLoader
										.displayImage(
												singleItem.getLiuyanText()
														.getTextPics()[j],
												views1[j], options);
							}
						}
					}
				}
				// Each row is added with full width and its own content height.
				listLl.addView(itemLl, lp);
			}
		}
		return itemView;
	}

	private ImageView view1, view2, view3;

	private int picLen = 0;

	/**
	 * Html.fromHtml calls this for each img tag in a message. The tag's source is handed to
	 * FaceUtils, so emoticon markup in chat text renders as drawables.
	 */
	public android.text.Html.ImageGetter getter = new android.text.Html.ImageGetter() {

		public Drawable getDrawable(String source) {
			return FaceUtils.getFaceDrawable(UserHomeActivity.this, source);
		}
	};

	/**
	 * An inner non-static Handler. It reads the activity's fields directly, so it sees the values
	 * a callback stored just before posting.
	 */
	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Each what code redraws one section from the field its callback filled.
			switch (msg.what) {
			// Refreshes the name, the follow button, the level bar and the count fields from
			// useritem.
			case 0:
				if (useritem.getUser() != null) {
					tvnickname.setText(useritem.getUser().getNickname());

					if (useritem.getUser().isIs_followed()) {
						btnGuanzhu.setText("取消关注");
						btnGuanzhu.setTextSize(10);
					} else {
						btnGuanzhu.setText("关注");
						btnGuanzhu.setTextSize(15);
					}
				}

				if (useritem.getUser_caifu() != null) {
					int level = useritem.getUser_caifu().getLevel();
					int exp = useritem.getUser_caifu().getExp();

					int next_exp = useritem.getUser_caifu().getGold_exp();

					int exp_num = 0;

					// The level bar percentage is exp * 100 / next_exp, using integer division.
					// For example, exp 30 and next_exp 120 give 25, which becomes the bar's weight
					// and the text "25%". A next_exp of 0 or below leaves 0.
					if (next_exp > 0) {
						exp_num = exp * 100 / next_exp;
					}

					LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) lllevel
							.getLayoutParams());// 取控件当前的布局参数
					if (layoutParams != null) {
						layoutParams.weight = exp_num;
						lllevel.setLayoutParams(layoutParams);

					}

					tvlevel.setText(exp_num + "%");
					tvCurLevel.setText("lv" + level);
					// The next level is always shown as the current level plus one.
					tvNextLevel.setText("lv" + (level + 1));

					tvglod.setText("" + useritem.getUser_caifu().getGold());
					tvfans.setText(""
							+ useritem.getUser_caifu().getFans_num());
					tvvisit.setText(""
							+ useritem.getUser_caifu().getViste_num());
					tvshare.setText(""
							+ useritem.getUser_caifu().getPost_num());

					tvfav.setText(""
							+ useritem.getUser_caifu().getFavorited());

					tvflower.setText(""
							+ useritem.getUser_caifu().getBe_like());

					tvchat.setText(""
							+ useritem.getUser_caifu().getChat_num());

				}

				break;
			case 2:
				toast(msg.getData().getString("err"));
				break;
			// Shows at most four badges. A total of 7 draws items 0 to 3, and a total of 2 draws
			// items 0 and 1. The loop trusts task_total_num to count items in getItems().
			case UIHANDLER_TASK:
				if (taskList != null) {
					final int i = taskList.getTask_total_num() > 4 ? 4
							: taskList.getTask_total_num();
					llTask.removeAllViews();

					for (int j = 0; j < i; j++) {
						final TaskListItem tli = taskList.getItems().get(j);
						ImageView iv = new ImageView(UserHomeActivity.this);
						iv.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						iv.setScaleType(ImageView.ScaleType.CENTER);
						iv.setPadding(2, 2, 2, 2);
						imageLoader.displayImage(tli.getJiangzhang_pic(), iv,
								options);

						llTask.addView(iv);
					}
				}
				break;
			case UPDATE_CHAT_UI:
				if (chatList != null && chatList.size() > 0) {
					findLinearLayoutById(R.id.kj_user_home_ll_mychat).setVisibility(View.VISIBLE);
					// Only the first session is rendered into the chat section. The "more" row
					// becomes visible alongside it.
					chatListItem = chatList.get(0);

					findLinearLayoutById(R.id.kj_user_home_ll_mychat).addView(
							getView(chatListItem));

					findLinearLayoutById(R.id.kj_user_home_ll_mychat_more).setVisibility(
							View.VISIBLE);

				}
				break;
			// Sizes each photo so that four fit across the screen. A 720-pixel width gives
			// 720/4-15 = 165 pixels per side, and with 5-pixel margins each cell takes 175 pixels,
			// or 700 for four. An empty list hides the section.
			case UPDATE_PHOTO_UI:
				if (photoList != null && photoList.size() > 0) {
					llmypics.setVisibility(View.VISIBLE);

					DisplayMetrics metric = new DisplayMetrics();

					getWindowManager().getDefaultDisplay().getMetrics(metric);

					int w = metric.widthPixels / 4 - 15;

					for (int i = 0; i < photoList.size(); i++) {
						String url = photoList.get(i);
						ImageView iv = new ImageView(UserHomeActivity.this);
						
						LinearLayout.LayoutParams params =new  LinearLayout.LayoutParams(w, w);
						params.setMargins(5, 5, 5, 5);
						// The error drawable is set as the background, so it stays behind the
						// photo and shows if the photo fails to load.
						iv.setBackgroundDrawable(getThemeDrawable(R.drawable.pic_error2));
						iv.setLayoutParams(params);

						imageLoader.displayImage(url, iv, options);
						llmypics.addView(iv);
					}

				} else {
					llmypics.setVisibility(View.GONE);
				}
				break;
			// Sets the follow button from the flag that guanzhucall just flipped. The texts and
			// sizes match the detail refresh in case 0.
			case UPDATE_GUANZHU_UI:
				if (useritem.getUser().isIs_followed()) {
					btnGuanzhu.setText("取消关注");
					btnGuanzhu.setTextSize(10);
				} else {
					btnGuanzhu.setText("关注");
					btnGuanzhu.setTextSize(15);
				}
				break;
			}

		}
	}
}
