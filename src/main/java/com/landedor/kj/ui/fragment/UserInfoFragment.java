package com.landedor.kj.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.StrangerDetailItem;
import com.landedor.kj.model.UserSingleItem;
import com.landedor.kj.ui.itemfinal.KJUserMoreChangeFinalActivity;
import com.landedor.kj.ui.itemfinal.KJWheelShowActivity;
import com.landedor.logic.MainService;
import com.landedor.utils.TimeUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.Date;

/**
 * 我的资料：显示登录用户的资料，性别、血型、地区可以修改
 */
public class UserInfoFragment extends KJBaseFragment {
	private static final int CHANGE_AREA = 2;
	private static final int CHANGE_BLOOD = 6;
	private static final int CHANGE_GENDER = 7;

	private View mainView;
	private TextView titleTv, introTv, nicknameTv, genderTv, birthdayTv,
			xingzuoTv, areaTv, bloodTv;
	private ImageView avatarIv;
	private UIHandler uiHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = this.inflate(R.layout.kj_user_info);
		View returnIb = mainView.findViewById(R.id.kj_user_info_ib_return);
		// 单独打开时（SelfHomeActivity）返回键由activity关闭页面，否则打开侧边栏
		if (getArguments() != null && getArguments().getInt("fromActivity") == 1) {
			returnIb.setOnClickListener((View.OnClickListener) getActivity());
		} else {
			returnIb.setOnClickListener(this);
		}
		titleTv = findTextViewById(R.id.kj_user_info_tv_title, mainView);
		introTv = findTextViewById(R.id.kj_user_info_tv_xuanyan, mainView);
		avatarIv = findImageViewById(R.id.kj_user_info_iv_avatar, mainView);
		nicknameTv = findTextViewById(R.id.kj_user_info_tv_nickname, mainView);
		genderTv = findTextViewById(R.id.kj_user_info_tv_gender, mainView);
		birthdayTv = findTextViewById(R.id.kj_user_info_tv_birthday, mainView);
		xingzuoTv = findTextViewById(R.id.kj_user_info_tv_xingzuo, mainView);
		areaTv = findTextViewById(R.id.kj_user_info_tv_area, mainView);
		bloodTv = findTextViewById(R.id.kj_user_info_tv_blood, mainView);
		mainView.findViewById(R.id.kj_user_info_ll_gender).setOnClickListener(this);
		mainView.findViewById(R.id.kj_user_info_ll_blood).setOnClickListener(this);
		mainView.findViewById(R.id.kj_user_info_ll_area).setOnClickListener(this);
		titleTv.setText("我的资料");

		uiHandler = new UIHandler();
		if (MainService.user == null)
			return mainView;
		// 缓存的资料属于当前用户才直接显示，否则先取资料
		if (MainService.useritem != null && MainService.useritem.getUser() != null
				&& Long.toString(MainService.user.getId()).equals(MainService.useritem.getUser().getUid())) {
			showInfo();
		} else {
			FInterfaceManager.getInstance().RegistrationInterfaceTasks(
					FInterfaceEnumerate.USER_DETAIL, call,
					new FParameter("uid", Long.toString(MainService.user.getId())));
		}
		return mainView;
	}

	private void showInfo() {
		StrangerDetailItem user = MainService.useritem.getUser();
		introTv.setText(user.getIntro());
		nicknameTv.setText(user.getNickname());
		genderTv.setText(getGender(user.getGender()));
		Date date = TimeUtils.getDateByString("yyyyMMdd", user.getBirth());
		if (date != null) {
			birthdayTv.setText(TimeUtils.getSimpleDateFormat("yyyy年MM月dd日", date));
		}
		xingzuoTv.setText(user.getXingzuo());
		areaTv.setText(user.getCountry() + " " + user.getProvince() + " "
				+ user.getCity() + " " + user.getArea());
		bloodTv.setText(user.getBlood());
		ImageLoader.getInstance().displayImage(user.getAvatar(), avatarIv);
	}

	private String getGender(int gender) {
		switch (gender) {
		case 0:
			return "女";
		case 1:
			return "男";
		default:
			return "保密";
		}
	}

	FInterfaceCallBack call = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long requestId) {
			uiHandler.obtainMessage(TOAST_TIME_OUT).sendToTarget();
		}

		@Override
		public void RequestSuccessful(FDataPacket packet) {
			if (!"".equals(packet.getJsonData())) {
				MainService.useritem = JSON.parseObject(packet.getJsonData(),
						UserSingleItem.class);
			}
			if (MainService.useritem != null && MainService.useritem.getUser() != null)
				uiHandler.obtainMessage(UPDATE_UI).sendToTarget();
		}

		@Override
		public void RequestError(FInterfaceDataError error) {
			uiHandler.obtainMessage(TOAST_ERR, error.ErrorMessage).sendToTarget();
		}
	};

	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case UPDATE_UI:
				showInfo();
				break;
			case TOAST_ERR:
				toast((String) msg.obj);
				break;
			case TOAST_TIME_OUT:
				toast("网络超时，请稍后再试");
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null || MainService.useritem == null || MainService.useritem.getUser() == null)
			return;
		StrangerDetailItem user = MainService.useritem.getUser();
		String change = data.getStringExtra(KJUserMoreChangeFinalActivity.CHANGE);
		switch (requestCode) {
		case CHANGE_GENDER:
			if (change != null)
				user.setGender(Integer.parseInt(change));
			break;
		case CHANGE_BLOOD:
			if (change != null)
				user.setBlood(change);
			break;
		case CHANGE_AREA:
			// KJWheelShowActivity已把新地区写进MainService.useritem
			user.setProvince(data.getStringExtra(KJWheelShowActivity.PROVINCE));
			user.setCity(data.getStringExtra(KJWheelShowActivity.CITY));
			user.setArea(data.getStringExtra(KJWheelShowActivity.AREA));
			break;
		}
		showInfo();
	}

	@Override
	public void onClick(View v) {
		if (MainService.useritem == null || MainService.useritem.getUser() == null) {
			if (v.getId() == R.id.kj_user_info_ib_return)
				getBaseActivity().toggle();
			return;
		}
		StrangerDetailItem user = MainService.useritem.getUser();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.kj_user_info_ib_return:
			getBaseActivity().toggle();
			break;
		case R.id.kj_user_info_ll_gender:
			bundle.putString(KJUserMoreChangeFinalActivity.CHANGE, Integer.toString(user.getGender()));
			bundle.putInt(KJUserMoreChangeFinalActivity.CHANGE_TYPE, CHANGE_GENDER);
			startActivityForResult(KJUserMoreChangeFinalActivity.class, CHANGE_GENDER, bundle);
			break;
		case R.id.kj_user_info_ll_blood:
			bundle.putString(KJUserMoreChangeFinalActivity.CHANGE, user.getBlood() == null ? "" : user.getBlood());
			bundle.putInt(KJUserMoreChangeFinalActivity.CHANGE_TYPE, CHANGE_BLOOD);
			startActivityForResult(KJUserMoreChangeFinalActivity.class, CHANGE_BLOOD, bundle);
			break;
		case R.id.kj_user_info_ll_area:
			bundle.putString(KJWheelShowActivity.PROVINCE, user.getProvince());
			bundle.putString(KJWheelShowActivity.CITY, user.getCity());
			bundle.putString(KJWheelShowActivity.AREA, user.getArea());
			startActivityForResult(KJWheelShowActivity.class, CHANGE_AREA, bundle);
			break;
		}
	}
}
