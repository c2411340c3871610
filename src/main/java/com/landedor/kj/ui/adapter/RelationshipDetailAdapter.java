/*
 * Binds a list of CircleItemUser entries to rows that show a nickname, an intro text and an avatar
 * loaded asynchronously and drawn with rounded corners. The rows come from the inherited itemList,
 * which setItems replaces and addItems extends; only addItems refreshes the view. getView reuses a
 * recycled row only if it contains the avatar view. One holder instance is shared by all rows and
 * refilled on every getView call, so it only ever points at the row bound last.
 */
package com.landedor.kj.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landedor.kj.model.CircleItemUser;
import com.landedor.utils.CircleImageUtils;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class RelationshipDetailAdapter extends GexingKJBaseAdapter<CircleItemUser> {
	
	
	
	private UserViewHolder vh = new UserViewHolder();
	
	class UserViewHolder{
		public TextView nickname;
		public TextView xuanyan;
		public ImageView avatar;
	}
	
	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the caller must refresh
	 * the list view itself.
	 */
	public void setItems(ArrayList<CircleItemUser> items){
		itemList = items;
	}
	
	public ArrayList<CircleItemUser> getItems(){
		return itemList;
	}
	
	public RelationshipDetailAdapter(Context context){
		super(context);
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero rows; this adapter adds no footer row.
		return (itemList == null || itemList.size() == 0) ? 0 : itemList.size();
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
		// A recycled view from a different layout has no avatar view, so a fresh row is inflated
		// instead of binding into the wrong layout.
		if(convertView == null || convertView.findViewById(R.id.kj_circle_user_list_item_iv_avatar) == null){
			convertView = inflate(R.layout.kj_circle_user_list_item);
		}
		vh.nickname= (TextView)convertView.findViewById(R.id.kj_circle_user_list_item_tv_nickname);
		vh.nickname.setText(itemList.get(position).getNickname());
		vh.xuanyan = (TextView)convertView.findViewById(R.id.kj_circle_user_list_item_tv_xuanyan);
		vh.xuanyan.setText(itemList.get(position).getIntro());
		vh.avatar = (ImageView)convertView.findViewById(R.id.kj_circle_user_list_item_iv_avatar);
		// The default avatar is set and any pending load on this ImageView is cancelled, so a
		// recycled row does not keep or later receive the previous row's picture.
		vh.avatar.setImageResource(R.drawable.default_avatar);
		ImageLoader.getInstance().cancelDisplayTask(vh.avatar);
		String avatar = itemList.get(position).getAvatar_url();
		// A blank URL leaves the default avatar in place and sets no tag.
		if(StringUtils.isNotBlank(avatar)){
			vh.avatar.setTag(avatar);
			ImageLoader.getInstance().displayImage(avatar, vh.avatar, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The loaded bitmap is redrawn with a corner radius of 10 before it is shown.
					Bitmap bitmap = CircleImageUtils.toRoundCorner(loadedImage, 10);
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(bitmap);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
		return convertView;
	}
	
	public void addItems(ArrayList<CircleItemUser> items){
		// Appends to the current list and notifies observers, so getCount grows by items.size() on
		// the next layout.
		itemList.addAll(items);
		this.notifyDataSetChanged();
	}

}
