/*
 * Shows a read-only profile of another user passed in the "useritem" argument. onCreateView fills
 * the title, intro, nickname, gender, birthday, star sign, blood type and area texts. It also
 * loads the avatar, giving it rounded corners once the image arrives. The only action is a back
 * button, which finishes the host activity.
 */
package com.landedor.kj.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landedor.kj.model.StrangerSingleItem;
import com.landedor.utils.CircleImageUtils;
import com.landedor.utils.TimeUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Date;

public class VisitInfoFragment extends KJBaseFragment {
	private View mainView;
	private TextView titletv, introTv, nicknameTv, genderTv, birthdayTv,
			xingzuoTv, bloodTv, areaTv, emailTv;
	private ImageView avatarIv;
	private StrangerSingleItem useritem;
	public static final String OLD = "old";
	public static final String CHANGE = "change";
	public static final String IS_CHANGE = "isChange";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = this.inflate(R.layout.kj_user_visit_info);
		findImageButtonById(R.id.kj_user_info_ib_back, mainView)
				.setOnClickListener(this);

		titletv = findTextViewById(R.id.kj_user_info_tv_title, mainView);
		introTv = findTextViewById(R.id.kj_user_info_tv_xuanyan, mainView);
		avatarIv = findImageViewById(R.id.kj_user_info_iv_avatar, mainView);
		nicknameTv = findTextViewById(R.id.kj_user_info_tv_nickname, mainView);
		emailTv = findTextViewById(R.id.kj_user_info_tv_email, mainView);
		genderTv = findTextViewById(R.id.kj_user_info_tv_gender, mainView);
		birthdayTv = findTextViewById(R.id.kj_user_info_tv_birthday, mainView);
		xingzuoTv = findTextViewById(R.id.kj_user_info_tv_xingzuo, mainView);
		areaTv = findTextViewById(R.id.kj_user_info_tv_area, mainView);
		bloodTv = findTextViewById(R.id.kj_user_info_tv_blood, mainView);
		// 加载数据

		useritem = (StrangerSingleItem) getArguments()
				.getSerializable("useritem");
		if (useritem != null) {
			String nickname = useritem.getUser().getNickname();
			// A nickname longer than 8 characters is cut to its first 8 and followed by "...". A
			// 10-character name shows 8 characters plus "...的资料", while a 5-character name shows
			// in full.
			if (nickname.length() > 8) {
				nickname = nickname.substring(0, 8);
				titletv.setText(nickname + "...的资料");
			} else {
				titletv.setText(nickname + "的资料");
			}
			introTv.setText(useritem.getUser().getIntro());
			nicknameTv.setText(useritem.getUser().getNickname());
			genderTv.setText(getGender(useritem.getUser().getGender()));
			// The birth string is read as yyyyMMdd, so "19900215" is shown as "1990年02月15日". When
			// parsing returns null, the birthday view keeps its layout text.
			Date date = TimeUtils.getDateByString("yyyyMMdd", useritem
					.getUser().getBirth());
			if (date != null) {
				String birth = TimeUtils.getSimpleDateFormat("yyyy年MM月dd日",
						date);
				birthdayTv.setText(birth);
			}
			xingzuoTv.setText(useritem.getUser().getXingzuo());
			// Country, province, city and area are joined with single spaces, for example "中国 广东
			// 深圳 南山".
			areaTv.setText(useritem.getUser().getCountry() + " "
					+ useritem.getUser().getProvince() + " "
					+ useritem.getUser().getCity() + " "
					+ useritem.getUser().getArea());
			bloodTv.setText(useritem.getUser().getBlood());
			// Tags the avatar view with its image URL before the load starts.
			avatarIv.setTag(useritem.getUser().getAvatar());
			ImageLoader.getInstance().displayImage(
					useritem.getUser().getAvatar(), avatarIv,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

							// Rounds the loaded bitmap with toRoundCorner and a value of 10, then
							// sets the result on the view the loader passes in.
							Bitmap image = CircleImageUtils.toRoundCorner(loadedImage,
									10);
							((ImageView) view).setImageBitmap(image);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}

					});

		}

		return mainView;

	}

	/**
	 * Maps 0 to female and 1 to male. Any other value shows as undisclosed.
	 */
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kj_user_info_ib_back:
			// Back finishes the host activity and then plays animationForOld.
			this.getBaseActivity().finish();
			animationForOld();
			break;

		default:
			break;
		}

	}

}
