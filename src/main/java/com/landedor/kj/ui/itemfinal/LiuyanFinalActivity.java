/*
 * Shows one message thread and lets the viewer page through it, reply, copy or share a message,
 * and delete one message or the whole thread. Each network call is registered with
 * FInterfaceManager together with one of four callbacks. The callbacks parse the JSON or record
 * the outcome, then post a message code to UIHandler, which updates the views, re-enables paging
 * and may start the next request. Shared state links the steps: items set to null means the next
 * detail response replaces the list instead of merging into it, and isadd allows only one paging
 * request at a time. istop, isrefresh and isfirst decide where new rows go and where the list
 * scrolls.
 */
package com.landedor.kj.ui.itemfinal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.LiuyanItem;
import com.landedor.kj.model.LiuyanSingleItem;
import com.landedor.kj.ui.adapter.LiuyanFinalAdapter;
import com.landedor.kj.ui.base.KJBaseActivity;
import com.landedor.kj.ui.single.KJNewsCenterHomeActivity;
import com.landedor.logic.MainService;
import com.landedor.ui.adapter.gexing.FaceAdapter;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.List;

public class LiuyanFinalActivity extends KJBaseActivity {

    /**
     * Message codes handled by UIHandler, alongside the literal codes 0 (list loaded), 1 (no more
     * data), 2 (server error, with its text under the "message" bundle key) and 3 (timeout or
     * failure).
     */
    public static final int UPDATE_DELETE_UI = 11;
    public static final int UPDATE_HUIFU_UI = 10;
    public static final int UPDATA_SINGLE_DELETE_UI = 4;
    private EditText etext;
    private Button facebt;
    private Button sendbt;
    private Button deletebt;
    private String faceText;
    private int index;
    private GridView gv;
    private boolean isFace = false;
    private UIHandler uiHandler;
    /**
     * Shared slot for the last message obtained. Each sender fills it with obtainMessage right
     * before sending it.
     */
    private Message msg;
    /**
     * Parsed response, of which only the first entry is read (dialogue id, names, uids, flags).
     * Null means the next detail response becomes the whole list instead of being merged.
     */
    private List<LiuyanItem> items;
    protected LiuyanFinalAdapter adapter;
    protected ListView listView;
    protected LinearLayout menull;
    protected LinearLayout faceLl;
    protected LinearLayout noneLl;
    protected LinearLayout progressLl;
    protected TextView titleTv;
    private TextView loadtv;
    private TextView bottom_loadtv;
    protected LinearLayout loadll;
    private ImageButton backib;
    /**
     * Set before a full reload so that UIHandler scrolls to the last row once the list arrives.
     */
    private boolean isrefresh;
    /**
     * Page size for detail requests. The sign of the size sent differs between top and bottom
     * loads.
     */
    private int pagesize=30;
    private List<LiuyanItem> newitems;
    /**
     * Paging gate: false while a detail request from loadDate or the top or bottom menu is
     * outstanding. It turns true again on a loaded list, an empty page, a timeout or an error.
     */
    private boolean isadd=true;
    /**
     * Set when the row at index 0 is deleted, so a successful delete closes the screen instead of
     * reloading.
     */
    private boolean isfirstLiuyan=false;
    /**
     * Decides whether a merged page is put in front of the rows (true) or after them.
     */
    private boolean istop=true;
    /**
     * Set by the earliest-data menu entry so that UIHandler jumps to row 0 after the load.
     */
    private boolean isfirst=false;
    protected LinearLayout messll;
    private AlertDialog alertdialog;
    /**
     * Rows the adapter shows. This is the datas list of the first entry from a replacing load, and
     * later pages are merged into this same list.
     */
    private List<LiuyanSingleItem> singleitems;
    private boolean isFromNotification=false;
    boolean movetrue;
    int startY;
    /**
     * Callback for every detail request. Empty JSON means nothing more to show. With items null
     * the response becomes the new list. Otherwise only the first entry's rows are merged, at the
     * front or the back according to istop, and its is_new and new_msg values are copied over.
     */
    FInterfaceCallBack call =new FInterfaceCallBack() {
        @Override
        public void RequestTimedOut(long TaskID) {
            // Re-opens paging so the next scroll or menu tap can ask again.
            isadd=true;
            uiHandler.sendEmptyMessage(3);
            debug("request time out");
        }
        
        @Override
        public void RequestSuccessful(FDataPacket packet) {
        
            debug("request successful");
            if (packet.getJsonData().equals("")) {
               msg = uiHandler.obtainMessage();
                msg.what = 1;
                uiHandler.sendMessage(msg);
            }else{
                if (LiuyanFinalActivity.this.items==null) {
                    LiuyanFinalActivity.this.items=JSON.parseArray(packet.getJsonData(),LiuyanItem.class);
                    singleitems=items.get(0).getDatas();
                }else {
                    List<LiuyanItem> items2=JSON.parseArray(packet.getJsonData(),LiuyanItem.class);
                    if (items2!=null) {
                        newitems=JSON.parseArray(packet.getJsonData(),LiuyanItem.class);
                        // An empty page reports "no more data" and leaves the list unchanged. The
                        // return skips updateListView.
                        if (newitems.get(0).getDatas().size()==0) {
                            msg = uiHandler.obtainMessage();
                            msg.what = 1;
                            uiHandler.sendMessage(msg);
                            return;
                        }
                        // Example: with 30 rows shown and 30 rows returned for the top, the old
                        // first row moves to index 30.
                        if (istop) {
                            singleitems.addAll(0, newitems.get(0).getDatas());
                        }else {
                            singleitems.addAll(singleitems.size(), newitems.get(0).getDatas());                            
                        }
                        // The retained first entry takes its status fields from the newest
                        // response.
                        items.get(0).setIs_new(newitems.get(0).getIs_new());
                        items.get(0).setNew_msg(newitems.get(0).getNew_msg());
                    }
                }
                updateListView(singleitems);
            }
        }
        
        @Override
        public void RequestError(FInterfaceDataError error) {
            isadd=true;
            uiHandler.sendEmptyMessage(3);
            debug("request error");
        }
        
    };
    private int p;
    private String[] menu;
    private long liuyanId;
    private TextView liuyanrentv;
    private TextView toLiuyanrentv;
    protected String action;
    protected long uid;
    protected int page=1;
    
    
    
    /**
     * Callback for a sent reply. On success it clears items, so the reload started by
     * UPDATE_HUIFU_UI replaces the whole list.
     */
    FInterfaceCallBack relaycall = new FInterfaceCallBack() {
        
        @Override
        public void RequestTimedOut(long TaskID) {
            uiHandler.sendEmptyMessage(3);
            debug("request time out");
        }
        
        @Override
        public void RequestSuccessful(FDataPacket packet) {
            items=null;
            msg = uiHandler.obtainMessage();
            msg.what = UPDATE_HUIFU_UI;
            uiHandler.sendMessage(msg);
            debug("request successful");
        }
        
        @Override
        public void RequestError(FInterfaceDataError error) {
            uiHandler.sendEmptyMessage(3);
            debug("request error");
        }
    };
    
    
    
    
    /**
     * Callback for deleting the whole dialogue. The waiting dialog is cancelled here on timeout
     * and error, and by UIHandler on success and error.
     */
    FInterfaceCallBack deletecall = new FInterfaceCallBack() {
        
        @Override
        public void RequestTimedOut(long TaskID) {
            alertdialog.cancel();
            uiHandler.sendEmptyMessage(3);
            debug("request time out");
        }
        
        @Override
        public void RequestSuccessful(FDataPacket packet) {
            msg = uiHandler.obtainMessage();
            msg.what = UPDATE_DELETE_UI;
            uiHandler.sendMessage(msg);
            debug("request successful");
        }
        
        @Override
        public void RequestError(FInterfaceDataError error) {
            alertdialog.cancel();
            msg = uiHandler.obtainMessage();
            msg.what = 2;
            Bundle buddle=new Bundle();
            // The server's text travels in the bundle for UIHandler case 2 to show.
            buddle.putString("message", error.ErrorMessage);
            msg.setData(buddle);
            uiHandler.sendMessage(msg);
            debug("request error");
        }
    };
    
    /**
     * Callback for deleting one row. On success it clears items, so the reload started by
     * UIHandler replaces the list. On error, UIHandler case 2 cancels the waiting dialog.
     */
    FInterfaceCallBack singleDeleteCall = new FInterfaceCallBack() {
        
        @Override
        public void RequestTimedOut(long TaskID) {
            alertdialog.cancel();
            uiHandler.sendEmptyMessage(3);
            debug("request time out");
        }
        
        @Override
        public void RequestSuccessful(FDataPacket packet) {
            items=null;
            msg = uiHandler.obtainMessage();
            msg.what = UPDATA_SINGLE_DELETE_UI;
            uiHandler.sendMessage(msg);
            debug("request successful");
        }
        
        @Override
        public void RequestError(FInterfaceDataError error) {
            msg = uiHandler.obtainMessage();
            msg.what = 2;
            Bundle buddle=new Bundle();
            buddle.putString("message", error.ErrorMessage);
            msg.setData(buddle);
            uiHandler.sendMessage(msg);
            debug("request error");
        }
    };
    private String toLiuyanren="";
    private String liuyanren="";
    private long from_uid;
    private long to_uid;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug("in liuyanfinal onCreate");
        
        setContentView(R.layout.kj_liuyan_final);
        // Missing extras give -1 for the ids and false for isfn.
        liuyanId = getIntent().getLongExtra("liuyanId",-1);
        from_uid = getIntent().getLongExtra("from_uid",-1);
        to_uid = getIntent().getLongExtra("to_uid",-1);
        isFromNotification = getIntent().getBooleanExtra("isfn", false);
        
        
        listView = (ListView) findViewById(R.id.kj_liuyan_final_listview);
        listView.setSelector(new ColorDrawable(0));
        loadll=findLinearLayoutById(R.id.kj_liuyan_final_ll_load);
        
        backib=findImageButtonById(R.id.kj_liuyan_final_ib_return);
        menull=findLinearLayoutById(R.id.kj_liuyan_final_ll_menu);
        faceLl=findLinearLayoutById(R.id.kj_liuyan_final_ll_face);
        messll=findLinearLayoutById(R.id.kj_liuyan_final_ll_message);
        
        facebt=findButtonById(R.id.kj_liuyan_final_bt_face);
        sendbt=findButtonById(R.id.kj_liuyan_final_bt_send);
        etext=findEditTextById(R.id.kj_liuyan_final_et_message);
        loadtv=findTextViewById(R.id.kj_liuyan_final_tv_loading);
        bottom_loadtv=findTextViewById(R.id.kj_liuyan_final_tv_bottom_loading);
        deletebt = findButtonById(R.id.kj_liuyan_final_bt_delete);
        //设置删除权限
        if (to_uid!=MainService.user.getId()) {
            deletebt.setVisibility(View.GONE);
        }
        
        // Users who are neither sender nor recipient can read the thread but get no reply bar.
        if (from_uid!=MainService.user.getId()&&to_uid!=MainService.user.getId()) {
            messll.setVisibility(View.GONE);
        }
        
        // The face grid and the keyboard alternate: focusing the input hides the grid, and leaving
        // it hides the keyboard and shows the grid.
        etext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    faceLl.setVisibility(View.GONE);
                }else{
                    input(v);
                    faceLl.setVisibility(View.VISIBLE);
                }
            }
        });
        
        etext.addTextChangedListener(new TextWatcher() {
            // The limit is measured with StringUtils.getTextCount, which returns a float, not with
            // String.length.
            private int maxCount = 120;

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();

                float textCount = StringUtils.getTextCount(str);

                // Text over the limit is cut with getSubStringIfCountOut. setText re-fires this
                // listener with the shortened text.
                if (textCount > maxCount) {
                    str = StringUtils.getSubStringIfCountOut(str, maxCount);
                    etext.setText(str);
                    etext.setSelection(str.length()); // 设置光标在最后
                }

                StringUtils.getTextCount(str);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        gv = (GridView)this.findViewById(R.id.kj_liuyan_final_gv_face);
        FaceAdapter faceadapter=new FaceAdapter(this, FaceUtils.getFaceResource());
        gv.setAdapter(faceadapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent,
                    View view, int position, long id) {
                // The grid item is parsed as an int resource id, but insertFace picks the inserted
                // text from the face name list by position only.
                insertFace(position,Integer.parseInt(parent.getItemAtPosition(position).toString()));
            }
        });
        
        // The activity itself handles clicks on these views; see onClick.
        backib.setOnClickListener(this);
        deletebt.setOnClickListener(this);
        facebt.setOnClickListener(this);
        sendbt.setOnClickListener(this);
        menull.setOnClickListener(this);
        menull.findViewById(R.id.kj_liuyan_final_menu_tv_bottom).setOnClickListener(this);
        menull.findViewById(R.id.kj_liuyan_final_menu_tv_top).setOnClickListener(this);
        adapter = new LiuyanFinalAdapter(this);
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // p and menu are fields so that the dialog listener below, which runs later, reads
                // the tapped row and the menu that was shown.
                p=position;
                // Only the recipient gets the delete entry, which makes four entries instead of
                // three.
                if (to_uid==MainService.user.getId()) {
                    menu= new String[]{"复制全文","分享全文","删除","返回"};
                }else{
                    menu= new String[]{"复制全文","分享全文","返回"};
                }
                
                AlertDialog.Builder builder=new AlertDialog.Builder(LiuyanFinalActivity.this);
                builder.setItems(menu, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped row's content is read when an entry is chosen, for copy and
                        // share.
                        String text=singleitems.get(p).getLiuyanText().getContent();
                        switch(which){
                        case 0:
                            ClipboardManager clipBoard=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                            clipBoard.setText(text);
                            Toast.makeText(LiuyanFinalActivity.this, "已成功复制", 100).show();
                            break;
                        case 1:
                            Intent intent=new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text+"@示例站#留言#");
                            startActivity(Intent.createChooser(intent, "选择分享方式"));
                            break;
                        case 2:
                            // Index 2 is delete only in the four-entry menu. In the three-entry
                            // menu it is the return entry, which does nothing.
                            if (menu.length==4) {
                                // Deleting the row at index 0 closes the screen once the delete
                                // succeeds (see UIHandler).
                                if (p==0) {
                                    isfirstLiuyan=true;
                                }
                                FInterfaceManager.getInstance().RegistrationInterfaceTasks(
                                        FInterfaceEnumerate.LIUYAN_DEL_ITEM,singleDeleteCall, 
                                        new FParameter("leaveword_id",singleitems.get(p).getLiuyanText().getId()+""));
                                // The waiting dialog is kept in alertdialog so that the callbacks
                                // and UIHandler can cancel it.
                                alertdialog=getAlertDialog();
                            }
                            break;
                        }
                    }
                });
                builder.show();
            }
        });
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // scrollState 0 is SCROLL_STATE_IDLE, so loading starts only after scrolling stops
                // at an edge. The top check comes first, so a list whose first row is visible
                // loads at the top even when it also shows its last row.
                if(singleitems!=null&&view.getFirstVisiblePosition()==0 && scrollState==0) {//listview到顶部
                    istop=true;
                    loadtv.setVisibility(View.VISIBLE);
                    // The first row's id is the anchor pid, with a positive size. Results are put
                    // in front because istop is true.
                    loadDate(singleitems.get(0).getLiuyanText().getId(),pagesize);
                }else if (singleitems!=null&&view.getLastVisiblePosition()==singleitems.size()-1&&scrollState==0) {
                    istop=false;
                    bottom_loadtv.setVisibility(View.VISIBLE);
                    // The last row's id is the anchor, with a negative size. Results are appended
                    // because istop is false.
                    loadDate(singleitems.get(singleitems.size()-1).getLiuyanText().getId(),-pagesize);
                }
                
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
            }
            
        });
        
        // First load, without pid. isrefresh makes UIHandler jump to the last row when the list
        // arrives.
        isrefresh=true;
        FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.LIUYAN_DETAIL,call,new FParameter("uid",MainService.user.getId()+""),new FParameter("type","leaveword")
                ,new FParameter("id",liuyanId+""),new FParameter("size",pagesize+""));
        uiHandler = new UIHandler();
    }

    /**
     * Gives the list to the adapter, then posts message 0 so the view updates and the paging
     * re-enable happen in the handler.
     */
    private void updateListView(List<LiuyanSingleItem> items) {
        debug("album count:" + items.size());
        adapter.setItems(items);
        msg = uiHandler.obtainMessage();
        msg.what = 0;
        uiHandler.sendMessage(msg);
    }
    
    /**
     * Requests one page around pid only when isadd allows it. Calls made while a request is
     * outstanding are dropped, not queued. psize is sent as the size, sign included.
     */
    private void loadDate(String pid,long psize) {
        if (isadd) {
            isadd=false;
            FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.LIUYAN_DETAIL,call,new FParameter("uid",MainService.user.getId()+""),new FParameter("type","leaveword")
                    ,new FParameter("id",liuyanId+""),new FParameter("size",psize+""),new FParameter("pid",pid));
        }
        
    }
    
    /**
     * Builds the title from the first entry of items, showing the viewer's own side as 我. Other
     * names longer than four characters are cut to four plus "..", so "abcdefg" becomes "abcd..".
     * Shorter, blank or null names are left as they are.
     */
    private void addTitle(){
        if (items.get(0).getTo_uid()==MainService.user.getId()) {
            liuyanren=items.get(0).getLiuyanren_name();
            toLiuyanren="我";
        }else if (items.get(0).getFrom_uid()==MainService.user.getId()) {
            liuyanren="我";
            toLiuyanren=items.get(0).getTo_liuyanren_name();
        }else {
            liuyanren=items.get(0).getLiuyanren_name();
            toLiuyanren=items.get(0).getTo_liuyanren_name();
        }
        if (liuyanren!=null&&!liuyanren.trim().equals("")&&liuyanren.length()>4) {
            liuyanren=liuyanren.substring(0,4)+"..";
        }
        if (toLiuyanren!=null&&!toLiuyanren.trim().equals("")&&toLiuyanren.length()>4) {
            toLiuyanren=toLiuyanren.substring(0,4)+"..";
        }
        findTextViewById(R.id.kj_liuyan_final_tv_title).setText(
                liuyanren+" 给 "+toLiuyanren+" 的留言");
        
        
    }
    
    public void onClick(View v){
        switch(v.getId()){
        case R.id.kj_liuyan_final_ib_return:
            finishThis();
            break;
        
        // Deletes the whole dialogue by the id of the first entry. It does nothing while items is
        // null, before the first load or during a replacing reload.
        case R.id.kj_liuyan_final_bt_delete:
            if(items!=null&&items.get(0)!=null){
                FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.LIUYAN_DEL_ALL,deletecall, 
                        new FParameter("dialogue_id",items.get(0).getId()+""));
                
                alertdialog=getAlertDialog();
            }
            break;
        // isFace tracks only this toggle. Opening the grid also hides the keyboard.
        case R.id.kj_liuyan_final_bt_face:
            if(isFace){
                faceLl.setVisibility(View.GONE);
            }else{
                input(v);
                faceLl.setVisibility(View.VISIBLE);
            }
            isFace=!isFace;
            break;
            
        case R.id.kj_liuyan_final_bt_send:
            String messstr=etext.getText().toString();
            faceLl.setVisibility(View.GONE);
            input(v);
            // Blank or whitespace-only text is refused. While items is null the tap only closes
            // the grid and the keyboard.
            if ("".equals(messstr.trim())) {
                toast("写点什么吧");
            }else if (items!=null) {
                // The reply goes to the other party: to from_uid if the viewer is to_uid,
                // otherwise to to_uid. It is sent with no images and is_privacy 0. The input is
                // cleared right away, before the server answers.
                FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.LIUYAN_SEND,relaycall, new FParameter("dialogue_id", items.get(0).getId()+""),
                        new FParameter("content",messstr),
                        new FParameter("images", "[]"),
                        new FParameter("is_privacy", "0"),
                        new FParameter("to_uid", MainService.user.getId()==to_uid?Long.toString(from_uid):Long.toString(to_uid)));
                etext.setText("");
                toast("发布中....");
            }
            break;
        // Loads from the start: items is cleared so the response replaces the list, a negative
        // size is sent without pid, and isfirst makes UIHandler jump to row 0.
        case R.id.kj_liuyan_final_menu_tv_top:
            if (isadd) {
                toast("加载最早数据");
                isfirst=true;
                items=null;
                FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.LIUYAN_DETAIL,call,new FParameter("uid",MainService.user.getId()+""),new FParameter("type","leaveword")
                        ,new FParameter("id",liuyanId+""),new FParameter("size",-pagesize+""));
                isadd=false;
                
            }

            break;
        // Reloads with the first load's parameters, and items is cleared so the list is replaced.
        // isrefresh is not set, so the scroll afterwards depends on istop.
        case R.id.kj_liuyan_final_menu_tv_bottom:
            if (isadd) {
                toast("加载最新数据");
                items=null;
                FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.LIUYAN_DETAIL,call,new FParameter("uid",MainService.user.getId()+""),new FParameter("type","leaveword")
                        ,new FParameter("id",liuyanId+""),new FParameter("size",pagesize+""));
                isadd=false;
                
            }
            break;    
        }
        
    }
    
    /**
     * Hides the soft keyboard using the input field's window token. The view argument is not used.
     */
    private void input(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etext.getWindowToken(), 0); //强制隐藏键盘

    }
    
    
    
    /**
     * Inserts the face name for position at the cursor. With the cursor inside the text, the
     * content is rebuilt as prefix, face, suffix: "ab" with the cursor at 1 and face F gives
     * "aFb". At the end, the face is simply appended. drawResID is not used.
     */
    protected void insertFace(int position,int drawResID) {
        
        faceText = (String) FaceUtils.getFaceNameResource().get(position);
        index = etext.getSelectionStart(); // 当前光标位置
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



    /**
     * Back first closes an open face grid, and only a second press leaves. The key is consumed
     * either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (faceLl.getVisibility() == View.VISIBLE) {
                faceLl.setVisibility(View.GONE);
            } else {
                finishThis();
            }
            result=true;
        } else {
            result=super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    /**
     * When the screen came from a notification, the news center home is started with CLEAR_TOP and
     * isfn. In both branches the activity finishes and animationForOld runs after finish.
     */
    private void finishThis() {
        if (isFromNotification) {
            Intent it = new Intent();
            it.setClass(LiuyanFinalActivity.this, KJNewsCenterHomeActivity.class);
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

    /**
     * Only logs. A new intent's extras are not read, so the screen keeps the thread it was created
     * with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        debug("in liuyanfinal onNewIntent");
    }

    /**
     * Runs the view updates posted by the callbacks and by updateListView on the thread that
     * created it, which is the main thread since onCreate creates it.
     */
    class UIHandler extends Handler {
        
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                loadtv.setVisibility(View.GONE);
                bottom_loadtv.setVisibility(View.GONE);
                addTitle();
                loadll.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                isadd=true;
                // A pending full reload jumps to the last row. Otherwise, with istop true, row
                // pagesize-1 (29) is selected, which sits just above the previous first row when a
                // full page was put in front. Appends keep the position. isfirst is checked last,
                // so it overrides both with row 0.
                if (isrefresh) {
                    listView.setSelection(singleitems.size()-1);
                    isrefresh=false;
                }else if (istop) {
                    listView.setSelection(pagesize-1);
                }
                if (isfirst) {
                    isfirst=false;
                    listView.setSelection(0);
                }
                break;
            case 1:
                loadtv.setVisibility(View.GONE);
                bottom_loadtv.setVisibility(View.GONE);
                isadd=true;
                toast("没有更多数据....");
                break;
            case 2:
                // Shared by both delete callbacks: the waiting dialog is cancelled and the
                // server's message is shown.
                alertdialog.cancel();
                toast(msg.getData().get("message")+"");
                break;
            case 3:
                loadtv.setVisibility(View.GONE);
                bottom_loadtv.setVisibility(View.GONE);
                toast("请求超时");
                break;
            // After a reply, paging is re-enabled and the first page is reloaded with isrefresh,
            // so the view lands on the last row.
            case UPDATE_HUIFU_UI:
                toast("发布成功....");
                adapter.notifyDataSetChanged();
                isadd=true;
                isrefresh = true;
                FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.LIUYAN_DETAIL,call,new FParameter("uid",MainService.user.getId()+""),new FParameter("type","leaveword")
                        ,new FParameter("id",liuyanId+""),new FParameter("size",pagesize+""));
                break;
            // The caller receives result code 10, then the screen closes.
            case UPDATE_DELETE_UI:
                alertdialog.cancel();
                toast("留言删除成功....");
                setResult(10);
                finishThis();
                
                break;
            // Deleting the row at index 0 closes the screen with result 10. Any other row reloads
            // the first page, which replaces the list because singleDeleteCall cleared items.
            case UPDATA_SINGLE_DELETE_UI:
                alertdialog.cancel();
                toast("删除成功");
                if (isfirstLiuyan) {
                    setResult(10);
                    finishThis();
                }else{
                    FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.LIUYAN_DETAIL,call,new FParameter("uid",MainService.user.getId()+"")
                            ,new FParameter("type","leaveword")
                    ,new FParameter("id",liuyanId+""),new FParameter("size",pagesize+""));
                }
                break;
            }
        }
    }
}
