/*
 * Runs a chat-style conversation screen. On creation it requests the first page of items for the
 * conversation named by the "tid" extra, and a Timer then re-polls every five seconds for items
 * after the last one held. Network results arrive through several FInterfaceCallBack fields, which
 * merge parsed pages into the shared data list and post numbered messages to UIHandler, the only
 * place the list adapter is built or refreshed. Sending text, deleting items and uploading a
 * captured or picked photo each register a request whose callback reports back through the same
 * handler. The isadd flag keeps list loads from overlapping: a scroll load or timer poll clears
 * it, and most result paths set it back.
 */
package com.landedor.kj.ui.itemfinal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.landedor.app.MyApplication;
import com.landedor.kj.model.ChatItemBean;
import com.landedor.kj.ui.adapter.NewsFinalAdapter;
import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.kj.ui.single.KJNewsCenterHomeActivity;
import com.landedor.logic.MainService;
import com.landedor.ui.adapter.gexing.FaceAdapter;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StorageUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UploadUtils;
import com.landedor.zipai.ui.R;
import com.umeng.analytics.MobclickAgent;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFinalActivity extends KJBaseActivity {
	/**
	 * Hidden by every outcome of the list-load callback: success, error or timeout.
	 */
	protected LinearLayout progressLl;

	protected LinearLayout loadll; // 加载

	protected LinearLayout menull; // 顶底

	protected LinearLayout messll;

	protected TextView titleTv;

	protected ListView listView;

	protected LinearLayout faceLl;

	protected LinearLayout noneLl;

	protected NewsFinalAdapter adapter;

	protected String action;

	/**
	 * Shared by callbacks and updateListView; each sender obtains a fresh Message from uiHandler
	 * into it just before posting.
	 */
	private Message msg;

	private Button facebt;

	protected long uid;

	protected int page = 1;

	private Button sendbt;

	private EditText etext;

	private Button deletebt;

	private GridView gv;

	/**
	 * Tracks whether the face button last opened the emoji panel; each face-button click flips it.
	 */
	private boolean isFace = false;

	private int index;

	private ImageButton backib;

	/**
	 * All chat items shown. It starts null, takes the first parsed page as is, then grows at the
	 * end by each later page that is not already fully contained. A single delete removes the
	 * entry at position p.
	 */
	private List<ChatItemBean> data;

	/**
	 * Most recently parsed page; UIHandler code 0 adds its size to the selection so the view stays
	 * on the same rows after an append.
	 */
	private List<ChatItemBean> mList;

	private String nickname;

	private TextView loadtv;

	private int pagesize = 30;

	/**
	 * Load gate: loadDate requests only while it is true. It is cleared when a scroll load or poll
	 * starts, and set back by handler codes 0, 1, 5 and 10 and by timeout and error callbacks.
	 */
	private boolean isadd = true;

	private boolean isfirstLiuyan = false;

	/**
	 * Position of the row tapped last; the item menu and singleDeleteCall both index data with it.
	 */
	private int p;

	private String[] menu;

	private String tid;

	private String faceText;

	private UIHandler uiHandler;

	private boolean istop = true;

	private boolean isfirst = false;

	/**
	 * From the "isfn" extra; when set, finishThis reopens the news center home instead of only
	 * finishing.
	 */
	private boolean isFromNotification = false;

	/**
	 * Progress dialog from getAlertDialog, shown while a delete request runs and cancelled by the
	 * delete callbacks or by handler codes 2, 4 and 11.
	 */
	private AlertDialog alertdialog;

	/**
	 * Stays "0" unless the "dialogid" extra is non-empty; sent with single-item deletes and with
	 * every send.
	 */
	private String dialogid = "0";

	/**
	 * Replaced from each successful list response; the adapter receives it only when it is first
	 * created.
	 */
	private String avatar = "";

	private boolean isrefresh;

	/**
	 * Separate dialog for photo uploads, dismissed by every upload callback outcome while it is
	 * showing.
	 */
	private AlertDialog alertDialog;

	private Timer chatTimer;

	private TimerTask chatTimerTask;

	/**
	 * True when the latest touch event on the list was ACTION_UP, and true before any touch. The
	 * scroll listener loads newer items only in that state.
	 */
	private boolean up = true;

	boolean movetrue;

	int startY;

	private Button kj_liuyan_final_bt_pic;

	/**
	 * Handler what-codes. They share the switch with the literal codes 0, 1, 2, 3 and 5, so any
	 * new code must avoid all of them.
	 */
	public static final int UPDATE_HUIFU_UI=10;

	public static final int UPDATE_DELETE_UI=11;

	public static final int UPDATA_SINGLE_DELETE_UI=4;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		debug("in liuyanfinal onCreate");
		setContentView(R.layout.kj_liuyan_final);

		nickname = getIntent().getStringExtra("nickname");
		tid = getIntent().getStringExtra("tid");
		String did = getIntent().getStringExtra("dialogid");
		// The extra replaces the "0" default only when it is present and non-empty.
		if(did!=null&&!did.isEmpty()){
			dialogid = did;
		}
		progressLl = findLinearLayoutById(R.id.kj_liuyan_final_ll_progress);
		isFromNotification = getIntent().getBooleanExtra("isfn", false);
		listView = (ListView) findViewById(R.id.kj_liuyan_final_listview);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		loadll = findLinearLayoutById(R.id.kj_liuyan_final_ll_load);
		backib = findImageButtonById(R.id.kj_liuyan_final_ib_return);
		menull = findLinearLayoutById(R.id.kj_liuyan_final_ll_menu);
		faceLl = findLinearLayoutById(R.id.kj_liuyan_final_ll_face);
		messll = findLinearLayoutById(R.id.kj_liuyan_final_ll_message);

		facebt = findButtonById(R.id.kj_liuyan_final_bt_face);
		sendbt = findButtonById(R.id.kj_liuyan_final_bt_send);
		etext = findEditTextById(R.id.kj_liuyan_final_et_message);
		loadtv = findTextViewById(R.id.kj_liuyan_final_tv_loading);
		deletebt = findButtonById(R.id.kj_liuyan_final_bt_delete);
		
		kj_liuyan_final_bt_pic = findButtonById(R.id.kj_liuyan_final_bt_pic);
		kj_liuyan_final_bt_pic.setVisibility(View.VISIBLE);
		
		// The whole-conversation delete button starts hidden, though its click case in onClick
		// stays wired.
		deletebt.setVisibility(View.GONE);
		// Gaining focus hides the emoji panel. On losing focus, if the picture button took focus
		// it is clicked, and if the face button took focus the keyboard is hidden and the panel
		// shown.
		etext.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					faceLl.setVisibility(View.GONE);
				} else {
					if(kj_liuyan_final_bt_pic.hasFocus()){
						kj_liuyan_final_bt_pic.performClick();
					}else if (facebt.hasFocus()) {
						input(v);
						faceLl.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Caps the input at 120 units as measured by StringUtils.getTextCount. Longer text is cut
		// by getSubStringIfCountOut, written back and the caret moved to the end; setText fires
		// this listener again with the shortened text.
		etext.addTextChangedListener(new TextWatcher() {
			private int maxCount=120;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str=s.toString();
				float textCount=StringUtils.getTextCount(str);
				if(textCount>this.maxCount){
					str=StringUtils.getSubStringIfCountOut(str, this.maxCount);
					etext.setText(str);
					etext.setSelection(str.length());
				}
				textCount=StringUtils.getTextCount(str);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}

		});
		gv = (GridView) findViewById(R.id.kj_liuyan_final_gv_face);
		FaceAdapter faceadapter = new FaceAdapter(this, FaceUtils.getFaceResource());
		gv.setAdapter(faceadapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid item value is parsed as an int resource id; insertFace looks up the
				// face text by position.
				insertFace(position, Integer.parseInt(parent.getItemAtPosition(position).toString()));
			}
		});
		backib.setOnClickListener(this);
		deletebt.setOnClickListener(this);
		facebt.setOnClickListener(this);
		sendbt.setOnClickListener(this);
		kj_liuyan_final_bt_pic.setOnClickListener(this);
		menull.setOnClickListener(this);
		menull.findViewById(R.id.kj_liuyan_final_menu_tv_bottom).setOnClickListener(this);
		menull.findViewById(R.id.kj_liuyan_final_menu_tv_top).setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is stored before the menu opens, because the dialog listener reads
				// data.get(p) only when an option is picked.
				p = position;
				menu = new String[] { "复制全文", "分享全文", "删除", "返回" };
				new AlertDialog.Builder(NewsFinalActivity.this).setItems(menu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Read for every choice, including the last one, which only closes the
						// menu.
						String text = data.get(p).getContent();
						switch (which) {
						case 0:
							ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipBoard.setText(text);
							Toast.makeText(NewsFinalActivity.this, "已成功复制", 100).show();
							break;
						case 1:
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							// The shared text carries a fixed tag suffix after the item content.
							intent.putExtra(Intent.EXTRA_TEXT, text + "@个性网#留言#");
							startActivity(Intent.createChooser(intent, "选择分享方式"));
							break;
						case 2:
							if (menu.length == 4) {
								if (p == 0) {
									isfirstLiuyan = true;
								}
								// Deletes one item by conversation id, item id and tid; the
								// progress dialog stays up until singleDeleteCall answers.
								FInterfaceManager
										.getInstance()
										.RegistrationInterfaceTasks(FInterfaceEnumerate.CHAT_DEL_ITEM, singleDeleteCall,
												new FParameter("dialog_id", dialogid),
												new FParameter("chat_id",
														data.get(p).getId()),
												new FParameter("fid", tid));
								alertdialog = getAlertDialog();
							}
							break;
						case 3:
							break;
						}
					}
				}).show();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when the last visible row is the last item of data, the list is idle,
				// the first visible row is not 0 and the finger is up. Example: with 40 items,
				// rows 25 to 39 visible and the list idle after a lift, it loads items after item
				// 39's id.
				if (data != null && view.getLastVisiblePosition() == data.size() - 1) {
					// load newer items only when idle and not resting at the very top
					if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() != 0) {
						if (up) {
							istop = false;
							toast("更近数据加载中.....");
							// The negated page size is passed, but loadDate does not send it; the
							// request is keyed by the last item's id.
							loadDate(data.get(data.size() - 1).getId(), -pagesize);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves scrolling and row clicks to the list's own handling.
				up = event.getAction() == MotionEvent.ACTION_UP;
				return false;
			}
		});
		isrefresh = true;
		// The first page is requested with pid "0" and pageid "1"; its result goes to call.
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.MSG_DETAIL, call,
				new FParameter("fid", tid), new FParameter("pid", "0"), new FParameter("pageid", "1"));
		uiHandler = new UIHandler();
		// Polling starts after uiHandler exists, because poll results post to it.
		startChatCicle();
	}

	/**
	 * Polls on a Timer thread every 5000 ms after a 5000 ms delay. With items held it asks for
	 * those after the last item's id, otherwise it repeats the first-page request. Both go to
	 * cicleCall, which shows no toasts, so polling stays silent.
	 */
	private void startChatCicle() {
		chatTimerTask = new TimerTask() {
			@Override
			public void run() {
				if(data!=null&&!data.isEmpty()){
					isadd = false;
					int pageid = 1;
					FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.MSG_DETAIL, cicleCall,
							new FParameter("fid", tid), new FParameter("pid", data.get(data.size() - 1).getId()), new FParameter("pageid", "" + pageid));
				}else{
					FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.MSG_DETAIL, cicleCall,
							new FParameter("fid", tid), new FParameter("pid", "0"), new FParameter("pageid", "1"));
				}
			}
		};
		chatTimer = new Timer();
		chatTimer.schedule(chatTimerTask, 5000,5000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both the task and the timer stops further polls once the screen is destroyed.
		chatTimerTask.cancel();
		chatTimerTask=null;
		chatTimer.cancel();
		chatTimer=null;
	}

	/**
	 * Handles first-page, scroll and post-send loads. The packet's "data" field is itself a JSON
	 * string with "avatar", "curpage" and "list". An empty list, or a page whose items are all
	 * already held, posts code 1. A new page is appended and code 0 refreshes the view.
	 */
	FInterfaceCallBack call = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long arg0) {
			
			progressLl.setVisibility(View.GONE);
			isadd = true;
			uiHandler.sendEmptyMessage(3);
			debug("request time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket pack) {
			debug("request successful");
			progressLl.setVisibility(View.GONE);
			try {
				String message = new JSONObject(pack.getPacketData()).getString("data");
				JSONObject jsonObject = new JSONObject(message);
				avatar = jsonObject.getString("avatar");
				// The value is discarded; the call only requires the field, since a missing
				// "curpage" throws into the catch, which posts code 1.
				jsonObject.getInt("curpage");
				String listStr = jsonObject.getString("list");
				if (listStr.equals(""))
				{
					msg = uiHandler.obtainMessage();
					msg.what = 1;
					uiHandler.sendMessage(msg);
				}
				else
				{
					mList = JSON.parseArray(listStr, ChatItemBean.class);
					if (data == null) {
						// On the first page data and mList are the same list object.
						data = mList;
					} else {
						if (mList != null) {
							// containsAll compares with ChatItemBean's equals; a page already
							// fully present counts as nothing new.
							if (mList.isEmpty() || data.containsAll(mList)) {
								msg = uiHandler.obtainMessage();
								msg.what = 1;
								uiHandler.sendMessage(msg);
								return;
							} else {
								data.addAll(mList);
							}
						}
					}
					updateListView(data);
				}
			} catch (Exception e) {
				msg = uiHandler.obtainMessage();
				msg.what = 1;
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void RequestError(FInterfaceDataError err) {
			isadd = true;
			progressLl.setVisibility(View.GONE);
			// An error whose text matches the fixed no-record message posts code 5, which still
			// sets the title; every other error posts the timeout code 3.
			if (err.getInterfaceDataError().equals("无私聊记录")) {
				msg = uiHandler.obtainMessage();
				msg.what = 5;
				uiHandler.sendMessage(msg);
			} else {
				uiHandler.sendEmptyMessage(3);
				debug("request error");
			}
		}
	};

	/**
	 * A successful send posts code 10, which clears the input and re-requests items after the last
	 * held one through call.
	 */
	FInterfaceCallBack relaycall=new FInterfaceCallBack() {
		
		@Override
		public void RequestTimedOut(long arg0) {
			uiHandler.sendEmptyMessage(3);
			debug("request time out");
		}
		
		@Override
		public void RequestSuccessful(FDataPacket pack) {
			msg = uiHandler.obtainMessage();
			msg.what = UPDATE_HUIFU_UI;
			uiHandler.sendMessage(msg);
			debug("request successful");
		}
		
		@Override
		public void RequestError(FInterfaceDataError err) {
			uiHandler.sendEmptyMessage(3);
			debug("request error");
		}
	};
	
	/**
	 * Parses like call but reports nothing to the user. A success with nothing new returns early
	 * and leaves isadd as the timer left it, false.
	 */
	FInterfaceCallBack cicleCall = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long arg0) {
			isadd = true;
		}

		@Override
		public void RequestSuccessful(FDataPacket pack) {
			try {
				String message = new JSONObject(pack.getPacketData()).getString("data");
				JSONObject jsonObject = new JSONObject(message);
				avatar = jsonObject.getString("avatar");
				jsonObject.getInt("curpage");
				String listStr = jsonObject.getString("list");
				if (!listStr.equals(""))
				{
					mList = JSON.parseArray(listStr, ChatItemBean.class);
					if (data == null) {
						data = mList;
					} else {
						if (mList != null) {
							if (mList.isEmpty() || data.containsAll(mList)) 
							{
								return;
							} 
							else 
							{
								data.addAll(mList);
							}
						}
					}
					updateListView(data);
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void RequestError(FInterfaceDataError err) {
			isadd = true;
		}
	};
	
	/**
	 * Whole-conversation delete: success posts code 11, which toasts and leaves the screen through
	 * finishThis.
	 */
	FInterfaceCallBack deletecall = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long arg0) {
			uiHandler.sendEmptyMessage(3);
			debug("request time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket pack) {
			msg = uiHandler.obtainMessage();
			msg.what = UPDATE_DELETE_UI;
			uiHandler.sendMessage(msg);
			debug("request successful");
		}

		@Override
		public void RequestError(FInterfaceDataError err) {
			alertdialog.cancel();
			msg = uiHandler.obtainMessage();
			msg.what = 2;
			Bundle buddle = new Bundle();
			buddle.putString("message", err.ErrorMessage);
			msg.setData(buddle);
			uiHandler.sendMessage(msg);
			debug("request error");
		}
	};

	/**
	 * A successful single delete posts code 4 to close the dialog, then removes the entry at p and
	 * posts a refresh.
	 */
	FInterfaceCallBack singleDeleteCall = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long arg0) {
			alertdialog.cancel();
			uiHandler.sendEmptyMessage(3);
			debug("request time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket pack) {
			msg = uiHandler.obtainMessage();
			msg.what = UPDATA_SINGLE_DELETE_UI;
			uiHandler.sendMessage(msg);
			data.remove(p);
			updateListView(data);
		}

		@Override
		public void RequestError(FInterfaceDataError err) {
			msg = uiHandler.obtainMessage();
			msg.what = 2;
			Bundle buddle = new Bundle();
			buddle.putString("message", err.ErrorMessage);
			msg.setData(buddle);
			uiHandler.sendMessage(msg);
			debug("request error");
		}
	};

	/**
	 * Created in onCreate, so it runs on the main thread; callbacks route every view change
	 * through it.
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (adapter == null) {
					adapter = new NewsFinalAdapter(NewsFinalActivity.this, data, nickname, avatar);
					listView.setAdapter(adapter);
				} else {
					adapter.setItems(data);
				}

				loadtv.setVisibility(View.GONE);
				addTitle();
				loadll.setVisibility(View.GONE);
				isadd = true;
				// A list with no rows laid out yet reports -1, so the first fill jumps to the end.
				// Example: first page of 30 gives selection 29; later, with row 29 last visible
				// and 20 items appended, the selection becomes 49.
				int selected = listView.getLastVisiblePosition();
				if (selected<0) {
					listView.setSelection(data.size() - 1);
				} else {
					listView.setSelection(selected + (mList==null?0:mList.size()));
				}
				// A set isfirst overrides the selection above with the top row, once.
				if (isfirst) {
					isfirst = false;
					listView.setSelection(0);
				}
				break;
			case 1:
				loadtv.setVisibility(View.GONE);
				isadd = true;
				toast("没有更多数据....");
				break;
			case 2:
				alertdialog.cancel();
				toast("" + msg.getData().get("message"));
				break;
			case 3:
				loadtv.setVisibility(View.GONE);
				toast("请求超时");
				break;
			case UPDATA_SINGLE_DELETE_UI:
				alertdialog.cancel();
				toast("删除成功");
				break;
			case 5:
				loadtv.setVisibility(View.GONE);
				isadd = true;
				addTitle();
				toast("没有私聊数据....");
				break;
			case UPDATE_DELETE_UI:
				alertdialog.cancel();
				toast("留言删除成功....");
				setResult(10);
				finishThis();
				break;
			case UPDATE_HUIFU_UI:
				toast("发布成功....");
				etext.setText("");
				isadd = true;
				isrefresh=true;
				String pid="";
				// With no items held, pid stays an empty string.
				if (data != null && data.size() > 0) {
					pid = data.get(data.size() - 1).getId();
				}
				int pageid=1;
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.MSG_DETAIL, call,
						new FParameter("fid", tid), new FParameter("pid", pid), new FParameter("pageid", "" + pageid));
				break;
			}
		}
	}

	/**
	 * The argument only feeds the debug line; code 0 reads the data field.
	 */
	private void updateListView(List<ChatItemBean> list) {
		debug("album count:" + list.size());
		msg = uiHandler.obtainMessage();
		msg.what = 0;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Ignored while another load is pending. The request always carries pageid 1 and the given
	 * pid; psize is not sent.
	 */
	private void loadDate(String pid, long psize) {
		if (isadd) {
			isadd = false;
			int pageid = 1;
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.MSG_DETAIL, call,
					new FParameter("fid", tid), new FParameter("pid", pid), new FParameter("pageid", "" + pageid));
		}
	}

	private void addTitle() {
		((TextView) findTextViewById(R.id.kj_liuyan_final_tv_title)).setText(nickname);
	}

	/**
	 * Text and images share one request: sending from the input passes "" as images, and an upload
	 * passes "" as content.
	 */
	private void send(String msg, String images) {
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.MSG_SEND, relaycall,
				new FParameter("dialogue_id", dialogid), new FParameter("to_uid", tid),
				new FParameter("images", images), new FParameter("content", msg));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_liuyan_final_ib_return:
			finishThis();
			break;
		case R.id.kj_liuyan_final_bt_delete:
			// The first item's id is sent as "dialogue_id" for the whole-conversation delete.
			if (data != null && data.get(0) != null) {
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.CHAT_DEL_ITEM, deletecall,
						new FParameter("dialogue_id", "" + data.get(0).getId()));
				alertdialog = getAlertDialog();
			}
			break;
		case R.id.kj_liuyan_final_bt_face:
			if (isFace) {
				faceLl.setVisibility(View.GONE);
			} else {
				// Hides the keyboard before showing the panel so the two do not overlap.
				input(v);
				faceLl.setVisibility(View.VISIBLE);
			}
			isFace = !isFace;
			break;
		case R.id.kj_liuyan_final_bt_pic:
			new AlertDialog.Builder(this).setTitle("选择相片").setIcon(android.R.drawable.ic_dialog_info).setItems(new String[] { "拍照选取","从相册选取" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						getPicFromCapture();
						break;
					case 1:
						getPicFromContent();
						break;
					}
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.kj_liuyan_final_bt_send:
			String messstr = etext.getText().toString();
			// Whitespace-only input is refused before any request is made.
			if ("".equals(messstr.trim())) {
				toast("写点什么吧");
				break;
			}
			faceLl.setVisibility(View.GONE);
			input(etext);
			send(messstr,"");
			toast("发布中....");
			break;
		case R.id.kj_liuyan_final_menu_tv_top:
			listView.setSelection(0);
			break;
		case R.id.kj_liuyan_final_menu_tv_bottom:
			// With no data the bottom button falls back to row 0.
			listView.setSelection(data != null ? data.size() - 1 : 0);
			break;
		}
	}
	
	

	/**
	 * Camera output folder under external storage; getPicFromCapture creates it on demand.
	 */
	public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * Static and saved in instance state because the camera request may outlive this instance,
	 * while onActivityResult still needs the target file.
	 */
	public static File mCurrentPhotoFile;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		StorageUtils.savePhotoFile(outState, mCurrentPhotoFile);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCurrentPhotoFile = StorageUtils.restorePhotoFile(savedInstanceState, mCurrentPhotoFile);
	}

	public static Bitmap bitmap;

	/**
	 * Works only while external storage is mounted. The camera writes to a new timestamped file
	 * and returns with request code 0.
	 */
	private void getPicFromCapture() {
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, 0);
		} else {
			toast("没有sd卡");
		}
	}

	private void getPicFromContent() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			toast("错误");
		}
	}

	/**
	 * Asks the picker for a 200 by 200 square crop returned inline in the result's "data" extra,
	 * handled as request code 1.
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Names files in the shape IMG_yyyyMMdd_HHmmss.jpg, so captures within the same second share a
	 * name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void input(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard through etext's window token whatever view is passed.
		imm.hideSoftInputFromWindow(etext.getWindowToken(), 0);
	}

	/**
	 * Inserts the face text at the caret by rebuilding the text. Example: "ab" with the caret at 1
	 * becomes "a" + face + "b"; a caret at the end just appends.
	 */
	protected void insertFace(int position, int drawResID) {
		faceText = (String) FaceUtils.getFaceNameResource().get(position);
		index = etext.getSelectionStart();
		Editable etb = etext.getText();
		int length = etb.length();
		if (index < length) {
			CharSequence cs = etb.subSequence(0, length);
			etext.setText(null);
			etext.append(cs.subSequence(0, index));
			etext.append(faceText);
			etext.append(cs.subSequence(index, length));
		} else {
			etext.append(faceText);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back first closes an open emoji panel; only a second press leaves. The event is consumed
		// either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (faceLl.getVisibility() == View.VISIBLE) {
				faceLl.setVisibility(View.GONE);
			} else {
				finishThis();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Sets result 100. When opened from a notification it first starts the news center home with
	 * CLEAR_TOP and "isfn" set, then finishes.
	 */
	private void finishThis() {
		setResult(100);
		if (isFromNotification) {
			Intent it = new Intent();
			it.setClass(this, KJNewsCenterHomeActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("isfn", true);
			startActivity(it);
			finish();
			animationForOld();
		} else {
			finish();
			animationForOld();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results (code 0) are handled even with a null intent, since output goes to
		// mCurrentPhotoFile; a pick with a null intent is skipped.
		if (data != null || requestCode == 0) {
			switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK)
					doCropPhoto(mCurrentPhotoFile);
				break;
			case 1:
				// Code 1 covers both a gallery pick and the crop started after a capture; either
				// returns the bitmap in the "data" extra.
				bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
				if(bitmap!=null){
					final File f=UploadUtils.savaBitmap(bitmap);
					if(f!=null)
					{
						alertDialog=getAlertDialog();
						MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_count");
						// Uploads the saved file as "upfile" with type "mood"; a success sends the
						// returned value as the images of a new message.
						FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.ZXH_PHOTOS, new FInterfaceCallBack() {
							@Override
							public void RequestTimedOut(long cacheTime) throws Exception {
								// The dialog is touched only while the activity is not finishing.
								if(!isFinishing()){
									if(alertDialog!=null){
										if(alertDialog.isShowing()){
											alertDialog.dismiss();
										}	
									}
								}
							}
							@Override
							public void RequestSuccessful(FDataPacket pack) throws Exception {
								try {
									String message = new JSONObject(pack.JsonData).getString("data");
									// The returned value X is sent as "[X]", a one-element JSON
									// array string.
									message="["+message+"]";
									send("", message);
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									if(alertDialog!=null){
										if(alertDialog.isShowing()){
											alertDialog.dismiss();
										}
									}
								}
							}
							@Override
							public void RequestError(FInterfaceDataError error) throws Exception {
								if(!isFinishing()){
									if(alertDialog!=null){
										if(alertDialog.isShowing()){
											alertDialog.dismiss();
										}	
									}
								}
							}
						}, "upfile", f,new FParameter("verify",MainService.user.getVerify()),new FParameter("type", "mood"));
					}
				}
				break;
			}
		}
	}

	/**
	 * The crop result reuses request code 1 so it follows the same path as a gallery pick.
	 */
	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			toast("失败");
		}
	}

	/**
	 * Constructs an intent for image cropping. 调用系统的裁剪功能
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		// Same 200 by 200 square crop extras as getPhotoPickIntent, applied to an existing image
		// through the camera crop action.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only logs; the new intent's extras are not read, so tid, nickname and dialogid keep
		// their first values.
		debug("in liuyanfinal onNewIntent");
	}
}
