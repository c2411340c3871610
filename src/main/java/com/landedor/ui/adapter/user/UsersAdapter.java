/*
 * Backs a user list in a UserActivity: each row shows an avatar, a nickname and a declaration.
 * While the activity's page is not -1, a trailing footer row builds the Task that fetches the next
 * page of users of the given type. The context must be a UserActivity because paging state is read
 * from it.
 */
package com.landedor.ui.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.adapter.base.GexingAdapter;
import com.landedor.ui.user.UserActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.CircularImage;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashSet;

public class UsersAdapter extends GexingAdapter<User> { 
	
	/**
	 * This list kind is passed to UrlUtils.getUsers when the footer asks for more users.
	 */
	private String type;
	
	public UsersAdapter(LinkedHashSet<User> userSet, Context context,ListView listView,String type) {
		super(context);
		this.itemSet = userSet;
		setToList();
		imageLoader = ImageLoader.getInstance();
		this.listView = listView;
		this.type = type;
	}
	 
	@Override
	public int getCount() {
    	if(itemList == null){
    		return 0;
    	}
    	// Only a null list returns 0; an empty list still gets a footer when the page is not -1,
    	// so 0 users on page 1 give 1 row.
    	return (((UserActivity)context).getPage() == -1) ? itemList.size() : itemList.size() + 1;
    }

	@Override
	public Object getItem(int position) {
		return (position == itemList.size() ) ? null : itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows report the user's id, and the footer slot reports 0.
		return (position == itemList.size() ) ? 0 : itemList.get(position).getId();
	}
	
  

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		// The footer constructs a Task with code 58 and the users URL built from type, uid and
		// page.
		if(position == itemList.size()){
	    	itemView = inflate(R.layout.more); 
	    	UserActivity userAct = (UserActivity)context;
	        new Task(userAct.getActID(),58,UrlUtils.getUsers(type,userAct.getUid(), userAct.getPage()));
	    }else{
	    	// convertView is reused only if it holds the nickname view, so a recycled footer is
	    	// never rebound as a user row.
	    	if(convertView == null || convertView.findViewById(R.id.user_list_item_tv_nickname) == null){
	    		itemView = inflate(R.layout.user_list_item);
	    	}else{
	    		itemView = convertView;
	    	}
	    	
	    	User user = itemList.get(position);
	    	
	    	vh.avatarLl = findLinearLayoutById(R.id.user_list_item_ll_avatar,itemView);
	    	vh.avatarLl.removeAllViews();
	    	vh.avatarCiv = new CircularImage(context);
	    	vh.avatarLl.addView(vh.avatarCiv,-1,-1);
	    	vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
	    	
	    	// The avatar is read without a guard. A blank avatar leaves the default drawable in
	    	// place.
	    	String avatar = user.getAvatar();
	    	vh.avatarCiv.setTag(avatar + user.getId());
	    	if(StringUtils.isNotBlank(avatar)){
	    		imageLoader.displayImage(avatar,vh.avatarCiv);
	    	}
	    	
	    	vh.nickTv = (TextView)itemView.findViewById(R.id.user_list_item_tv_nickname);
	    	vh.nickTv.setText(user.getNickname());
	    	
	    	vh.xuanyanTv = (TextView)itemView.findViewById(R.id.user_list_item_tv_xuanyan);
	    	vh.xuanyanTv.setText(user.getDeclaration());

	    }
		return itemView;
	}
	
}
