/*
 * Backs the message list of a MessageActivity: each message row shows an avatar, a time, a
 * nickname and HTML text. While the activity's page is not -1, one extra footer row follows the
 * messages, and rendering that footer constructs the Task for the next page. Rows read uid, page
 * and activity id from the hosting activity. That activity must be a MessageActivity that also
 * implements View.OnClickListener.
 */
package com.landedor.ui.adapter.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.model.Message;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.adapter.base.GexingAdapter;
import com.landedor.ui.single.MessageActivity;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.CircularImage;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashSet;

public class MessageAdapter extends GexingAdapter<Message> {

	// Resolves <img src="..."> tags whose source is a drawable resource id
	public Html.ImageGetter getter = new Html.ImageGetter() {  
        public Drawable getDrawable(String source) {  
            return FaceUtils.getFaceDrawable(context, source);
        }  
	}; 
	
	/**
	 * The set is stored and setToList() is called before any other method reads itemList.
	 */
	public MessageAdapter(Context context, LinkedHashSet<Message> messageSet,ListView listViwe) {
		super(context);
		this.itemSet = messageSet;
		setToList();
		imageLoader = ImageLoader.getInstance();
		this.listView = listViwe;
	}
	@Override
	public int getCount() {
		if(itemList == null || itemList.size() == 0){
    		return 0;
    	}
    	// A page of -1 means there are no more pages, so the count is just the messages; otherwise
    	// one footer slot is added, e.g. 20 messages on page 2 give 21 rows. An empty list returns
    	// 0, so no footer is shown.
    	return (((MessageActivity)context).getPage() == -1) ? itemList.size() : itemList.size() + 1;
		
	}
	@Override
	public Object getItem(int position) {
		// The footer position, equal to the list size, has no message and maps to null.
		return (position == itemList.size() ) ? null : itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		// The footer is inflated fresh each time; the Task built with code 21 and the message-list
		// URL for the activity's uid and page is not kept, so its constructor is the only effect.
		if(position == itemList.size()){
	    	itemView = inflate(R.layout.more);
	    	MessageActivity messageAct = (MessageActivity)context;
	        new Task(messageAct.getActID(),21,UrlUtils.getMessageList(messageAct.getUid(),messageAct.getPage()));
	    }else{ 
	    	// convertView is reused only if it holds the nickname view, meaning it is a message
	    	// row and not a recycled footer.
	    	if(convertView == null || convertView.findViewById(R.id.message_item_tv_nickname) == null){
	    		itemView = inflate(R.layout.message_item);
	    	}else{
	    		itemView = convertView;
	    	}
	    	
	    	// The cast throws ClassCastException unless the hosting activity is a
	    	// View.OnClickListener.
	    	findFrameLayoutById(R.id.message_item_fl_avatar,itemView).setOnClickListener((View.OnClickListener)this.context);
	    	
	    	Message message = itemList.get(position);
	    	vh.avatarLl = findLinearLayoutById(R.id.message_item_ll_avatar,itemView);
	    	vh.avatarLl.removeAllViews();
	    	// A new CircularImage replaces whatever the recycled row held; -1,-1 is MATCH_PARENT,
	    	// and the default avatar shows until ImageLoader finishes.
	    	vh.avatarCiv = new CircularImage(context);
	    	vh.avatarLl.addView(vh.avatarCiv,-1,-1);
	    	vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
	    	
	    	String avatar = "";
	        try { 
	        	avatar = message.getUser().getAvatar();
	        } catch(Exception e){
	        	exception(e);
	        }
	        // For example, avatar "a.png" and id 7 give the tag "a.png7".
	        vh.avatarCiv.setTag(avatar + message.getId());
	    	if(StringUtils.isNotBlank(avatar)){
	    		imageLoader.displayImage(avatar,vh.avatarCiv);
	    	}
	    	
	    	vh.timeTv = (TextView)itemView.findViewById(R.id.message_item_tv_time);
	    	vh.timeTv.setText(message.getFormatTime());
	    	vh.nickTv = (TextView)itemView.findViewById(R.id.message_item_tv_nickname);
	    	vh.nickTv.setText(message.getUser() == null ? "" : message.getUser().getNickname());
	    	
	    	User bei_comment_user = message.getBei_comment_user();
	    	String text = "";
	    	if(bei_comment_user != null){
	    		String nickname = bei_comment_user.getNickname();
	    		// The nickname is HTML-escaped so it is not parsed as markup ("a<b" becomes
	    		// "a&lt;b"). The message text is not escaped, so its tags render, with <img>
	    		// sources resolved through getter.
	    		text += "回复 " + (nickname == null ? null : TextUtils.htmlEncode(nickname)) + ":";
	    	} 
	    	text += message.getText(); 
	    	vh.messageTv = (TextView)itemView.findViewById(R.id.message_item_tv_message);
	    	vh.messageTv.setText( Html.fromHtml(StringUtils.getCharSequence(text), getter, null));
	    }
		return itemView;
	}


	
}
