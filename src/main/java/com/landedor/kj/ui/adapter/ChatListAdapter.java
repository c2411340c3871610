/*
 * Renders each conversation as one list row: a title bar with an unread badge, shortened sender
 * and reposter names and a count, then a short stack of message bubbles. getView reads the
 * ChatListItem at the position and clears the row's message container. It then inflates a fresh
 * bubble for each shown message: a right-hand one when the sender is the logged-in
 * MainService.user, a left-hand one otherwise. Between the first and second message it inserts a
 * placeholder row when the thread is long. setItems and setMoodType must be called before the list
 * draws rows, because getView dereferences both.
 */
package com.landedor.kj.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.kj.model.ChatListItem;
import com.landedor.kj.model.ChatSingleItem;
import com.landedor.kj.ui.single.SelfHomeActivity;
import com.landedor.kj.ui.single.UserHomeActivity;
import com.landedor.logic.MainService;
import com.landedor.utils.CircleImageUtils;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StringUtils;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ChatListAdapter extends GexingKJBaseAdapter{
	private ListView mListView;
	View itemView;
	/**
	 * Conversations backing the rows; a null list is treated as empty by getCount.
	 */
	List<ChatListItem> items=null;
	ChatListItem liuyanItem;
	/**
	 * The fields from here down hold per-row working state that getView overwrites on every call,
	 * so they carry no meaning between calls.
	 */
	List<ChatSingleItem> list=null;
	LinearLayout listLl=null;
	String mood_type;
	int picLen;
	ImageView view1,view2,view3;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	Context context;
	
	public ChatListAdapter(Context context){
		super(context);
		this.context=context;
		this.imageLoader = ImageLoader.getInstance();
		// These options apply only to the attached pictures; avatars are loaded with a listener
		// instead.
		this.options = new DisplayImageOptions.Builder()
	       .resetViewBeforeLoading()
	       .cacheOnDisc()
	       .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	       .bitmapConfig(Bitmap.Config.RGB_565)
	       .displayer(new FadeInBitmapDisplayer(300)).build();
	}
	
	public void setMoodType(String mood_type){
		this.mood_type=mood_type;
	}
	
	public void setItems(List<ChatListItem> items) {
		this.items = items;
	}
	
	public void setListView(ListView listview){
		this.mListView=listview;
	}

	@Override
	public int getCount() {
		if(items == null || items.size() == 0){
			return 0;
		}else{
			return items.size();
		}
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Builds one conversation row, reusing convertView when the list supplies one.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Resetting the shared scratch fields keeps values from the previously drawn row from
		// leaking into this one.
		itemView=null;
		listLl=null;
		list=null;
		liuyanItem = items.get(position);
		long newsNum=liuyanItem.getNew_msg();
		if(convertView==null){
			itemView=inflate(R.layout.kj_chat_list_item);
		}else{
			itemView=convertView;
		}
		
		//show the new message badge only when there are new messages
		LinearLayout titleLl=(LinearLayout) itemView.findViewById(R.id.kj_chat_list_item_ll_title);
		if(newsNum>0){
			findTextViewById(R.id.kj_chat_title_new_text,titleLl).setVisibility(View.VISIBLE);
			// The count is written into the badge only for the "mood_join" type; otherwise the
			// badge is shown with whatever text it already has. Example: 150 new messages shows
			// "99+", 7 shows "7".
			if(mood_type.equals("mood_join")){
				if(newsNum>99){
					findTextViewById(R.id.kj_chat_title_new_text,titleLl).setText("99+");
				}else{
					findTextViewById(R.id.kj_chat_title_new_text,titleLl).setText(newsNum+"");
				}
			}
		}else{
			findTextViewById(R.id.kj_chat_title_new_text,titleLl).setVisibility(View.GONE);
		}
		String userFaqi;
		// Names longer than four characters are cut to four plus an ellipsis, e.g. "abcdefg"
		// becomes "abcd...".
		if(liuyanItem.getUser_name().length()>4){
			userFaqi=liuyanItem.getUser_name().substring(0, 4)+"...";
		}else{
			userFaqi=liuyanItem.getUser_name();
		}
		findTextViewById(R.id.kj_chat_title_tv_faqiren,titleLl).setText(userFaqi);
		// A null or blank reposter name hides the reposter name, its separator and the repost
		// label together.
		if(liuyanItem.getRepost_user_name()==null||liuyanItem.getRepost_user_name().trim().equals("")){
			findTextViewById(R.id.kj_chat_title_tv_zhuanfaren,titleLl).setVisibility(View.GONE);
			findTextViewById(R.id.kj_chat_title_tv_luohao_zuo,titleLl).setVisibility(View.GONE);
			findTextViewById(R.id.kj_chat_title_tv_zhuanfa,titleLl).setVisibility(View.GONE);
		}else{
			String userRepost;
			if(liuyanItem.getRepost_user_name().length()>4){
				userRepost=liuyanItem.getRepost_user_name().substring(0, 4)+"...";
			}else{
				userRepost=liuyanItem.getRepost_user_name();
			}
				findTextViewById(R.id.kj_chat_title_tv_zhuanfaren,titleLl).setVisibility(View.VISIBLE);
				findTextViewById(R.id.kj_chat_title_tv_luohao_zuo,titleLl).setVisibility(View.VISIBLE);
				findTextViewById(R.id.kj_chat_title_tv_zhuanfa,titleLl).setVisibility(View.VISIBLE);
				findTextViewById(R.id.kj_chat_title_tv_zhuanfaren,titleLl).setText(userRepost);
		}
		findTextViewById(R.id.kj_chat_title_tv_people,titleLl).setText(Long.toString(liuyanItem.getCur_count()));
		
		listLl=(LinearLayout) itemView.findViewById(R.id.kj_chat_list_item_ll_lv);
		// Recycled rows still hold bubbles from the conversation they showed before, so the
		// container must be emptied before new ones are added.
		listLl.removeAllViews();
		list=liuyanItem.getChatingItemList();
		if(list!=null&&list.size()>0)
		{
			/**
			 * 是否要折叠
			 * If the count is unknown or more than 4, addll=true
			 */
			Long chatcount=liuyanItem.getChatCount();
			boolean addll=false;
			// An unknown total also counts as long, so a placeholder row is added.
			if(chatcount==null||chatcount>4){
				addll=true;
			}
			
			//set params
			ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			//show at most 5
			long num=(chatcount==null||chatcount>4)?5:chatcount;
			// The row count is capped by the available messages plus the placeholder slot.
			// Example: chatCount 10 and 3 loaded messages gives min(5, 4) = 4 rows: message 0,
			// placeholder, message 1, message 2. chatCount 3 with 3 messages gives 3 rows and no
			// placeholder.
			num=Math.min(num, addll?list.size()+1:list.size());
				for(int i=0;i<num;i++){
					LinearLayout itemLl=null;
					// Row 1 is the placeholder when folding, so later rows read list[i-1] to avoid
					// skipping a message.
					if(i==1&&addll) {
						itemLl=(LinearLayout)inflate(R.layout.kj_chat_item_shenglue);
					}else{
						ChatSingleItem singleItem;
						if(addll&&i>0){
							singleItem=list.get(i-1);
						}else{
							singleItem=list.get(i);
						}
						// Rows with no message, no sender or no logged-in user are skipped
						// entirely and add nothing to the container.
						if(singleItem==null||singleItem.getLiuyanUser()==null||MainService.user==null) continue;
						// Sender ids are compared with == against the logged-in user's id to
						// decide that this is the user's own message.
						if(singleItem.getLiuyanUser()!=null&&singleItem.getLiuyanUser().getUser_id()==MainService.user.getId()) {
						itemLl=(LinearLayout)inflate(R.layout.kj_chat_item_right);
						((TextView)itemLl.findViewById(R.id.kj_chat_item_right_text))
							.setText(Html.fromHtml(StringUtils.getCharSequence(singleItem.getLiuyanText().getText_content()), getter, null));
						
						((TextView)itemLl.findViewById(R.id.kj_chat_item_right_text_name))
						.setText(singleItem.getLiuyanUser().getUser_nickname());
						((TextView)itemLl.findViewById(R.id.kj_chat_item_right_text_time))
							.setText(singleItem.getLiuyanText().getText_time());
						
						((ImageView)itemLl.findViewById(R.id.kj_chat_item_right_iv_avatar)).setImageResource(R.drawable.default_avatar);
						// The default avatar set just above shows until the download finishes.
						this.imageLoader.displayImage(singleItem.getLiuyanUser().getUser_avatar(), 
								((ImageView)itemLl.findViewById(R.id.kj_chat_item_right_iv_avatar)),
								new ImageLoadingListener(){
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										// The loaded avatar is replaced by the bitmap that
										// CircleImageUtils.toRoundCorner returns for radius 10.
										Bitmap roundImage=CircleImageUtils.toRoundCorner(loadedImage, 10);
										((ImageView)view).setImageBitmap(roundImage);
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
										
									}});
						final ChatSingleItem singleItem1=singleItem;
						// Tapping the avatar opens the home screen. The context must be an
						// Activity, because it is cast for the transition animation.
						itemLl.findViewById(R.id.kj_chat_item_right_iv_avatar).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent it = new Intent();
								// The sender is compared with the logged-in user again at tap time
								// to choose the self or the other-user home screen.
								if(singleItem1.getLiuyanUser().getUser_id() == MainService.user.getId()){
									it.setClass(context, SelfHomeActivity.class);
								}else{
									it.setClass(context, UserHomeActivity.class);									
								}
								it.putExtra("uid", singleItem1.getLiuyanUser().getUser_id());
								it.putExtra("nickname", singleItem1.getLiuyanUser().getUser_nickname());
								context.startActivity(it);
								((Activity)context).overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
							}
						});
						
						LinearLayout picRightLl=((LinearLayout)itemLl.findViewById(R.id.kj_chat_item_right_ll_pic));
						
						// The pictures are assumed to be a non-null array; an empty one hides the
						// picture strip.
						picLen=singleItem.getLiuyanText().getTextPics().length;
						if(picLen==0)
						{
							picRightLl.setVisibility(View.GONE);
						}
						else
						{
							picRightLl.setVisibility(View.VISIBLE);
							view1=((ImageView)picRightLl.findViewById(R.id.kj_chat_item_right_iv_pic1));
							view2=((ImageView)picRightLl.findViewById(R.id.kj_chat_item_right_iv_pic2));
							view3=((ImageView)picRightLl.findViewById(R.id.kj_chat_item_right_iv_pic3));
							ImageView[] views=new ImageView[] {view1,view2,view3};
							//初始化图片
							for(int j=0;j<picLen&&j<views.length;j++){
								views[j].setVisibility(View.VISIBLE);
								imageLoader.displayImage(singleItem.getLiuyanText().getTextPics()[j], views[j], this.options);
							}
							
						}
						
						}
						else
						{
							// The left-hand bubble repeats the right-hand steps with the left
							// layout ids.
							itemLl=(LinearLayout)inflate(R.layout.kj_chat_item_left);
							((TextView)itemLl.findViewById(R.id.kj_chat_item_left_text))
								.setText(Html.fromHtml(StringUtils.getCharSequence(singleItem.getLiuyanText().getText_content()),getter,null));
							((TextView)itemLl.findViewById(R.id.kj_chat_item_left_text_name))
								.setText(singleItem.getLiuyanUser().getUser_nickname());
							((TextView)itemLl.findViewById(R.id.kj_chat_item_left_text_time))
								.setText(singleItem.getLiuyanText().getText_time());
							
							((ImageView)itemLl.findViewById(R.id.kj_chat_item_left_iv_avatar)).setImageResource(R.drawable.default_avatar);
							// Avatars of other users get the same default-then-rounded loading as
							// the user's own.
							this.imageLoader.displayImage(singleItem.getLiuyanUser().getUser_avatar(), 
									((ImageView)itemLl.findViewById(R.id.kj_chat_item_left_iv_avatar)),
									new ImageLoadingListener(){
										@Override
										public void onLoadingStarted(String imageUri, View view) {
											
										}

										@Override
										public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
										}

										@Override
										public void onLoadingComplete(String imageUri,
												View view, Bitmap loadedImage) {
											Bitmap roundImage=CircleImageUtils.toRoundCorner(loadedImage, 10);
											((ImageView)view).setImageBitmap(roundImage);
										}

										@Override
										public void onLoadingCancelled(String imageUri,
												View view) {
											
										}});
							final ChatSingleItem singleItem1=singleItem;
							itemLl.findViewById(R.id.kj_chat_item_left_iv_avatar).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent it = new Intent();
									if(singleItem1.getLiuyanUser().getUser_id() == MainService.user.getId()){
										it.setClass(context, SelfHomeActivity.class);
									}else{
										it.setClass(context, UserHomeActivity.class);									
									}
									it.putExtra("uid", singleItem1.getLiuyanUser().getUser_id());
									it.putExtra("nickname", singleItem1.getLiuyanUser().getUser_nickname());
									context.startActivity(it);
									((Activity)context).overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
								}
							});
							
							LinearLayout picLeftLl=((LinearLayout)itemLl.findViewById(R.id.kj_chat_item_left_ll_pic));
							picLen=singleItem.getLiuyanText().getTextPics().length;
							
							if(picLen==0) {
								picLeftLl.setVisibility(View.GONE);
							} else{
								picLeftLl.setVisibility(View.VISIBLE);
								view1=((ImageView)picLeftLl.findViewById(R.id.kj_chat_item_left_iv_pic1));
								view2=((ImageView)picLeftLl.findViewById(R.id.kj_chat_item_left_iv_pic2));
								view3=((ImageView)picLeftLl.findViewById(R.id.kj_chat_item_left_iv_pic3));
								ImageView[] views=new ImageView[] {view1,view2,view3};
								//初始化图片
								for(int j=0;j<picLen&&j<views.length;j++){
									views[j].setVisibility(View.VISIBLE);
									imageLoader.displayImage(singleItem.getLiuyanText().getTextPics()[j], views[j], this.options);
								}
							}
						}
					}
						// The bubble is added with full width and wrap height. Only filled rows
						// and the placeholder reach this line.
						listLl.addView(itemLl,lp);
				}
		}
		return itemView;
	}
	
	/**
	 * Resolves image sources in message HTML through FaceUtils, so Html.fromHtml can draw inline
	 * faces.
	 */
	public Html.ImageGetter getter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            return FaceUtils.getFaceDrawable(context, source);
        }
    }; 
}
