/*
 * Shows one chat dialogue as a paged message list, and lets the user reply with text, a face code
 * or one uploaded image, copy, share, delete or report a message, forward the dialogue and toggle
 * tracking of it. Every server call goes through FInterfaceManager with one of several
 * FInterfaceCallBack fields, and each callback reports to UIHandler with a numeric what code (0,
 * 1, 2, 3, 4, 111, 222) that the handler turns into view changes. Loaded pages are held in items,
 * of which only the first entry is used; singlelist is that entry's message list, and later pages
 * are merged into it. The isadd flag lets only one paging request run at a time, while istop,
 * isrefresh and isfirst choose where merged rows go and which row gets selected. The url field
 * holds the uploaded image as JSON array text, "[]" meaning none.
 */
package com.landedor.kj.ui.itemfinal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.landedor.app.MyApplication;
import com.landedor.kj.model.ChatListItem;
import com.landedor.kj.model.ChatSingleItem;
import com.landedor.kj.model.UploadItem;
import com.landedor.kj.ui.adapter.ChatFinalAdapter;
import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.kj.ui.chat.ChatInformActivity;
import com.landedor.kj.ui.chat.ChatTransActivity;
import com.landedor.kj.ui.single.KJNewsCenterHomeActivity;
import com.landedor.logic.MainService;
import com.landedor.ui.adapter.gexing.FaceAdapter;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StorageUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.TimeUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFinalActivity extends KJBaseActivity {

	/** camera photo dir */
	public static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory()
			+ "/DCIM/Camera");
	/** temppitcure path */
	public static File mCurrentPhotoFile;// 照相机拍照得到的图片
	/** show pitcure from capture or content */
	public static Bitmap bitmap;

	protected String action;
	/** chat list */
	protected ListView listView;
	protected ChatFinalAdapter adapter;
	protected long uid;
	protected int page = 1;
	protected TextView titleTv;
	protected TextView curCountTv;
	/** face , pic , menu , loading */
	protected LinearLayout faceLl, picLl, loadll, menull;
	/** loading */
	protected LinearLayout progressLl;
	/** no data show */
	protected LinearLayout noneLl;
	/** uploaded picture area **/
	private LinearLayout  uploadLl;
	/**图片展示**/
	private ImageView uploadfinishiv;
	/**删除图片**/
	private ImageView deleteiv;
	/**返回 , pic , face , bottom chatface */
	private ImageButton backib;
	private Button picbt, facebt, sendbt,topbt,closebt,bottombt,transportbt;
	/** load text */
	private TextView loadtv, bottom_loadtv;
	/** face grid */
	private GridView gv;
	private EditText etext;
	private boolean isFace = false, isPic = false;
	private int index;
	private String faceText;
	private String[] menu;
	
	private TextView tanspottv;
	private List<ChatListItem> items;
	/**
	 * Read from the "chatId" extra, -1 when absent; sent as "id" on every dialogue load and as
	 * "dialogue_id" when toggling tracking.
	 */
	private Long chatId;
	private Long cur_count;
	private String user_name;
	/**
	 * 1 when the "is_untrack" extra is true, otherwise -1; only the value 1 is tested.
	 */
	private int is_untrack;
	private ImageView uploadiv;
	private Intent intent;
	/**
	 * Request code for ChatTransActivity; when that result comes back with data, the whole
	 * dialogue is loaded again.
	 */
	private final int TRANS_BACK_ID = 10;
	/**
	 * True while no paging request is running. loadDate and the top and bottom menu buttons set it
	 * false before they send, and every finished load sets it true again. Send-reply success also
	 * sets it false until the reload returns.
	 */
	private boolean isadd = true;
	/**
	 * Set when a delete leaves no live message; handler case 222 then finishes with RESULT_OK
	 * instead of reloading.
	 */
	private boolean onlyFirstDelete = false;
	/**
	 * The sign of the size parameter follows the direction: +pagesize when paging from the first
	 * row and for the bottom menu; -pagesize when paging from the last row, for the first load and
	 * for the top menu.
	 */
	private int pagesize = 30;
	private List<ChatListItem> newitem;
	/**
	 * The message list of items.get(0). Merges add into it in place, and row clicks index it
	 * directly by list position.
	 */
	private List<ChatSingleItem> singlelist;
	/**
	 * Set before a full load so handler case 0 selects the last row once, then clears it.
	 */
	private boolean isrefresh;
	/**
	 * Direction of the latest paging request: true prepends the new page, false appends it.
	 */
	private boolean istop = true;
    /**
     * True at start and after the top menu; makes handler case 0 select row 0 once, overriding the
     * other selections.
     */
    private boolean isfirst = true;
    /**
     * True when the dialogue starter's name equals the current user's nickname; forwarding is then
     * refused.
     */
    private boolean isclick=false;
    /**
     * True unless mood_type is "mood_join"; the tracking toggle is then ignored.
     */
    private boolean unclick=false;
    /**
     * Whether the clicked row was posted by the current user; menu option 2 deletes when true and
     * reports otherwise.
     */
    private boolean isMySelf;
	private List<UploadItem> upitemlist;
	private int p;//点击项的位置
	/**
	 * JSON array text sent as "images"; "[]" means no image. A blank message may only be sent when
	 * this is not "[]".
	 */
	private String url = "[]";
	private boolean isFromNotification=false;
	private String mood_type;
	/**
	 * Value sent as "is_dont_track": 1 unless the dialogue is untracked, where it is 0. Handler
	 * case 4 flips it after each successful toggle.
	 */
	private int is_dont_track=1;
	boolean movetrue;
	int startY;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the capture file in the bundle through StorageUtils so it survives recreation
		// while the camera app is open.
		StorageUtils.savePhotoFile(outState, mCurrentPhotoFile);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads the capture file back, so request code 0 in onActivityResult can still crop it.
		mCurrentPhotoFile = StorageUtils.restorePhotoFile(savedInstanceState, mCurrentPhotoFile);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the dialogue extras, wires the views and listeners, sends the first dialogue
		// request (size -pagesize, no pid), and then creates uiHandler.
		super.onCreate(savedInstanceState);
		debug("in chatfinal onCreate");
		setContentView(R.layout.kj_chating);
		
			chatId = getIntent().getLongExtra("chatId", -1);
			cur_count = getIntent().getLongExtra("cur_count", -1);
			is_untrack = getIntent().getBooleanExtra("is_untrack", false) ? 1 : -1;
			user_name = getIntent().getStringExtra("user_name");
			mood_type=getIntent().getStringExtra("mood_type");
			isFromNotification=getIntent().getBooleanExtra("isfn", false);		
			listView = (ListView) findViewById(R.id.kj_chating_listview);
			listView.setSelector(new ColorDrawable(0));
			loadll = findLinearLayoutById(R.id.kj_chating_ll_load);
			backib = findImageButtonById(R.id.kj_chating_ib_return);
			faceLl = findLinearLayoutById(R.id.kj_chating_ll_face);
			picLl = findLinearLayoutById(R.id.kj_chating_ll_pic);
			menull = findLinearLayoutById(R.id.kj_chating_ll_menu);
			picbt = findButtonById(R.id.kj_chating_bt_pic);
			facebt = findButtonById(R.id.kj_chating_bt_face);
			sendbt = findButtonById(R.id.kj_chating_bt_send);
			etext = findEditTextById(R.id.kj_chating_et_message);
			loadtv = findTextViewById(R.id.kj_chating_tv_loading);
			bottom_loadtv = findTextViewById(R.id.kj_chating_tv_bottom_loading);
			uploadiv = findImageViewById(R.id.kj_chating_iv_upload);
			uploadiv.setOnClickListener(this);
			uploadLl = findLinearLayoutById(R.id.kj_chating_ll_upload_pic);
			uploadfinishiv = findImageViewById(R.id.kj_chating_iv_upload_finish);
			deleteiv = findImageViewById(R.id.kj_chating_iv_pic_delete);
			deleteiv.setOnClickListener(this);
			bottombt=(Button)menull.findViewById(R.id.kj_chating_menu_bt_bottom);
			topbt=(Button)menull.findViewById(R.id.kj_chating_menu_bt_top);
			transportbt=(Button)menull.findViewById(R.id.kj_chating_menu_bt_transport);
			closebt=(Button)menull.findViewById(R.id.kj_chating_menu_bt_close);
			topbt.setOnClickListener(this);
			transportbt.setOnClickListener(this);
			bottombt.setOnClickListener(this);
			closebt.setOnClickListener(this);
			titleTv = findTextViewById(R.id.kj_chating__tv_title);
			// Names longer than 8 characters are cut: a 10-character name shows as its first 8
			// characters followed by "..." and "发起".
			if(user_name.length()>8){
				titleTv.setText(user_name.substring(0, 8)+"..."+"发起");
			}else {
				titleTv.setText(user_name + " 发起");
			}	
			curCountTv=findTextViewById(R.id.kj_chating_tv_people);
			curCountTv.setText(""+cur_count);
			// An untracked dialogue shows the open icon, and is_dont_track becomes 0 so the next
			// toggle sends 0.
			if(is_untrack==1){
				closebt.setBackgroundDrawable(getThemeDrawable(R.drawable.kj_chating_menu_open));
				is_dont_track=0;
			}
			// Only "mood_join" keeps the tracking button usable; any other value, null included,
			// sets unclick and replaces the icon set just above.
			if("mood_join".equals(mood_type)){
				unclick=false;
			}else{
				unclick=true;
				closebt.setBackgroundDrawable(getThemeDrawable(R.drawable.kj_chating_menu_close_unclick));
			}
			// The user's own dialogue gets the greyed forward icon, and isclick blocks forwarding
			// in onClick.
			if(user_name.equals(MainService.user.getNickname())){
				menull.findViewById(R.id.kj_chating_menu_bt_transport).setBackgroundDrawable(getThemeDrawable(R.drawable.kj_chating_menu_transport_unclick));
			     isclick=true;
			}
			etext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Focusing the input hides the face panel; losing focus hides the keyboard and
					// shows the panel again.
					if (hasFocus) {
						faceLl.setVisibility(View.GONE);
					} else {
						input(v);
						faceLl.setVisibility(View.VISIBLE);
					}
				}
			});

			etext.addTextChangedListener(new TextWatcher() {

				// Limit measured by StringUtils.getTextCount, not by String.length.
				private int maxCount = 120;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String str = s.toString();
					float textCount = StringUtils.getTextCount(str);

					// Over the limit, the text is cut and written back, and the cursor moves to
					// the end. The setText call runs this listener again, but the shorter text is
					// within the limit, so no further rewrite happens.
					if (textCount > maxCount) {
						str = StringUtils.getSubStringIfCountOut(str, maxCount);
						etext.setText(str);
						etext.setSelection(str.length());
					}

					StringUtils.getTextCount(str);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			gv = (GridView) findViewById(R.id.kj_chating_gv_face);
			FaceAdapter faceadapter = new FaceAdapter(this, FaceUtils
					.getFaceResource());
			gv.setAdapter(faceadapter);

			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each grid item's toString is parsed as an int resource id; the position
					// separately picks the face name that is inserted.
					insertFace(position, Integer.parseInt(parent
							.getItemAtPosition(position).toString()));
				}
			});

			backib.setOnClickListener(this);
			facebt.setOnClickListener(this);
			picbt.setOnClickListener(this);
			sendbt.setOnClickListener(this);
			adapter = new ChatFinalAdapter(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					p=position;
			// The click position is used directly as an index into singlelist, so list rows must
			// line up with its entries. Rows by the current user get "删除" (delete) as option 2,
			// other rows get "举报" (report).
			if(singlelist.get(position).getLiuyanUser().getUser_id()==MainService.user.getId()){
						menu = new String[] { "复制全文", "分享全文","删除", "返回" };
						isMySelf=true;
					}else{
						menu = new String[] { "复制全文", "分享全文", "举报", "返回" };
						isMySelf=false;
					}
					new AlertDialog.Builder(ChatFinalActivity.this).setItems(
							menu, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String text = singlelist.get(p).getLiuyanText().getText_content();
									switch (which) {
									case 0:
										ClipboardManager clipBoard = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
										clipBoard.setText(text);
										Toast.makeText(ChatFinalActivity.this, "已成功复制",
												100).show();
										break;
									case 1:
										Intent intent = new Intent(
												Intent.ACTION_SEND);
										intent.setType("text/plain");
										intent.putExtra(Intent.EXTRA_TEXT,
												text + "@个性网#聊天#");
										startActivity(Intent.createChooser(intent,
												"选择分享方式"));
										break;
									case 2:
										if(isMySelf){
											// A message already marked is_delete == 1 is not sent
											// for deletion again.
											if(singlelist.get(p).getLiuyanText().getIs_delete()==1){
												toast("此信息已删除.....");
												return;
											}
											// The delete leaves nothing live when the list has one
											// row, or two rows where row 0 is already deleted and
											// row 1 is clicked; for example size 2, row 0
											// is_delete 1, p = 1 sets the flag.
											if(singlelist.size()==1){
												onlyFirstDelete=true;
												}else if(singlelist.size()==2&&
														singlelist.get(0).getLiuyanText().getIs_delete()==1&&p==1) 
												onlyFirstDelete=true;
											toast("操作中.....");
												FInterfaceManager.getInstance().RegistrationInterfaceTasks(
														FInterfaceEnumerate.XINQING_DEL_ITEM, DeleteCall
														, new FParameter("mood_id",
														""+singlelist.get(p).getLiuyanText().getText_Id()));
												 // Shown by handler case 222 after the server
												 // confirms; it is assigned after registering, so the
												 // callback must come later.
												 toastText="删除成功";
										}else{
											// Reporting opens ChatInformActivity with the
											// message's text id.
											Intent newintent = new Intent(
													ChatFinalActivity.this,
													ChatInformActivity.class);
											newintent
													.putExtra(
															"text_id",
															singlelist.get(p).getLiuyanText()
																	.getText_Id());
											startActivity(newintent);
											animationForNew();
										}
										break;
									}
								}
							}).show();
				}
			});
			listView
					.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// Acts only when scrolling stops (state 0). At the top it pages from
							// the first message id with +pagesize; at the last row it pages from
							// the last message id with -pagesize. The top test comes first, so a
							// list that fits on screen pages from the top.
							if ((items != null)
									&& (view.getFirstVisiblePosition() == 0)
									&& (scrollState == 0)) {
								istop = true;
								loadDate(items.get(0).getChatingItemList().get(0).getLiuyanText().getText_Id(),
										pagesize);

							} else if ((items != null)&&(view
									.getLastVisiblePosition() == items.get(0).getChatingItemList().size() - 1)
									&& (scrollState == 0)) {
								istop = false;
								loadDate(items.get(0).getChatingItemList().get(items.get(0).getChatingItemList().size()-1).getLiuyanText().getText_Id(),
										-pagesize);
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});
			// With isrefresh and isfirst both true, handler case 0 selects the last row and then
			// row 0, so the first load ends at row 0.
			isrefresh = true;
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.ROOM_SESSION_DIALOGUE_INFO, call,
					new FParameter("uid", "" + MainService.user.getId()),
					new FParameter("type", "mood"),
					new FParameter("id", "" +chatId), new FParameter("size",
							"" + -pagesize));
			uiHandler = new UIHandler();
		}

	/** notify list update */
	private void updateListView(List<ChatListItem> items) {
		debug("album count:" + items.size());
		// The adapter gets the list here, but notifyDataSetChanged, the row selection and the
		// reset of isadd all run in handler case 0.
		adapter.setItems(items);
		msg = uiHandler.obtainMessage();
		msg.what = 0;
		uiHandler.sendMessage(msg);
	}


	private void loadDate(long pid, long psize) {
		// Ignored while a load is running; isadd stays false until a callback or handler case 0
		// sets it true again. istop chooses whether the top or the bottom loading text is shown.
		if (isadd) {
			isadd = false;
			if(istop){
				loadtv.setVisibility(View.VISIBLE);
			}else{
				bottom_loadtv.setVisibility(View.VISIBLE);
			}
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.ROOM_SESSION_DIALOGUE_INFO, call,
					new FParameter("uid", "" + MainService.user.getId()),
					new FParameter("type", "mood"),
					new FParameter("id", "" +chatId), new FParameter("size",
							"" + psize), new FParameter("pid", "" + pid));
		}
	}

	private void addTitle() {
		// Copies the people count from the first dialogue entry into the header.
		if ((items != null) && (items.get(0)!= null)) {
			((TextView) findViewById(R.id.kj_chating_tv_people)).setText(""
					+ items.get(0).getCur_count());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_chating_ib_return: {
			finishThis();
			break;
		}
		case R.id.kj_chating_bt_face: {
			if (picLl.getVisibility() == View.VISIBLE) {
				picLl.setVisibility(View.GONE);
				isPic = !isPic;
			}
			// Opening the face panel first hides the keyboard; isFace is flipped on every press,
			// and also when the picture button hides the face panel.
			if (isFace) {
				faceLl.setVisibility(View.GONE);
			} else {
				input(v);
				faceLl.setVisibility(View.VISIBLE);
			}
			isFace = isFace ? false : true;
			break;
		}
		case R.id.kj_chating_bt_pic: {
			if (faceLl.getVisibility() == View.VISIBLE) {
				faceLl.setVisibility(View.GONE);
				isFace = !isFace;
			}
			// A second press while the picture panel is open only closes it; otherwise the user
			// chooses the camera (request 0) or the gallery (request 1).
			if (picLl.getVisibility() == View.VISIBLE) {
				picLl.setVisibility(View.GONE);
			} else {
				new AlertDialog.Builder(this).setTitle("选择相片").setIcon(
						android.R.drawable.ic_dialog_info).setItems(
						new String[] { "拍照选取", "从相册选取" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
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
			}
			break;
		}
		case R.id.kj_chating_bt_send :{
			String messstr = etext.getText().toString();
			faceLl.setVisibility(View.GONE);
			input(v);
			// Blank text is refused only when no image is attached; whitespace with an image is
			// sent as typed.
			if ("".equals(messstr.trim())) {
				if(url.equals("[]")){
				toast("写点什么吧");
				return;
				}
			}
			// Sends only after a dialogue has loaded, using the dialogue id from items.get(0), not
			// chatId. The input is cleared at once, but url is only reset in handler case 111 on
			// success.
			if(items!=null&&items.size()>0){
			FInterfaceManager
					.getInstance()
					.RegistrationInterfaceTasks(
							FInterfaceEnumerate.ROOM_SESSION_PUBLISH_MOOD2,
							relaycall,
							new FParameter("dialogue_id", "" +items.get(0).getChat_Id()),
							new FParameter("content", messstr), new FParameter(
									"images", url));
			toast("操作中....");
			etext.setText("");}
			break;
		}
		case R.id.kj_chating_iv_pic_delete:{
			// Drops the attached image: url goes back to "[]" and the preview areas are hidden.
			uploadfinishiv.setImageResource(R.drawable.upload_bt);
			url = "[]";
			uploadiv.setVisibility(View.GONE);
			uploadLl.setVisibility(View.GONE);
			break;
		}
		case R.id.kj_chating_menu_bt_top:{
			// items is cleared so the response replaces the list instead of being merged; isfirst
			// makes the result select row 0. istop is left unchanged.
			if(isadd){
				toast("加载最早数据");
				isfirst=true;
				items=null;
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(
						FInterfaceEnumerate.ROOM_SESSION_DIALOGUE_INFO, call,
						new FParameter("uid", "" + MainService.user.getId()),
						new FParameter("type", "mood"),
						new FParameter("id", "" +chatId), new FParameter("size",
								"" + -pagesize));
				isadd=false;
			}
			break;
		}
		case R.id.kj_chating_menu_bt_bottom:{
			// Same full reload as the top button but with +pagesize, and without setting isfirst.
			if(isadd){
			toast("加载最近数据");
			items=null;
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.ROOM_SESSION_DIALOGUE_INFO, call,
					new FParameter("uid", "" + MainService.user.getId()),
					new FParameter("type", "mood"),
					new FParameter("id", "" +chatId), new FParameter("size",
							"" + pagesize));
			isadd=false;
			}
			break;
		 }
		case R.id.kj_chating_menu_bt_transport:{
			if(isclick){
				toast("不能转发自己发起的会话..");						
			}else{
			intent=new Intent(ChatFinalActivity.this,ChatTransActivity.class);
			intent.putExtra("chatId", chatId);
			startActivityForResult(intent, TRANS_BACK_ID);	
			animationForNew();}
			break;
		}
		case R.id.kj_chating_menu_bt_close:{
			// The request sends the current is_dont_track; the value and the icon are only flipped
			// in handler case 4 after the server answers.
			if(!unclick){
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
			FInterfaceEnumerate.ROOM_SESSION_DONT_TRACK, closeAlertcall,
			new FParameter("is_dont_track", ""+is_dont_track),
			new FParameter("dialogue_id", ""+chatId));
			}
			break;
		}	
		}
	}
/** 拍照 ， 内容选取 */
	private void getPicFromCapture() {
		// Needs mounted external storage. The camera writes the full photo to the timestamped file
		// given in EXTRA_OUTPUT, and the result comes back as request 0.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, 0);
		} else {
			toast("没有sd卡");
		}
	}
	
	private void getPicFromContent() {
		// Exceptions while starting the picker, for example when no app handles it, end in a toast
		// instead of a crash.
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			toast("错误");
		}
	}
		
	public static Intent getPhotoPickIntent() {
		// Asks for a 1:1 crop to 200x200 with return-data, so the bitmap comes back in the "data"
		// extra.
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

	/** 取时间命名文件 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text; the name is "IMG_", then date and time digits, then
		// ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 goes on even with null data, because the photo is in mCurrentPhotoFile; every
		// other code needs data. Request 1 covers both the gallery and the crop of a camera photo,
		// and its resultCode is not checked.
		if ((data != null)||(requestCode == 0)) {
			switch (requestCode) {
			case 0: {
				if (resultCode == Activity.RESULT_OK)
					doCropPhoto(mCurrentPhotoFile);
				break;
			}
			case 1:
				uploadiv.setVisibility(View.GONE);
				uploadLl.setVisibility(View.VISIBLE);
				picLl.setVisibility(View.VISIBLE);
				// A result without extras leaves bitmap null, and nothing is uploaded.
				bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
				if (bitmap != null) {
					uploadfinishiv.setImageBitmap(bitmap);
					File f = UploadUtils.savaBitmap(bitmap);
					if (f != null) {
						// The dialog and starttime are read by uploadcall, which cancels the
						// dialog on every outcome and reports the elapsed time.
						alertDialog = getAlertDialog();
						starttime=System.currentTimeMillis();
						MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_count");
						FInterfaceManager.getInstance().RegistrationInterfaceTasks(
								FInterfaceEnumerate.ZXH_PHOTOS,
								uploadcall, "upfile", f,
								new FParameter("verify", MainService.user.getVerify()),
								new FParameter("type", "mood"));
					}
				}
				break;
			case TRANS_BACK_ID:
				// A full reload after ChatTransActivity returns, so changed counts show.
				items=null;
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(
						FInterfaceEnumerate.ROOM_SESSION_DIALOGUE_INFO, call,
						new FParameter("uid", "" + MainService.user.getId()),
						new FParameter("type", "mood"),
						new FParameter("id", "" +chatId), new FParameter("size",
								"" + pagesize));
				break;
			}
		}
	}

	protected void doCropPhoto(File f) {
		try {
			// The crop result uses request code 1, so camera photos reach the same upload path as
			// gallery picks.
			Intent intent = getCropImageIntent(Uri.fromFile(f));// 裁剪图片
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			toast("失败");
		}
	}

	public static Intent getCropImageIntent(Uri photoUri) {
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

	private void input(View view) {
		// Hides the keyboard for the input field's window whatever view is passed.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etext.getWindowToken(), 0);
	}

	/** 插入字符开始 */
	protected void insertFace(int position, int drawResID) {
		// Puts the face name at the cursor. Before the end, the text is rebuilt as prefix, face,
		// suffix: "abcd" with the cursor at 2 and face "[x]" becomes "ab[x]cd".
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
		} else
			etext.append(faceText);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the face panel, then the picture panel, and only then leaves; other
		// keys use the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			if (faceLl.getVisibility() == View.VISIBLE) {
				faceLl.setVisibility(View.GONE);
			} else if (picLl.getVisibility() == View.VISIBLE) {
				picLl.setVisibility(View.GONE);
			} else {
				finishThis();
			}
		else
			return super.onKeyDown(keyCode, event);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		debug("on new intent");
		// Reuses this activity for another dialogue: clears the old list, reads the extras again,
		// resets every button state (with else branches here, unlike onCreate) and reloads with
		// +pagesize. isfirst is not set again.
		if(items!=null){
			items.clear();
			items=null;
		}
		chatId= intent.getLongExtra("chatId", -1);
	    cur_count= intent.getLongExtra("cur_count", -1);
	    is_untrack=intent.getBooleanExtra("is_untrack", false) ? 1 : -1;
	    user_name= intent.getStringExtra("user_name");
	    mood_type=intent.getStringExtra("mood_type");
	    if(user_name.length()>8){
			titleTv.setText(user_name.substring(0, 8)+"..."+"发起");
		}else {
			titleTv.setText(user_name + " 发起");
		}	
		curCountTv.setText(""+cur_count);
		if(is_untrack==1){
			closebt.setBackgroundDrawable(getThemeDrawable(R.drawable.kj_chating_menu_open));
			is_dont_track=0;
		}else{
			closebt.setBackgroundDrawable(getThemeDrawable(R.drawable.kj_chating_menu_close));
			is_dont_track=1;
		}
		if("mood_join".equals(mood_type)){
			unclick=false;
		}else{
			unclick=true;
			closebt.setBackgroundDrawable(getThemeDrawable(R.drawable.kj_chating_menu_close_unclick));
		}
		if(user_name.equals(MainService.user.getNickname())){
			menull.findViewById(R.id.kj_chating_menu_bt_transport).setBackgroundDrawable(getThemeDrawable(R.drawable.kj_chating_menu_transport_unclick));
		     isclick=true;
		}else{
			isclick=false;
		}
		isrefresh=true;
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(
				FInterfaceEnumerate.ROOM_SESSION_DIALOGUE_INFO, call,
				new FParameter("uid", "" + MainService.user.getId()),
				new FParameter("type", "mood"),
				new FParameter("id", "" +chatId), new FParameter("size",
						"" + pagesize));
	}
	/** requset successfule call back */
	FInterfaceCallBack call = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long arg0) {
			// A timeout frees paging again and shows the timeout toast through case 3.
			isadd = true;
			msg = uiHandler.obtainMessage();
			msg.what = 3;
			uiHandler.sendMessage(msg);
			debug("request time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket arg0) {
			debug("request successful");

		    // An empty body means no more messages: case 1 shows the toast and paging is freed.
		    if((((FDataPacket) (arg0)).getJsonData().trim()).equals("")){		    	
		    	msg = uiHandler.obtainMessage();
				msg.what = 1;
				uiHandler.sendMessage(msg);
				isadd = true;
		    }else{
			// With no list yet, the response becomes the list; otherwise the new page is merged
			// into the existing first entry.
			if(items==null){	
				items=JSON.parseArray(arg0.getJsonData(),ChatListItem.class);
				singlelist=items.get(0).getChatingItemList();
			}else{
			    List<ChatListItem> getItems;
				getItems=JSON.parseArray(arg0.getJsonData(),ChatListItem.class);
				 // An unparseable page merges nothing, but the list is still refreshed below.
				 if(getItems==null){
			}else{
				newitem=getItems;	
				// An empty page ends here without a refresh, so the current selection is kept.
				if(newitem.get(0).getChatingItemList().size()==0){
					msg = uiHandler.obtainMessage();
					msg.what = 1;
					uiHandler.sendMessage(msg);
					isadd = true;
					return;
				}
				singlelist=items.get(0).getChatingItemList();
				// With 30 rows shown, prepending 30 moves the old row 0 to index 30, and handler
				// case 0 then selects row 29.
				if(istop){
			  singlelist.addAll(0,newitem.get(0).getChatingItemList());
				}else{
			  singlelist.addAll(singlelist.size(),newitem.get(0).getChatingItemList());
				}
				// Counters and flags of the first entry are taken from the newest page, so the
				// header count follows the server.
				items.get(0).setChatCount(newitem.get(0).getChatCount());
				items.get(0).setCur_count(newitem.get(0).getCur_count());
				items.get(0).setIs_new(newitem.get(0).isIs_new());
				items.get(0).setIs_repost(newitem.get(0).isIs_repost());
				items.get(0).setIs_untrack(newitem.get(0).isIs_untrack());
				items.get(0).setNew_msg(newitem.get(0).getNew_msg());
				items.get(0).setRepost_count(newitem.get(0).getRepost_count());
				items.get(0).setRepost_user_name(newitem.get(0).getRepost_user_name());
			}
				}
			debug(""+arg0.getJsonData());	
				updateListView(items);
		}
	}

		@Override
		public void RequestError(FInterfaceDataError arg0) {
			isadd = true;
			msg = uiHandler.obtainMessage();
			msg.what = 2;
			uiHandler.sendMessage(msg);
			debug("request error");
		}
	};

	/**
	 * Opened from a notification, the user goes back to KJNewsCenterHomeActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP and "isfn"; otherwise this activity just finishes.
	 */
	private void finishThis() {
		if(isFromNotification){
		Intent it=new Intent();
		it.setClass(this,KJNewsCenterHomeActivity.class);
		it.putExtra("isfn", true);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		finish();
		animationForOld();
		}else{
		finish();
		animationForOld();
		}
	}
	
	/**
	 * Shared by all callbacks; each one sets it from obtainMessage before sending.
	 */
	private Message msg;
	// ---------UI handler thread
	private UIHandler uiHandler;
	FInterfaceCallBack relaycall = new FInterfaceCallBack() {
		
		@Override
		public void RequestTimedOut(long arg0) {
			debug("request time out");
		}
		
		@Override
		public void RequestSuccessful(FDataPacket arg0) {
			// Clears items so the reload started by case 111 replaces the list; a timeout only
			// logs.
			items=null;
			msg = uiHandler.obtainMessage();
			msg.what = 111;
			uiHandler.sendMessage(msg);
			debug("request successful");
		}
		
		@Override
		public void RequestError(FInterfaceDataError arg0) {
			msg = uiHandler.obtainMessage();
			msg.what = 2;
			uiHandler.sendMessage(msg);
			debug("request error");
		}
	};
	
	FInterfaceCallBack closeAlertcall = new FInterfaceCallBack() {
	
		@Override
		public void RequestTimedOut(long arg0) {
			debug("request time out");
		}
		
		@Override
		public void RequestSuccessful(FDataPacket arg0) {
			msg = uiHandler.obtainMessage();
			msg.what = 4;
			Bundle buddle=new Bundle();
			// The server's message text is passed in the bundle for handler case 4 to show.
			buddle.putString("message", arg0.JsonMessage);
			msg.setData(buddle);
			uiHandler.sendMessage(msg);
			debug("request successful");
		}
		
		@Override
		public void RequestError(FInterfaceDataError arg0) {
			msg = uiHandler.obtainMessage();
			msg.what = 2;
			uiHandler.sendMessage(msg);
			debug("request error");
		}
	};
	FInterfaceCallBack DeleteCall = new FInterfaceCallBack() {
		
		@Override
		public void RequestTimedOut(long arg0) {
			debug("request time out");
		}
		
		@Override
		public void RequestSuccessful(FDataPacket arg0) {
			// Only success is reported to the user; a timeout or an error only logs.
			msg = uiHandler.obtainMessage();
			msg.what = 222;
			uiHandler.sendMessage(msg);
			debug("request successful");
		}
		
		@Override
		public void RequestError(FInterfaceDataError arg0) {
			debug("request error");
		}
	};
    
    /**
     * Set when an upload starts; TimeUtils.getTag turns the elapsed milliseconds into part of the
     * analytics event name.
     */
    long starttime=(long) 0;
    FInterfaceCallBack uploadcall = new FInterfaceCallBack() {
		
		@Override
		public void RequestTimedOut(long arg0) {
			alertDialog.cancel();
			MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_failed");
			msg = uiHandler.obtainMessage();
			msg.what = 3;
			uiHandler.sendMessage(msg);
			debug("request time out");
		}
		
		@Override
		public void RequestSuccessful(FDataPacket arg0) {
			alertDialog.cancel();
			MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_"+TimeUtils.getTag(System.currentTimeMillis()-starttime));
			MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_success");
			String data=null;
			try {
				// url becomes the "data" field wrapped in brackets; when the field is missing or
				// the JSON fails to parse, url keeps its old value. No handler message is sent on
				// success.
				JSONObject object = new JSONObject(arg0.getJsonData());
				if(object!=null && !object.isNull("data"))
				{
					data=(object.getString("data"));			
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(data!=null){
			url="["+data+"]";
			}
		}
		
		@Override
		public void RequestError(FInterfaceDataError arg0) {
			alertDialog.cancel();
			MobclickAgent.onEvent(MyApplication.getInstance(), "upload_image_failed");
			msg = uiHandler.obtainMessage();
			msg.what = 2;
			uiHandler.sendMessage(msg);
			debug("request error");
		}
	};
	
	class UIHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Finishes a list refresh: header count, hidden loading views, adapter redraw, paging
			// freed, then the row selection.
			case 0:
				addTitle();
				loadll.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				isadd = true;
				loadtv.setVisibility(View.GONE);
				bottom_loadtv.setVisibility(View.GONE);
				// After a fresh load, show the last row. After a merge at the top, select row
				// pagesize-1: with 30 rows prepended, row 29 is the last new one, directly above
				// the rows already shown. isfirst then overrides both and selects row 0.
				if(isrefresh){
					listView.setSelection(items.get(0).getChatingItemList().size()-1);
					isrefresh=false;
				}else if(istop){
					listView.setSelection(pagesize - 1);
				}
				if(isfirst){
					listView.setSelection(0);
					isfirst=false;
			}
				break;
			case 1:
				loadtv.setVisibility(View.GONE);
				bottom_loadtv.setVisibility(View.GONE);
				toast("没有更多数据....");
				break;
			case 2:
				loadll.setVisibility(View.GONE);
				loadtv.setVisibility(View.GONE);
				toast("网络异常");
				break;
			case 3:
				loadtv.setVisibility(View.GONE);
				toast("请求超时");
				break;
			// The server accepted the toggle, so the value and the icon swap: 1 becomes 0 with the
			// open icon, and the reverse.
			case 4:
				toast(""+msg.getData().get("message"));
				if(is_dont_track==1){
					is_dont_track=0;
					closebt.setBackgroundDrawable(getThemeDrawable(R.drawable.kj_chating_menu_open));
				}else {
					is_dont_track=1;
					closebt.setBackgroundDrawable(getThemeDrawable(R.drawable.kj_chating_menu_close));
				}
				break;
			// Paging stays blocked until the reload returns; isrefresh makes that reload select
			// the last row. The reload sends no size parameter.
			case 111:
				adapter.notifyDataSetChanged();
				isadd = false;
				isrefresh=true;
				url = "[]";
				if(picLl.getVisibility()==View.VISIBLE){
					picLl.setVisibility(View.GONE);
				}
				toast("回复成功");
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(
						FInterfaceEnumerate.ROOM_SESSION_DIALOGUE_INFO, call,
						new FParameter("uid", "" + MainService.user.getId()),
						new FParameter("type", "mood"),
						new FParameter("id", "" +chatId));
				break;
			case 222:
				toast(toastText);
				// When nothing live is left, RESULT_OK tells the caller before the activity
				// leaves; otherwise the dialogue is loaded again.
				if(onlyFirstDelete){
					setResult(Activity.RESULT_OK);
					finishThis();
					}else{
				items=null;
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(
						FInterfaceEnumerate.ROOM_SESSION_DIALOGUE_INFO, call,
						new FParameter("uid", "" + MainService.user.getId()),
						new FParameter("type", "mood"),
						new FParameter("id", "" +chatId), new FParameter("size",
								"" + pagesize));}
				break;
			}
		}
	}

	/**
	 * Assigned when an upload starts and cancelled by uploadcall.
	 */
	private AlertDialog alertDialog;
	private String toastText;
}
