package com.landedor.kj.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.CircleItem;
import com.landedor.kj.model.NewsCountItem;
import com.landedor.kj.model.PullNewsItem;
import com.landedor.kj.ui.newscenter.CommentListActivity;
import com.landedor.kj.ui.newscenter.FansListActivity;
import com.landedor.kj.ui.newscenter.NoticeListActivity;
import com.landedor.kj.ui.single.SelfHomeActivity;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

public class NewsCenterFragment extends KJBaseFragment {
	// 消息总数按钮
	protected Button btnum;
	// 评论按钮;留言按钮;粉丝按钮;
	protected Button commentbt, liuyanbt, fansbt;
	protected Button btnmychat;
	protected Button btnmychatabout;
	// 系统消息按钮
	protected Button noticebtn;
	protected ImageButton ibhome;
	View mainView;
	private Intent intent;
	private NewsCountItem newscenterNum;

	public NewsCenterFragment() {
	}

	public NewsCenterFragment(Context context) {
		super(context);
	}

	private UIHandler uiHandler;

	// 加载数据时的进度框
	private AlertDialog alertDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 填充布局
		mainView = inflate(R.layout.kj_news_center);

		mainView.findViewById(R.id.kj_news_center_ib_return).setOnClickListener(
				this);
		// 返回按钮和各类消息数字按钮
		ibhome = findImageButtonById(R.id.kj_news_center_ib_return, mainView);
		btnum = findButtonById(R.id.kj_news_center_bt_num, mainView);
		commentbt = findButtonById(R.id.kj_news_center_comment_bt_num, mainView);
		liuyanbt = findButtonById(R.id.kj_news_center_liuyan_bt_num, mainView);
		fansbt = findButtonById(R.id.kj_news_center_fans_bt_num, mainView);
		noticebtn = findButtonById(R.id.kj_news_center_notice_bt_num, mainView);

		btnmychat = findButtonById(R.id.kj_news_center_mychat_num, mainView);
		btnmychatabout = findButtonById(
				R.id.kj_news_center_mychat_about_bt_num, mainView);
		ibhome.setOnClickListener(this);
		findLinearLayoutById(R.id.kj_news_center_ll_comment, mainView)
				.setOnClickListener(this);
		findLinearLayoutById(R.id.kj_news_center_ll_fans, mainView)
				.setOnClickListener(this);
		findLinearLayoutById(R.id.kj_news_center_ll_liuyan, mainView)
				.setOnClickListener(this);
		findLinearLayoutById(R.id.kj_news_center_ll_notic, mainView)
				.setOnClickListener(this);
		findLinearLayoutById(R.id.kj_news_center_ll_mychat, mainView)
				.setOnClickListener(this);
		findLinearLayoutById(R.id.kj_news_center_ll_mychat_about, mainView)
				.setOnClickListener(this);
		// 数据返回处理handler

		uiHandler = new UIHandler();
		// 获取并更新提醒数量
		if (MainService.newsNumItem != null) {
			newscenterNum = MainService.newsNumItem;
			Message msg = uiHandler.obtainMessage();
			msg.what = 0;
			uiHandler.sendMessage(msg);
		} else {
			alertDialog = getAlertDialog();
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.PULL_NEWS_COUNT, call,
					new FParameter("uid", MainService.user.getId() + ""));
		}
		return mainView;
	}

	/**
	 * 更新消息数字显示
	 */
	private void updateNum() {
		if (newscenterNum != null && newscenterNum.getTotal() > 0) {
			int total = newscenterNum.getFans() + newscenterNum.getLeaveword()
					+ newscenterNum.getNew_allmood()
					+ newscenterNum.getNew_joinmood()
					+ newscenterNum.getNotice();
			if (total > 0) {
				btnum.setVisibility(View.VISIBLE);
				btnum.setText(total + "");
			}
			if (newscenterNum.getNew_joinmood() > 0) {
				btnmychat.setVisibility(View.VISIBLE);
				btnmychat.setText(newscenterNum.getNew_joinmood() + "");
			}
			if (newscenterNum.getNew_allmood() > 0) {
				btnmychatabout.setVisibility(View.VISIBLE);
				btnmychatabout.setText(newscenterNum.getNew_allmood() + "");
			}
			if (newscenterNum.getFans() > 0) {
				fansbt.setVisibility(View.VISIBLE);
				fansbt.setText(newscenterNum.getFans() + "");
			}
			if (newscenterNum.getLeaveword() > 0) {
				liuyanbt.setVisibility(View.VISIBLE);
				liuyanbt.setText(newscenterNum.getLeaveword() + "");
			}
			if (newscenterNum.getNotice() > 0) {
				noticebtn.setVisibility(View.VISIBLE);
				noticebtn.setText(newscenterNum.getNotice() + "");
			}
			if (newscenterNum.getComment() > 0) {
				commentbt.setVisibility(View.VISIBLE);
				commentbt.setText(newscenterNum.getComment() + "");
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_news_center_ib_return:
			getBaseActivity().toggle();
			break;
		case R.id.kj_news_center_ll_mychat:
			intent = new Intent();
			intent.putExtra("type", 0);
			intent.putExtra("mychat", 1);
			intent.setClass(getBaseActivity(), SelfHomeActivity.class);
			startActivity(intent);
			animationForNew();
			break;
		case R.id.kj_news_center_ll_mychat_about:
			intent = new Intent();
			intent.putExtra("type", 0);
			intent.setClass(getBaseActivity(), SelfHomeActivity.class);
			startActivity(intent);
			animationForNew();
			break;
		case R.id.kj_news_center_ll_comment:
			intent = new Intent(getBaseActivity(), CommentListActivity.class);
			startActivity(intent);
			animationForNew();
			break;
		case R.id.kj_news_center_ll_liuyan:
			intent = new Intent();
			intent.putExtra("type", 1);
			intent.setClass(getBaseActivity(), SelfHomeActivity.class);
			startActivity(intent);
			animationForNew();
			break;
		case R.id.kj_news_center_ll_fans:
			intent = new Intent(getBaseActivity(), FansListActivity.class);
			intent.putExtra("circle", new CircleItem(0,0,6, "粉丝"));
			intent.putExtra("uid", MainService.user.getId() + "");
			startActivity(intent);
			animationForNew();
			break;
		case R.id.kj_news_center_ll_notic:
			intent = new Intent(getBaseActivity(), NoticeListActivity.class);
			startActivity(intent);
			animationForNew();
			break;
		}
	}

	/**
	 * 异步回调接口
	 */
	FInterfaceCallBack call = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long requestId) {
			alertDialog.cancel();
			debug("request time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket packet) {
			alertDialog.cancel();
			if (!packet.getJsonData().equals("")) {
				if (JSON.parseObject(packet.getJsonData(), PullNewsItem.class) != null) {
					PullNewsItem pullitem = JSON.parseObject(
							packet.getJsonData(), PullNewsItem.class);
					newscenterNum = pullitem.getCount();
				}
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void RequestError(FInterfaceDataError error) {
			alertDialog.cancel();
			debug("request error");

		}
	};

	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				updateNum();
				break;
			case 1:
				toast("没有更多数据....");
				break;
			default:
				break;
			}

		}
	}
}
