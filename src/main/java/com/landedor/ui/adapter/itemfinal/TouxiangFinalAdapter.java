/*
 * Builds the rows of a ListView for one avatar post. The rows are an author header with flower,
 * egg and favorite controls, a title row, image rows that each show two images with their own vote
 * controls, a label heading, and a final block of wrapped, clickable labels. The constructor
 * flattens the incoming image strings into a list of Lover entries, and each image row reads two
 * consecutive entries by position. Vote state is taken from EggData/FlowerData records when
 * present, otherwise from flags on the Touxiang and Avatar models, and clicks send Tasks through
 * the hosting activity. addFlower, favorite and addEgg redraw the header controls from the model's
 * current flags and counts.
 */
package com.landedor.ui.adapter.itemfinal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.db.EggData;
import com.landedor.db.FlowerData;
import com.landedor.logic.MainService;
import com.landedor.model.Avatar;
import com.landedor.model.Task;
import com.landedor.model.Touxiang;
import com.landedor.model.ViewHolder;
import com.landedor.ui.adapter.base.GexingBaseAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.favorite.TouxiangFavriteActivity;
import com.landedor.ui.itemfinal.TouxiangFinalActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.UserInfoActivity;
import com.landedor.utils.DebugUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.CircularImage;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

/** 头像列表 */
public class TouxiangFinalAdapter extends GexingBaseAdapter {
	/**公用 变量，删除喜欢使用*/
	public static LinearLayout favoriteLl;
	
	/**
	 * Post shown by every row: the header, title and labels come from it, and image rows index
	 * into its getAvatars() list. Click handlers and the refresh methods read its flags each time
	 * they run, so changes made to it show up there.
	 */
	private Touxiang touxiang;
	/**
	 * Passed to the header's vote and favorite URLs, to the header's EggData/FlowerData lookups
	 * and to label-click extras; the image rows use the literal "touxiang" in those lookups
	 * instead.
	 */
	private String type;
	private String typeName;
	private int itemH;
	
	/**
	 * One ViewHolder shared by all rows. Each getView call overwrites its fields, so they point at
	 * the row bound most recently, and image-load callbacks that read vh.imageLl or vh.imageLl1
	 * see whichever row that is when they run.
	 */
	ViewHolder vh = new ViewHolder();
	
	/**
	 * Options for image-row loads: the view is reset before loading, results are cached on disc,
	 * images are sampled down, bitmaps use RGB_565, and they fade in over 300 ms. The header
	 * avatar's displayImage call does not pass these options.
	 */
	protected DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Searched by tag to find image containers after a load finishes and to find the header
	 * controls in addFlower, favorite and addEgg.
	 */
	private ListView listView;
	private String title;
	private Animation animIn;
	private Animation animOut;
	/**
	 * Label TextViews appended by textLabelView; the last-row branch of getView gives every entry
	 * in this list a click listener.
	 */
	private ArrayList<TextView> textViewList;
	/**
	 * Flat image list in display order; image row p reads entries (p-2)*2 and (p-2)*2+1.
	 */
	private ArrayList<Lover> avatars;
	/**
	 * Number of image rows, i.e. half the avatars count rounded up.
	 */
	private int itemCount;
	private SharedPreferences sp;
	/**
	 * Once true, getView no longer calls toastGoToTopNotice.
	 */
	private boolean isNoticed = false;		/** 是否提示过回到顶部 */
	/**
	 * Position from the previous getView call, compared with the next one to tell a downward
	 * scroll.
	 */
	private int lastPosition;
	
	public TouxiangFinalAdapter(ArrayList<String> images, Context context, String title,Touxiang touxiang, ListView listView,String type,String typeName) {
		super(context);
		this.title = title;
		this.touxiang = touxiang;
		this.listView = listView;
		this.type = type;
		this.typeName = typeName;
		// The notice counter is stored under "touxiangnoticecount" in the private "config"
		// preferences.
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		debug("count:"+sp.getInt("touxiangnoticecount", 0));
		// When isNewVersion reports true for this key, the counter is reset to 0 and the notice
		// stays enabled; otherwise the notice is switched off once the stored counter is above 3.
		if(isNewVersion("touxianglastversion", sp)){
			isNoticed = false;
			sp.edit().putInt("touxiangnoticecount", 0).commit();
		}else{
			if(sp.getInt("touxiangnoticecount", 0)>3){
				isNoticed = true;
			}
		}
		
		
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) 
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		
		imageLoader = ImageLoader.getInstance();
		
		avatars = new ArrayList<Lover>();
		// Each string holds one URL or two comma-separated URLs, and both URLs of a pair get the
		// source index as tag. Example: ["a", "b,c"] gives Lover(0,a), Lover(1,b), Lover(1,c). A
		// string that splits into any other number of parts adds nothing.
		for (int i = 0; i < images.size(); i++) {
			String[] split = images.get(i).split(",");
			switch (split.length) {
			case 1:
				avatars.add(new Lover(i,split[0]));
				break;
			case 2:
				avatars.add(new Lover(i, split[0]));
				avatars.add(new Lover(i,split[1]));
				break;
			}
		}
		// Rounds up so an odd final image gets its own row: 3 entries give 2 rows, and 4 entries
		// also give 2.
		itemCount = avatars.size()%2==0?avatars.size()/2:(avatars.size()+1)/2;
		textViewList = new ArrayList<TextView>();
		// These two animations are loaded once and shared by every click handler.
		animIn = AnimationUtils.loadAnimation(context, R.anim.scale_in);
		animOut = AnimationUtils.loadAnimation(context, R.anim.scale_out);
	}
	
	public int getItemH() {
		return itemH;
	}
	
	@Override
	public int getCount() {
		// Two leading rows (header, title), itemCount image rows, then the label heading and the
		// label block. Example: itemCount 2 gives 6 rows, where positions 2 and 3 are images, 4 is
		// the heading and 5 holds the labels.
		return itemCount+4;
	}

	@Override
	public Object getItem(int position) {
		// No backing data object exists per row; the position itself is returned.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The notice fires only when position 7 is reached while moving to a higher position.
		// Reaching 7 again while scrolling upward does not trigger it.
		if(!isNoticed){
			if(position>lastPosition){
				if(position==7)
					toastGoToTopNotice("touxiangnoticecount", sp);
			}
		}
		lastPosition = position;
		View itemView = null;
		switch (position) {
		case 0: {
			// uid stays an empty string when nobody is logged in, and that value is still used for
			// the EggData and FlowerData lookups below.
			String uid = "";
			if(MainService.user!=null)
				uid = MainService.user.getId()+"";
			// The header always inflates a fresh layout, and convertView is ignored for it.
			itemView = inflate(R.layout.list_user);
			vh.timeTv = (TextView) itemView.findViewById(R.id.list_user_tv_time);
			vh.timeTv.setText(touxiang.getFormatTime());
			vh.nickTv = (TextView) itemView.findViewById(R.id.list_user_tv_nickname);
			vh.nickTv.setText(touxiang.getNickname());
			vh.labelTv = (TextView) itemView.findViewById(R.id.list_user_tv_label);
			vh.labelTv.setText(touxiang.getLabelString());
			vh.commentLl = findLinearLayoutById(R.id.list_user_ll_content, itemView);
			setShow(vh.commentLl, false);
			// 鸡蛋；
			vh.eggCb = (CheckBox) itemView
					.findViewById(R.id.list_user_cb_egg);
			// The locally stored record wins. When it says an egg was thrown, the checkbox is
			// forced on and the model flag is set, so the flower handler below will also refuse a
			// vote.
			boolean egg = EggData.getEgg(context, uid, touxiang.getId()+"", type);
			if (egg) {
				vh.eggCb.setChecked(true);
				vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
				touxiang.setIs_egg(true);
			}else{
				boolean is_like = touxiang.isIs_egg();
				vh.eggCb.setChecked(is_like);
				if (vh.eggCb.isChecked()) {
					vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
				} else {
					vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_unpress));
				}
			}
			int dislike_count = touxiang.getEgg_count();
			vh.eggTv = (TextView) itemView.findViewById(R.id.list_user_tv_egg);
			// Counts above 999 are shown as "999+"; the same cap is used for every count this
			// adapter shows.
			if (dislike_count > 999) {
				vh.eggTv.setText("999+");
			} else {
				vh.eggTv.setText(dislike_count + "");
			}
			vh.eggLl = findLinearLayoutById(R.id.list_user_ll_egg, itemView);
			// Flow when the egg control is clicked. If the box is already checked, only a message
			// is shown. If a flower was given, the one-vote message is shown. Otherwise a Task is
			// created with the activity id, 114 and the sendEgg URL, and the clicked layout is
			// passed along. This handler never toggles the checkbox itself.
			vh.eggLl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LinearLayout eggLl = (LinearLayout) v;
					eggLl.startAnimation(animIn);
					eggLl.startAnimation(animOut);
					CheckBox eggCb = (CheckBox) eggLl.findViewById(R.id.list_user_cb_egg);
					if (eggCb.isChecked()) {
						toast("你已经砸过鸡蛋了");
						eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
					} else {
						// Flower and egg exclude each other for the same post, checked through the
						// model's flags.
						if (touxiang.isIs_flower()) {
							toast("鲜花和鸡蛋只能投一次～");
						} else {
							new Task(getAct().getActID(),
									114,
									UrlUtils.sendEgg(touxiang.getId(), type), eggLl);
						}
					}
				}
			});
			// 小黄花；
			vh.flowerCb = (CheckBox) itemView
					.findViewById(R.id.list_user_cb_flower);
			// Same precedence as the egg: a stored flower record forces the box on and sets the
			// model flag.
			boolean flower = FlowerData.getFlower(context, uid, touxiang.getId()+"", type);
			if(flower){
				vh.flowerCb.setChecked(true);
				vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
				touxiang.setIs_flower(true);
			}else{			
			    boolean is_like = touxiang.isIs_flower();	
			    vh.flowerCb.setChecked(is_like);
			    if (vh.flowerCb.isChecked())
				    vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
			    else
				    vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
			}
			int like_count = touxiang.getFlower_count();
			vh.flowerTv = (TextView) itemView
					.findViewById(R.id.list_user_tv_flower);
			if (like_count > 999) {
				vh.flowerTv.setText("999+");
			} else {
				vh.flowerTv.setText(like_count + "");
			}
			vh.flowerLl = findLinearLayoutById(R.id.list_user_ll_flower,
					itemView);
			// Mirror of the egg handler. It uses code 6 with the sendFlower URL, and it refuses
			// when the model already has an egg.
			vh.flowerLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LinearLayout flowerLl = (LinearLayout) v;
					flowerLl.startAnimation(animIn);
					flowerLl.startAnimation(animOut);
					CheckBox flowerCb =  (CheckBox) flowerLl.findViewById(R.id.list_user_cb_flower);
					if(flowerCb.isChecked()){
						toast("你已经送过鲜花了");
						flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
					}else{
						if(touxiang.isIs_egg()){
							toast("鲜花和鸡蛋只能投一次～");
						}else{
							new Task(getAct().getActID(), 6, UrlUtils.sendFlower(touxiang.getId(), type), flowerLl);
						}
					}
				}
			});
			//收藏；
			boolean is_favorite = touxiang.isIs_favorite();
			// Favorite state comes only from the model; unlike egg and flower, no local record is
			// consulted.
			int favorite_count = touxiang.getFavorite_count();
			vh.favoriteCb = (CheckBox) itemView
					.findViewById(R.id.list_user_cb_favorite);
			vh.favoriteCb.setChecked(is_favorite);
			if(vh.favoriteCb.isChecked())
				vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
			else
				vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
			vh.favoriteTv = (TextView) itemView
					.findViewById(R.id.list_user_tv_favorite);
			if(favorite_count>999){
				vh.favoriteTv.setText("999+");
			}else{
				vh.favoriteTv.setText(favorite_count + "");
			}
			vh.favoriteLl = findLinearLayoutById(R.id.list_user_ll_favorite, itemView);
			// Favoriting requires a logged-in user; otherwise LoginActivity opens with a slide
			// transition. When not yet favorited, a Task with code 7 is sent, with the URL built
			// from the current flag (false). When already favorited, a Task with code 65 and flag
			// true is sent only if the host is a TouxiangFinalActivity opened from the favorites
			// screen. Otherwise only a message appears.
			vh.favoriteLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (MainService.user == null) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						getAct().overridePendingTransition(
								R.anim.translatex100to0,
								R.anim.translatex0tof100);
					} else {
						LinearLayout favoriteLl = (LinearLayout) v;
						favoriteLl.startAnimation(animIn);
						favoriteLl.startAnimation(animOut);
						if(!touxiang.isIs_favorite()){
							//未被收藏加
							new Task(getAct().getActID(), 7,
									UrlUtils.favorite(touxiang.getId(),type, touxiang
											.isIs_favorite()), favoriteLl);
						}else{
							//已经被收藏
							if(context instanceof TouxiangFinalActivity){
								if(((TouxiangFinalActivity) context).isFavoriteActivity()){
									//从收藏界面进入
									new Task(getAct().getActID(), 65,
											UrlUtils.favorite(touxiang.getId(),type, touxiang
													.isIs_favorite()), favoriteLl);
								}else{
									//不是从收藏界面进入
									toast("已经收藏了");
								}
							}else
								toast("已经收藏了");
							
						}
					}
				}
			});
			
			vh.avatarLl = findLinearLayoutById(R.id.list_user_ll_avatar, itemView);
			// The avatar container is cleared before a new CircularImage is added, filling it at
			// -1 by -1 (MATCH_PARENT).
			vh.avatarLl.removeAllViews();
			vh.avatarCiv = new CircularImage(context);
			vh.avatarLl.addView(vh.avatarCiv, -1, -1);
			vh.avatarCiv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("uid", touxiang.getUserID());
					context.startActivity(intent);
					getAct().overridePendingTransition(
							R.anim.translatex100to0, R.anim.translatex0tof100);
				}
			});
			// The default drawable is set first, so it stays when the URL is blank and shows until
			// a load completes.
			vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
			String avatar = touxiang.getUser().getAvatar();
			if(StringUtils.isNotBlank(avatar)){
				imageLoader.displayImage(avatar, vh.avatarCiv);
			}
			break;
		}
		case 1: {// 显示标题区
			itemView = inflate(R.layout.item_title);
			vh.titleTv = findTextViewById(R.id.item_title_tv_title, itemView);
			int image_count = touxiang.getImage_count();
			String title = touxiang.getTitle();
			// The image count is shown in pink before the title. Example: 6 images and title "X"
			// render as "(6图) X".
			title = "<font color='#ff6692'>("+image_count+"图) </font>"+"<font color'#ffffff'>"+title+"</font>";
			vh.titleTv.setText(Html.fromHtml(title));
			break;
		}
		default: {
			// 最后一行显示标签区域
			if (position == itemCount + 3) {
				final String[] labels = touxiang.getLabels();
				final LinearLayout layout = (LinearLayout) inflate(R.layout.final_label_ll);
				itemView = layout;
				textLabelView(labels, layout, textViewList);
				// Walks every TextView collected in textViewList so far. A click opens
				// TouxiangFavriteActivity with method "tag", the label text as label, tag and
				// titleName, plus type and typeName.
				for(int i=0;i<textViewList.size();i++){
					final TextView textView = textViewList.get(i); 
					textView.setClickable(true);
					textView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, TouxiangFavriteActivity.class);
							intent.putExtra("method", "tag");
							intent.putExtra("label", textView.getText().toString());
							intent.putExtra("tag", textView.getText().toString());
							intent.putExtra("titleName", textView.getText().toString());
							intent.putExtra("type", type);
							intent.putExtra("typeName",typeName);
							context.startActivity(intent);
							((BaseActivity)context).animationForNew();
						}
					});
				}
			} else if (position == itemCount + 2) {
				// 倒数第二行，显示标签标题
				itemView = inflate(R.layout.comment_title);
				vh.commentTv = (TextView) itemView
						.findViewById(R.id.comment_title_tv);
				vh.commentTv.setText("标签");
				vh.noneTv = findTextViewById(R.id.comment_title_tv_none,
						itemView);
				vh.writeBt = findButtonById(R.id.comment_title_bt_write,
						itemView);
				vh.writeBt.setVisibility(View.GONE);
				String[] labels = touxiang.getLabels();
				// An empty label array shows the "no labels yet" text; otherwise that text is
				// hidden. getLabels() must not return null here.
				if (labels.length == 0) {
					vh.noneTv.setText("还没有标签");
				} else {
					vh.noneTv.setVisibility(View.GONE);
				}

			} else {
				// A recycled view is reused only if it is an image-row layout, which is recognised
				// by tfili_ll_avatar1. The other row types inflate layouts without that id.
				if (convertView == null
						|| convertView.findViewById(R.id.tfili_ll_avatar1) == null) {
					itemView = inflate(R.layout.touxiang_final_image_list_item);
				} else
					itemView = convertView;
				// Both image containers pass clicks to the hosting context, which must implement
				// View.OnClickListener or this cast throws.
				findLinearLayoutById(R.id.tfili_ll_avatar1, itemView).setOnClickListener(
								(View.OnClickListener) context);
				findLinearLayoutById(R.id.tfili_ll_avatar2, itemView).setOnClickListener(
								(View.OnClickListener) context);

				
				vh.loverIv = (ImageView) itemView.findViewById(R.id.tfili_iv_lover);
				String imageUrl1 = "";
				//List列表中的图片填充
				debug("position:"+position);
				// Maps row p to entries (p-2)*2 and (p-2)*2+1. Example: p = 3 reads indexes 4 and
				// 5.
				Lover lover = avatars.get((position-2)*2);
				String imageUrl = lover.getUrl();
				// With an odd count, the final row has no right entry, so imageUrl1 stays empty
				// and the right half is hidden further down.
				if((position-2)*2+1<avatars.size()){
					Lover lover1 = avatars.get((position-2)*2+1);
					imageUrl1 = lover1.getUrl();
					// The link image is shown only when both entries came from the same
					// comma-separated string, which means they have the same tag.
					if(lover.getTag()==lover1.getTag()){
						vh.loverIv.setVisibility(View.VISIBLE);
					}else{
						vh.loverIv.setVisibility(View.GONE);
					}
				}else{
					vh.loverIv.setVisibility(View.GONE);
				}
				
				vh.imageLl = (LinearLayout) itemView.findViewById(R.id.tfili_ll_avatar1);
				vh.imageLl.removeAllViews();
				// The container is tagged with its URL so onLoadingComplete can find it through
				// listView.findViewWithTag. If the row has since been rebound to another URL, that
				// lookup returns null and the result is dropped.
				vh.imageLl.setTag(imageUrl);
				// With a blank URL, no load starts and the container stays empty after
				// removeAllViews.
				if (StringUtils.isNotBlank(imageUrl))
					imageLoader.loadImage(imageUrl, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							LinearLayout ll = new LinearLayout(context);
							// Square cell size, in pixels: (screenWidth - 30*density)/2 - 10.
							// Example: width 720 and density 2 give (720 - 60)/2 - 10 = 320.
							int adjustWidth = (int) ((MainService.screenWidth - 30 * MainService.density)/2f-10);
							int adjustHight = adjustWidth;
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
							// The pic_error2 placeholder goes into whichever container vh.imageLl
							// points at when the callback runs.
							vh.imageLl.addView(ll, lp);
	
							ImageView iv = new ImageView(context);
							iv.setImageResource(R.drawable.pic_error2);
							LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(adjustWidth,adjustHight);
							ll.addView(iv, lp1);
						}
	
						// Nothing happens on failure, so the placeholder added by onLoadingStarted
						// stays visible.
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	
						}
	
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Clears the placeholder, then builds a wrapper and ImageView of the
							// same size. It then calls displayImage with the same URL and options
							// instead of setting loadedImage directly. If several views carry the
							// same URL tag, findViewWithTag returns only the first match.
							LinearLayout imageViewByTag = (LinearLayout) listView.findViewWithTag(imageUri);
	
							if (imageViewByTag != null) {
								imageViewByTag.removeAllViews();
								if (loadedImage != null) {
									LinearLayout ll = new LinearLayout(context);
									int adjustWidth = (int) ((MainService.screenWidth - 30 * MainService.density)/2f-10);
									int adjustHight = adjustWidth;
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
									imageViewByTag.addView(ll, lp);
	
									ImageView iv = new ImageView(context);
									iv.setTag(imageUri);
									LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(adjustWidth,adjustHight);
									ll.addView(iv, lp1);
									imageLoader.displayImage(imageUri, iv, options);
								}
							}
						}
	
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
	
						}
					});			
//			=============================图1
				vh.leftShowLl = findLinearLayoutById(R.id.tfili_ll_left, itemView);
				//List中的两张图上的鲜花 鸡蛋 收藏  动作的填充
				debug("position:"+position);
				// The Avatar model is read at the same index as the left Lover, so getAvatars()
				// must line up with the flattened avatars list entry for entry.
				final Avatar avatarLeft = (Avatar) touxiang.getAvatars().get((position-2)*2);
				
				vh.flowerCb = (CheckBox) vh.leftShowLl.findViewById(R.id.list_user_eff_cb_flower);
				String uid = "";
				if(MainService.user!=null)
					uid = MainService.user.getId()+"";
				isNull("avatarLeft", avatarLeft);
				// Image-row records are keyed by the avatar's id and the literal "touxiang", not
				// by the type field.
				boolean flower1 = FlowerData.getFlower(context, uid, avatarLeft.getId()+"", "touxiang");
				if(flower1){
					vh.flowerCb.setChecked(true);
					vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
					avatarLeft.setIs_flower(true);
				}else{
					boolean like = avatarLeft.isIs_flower();	
					vh.flowerCb.setChecked(like);
					if(vh.flowerCb.isChecked())
						vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
					else
						vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
				}
				int like_count = avatarLeft.getFlower_count();
				debug("flowerCount:"+like_count);
				vh.flowerTv = (TextView) vh.leftShowLl.findViewById(R.id.list_user_eff_tv_flower);
				if (like_count > 999) {
					vh.flowerTv.setText("999+");
				} else {
					vh.flowerTv.setText(like_count + "");
				}
				vh.flowerLl = findLinearLayoutById(R.id.list_user_eff_ll_flower,vh.leftShowLl);
				vh.flowerLl.setTag(avatarLeft);
				// Per-image version of the header flower handler. Its exclusion check uses this
				// avatar's own egg flag and sends the sendTouxiangFlower URL.
				vh.flowerLl.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						LinearLayout flowerLl = (LinearLayout) v;
						flowerLl.startAnimation(animIn);
						flowerLl.startAnimation(animOut);
						CheckBox flowerCb =  (CheckBox) flowerLl.findViewById(R.id.list_user_eff_cb_flower);
						if(flowerCb.isChecked()){
							toast("你已经送过鲜花了");
							flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
						}else{
							if(avatarLeft.isIs_egg()){
								toast("鲜花和鸡蛋只能投一次～");
							}else{
								new Task(getAct().getActID(), 6, UrlUtils.sendTouxiangFlower(avatarLeft.getId()), flowerLl);
							}
						}
					}
				});
				
				vh.eggLl = (LinearLayout) vh.leftShowLl.findViewById(R.id.list_user_eff_ll_egg);
				// 鸡蛋；
				vh.eggCb = (CheckBox) vh.leftShowLl.findViewById(R.id.list_user_eff_cb_egg);
				vh.eggCb.setTag(avatarLeft);
				if(MainService.user!=null)
					uid = MainService.user.getId()+"";
				// A stored egg record wins over the avatar's flag and also sets that flag, which
				// blocks a later flower click on this image.
				boolean egg1 =  EggData.getEgg(context, uid, avatarLeft.getId()+"", "touxiang");
				if (egg1) {
					vh.eggCb.setChecked(true);
					vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
					avatarLeft.setIs_egg(true);
				}else{
					boolean like = avatarLeft.isIs_egg();
					vh.eggCb.setChecked(like);
					if (vh.eggCb.isChecked())
						vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
					else
						vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_unpress));
				}
				int dislike_count = avatarLeft.getEgg_count();
				vh.eggTv = (TextView) vh.leftShowLl.findViewById(R.id.list_user_eff_tv_egg);
				if (dislike_count > 999) {
					vh.eggTv.setText("999+");
				} else {
					vh.eggTv.setText(dislike_count + "");
				}
				vh.eggLl = findLinearLayoutById(R.id.list_user_eff_ll_egg, vh.leftShowLl);
				vh.eggLl.setTag(avatarLeft);
				// Per-image egg handler. It refuses when this avatar already has a flower;
				// otherwise it sends code 114 with the sendTouxiangEgg URL.
				vh.eggLl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LinearLayout eggLl = (LinearLayout) v;
						eggLl.startAnimation(animIn);
						eggLl.startAnimation(animOut);
						CheckBox eggCb =  (CheckBox) eggLl.findViewById(R.id.list_user_eff_cb_egg);
						if(eggCb.isChecked()){
							toast("你已经送过鸡蛋了");
							eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
						}else{
							if(avatarLeft.isIs_flower()){
								toast("鲜花和鸡蛋只能投一次~");
							}else{
								new Task(getAct().getActID(),114,
										UrlUtils.sendTouxiangEgg(avatarLeft.getId()), eggLl);
							}
						}
					}
				});
				boolean is_favorite = avatarLeft.isIs_favorite();
				int favorite_count = avatarLeft.getFavorite_count();
				vh.favoriteCb = (CheckBox) vh.leftShowLl.findViewById(R.id.list_user_eff_cb_favorite);
				vh.favoriteCb.setChecked(is_favorite);
				if(vh.favoriteCb.isChecked())
					vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
				else
					vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
				vh.favoriteTv = (TextView) vh.leftShowLl.findViewById(R.id.list_user_eff_tv_favorite);
				if(favorite_count>999){
					vh.favoriteTv.setText("999+");
				}else{
					vh.favoriteTv.setText(favorite_count + "");
				}
				vh.favoriteLl = findLinearLayoutById(R.id.list_user_eff_ll_favorite, vh.leftShowLl);
				vh.favoriteLl.setTag(avatarLeft);
				// Same login and favorite rules as the header. Unlike the header and right-hand
				// handlers, this one stores the clicked layout in the static favoriteLl field.
				vh.favoriteLl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MainService.user == null) {
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
							getAct().overridePendingTransition(
									R.anim.translatex100to0,
									R.anim.translatex0tof100);
						} else {
							favoriteLl = (LinearLayout) v;
							favoriteLl.startAnimation(animIn);
							favoriteLl.startAnimation(animOut);
							if(!avatarLeft.isIs_favorite()){
								//未被收藏加
								new Task(getAct().getActID(), 7,
										UrlUtils.touxiangFavorite(avatarLeft.getId()+"", avatarLeft.isIs_favorite()), favoriteLl);
							}else{
								//已经被收藏
								if(context instanceof TouxiangFinalActivity){
									// From the favorites screen, removal sends the id and fav_time
									// joined by "|". Example: id 12 and fav_time 34 give "12|34".
									if(((TouxiangFinalActivity) context).isFavoriteActivity()){
										//从收藏界面进入
										new Task(getAct().getActID(), 65,
												UrlUtils.touxiangFavorite(avatarLeft.getId()+"|"+avatarLeft.getFav_time(), true), favoriteLl);
									}else{
										//不是从收藏界面进入
										toast("已经收藏了");
									}
								}else
									toast("已经收藏了");
							}
						}
					}
				});
//			=============================图1

				vh.imageLl1 = (LinearLayout) itemView.findViewById(R.id.tfili_ll_avatar2);
				vh.shadowIv = (ImageView) itemView.findViewById(R.id.tfili_iv_shadow2);
				vh.RightShowLl = findLinearLayoutById(R.id.tfili_ll_right, itemView);
				// Every view in the right half is set VISIBLE explicitly, because a recycled row
				// may have been hidden by the else branch when it last showed an odd final row.
				if (StringUtils.isNotBlank(imageUrl1)) {
					vh.imageLl1.setVisibility(View.VISIBLE);
					vh.shadowIv.setVisibility(View.VISIBLE);
					vh.RightShowLl.setVisibility(View.VISIBLE);
					vh.imageLl1.removeAllViews();
					vh.imageLl1.setTag(imageUrl1);

					if (StringUtils.isNotBlank(imageUrl1))
						imageLoader.loadImage(imageUrl1, options, new ImageLoadingListener() {
	
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								LinearLayout ll = new LinearLayout(context);
								int adjustWidth = (int) ((MainService.screenWidth - 30 * MainService.density)/2f-10);
								int adjustHight = adjustWidth;
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
								vh.imageLl1.addView(ll, lp);
		
								ImageView iv = new ImageView(context);
								iv.setImageResource(R.drawable.pic_error2);
								LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(adjustWidth,adjustHight);
								ll.addView(iv, lp1);
							}
		
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
							}
		
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								LinearLayout imageViewByTag = (LinearLayout) listView.findViewWithTag(imageUri);
								DebugUtils.debug("test","Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");

								if (imageViewByTag != null) {
									imageViewByTag.removeAllViews();
									if (loadedImage != null) {
										LinearLayout ll = new LinearLayout(context);
										int adjustWidth = (int) ((MainService.screenWidth - 30 * MainService.density)/2f-10);
										int adjustHight = adjustWidth;
										LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
										imageViewByTag.addView(ll, lp);
		
										ImageView iv = new ImageView(context);
										iv.setTag(imageUri);
										LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(adjustWidth,adjustHight);
										ll.addView(iv, lp1);
										imageLoader.displayImage(imageUri, iv, options);
									}
								}
							}
		
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
		
							}
						});

//				=============================图2
					final Avatar avatarRight = (Avatar) touxiang.getAvatars().get((position-2)*2+1);
					// The right-side Avatar is read only inside this branch, so index (p-2)*2+1 is
					// fetched only when a second URL exists.
					vh.flowerCb1 = (CheckBox) vh.RightShowLl.findViewById(R.id.list_user_eff1_cb_flower);
					// uid is recomputed for the right image, in the same way as for the left.
					uid = "";
					if(MainService.user!=null)
						uid = MainService.user.getId()+"";
					boolean flower2 = FlowerData.getFlower(context, uid, avatarRight.getId()+"","touxiang");
					if(flower2){
						vh.flowerCb1.setChecked(true);
						vh.flowerCb1.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
						avatarRight.setIs_flower(true);
					}else{
						boolean like = avatarRight.isIs_flower();	
						vh.flowerCb1.setChecked(like);
						if(vh.flowerCb1.isChecked())
							vh.flowerCb1.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
						else
							vh.flowerCb1.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
					}
					like_count = avatarRight.getFlower_count();
					vh.flowerTv1 = (TextView) vh.RightShowLl.findViewById(R.id.list_user_eff1_tv_flower);
					if (like_count > 999) {
						vh.flowerTv1.setText("999+");
					} else {
						vh.flowerTv1.setText(like_count + "");
					}
					vh.flowerLl1 = findLinearLayoutById(R.id.list_user_eff1_ll_flower,vh.RightShowLl);
					vh.flowerLl1.setTag(avatarRight);
					// Right-image flower handler. It matches the left one but looks up the eff1
					// checkbox inside the clicked layout.
					vh.flowerLl1.setOnClickListener(new View.OnClickListener() {
			
						@Override
						public void onClick(View v) {
							LinearLayout flowerLl = (LinearLayout) v;
							flowerLl.startAnimation(animIn);
							flowerLl.startAnimation(animOut);
							CheckBox flowerCb =  (CheckBox) flowerLl.findViewById(R.id.list_user_eff1_cb_flower);
							if(flowerCb.isChecked()){
								toast("你已经送过鲜花了");
								flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
							}else{
								if(avatarRight.isIs_egg()){
									toast("鲜花和鸡蛋只能投一次～");
								}else{
									new Task(getAct().getActID(), 6, UrlUtils.sendTouxiangFlower(avatarRight.getId()), flowerLl);
								}
							}
						}
					});
					
					vh.eggLl1 = (LinearLayout) vh.RightShowLl.findViewById(R.id.list_user_eff1_ll_egg);
					// 鸡蛋；
					vh.eggCb1 = (CheckBox) vh.RightShowLl.findViewById(R.id.list_user_eff1_cb_egg);
					vh.eggCb1.setTag(avatarRight);
					if(MainService.user!=null)
						uid = MainService.user.getId()+"";
					boolean egg2 =  EggData.getEgg(context, uid, avatarRight.getId()+"","touxiang");
					if (egg2) {
						vh.eggCb1.setChecked(true);
						vh.eggCb1.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
						avatarRight.setIs_egg(true);
					}else{
						boolean like = avatarRight.isIs_egg();
						vh.eggCb1.setChecked(like);
						if (vh.eggCb1.isChecked())
							vh.eggCb1.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
						else
							vh.eggCb1.setBackgroundDrawable(getDrawable(R.drawable.egg_unpress));
					}
					dislike_count = avatarRight.getEgg_count();
					vh.eggTv1 = (TextView) vh.RightShowLl.findViewById(R.id.list_user_eff1_tv_egg);
					if (dislike_count > 999) {
						vh.eggTv1.setText("999+");
					} else {
						vh.eggTv1.setText(dislike_count + "");
					}
					vh.eggLl1 = findLinearLayoutById(R.id.list_user_eff1_ll_egg, vh.RightShowLl);
					vh.eggLl1.setTag(avatarRight);
					// Right-image egg handler; it refuses when this avatar already has a flower.
					vh.eggLl1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LinearLayout eggLl = (LinearLayout) v;
							eggLl.startAnimation(animIn);
							eggLl.startAnimation(animOut);
							CheckBox eggCb =  (CheckBox) eggLl.findViewById(R.id.list_user_eff1_cb_egg);
							if(eggCb.isChecked()){
								toast("你已经送过鸡蛋了");
								eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
							}else{
								if(avatarRight.isIs_flower()){
									toast("鲜花和鸡蛋只能投一次～");
								}else{
									new Task(getAct().getActID(),114,
											UrlUtils.sendTouxiangEgg(avatarRight.getId()), eggLl);
								}
							}
						}
					});
					is_favorite = avatarRight.isIs_favorite();
					favorite_count = avatarRight.getFavorite_count();
					vh.favoriteCb1 = (CheckBox) vh.RightShowLl.findViewById(R.id.list_user_eff1_cb_favorite);
					vh.favoriteCb1.setChecked(is_favorite);
					if(vh.favoriteCb1.isChecked())
						vh.favoriteCb1.setBackgroundDrawable(getDrawable(R.drawable.star_press));
					else
						vh.favoriteCb1.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
					vh.favoriteTv1 = (TextView) vh.RightShowLl.findViewById(R.id.list_user_eff1_tv_favorite);
					if(favorite_count>999){
						vh.favoriteTv1.setText("999+");
					}else{
						vh.favoriteTv1.setText(favorite_count + "");
					}
					vh.favoriteLl1 = findLinearLayoutById(R.id.list_user_eff1_ll_favorite, vh.RightShowLl);
					vh.favoriteLl1.setTag(avatarRight);
					// Right-image favorite handler. It follows the left one's rules but keeps the
					// clicked layout in a local variable.
					vh.favoriteLl1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (MainService.user == null) {
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
								getAct().overridePendingTransition(
										R.anim.translatex100to0,
										R.anim.translatex0tof100);
							} else {
								LinearLayout favoriteLl = (LinearLayout) v;
								favoriteLl.startAnimation(animIn);
								favoriteLl.startAnimation(animOut);
								if(!avatarRight.isIs_favorite()){
									//未被收藏加
									new Task(getAct().getActID(), 7,
											UrlUtils.touxiangFavorite(avatarRight.getId()+"", avatarRight.isIs_favorite()), favoriteLl);
								}else{
									//已经被收藏
									if(context instanceof TouxiangFinalActivity){
										if(((TouxiangFinalActivity) context).isFavoriteActivity()){
											//从收藏界面进入
											new Task(getAct().getActID(), 65,
													UrlUtils.touxiangFavorite(avatarRight.getId()+"|"+avatarRight.getFav_time(), true), favoriteLl);
										}else{
											//不是从收藏界面进入
											toast("已经收藏了");
										}
									}else
										toast("已经收藏了");
								}										
							}
						}
					});
//					=============================图2

				} else {
					// The final row of an odd count has only a left image, so the shadow, the
					// second container and the right controls are hidden.
					vh.shadowIv.setVisibility(View.GONE);
					vh.imageLl1.setVisibility(View.GONE);
					vh.RightShowLl.setVisibility(View.GONE);
				}
			}
			break;
		}
		}
		return itemView;
	}
	
	/**
	 * Redraws the header flower checkbox and count from the model. It expects a view tagged
	 * "flower" to be in the list; otherwise findViewWithTag returns null and the next call throws.
	 * Unlike getView, the count is shown without the 999+ cap.
	 */
	public void addFlower(){
		LinearLayout flowerLl = (LinearLayout) listView.findViewWithTag("flower");
		CheckBox flowerCb = (CheckBox) flowerLl
				.findViewById(R.id.list_user_cb_flower);
		flowerCb.setChecked(touxiang.isIs_flower());
		if (flowerCb.isChecked()) {
			flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
		} else {
			flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
		}
		TextView flowerTv = (TextView) flowerLl.findViewById(R.id.list_user_tv_flower);
		flowerTv.setText(touxiang.getFlower_count()+ "");
	}
	
	public void favorite() {
		// Same lookup-and-redraw pattern as addFlower, using the "favorite" tag and the star
		// drawables.
		LinearLayout favoriteLl = (LinearLayout) listView.findViewWithTag("favorite");
		CheckBox favoriteCb = (CheckBox) favoriteLl.findViewById(R.id.list_user_cb_favorite);
		favoriteCb.setChecked(touxiang.isIs_favorite());
		if (favoriteCb.isChecked()) {
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
		} else {
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
		}
		TextView favoriteTv = (TextView) favoriteLl.findViewById(R.id.list_user_tv_favorite);
		favoriteTv.setText(touxiang.getFavorite_count() + "");
	}
	
	public void addEgg(){
		// Same lookup-and-redraw pattern as addFlower, using the "egg" tag and the egg drawables.
		LinearLayout eggLl = (LinearLayout) listView.findViewWithTag("egg");
		CheckBox eggCb = (CheckBox) eggLl
				.findViewById(R.id.list_user_cb_egg);
		eggCb.setChecked(touxiang.isIs_egg());
		if (eggCb.isChecked()) {
			eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
		} else {
			eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_unpress));
		}
		TextView eggTv = (TextView) eggLl.findViewById(R.id.list_user_tv_egg);
		eggTv.setText(touxiang.getEgg_count()+ "");
	}
	
	/**
	 * Greedy wrapping: each label's estimated width is added to a running total, and the label
	 * stays in the current row while the total is below screenWidth. Otherwise a new row is
	 * inflated and the total restarts at that label's width. An empty array still adds one empty
	 * row.
	 */
	private void textLabelView(String[] arr,LinearLayout ll,ArrayList<TextView> textViewList){
		LinearLayout labelLl = (LinearLayout) inflate(R.layout.label_ll_textview);
		ll.addView(labelLl);
		int llWidth = 0;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// One LayoutParams with 5dp left, top and bottom margins is shared by every label.
		lp.setMargins((int)(5*MainService.density), (int)(5*MainService.density), 0, (int)(5*MainService.density));
		for (int i = 0; i < arr.length; i++) {
			String label = arr[i];
			int labelWidth = getWidth(label);
			llWidth+=labelWidth;
			if(llWidth<MainService.screenWidth){
				TextView textView = (TextView) inflate(R.layout.text_label);
				textView.setText(label);
				labelLl.addView(textView, lp);
				textViewList.add(textView);
			}else{
				labelLl = (LinearLayout) inflate(R.layout.label_ll_textview);
				ll.addView(labelLl);
				llWidth = 0;
				llWidth+=labelWidth;
				TextView textView = (TextView) inflate(R.layout.text_label);
				textView.setText(label);
				labelLl.addView(textView, lp);
				textViewList.add(textView);
			}
		}
	}
	
	private int getWidth(String label) {
		// Width estimate: characters × 17 × 1.1, plus 16, times density, truncated. Example: 4
		// characters at density 2 give (74.8 + 16) × 2 = 181. On a 720-pixel screen, three such
		// labels fit (543), and a fourth brings the total to 724, which starts a new row.
		int width = (int) ((label.length()*17*1.1+6+10)*MainService.density);//字符个数*字体大小*1.1+左右边距*density; 
		return width;
	}
	
	protected BaseActivity getAct() {
		// The context passed to the constructor must be a BaseActivity, or every caller of this
		// cast fails.
		return (BaseActivity) context;
	}
	
	private void toast(String string) {
		Toast.makeText(context, string, 1000).show();
	}
	
	/**
	 * One image URL plus the index of the constructor string it came from. Two Lovers with the
	 * same tag came from one comma-separated pair.
	 */
	class Lover{
		private String url;
		private int tag;
		
		public Lover(int tag,String url) {
			this.tag = tag;
			this.url = url;
		}

		public void setTag(int tag) {
			this.tag = tag;
		}

		public int getTag() {
			return tag;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
