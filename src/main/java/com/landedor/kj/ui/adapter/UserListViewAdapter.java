/*
 * Shows CircleItemUser rows with a nickname, an intro and a rounded avatar, plus one footer row
 * whenever the list is non-empty. The footer view is inflated once and cached. Each time it is
 * displayed, it shows either a load-more area or the sanjiao section, based on the circle id and
 * page read from the hosting FansListActivity. In the load-more case it also sends message 4 to
 * the handler given by setHandler. The context must therefore be a FansListActivity, and the
 * handler must be set before that branch runs. Data comes from the constructor or setItems, and
 * addItems appends and refreshes.
 */
package com.landedor.kj.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.kj.model.CircleItemUser;
import com.landedor.kj.ui.newscenter.FansListActivity;
import com.landedor.utils.CircleImageUtils;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class UserListViewAdapter extends GexingKJBaseAdapter<CircleItemUser> {

	private UserViewHolder vh = new UserViewHolder();
	/**
	 * The cached footer is returned for every footer call, so convertView is never used for that
	 * row.
	 */
	private View bottom;
	private ListView mListView;
	private Handler mHandler;

	public UserListViewAdapter(Context context, ArrayList<CircleItemUser> items) {
		super(context);
		this.itemList = items;
	}

	class UserViewHolder {
		public TextView nickname;
		public TextView xuanyan;
		public ImageView avatar;
	}

	public void setItems(ArrayList<CircleItemUser> items) {
		itemList = items;
	}

	public ArrayList<CircleItemUser> getItems() {
		return itemList;
	}

	public void setListView(ListView listView){
		this.mListView = listView;
	}

	public void setHandler(Handler handler){
		this.mHandler = handler;
	}

	public UserListViewAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		// a non-empty list gets one extra row for the footer
		return (itemList == null || itemList.size() == 0) ? 0 : itemList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == itemList.size()) {
			if (bottom == null) {
				bottom = inflate(R.layout.kj_common_list_item_bottom);
				// The tile mode repeats the bitmap on both axes, so it fills the footer strip
				// rather than being stretched.
				BitmapDrawable bg = (BitmapDrawable)getDrawable(R.drawable.list_user_sanjiao);
				bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				bottom.findViewById(R.id.kj_common_list_item_bottom_iv_bottom).setBackgroundDrawable(bg);
			}
			// Circles with an id above 4 take the paging branch; ids of 4 or lower always show the
			// sanjiao section.
			if(((FansListActivity)context).getCircle().getId()>4){

				// Any page other than -1 shows load-more and sends message 4, and this repeats
				// every time the footer is rebound.
				if(((FansListActivity)context).getPage()!=-1){
					bottom.findViewById(R.id.kj_common_list_item_bottom_ll_loadmore).setVisibility(View.VISIBLE);
					bottom.findViewById(R.id.kj_common_list_item_bottom_ll_sanjiao).setVisibility(View.GONE);
					mHandler.sendEmptyMessage(4);
				}else{
					bottom.findViewById(R.id.kj_common_list_item_bottom_ll_sanjiao).setVisibility(View.VISIBLE);
					bottom.findViewById(R.id.kj_common_list_item_bottom_ll_loadmore).setVisibility(View.GONE);
				}
			}else{
				bottom.findViewById(R.id.kj_common_list_item_bottom_ll_sanjiao).setVisibility(View.VISIBLE);
				bottom.findViewById(R.id.kj_common_list_item_bottom_ll_loadmore).setVisibility(View.GONE);
			}
			return bottom;
		}

		// A recycled view that lacks the avatar view, such as the footer, is replaced by a freshly
		// inflated user row.
		if (convertView == null || convertView.findViewById(R.id.kj_circle_user_list_item_iv_avatar) == null) {
			convertView = inflate(R.layout.kj_circle_user_list_item);
		}

		vh.nickname = (TextView) convertView.findViewById(R.id.kj_circle_user_list_item_tv_nickname);
		vh.nickname.setText(itemList.get(position).getNickname());
		vh.xuanyan = (TextView) convertView.findViewById(R.id.kj_circle_user_list_item_tv_xuanyan);
		vh.xuanyan.setText(itemList.get(position).getIntro());
		vh.avatar = (ImageView) convertView.findViewById(R.id.kj_circle_user_list_item_iv_avatar);
		// The default avatar is reset and the pending load cancelled, so a recycled row never
		// keeps or receives another user's picture.
		vh.avatar.setImageResource(R.drawable.default_avatar);
		ImageLoader.getInstance().cancelDisplayTask(vh.avatar);
		String avatar = itemList.get(position).getAvatar_url();
		// The tag is set before the blank check, so a row without an avatar still overwrites the
		// tag of whichever user last used this view.
		vh.avatar.setTag(avatar);
		if (StringUtils.isNotBlank(avatar)) {
			ImageLoader.getInstance().displayImage(avatar, vh.avatar, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The loaded bitmap is redrawn with a corner radius of 10 before display.
					Bitmap bitmap = CircleImageUtils.toRoundCorner(loadedImage, 10);
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}

		return convertView;
	}

	public void addItems(ArrayList<CircleItemUser> items) {
		// Appends to the current list and notifies observers; the footer moves to the new end
		// position.
		itemList.addAll(items);
		this.notifyDataSetChanged();
	}

}
