/*
 * Builds the sidebar menu for the signed-in user: nickname, level progress, counters, up to five
 * task badges and a system-notice count. It also routes menu taps to other fragments or
 * activities. onCreateView inflates the layout and binds the views, then either renders the user
 * detail cached in MainService.useritem or requests USER_DETAIL. The call callback stores the
 * parsed detail and posts message 0 to UIHandler, which fills the views and requests the task list
 * once. The calltask callback then posts UIHANDLER_TASK so the badges are drawn. NoticeReceiver,
 * registered in onCreate and unregistered in onDestroy, updates the notice-count button from
 * broadcasts, and all view changes from network callbacks go through UIHandler.
 */
package com.landedor.kj.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.NewsCountItem;
import com.landedor.kj.model.TaskList;
import com.landedor.kj.model.TaskListItem;
import com.landedor.kj.model.UserSingleItem;
import com.landedor.logic.MainService;
import com.landedor.ui.single.ThemeActivity;
import com.landedor.ui.single.UserInfoMoreActivity;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.foundation.prioritylevel.FPriorityLevelEnum;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

/**
 * Sidebar fragment.
 */

@SuppressLint("HandlerLeak")
public class SidebarFragment extends KJBaseFragment {

    /*** UIhandler constant, reset the task layout */
    private final static int UIHANDLER_TASK = 10;

    /*** uihandler, handle the user UI */
    private UIHandler uiHandler;
    

    /*** sidebar to be inflated*/
    View sideView;

    /*** nickname view */
    private TextView tvNickName;
    
    /*** task list view */
    private LinearLayout llTask;
    
    /*** level up map text view*/
    private TextView tvLevel;

    /*** level up map parent bar view */
    private LinearLayout llLevel;

    /*** lvbar text view */
    private TextView tvCurLevel;

    /*** lvbar text view */
    private TextView tvNextLevel;

    /*** tv gold view */
    private TextView tvgold;

    /*** tv fans view */
    private TextView tvfans;

    /*** tv visit number view */
    private TextView tvasist;

    /*** tv favorite num view */
    private TextView tvfav;

    /*** tv share num view */
    private TextView tvshare;

    /*** tv flower num view */
    private TextView tvflower;

    /*** tv chat num view */
    private TextView tvchat;
    
    /**
     * Badge for the system-notice count, shown or hidden only by NoticeReceiver. That receiver
     * checks it for null because it is registered in onCreate, before onCreateView binds this
     * view.
     */
    private Button btNoticeCount;

    /*** dialog shown while the user detail loads */
    private AlertDialog alertDialog;

    /*** message sent to the ui handler */
    private Message msg;

    /*** task list data model */
    private TaskList taskList;

    /*** default constructor */
    public SidebarFragment() {
    }

    /**
     * @param context parent activity object 
     * */
    public SidebarFragment(Context context) {
        super(context);
    }

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so a broadcast can reach
     * it while no view is bound yet.
     */
    private NoticeReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new NoticeReceiver();
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach NoticeReceiver, and it reads a NewsCountItem from
        // their notice_item extra.
        filter.addAction("com.landedor.action.notice");
        getActivity().registerReceiver(receiver, filter);        
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        sideView = inflate(R.layout.kj_user_home_mine);
        
        sideView.findViewById(R.id.kj_user_home_mine_ib_home).setOnClickListener(this);
        sideView.findViewById(R.id.kj_user_home_mine_ib_notice).setOnClickListener(this);
        sideView.findViewById(R.id.kj_user_home_mine_ib_ablum).setOnClickListener(this);
        sideView.findViewById(R.id.kj_user_home_mine_ib_relationship).setOnClickListener(this);
        sideView.findViewById(R.id.kj_user_home_mine_ib_share).setOnClickListener(this);
        sideView.findViewById(R.id.kj_user_home_mine_ib_fav).setOnClickListener(this);
        sideView.findViewById(R.id.kj_user_home_mine_ib_task).setOnClickListener(this);
        sideView.findViewById(R.id.kj_user_home_mine_ib_info).setOnClickListener(this);
        sideView.findViewById(R.id.kj_user_home_mine_ib_systemnotice).setOnClickListener(this);
        sideView.findViewById(R.id.kj_user_home_mine_ib_theme).setOnClickListener(this);
        sideView.findViewById(R.id.kj_user_home_mine_ib_more).setOnClickListener(this);
        
        // This is a different view from btNoticeCount (bt_noticencount rather than
        // bt_systemnotice_count). It is hidden here and nothing in this class shows it again.
        View noticeCount = sideView.findViewById(R.id.kj_user_home_mine_bt_noticencount);
        noticeCount.setVisibility(View.GONE);
        
        tvNickName = findTextViewById(R.id.kj_user_home_mine_tv_nickname,
                sideView);
        llTask = findLinearLayoutById(R.id.kj_user_home_mine_ll_task,
                sideView);
        // The task strip is clickable as well as the task button, but onClick opens TaskFragment
        // from the strip only after taskList has loaded.
        llTask.setOnClickListener(this);
        llLevel = findLinearLayoutById(
                R.id.kj_user_home_mine_ll_lvupbar_center, sideView);
        tvLevel = findTextViewById(R.id.kj_user_home_mine_tv_lvbar_text,
                sideView);
        tvCurLevel = findTextViewById(
                R.id.kj_user_home_mine_tv_curlv, sideView);
        tvNextLevel = findTextViewById(
                R.id.kj_user_home_mine_tv_nextlv, sideView);
        tvgold = findTextViewById(R.id.kj_user_home_mine_tv_gold,
                sideView);
        tvfans = findTextViewById(
                R.id.kj_user_home_mine_tv_caifu_fans, sideView);
        tvasist = findTextViewById(
                R.id.kj_user_home_mine_tv_caifu_visit, sideView);
        tvfav = findTextViewById(
                R.id.kj_user_home_mine_tv_caifu_fav, sideView);
        tvshare = findTextViewById(
                R.id.kj_user_home_mine_tv_caifu_share, sideView);
        tvflower = findTextViewById(
                R.id.kj_user_home_mine_tv_caifu_flower, sideView);
        tvchat = findTextViewById(
                R.id.kj_user_home_mine_tv_caifu_chat, sideView);
        btNoticeCount = findButtonById(R.id.kj_user_home_mine_bt_systemnotice_count,sideView);

        // Created before any request is registered, because both callbacks post their results to
        // it.
        uiHandler = new UIHandler();

        // Decides whether the cached MainService.useritem belongs to the signed-in user by
        // comparing the numeric id, as a string, with the cached uid string. For example, id 42
        // matches only uid "42". A missing cache, a missing user or a mismatch leads to a fresh
        // USER_DETAIL request.
        if (MainService.useritem == null || MainService.user == null
                || !Long.toString(MainService.user.getId()).equals(MainService.useritem
                        .getUser().getUid())) {

            // With no signed-in user nothing is requested, and the views keep their layout
            // defaults.
            if (MainService.user != null) {
                // The dialog is kept in a field so every callback branch of call can cancel it.
                alertDialog = getAlertDialog();
                FInterfaceManager
                        .getInstance()
                        .RegistrationInterfaceTasks(
                                FInterfaceEnumerate.USER_DETAIL,
                                call,
                                FPriorityLevelEnum.Highest,
                                new FParameter("uid", Long.toString(MainService.user
                                        .getId())));
            }

        } else if (tvNickName.getText() == null
                || "".equals(tvNickName.getText().toString())) {
            // The cache matches the user and the nickname is still blank, so the views are filled
            // from the cache through message 0 without a network call.
            msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        } else{
            // The cache matches but the nickname already has text, so the detail is fetched again
            // at highest priority to refresh it.
            if(MainService.user != null){
                alertDialog = getAlertDialog();
                FInterfaceManager
                        .getInstance()
                        .RegistrationInterfaceTasks(
                                FInterfaceEnumerate.USER_DETAIL,
                                call,
                                FPriorityLevelEnum.Highest,
                                new FParameter("uid", Long.toString(MainService.user.getId())));
            }
            
        }

        
        
        return sideView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }
    
    @Override
    public void onClick(View v) {
        // Every tap is ignored unless the base activity reports the menu as shown.
        if (getBaseActivity().isShowMenu()) {
            switch (v.getId()) {
            case R.id.kj_user_home_mine_ib_home:
                backToHome();
                break;
            case R.id.kj_user_home_mine_ib_notice:
                changeFragment(new NewsCenterFragment());
                break;
            case R.id.kj_user_home_mine_ll_task:
                // Unlike the task button below, the strip does nothing until calltask has stored a
                // task list.
                if (taskList != null) {
                    changeFragment(new TaskFragment());
                }
                break;
            case R.id.kj_user_home_mine_ib_relationship:
                changeFragment(new RelationshipFragment());
                break;
            case R.id.kj_user_home_mine_ib_ablum:
                changeFragment(new AlbumFragment());
                break;
            case R.id.kj_user_home_mine_ib_info:
                changeFragment(new UserInfoFragment());
                break;
            case R.id.kj_user_home_mine_ib_task:
                changeFragment(new TaskFragment());
                break;
            case R.id.kj_user_home_mine_ib_share:
                changeFragment(new ShareFragment());
                break;
            case R.id.kj_user_home_mine_ib_fav:
                changeFragment(new FavoriteFragment());
                break;
            case R.id.kj_user_home_mine_ib_systemnotice:
                changeFragment(new SystemNoticeFragment());
                break;
            case R.id.kj_user_home_mine_ib_theme:
                Intent it = new Intent(getActivity(), ThemeActivity.class);
                startActivityForNew(it);
                break;
            case R.id.kj_user_home_mine_ib_more:
                Intent moreIntent = new Intent();
                moreIntent.setClass(this.getActivity(), UserInfoMoreActivity.class);
                startActivityForNew(moreIntent);
                break;
            default:
                break;
            }
        }

    }
    
    private class NoticeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null ){
               
                // A missing extra or item leaves the count at 0, which hides the badge.
                NewsCountItem news = (NewsCountItem) intent.getSerializableExtra("notice_item"); 
              
                int  sysNoticeCount = 0;
                if (news != null){
                    sysNoticeCount = news.getNotice();
                }
                if (sysNoticeCount > 0 && btNoticeCount != null) {
                    // Counts above 99 are capped in the label; for example, 7 shows "7" and 150
                    // shows "99+".
                    if (sysNoticeCount <= 99) {
                        btNoticeCount
                                .setText(Integer.toString(sysNoticeCount));
                    } else {
                        btNoticeCount.setText("99+");
                    }
                    btNoticeCount.setVisibility(View.VISIBLE);

                } else if (btNoticeCount != null) {
                    btNoticeCount.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /*** this is interface call back*/
    FInterfaceCallBack call = new FInterfaceCallBack() {

        @Override
        public void RequestTimedOut(long RequestID) {
            // Each outcome cancels the dialog that onCreateView showed when it registered the
            // request.
            alertDialog.cancel();
            debug("request time out");
        }

        @Override
        public void RequestSuccessful(FDataPacket lfpacket) {
            alertDialog.cancel();
            // An empty JSON body leaves the previous useritem in place. If an older item exists,
            // the views are still redrawn from it.
            if (!"".equals(lfpacket.getJsonData())) {
                MainService.useritem = JSON.parseObject(lfpacket.getJsonData(),
                        UserSingleItem.class);
            }
            if (MainService.useritem != null) {
                msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }

        }

        @Override
        public void RequestError(FInterfaceDataError interfaceDataError) {
            alertDialog.cancel();
            debug("request error" + interfaceDataError.ErrorMessage);
        }
    };
    
    /*** common user UI handler */
    class UIHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // Reads the shared cache rather than the message, so it shows whatever the last
                // successful USER_DETAIL response or the earlier cache left there.
                UserSingleItem usi = MainService.useritem;

                tvNickName.setText(usi.getUser().getNickname());
                int level = usi.getUser_caifu().getLevel();
                int exp = usi.getUser_caifu().getExp();
                int next_exp = usi.getUser_caifu().getGold_exp();
                int exp_num = 0;
                // Progress is the integer percent of exp toward getGold_exp; for example, exp 30
                // of 120 gives 25. A zero or negative target leaves the progress at 0 instead of
                // dividing by it.
                if (next_exp > 0)
                    exp_num = exp * 100 / next_exp;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llLevel
                        .getLayoutParams();
                if (layoutParams != null) {
                    // The percent becomes the layout weight of the centre bar, which sizes that
                    // bar against its siblings in the row.
                    layoutParams.weight = exp_num;
                    llLevel.setLayoutParams(layoutParams);
                }

                tvLevel.setText(exp_num + "%");
                tvCurLevel.setText("lv" + level);
                tvNextLevel.setText("lv" + (level + 1));
                int gold = usi.getUser_caifu().getGold();
                int fans = usi.getUser_caifu().getFans_num();
                int viste = usi.getUser_caifu().getViste_num();
                int fav = usi.getUser_caifu().getFavorited();
                int share = usi.getUser_caifu().getPost_num();
                int flower = usi.getUser_caifu().getBe_like();
                int chat = usi.getUser_caifu().getChat_num();

                tvgold.setText("" + gold);
                tvfans.setText("" + fans);
                tvasist.setText("" + viste);
                tvfav.setText("" + fav);
                tvshare.setText("" + share);
                tvflower.setText("" + flower);
                tvchat.setText("" + chat);
                
                // 加载任务
                if(taskList == null){
                    // Sent only while taskList is null, so later renders of message 0 in the same
                    // fragment do not fetch the task list again. The request carries the user id
                    // and img_big=1.
                    FInterfaceManager
                    .getInstance()
                    .RegistrationInterfaceTasks(
                            FInterfaceEnumerate.TASK_MISSION_LIST,
                            calltask,
                            new FParameter("uid",""
                                    + MainService.user.getId()),
                            new FParameter("img_big", "1"));
                }
                break;
            case UIHANDLER_TASK:
                // Skipped when the fragment is detached, because building the ImageViews needs the
                // activity and its resources.
                if(taskList != null && getActivity() != null && getBaseActivity() != null){
                    // At most five badges are drawn: a total of 8 shows 5, and a total of 3 shows
                    // 3. The total comes from getTask_total_num, and items are read by index up to
                    // that count.
                    int i = taskList.getTask_total_num() > 5 ? 5 : taskList.getTask_total_num();
                    // Clearing the strip first keeps repeated task messages from stacking
                    // duplicate badges.
                    llTask.removeAllViews();
                    TaskListItem tli;
                    for (int i1 = 0; i1 < i; i1++) {
                        tli = taskList.getItems().get(i1);
                        ImageView iv = new ImageView(getBaseActivity());
                        iv.setLayoutParams(new LinearLayout.LayoutParams(getResources()
                                .getDimensionPixelSize(R.dimen.task_iv_size), getResources()
                                .getDimensionPixelSize(R.dimen.task_iv_size)));
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setPadding(2, 2, 2, 2);
                        // ImageLoader loads the badge picture from its URL into the view.
                        ImageLoader.getInstance().displayImage(
                                tli.getJiangzhang_pic(), iv);
                        llTask.addView(iv);
                    }
                }
                break;
            default:
                break;
            }
        }

    }
    
    /*** this is taskcall back interface call*/
    FInterfaceCallBack calltask = new FInterfaceCallBack() {

        @Override
        public void RequestTimedOut(long RequestID) {
            debug("request time out");
        }

        @Override
        public void RequestSuccessful(FDataPacket lfpacket) {
            // An empty body keeps the previous taskList. Any non-null list, new or old, is then
            // redrawn.
            if (!"".equals(lfpacket.getJsonData())) {
                taskList = JSON.parseObject(lfpacket.getJsonData(),
                        TaskList.class);
            }
            if (taskList != null) {
                msg = uiHandler.obtainMessage();
                msg.what = UIHANDLER_TASK;
                uiHandler.sendMessage(msg);
            }

        }

        @Override
        public void RequestError(FInterfaceDataError interfaceDataError) {
            // Posts message 2, with the error text in the err bundle key.
            msg = uiHandler.obtainMessage();

            Bundle buddle = new Bundle();
            buddle.putString("err", interfaceDataError.ErrorMessage);
            msg.what = 2;
            msg.setData(buddle);
            uiHandler.sendMessage(msg);
            debug("request error");
            debug("request error");
        }
    };
}
