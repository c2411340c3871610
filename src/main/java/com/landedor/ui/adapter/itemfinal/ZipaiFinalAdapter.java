/*
 * Builds the list rows for one post detail screen: a header with the poster and flower count, the
 * title, one row per image, a label heading and label row, a comment heading, the comments, and an
 * optional trailing "more" row. Row indices are computed from the image count and the comment
 * count, so getCount, getItem and getView must agree on the same offsets. Comments are kept in a
 * LinkedHashSet and copied to commList after every change, so positions index the list. Taps on
 * the content, follow, message, write and image rows go to the hosting activity, which must be a
 * ZipaiFinalActivity and an OnClickListener. Network calls are issued as Task objects, and loaded
 * images are routed back to their row by a URL tag.
 */
package com.landedor.ui.adapter.itemfinal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.db.FlowerData;
import com.landedor.logic.MainService;
import com.landedor.model.Comment;
import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.model.ViewHolder;
import com.landedor.ui.adapter.base.GexingBaseAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.favorite.ZipaiFavriteActivity;
import com.landedor.ui.itemfinal.ZipaiFinalActivity;
import com.landedor.ui.single.UserInfoActivity;
import com.landedor.utils.CollectionUtils;
import com.landedor.utils.DebugUtils;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.utils.UserUtils;
import com.landedor.view.CircularImage;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Row layout with n = images.size(): 0 header, 1 title, 2 to n+1 images, n+2 label heading, n+3
 * labels, n+4 comment heading, n+5 onward comments, then the "more" row. For example, n=3 with 4
 * comments and more pages left gives 3+6+4=13 rows: comments at 8 to 11 and "more" at 12.
 */
public class ZipaiFinalAdapter extends GexingBaseAdapter {
	
	private Shaitu shaitu;
	
	/**
	 * Position of the previous getView call, so the scroll notice fires only when moving down onto
	 * row 7, not when scrolling back up to it.
	 */
	private int lastPosition;
	private ArrayList<String> images;
	private String title;
	private ListView listView;
	
	/**
	 * Index-based copy of commSet used by getItem and getView; rebuilt by setToList after every
	 * change to the set.
	 */
	private ArrayList<Comment> commList;
	private String type;
	private String typeName;
	/**
	 * True once the notice no longer needs showing; decided in the constructor from the stored
	 * count and version check.
	 */
	private boolean isNoticed = false;
	
	// Resolves drawable resource ids embedded as image sources in comment HTML
	public Html.ImageGetter getter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			return FaceUtils.getFaceDrawable(context, source);
		}
	};
	
	private SharedPreferences sp;
	/**
	 * Receives every label TextView built by textLabelView so the label row can attach a click
	 * handler to each one.
	 */
	private ArrayList<TextView> textViewList;
	protected DisplayImageOptions options;
	private ImageLoader imageLoader;
	private LinkedHashSet<Comment> commSet;
	private Animation scaleInAnimation;
	private Animation scaleOutAnimation;
	/**
	 * The context is later cast to ZipaiFinalActivity, BaseActivity and OnClickListener, so it
	 * must be all three.
	 */
	public ZipaiFinalAdapter(ArrayList<String> images,LinkedHashSet<Comment> commSet, Context context, String title,Shaitu shaitu,ListView listView,String type,String typeName) {
		super(context);
		this.images = images;
		this.title = title;
		this.commSet = commSet;
		setToList();
		this.shaitu = shaitu;
		this.listView = listView;
		this.type = type;
		this.typeName = typeName;
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		debug("count:"+sp.getInt("shaitunoticecount", 0));
		// A new version resets the stored notice count to 0 so the notice shows again; otherwise a
		// count above 3 disables it for this adapter.
		if(isNewVersion("shaitulastversion", sp)){
			isNoticed = false;
			sp.edit().putInt("shaitunoticecount", 0).commit();
		}else if(sp.getInt("shaitunoticecount", 0)>3){
			isNoticed = true;
		}
		textViewList = new ArrayList<TextView>();
		// Image rows decode with sampling and RGB_565 to reduce memory, cache on disc, and fade in
		// over 300 ms.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		imageLoader = ImageLoader.getInstance();
		// Loaded once here and reused by every flower click instead of being loaded per tap.
		scaleInAnimation = AnimationUtils.loadAnimation(context,R.anim.scale_in);
		scaleOutAnimation = AnimationUtils.loadAnimation(context,R.anim.scale_out);
	}
	/**
	 * Must run after any change to commSet, or positions computed from commList go stale.
	 */
	protected void setToList() {
		commList = CollectionUtils.setToArrayList(commSet);
	}
	/**
	 * Refreshes the flower checkbox and count from shaitu in the row already on screen. If no view
	 * tagged "flower" is attached to the list, findViewWithTag returns null and the next line
	 * throws. Unlike the header, this count is not capped at 999+.
	 */
	public void addFlower1(){
		LinearLayout flowerLl = ((LinearLayout) listView.findViewWithTag("flower"));
		final CheckBox flowerCb = (CheckBox) flowerLl.findViewById(R.id.list_user_cb_flower);
		flowerCb.setChecked(shaitu.isIs_flower());
		if (flowerCb.isChecked())
			flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
		else
			flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
		
		TextView flowerTv = (TextView) flowerLl.findViewById(R.id.list_user_tv_flower);
		flowerTv.setText(shaitu.getFlower_count()+"");
	}
	/**
	 * Same refresh as addFlower1, for the view tagged "favorite"; it also throws if that view is
	 * not in the list.
	 */
	public void favorite1(){
		
		LinearLayout favoriteLl = ((LinearLayout) listView.findViewWithTag("favorite"));
		final CheckBox favoriteCb = (CheckBox) favoriteLl.findViewById(R.id.list_user_cb_favorite);
		favoriteCb.setChecked(shaitu.isIs_favorite());
		if (favoriteCb.isChecked())
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
		else
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
		
		TextView favoriteTv = (TextView) favoriteLl.findViewById(R.id.list_user_tv_favorite);
		favoriteTv.setText(shaitu.getFavorite_count()+"");
	}
	@Override
	public int getCount() {
		// With no comments there are n+5 rows and no "more" row. With comments, a page of -1 ends
		// at the last comment, and any other page adds one trailing "more" row.
		if(commList != null && commList.size() > 0){
			// page -1 means no more comments, so no trailing "more" row
			if(((ZipaiFinalActivity) context).getPage() == -1){
				return this.images.size()+5+commList.size();
			}else{
				return this.images.size()+6+commList.size();
			}
		}else{
			return this.images.size()+5;
		}
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		// The "more" row, the header, the title and the label and comment heading rows return
		// null. Positions 2 to n+1 return image URLs, and n+5 onward return comments.
		if (position != images.size() + commList.size() + 5) {
			if (position >= images.size() + 5) {
				o = commList.get(position - images.size() - 5);
			} else {
				if (position >= 2 && position < images.size() + 2) {
					o = images.get(position - 2);
				}
			}
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	/**
	 * Index of the comment heading row, n+4.
	 */
	public int getPositionComment(){
		return images.size() + 4;
	}

	private void toast(String string){
		Toast.makeText(context,string,1000).show();
	}

	/**
	 * One holder is shared by all rows and overwritten on every getView call. The image listeners
	 * read its fields when they fire, not when they were registered.
	 */
	ViewHolder vh = new ViewHolder();
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Fires only while scrolling forward onto row 7 and only while isNoticed is false.
		if(!isNoticed&&position>lastPosition&&position==7){
			toastGoToTopNotice("shaitunoticecount",sp);
		}
		lastPosition = position;
		View itemView = null;
		switch(position) {
			case 0:{
				itemView = inflate(R.layout.list_user_zipai);
				vh.timeTv = (TextView) itemView.findViewById(R.id.list_user_tv_time);
				vh.timeTv.setText(shaitu.getFormatTime());
				vh.nickTv = (TextView) itemView.findViewById(R.id.list_user_tv_nickname);
				vh.nickTv.setText(shaitu.getNickname());
				vh.labelTv = (TextView) itemView.findViewById(R.id.list_user_tv_label);
				vh.labelTv.setText(shaitu.getLabelString());

				// Content taps are handled by the hosting activity, which must implement
				// OnClickListener.
				findLinearLayoutById(R.id.list_user_ll_content,itemView).setOnClickListener((OnClickListener) context);
				
				
				vh.commentBt = (Button) itemView.findViewById(R.id.list_user_bt_comment);
				
				int comment_count = shaitu.getComment_count();
				vh.commentTv = (TextView) itemView.findViewById(R.id.list_user_tv_comment);
				// Counts above 999 are shown as "999+", for example 1200 becomes "999+".
				if(comment_count>999)vh.commentTv.setText("999+");
				else vh.commentTv.setText(comment_count+"");
				vh.eggLl = findLinearLayoutById(R.id.list_user_ll_egg,itemView);
				setShow(vh.eggLl, false);
				
				
				vh.flowerCb = (CheckBox) itemView.findViewById(R.id.list_user_cb_flower);
				// Stays empty when no user is logged in, so the local flower lookup uses an empty
				// user id.
				String uid = "";
				if(MainService.user!=null) uid = MainService.user.getId()+"";
				// A locally recorded flower marks the box checked and also sets shaitu's flag,
				// even if the server data says otherwise.
				boolean flower = FlowerData.getFlower(context, uid, shaitu.getId()+"", type);
				if(flower){
					vh.flowerCb.setChecked(true);
					vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
					shaitu.setIs_flower(true);
				}else{
					boolean is_like = shaitu.isIs_flower();
					vh.flowerCb.setChecked(is_like);
					if (vh.flowerCb.isChecked())
						vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
					else
						vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
				}
				
				int like_count = shaitu.getFlower_count();
				vh.flowerTv = (TextView) itemView.findViewById(R.id.list_user_tv_flower);
				if(like_count>999)vh.flowerTv.setText("999+");
				else vh.flowerTv.setText(like_count+"");
				
				vh.flowerLl = findLinearLayoutById(R.id.list_user_ll_flower, itemView);
				vh.flowerLl.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LinearLayout flowerLl = (LinearLayout) v;
						flowerLl.startAnimation(scaleInAnimation);
						flowerLl.startAnimation(scaleOutAnimation);
						CheckBox flowerCb = (CheckBox) flowerLl.findViewById(R.id.list_user_cb_flower);
						// A checked box means a flower was already sent: only a toast ("you
						// already sent flowers") is shown and no request is made.
						if (flowerCb.isChecked()) {
							toast("你已经送过鲜花了");
							flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
						} else {
							// Task type 6 carries the flower URL and the tapped layout, presumably
							// so the result can update that layout.
							new Task(getAct().getActID(),6,UrlUtils.sendFlower(shaitu.getId(),type),flowerLl);
						}
					}
				});
				
				
				// The favorite control is always hidden in this header, so favorite1 can only find
				// it if another view carries the "favorite" tag.
				findLinearLayoutById(R.id.list_user_ll_favorite,itemView).setVisibility(View.GONE);

				vh.avatarLl = findLinearLayoutById(R.id.list_user_ll_avatar,itemView);
				// A fresh CircularImage replaces the old one on every build, so an avatar from a
				// previous bind is not left showing.
				vh.avatarLl.removeAllViews();
				vh.avatarCiv = new CircularImage(context);
				vh.avatarLl.addView(vh.avatarCiv, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				vh.avatarCiv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent userInfoIntent = new Intent(context, UserInfoActivity.class);
						userInfoIntent.putExtra("uid", shaitu.getUserID());
						context.startActivity(userInfoIntent);
						getAct().overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
					}
				});
				vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
				// The default avatar stays when the URL is blank, and is set again when loading
				// starts or fails.
				String avatar = shaitu.getUser().getAvatar();
				if(StringUtils.isNotBlank(avatar)){
					imageLoader.displayImage(avatar, vh.avatarCiv, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
				
				vh.followBt = findButtonById(R.id.list_user_zipai_bt_follow, itemView);
				// On the user's own post, follow and message are hidden. Otherwise the button
				// shows "unfollow" or "follow" based on the current follow flag.
				if(UserUtils.isMe(shaitu.getUser())){
					vh.followBt.setVisibility(View.GONE);
					findButtonById(R.id.list_user_zipai_bt_message, itemView).setVisibility(View.GONE);
				}else{
					vh.followBt.setText(shaitu.getUser().isIs_followed()?"取消关注":"加关注");
					vh.followBt.setOnClickListener((OnClickListener) context);
					vh.followBt.setVisibility(View.VISIBLE);
					findButtonById(R.id.list_user_zipai_bt_message, itemView).setVisibility(View.VISIBLE);
					findButtonById(R.id.list_user_zipai_bt_message, itemView).setOnClickListener((OnClickListener) context);
				}
				break;
			}
			case 1:{
				itemView = inflate(R.layout.item_title);
				TextView tv = (TextView) itemView.findViewById(R.id.item_title_tv_title);
				tv.setText(Html.fromHtml(title));
				break;
			}
			default:
				// The fixed rows n+2, n+3 and n+4 and the "more" row are checked before the range
				// tests. Otherwise they would fall into the image or comment branches.
				if (position == images.size() + 4) {
					itemView = inflate(R.layout.comment_title);
					findButtonById(R.id.comment_title_bt_write, itemView).setOnClickListener((OnClickListener) context);
					vh.commentTv = (TextView) itemView.findViewById(R.id.comment_title_tv);
					vh.commentTv.setText("评论(" + shaitu.getComment_count() + ")");
					vh.noneTv = findTextViewById(R.id.comment_title_tv_none, itemView);
					if (shaitu.getComment_count() == 0) {
						vh.noneTv.setText("还没有评论");
					} else {
						vh.noneTv.setVisibility(View.GONE);
					}
				} else if (position == images.size() + 3) {
					// Lays the labels out inside a fresh container and then wires a click on each
					// collected label TextView.
					String[] labels = shaitu.getLabels();
					itemView = (LinearLayout) inflate(R.layout.final_label_ll);
					textLabelView(labels, (LinearLayout) itemView,textViewList);
					// Each label opens the tag listing for its own text, passing this screen's
					// type and typeName along.
					for(int i = 0; i < textViewList.size(); i++){
						final TextView textView = textViewList.get(i);
						textView.setClickable(true);
						textView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, ZipaiFavriteActivity.class);
								intent.putExtra("method", "tag");
								intent.putExtra("label", textView.getText().toString());
								intent.putExtra("tag", textView.getText().toString());
								intent.putExtra("titleName", textView.getText().toString());
								intent.putExtra("type", type);
								intent.putExtra("typeName", typeName);
								context.startActivity(intent);
								((BaseActivity)context).animationForNew();
							}
						});
					}
				} else if (position == images.size() + 2) {
					itemView = inflate(R.layout.comment_title);
					vh.commentTv = (TextView) itemView.findViewById(R.id.comment_title_tv);
					vh.commentTv.setText("标签");
					vh.noneTv = findTextViewById(R.id.comment_title_tv_none, itemView);
					vh.writeBt = findButtonById(R.id.comment_title_bt_write, itemView);
					vh.writeBt.setVisibility(View.GONE);
					// An empty label array shows "no labels yet"; otherwise the hint is hidden.
					if (shaitu.getLabels().length == 0) {
						vh.noneTv.setText("还没有标签");
					} else {
						vh.noneTv.setVisibility(View.GONE);
					}
				} else if(position == images.size() + 5 + commList.size()){
					// Reaching the "more" row requests the next page of comments
					itemView = inflate(R.layout.more);
					ZipaiFinalActivity sta = (ZipaiFinalActivity) context;
					// Task type 55 requests the activity's current page of comments. A request is
					// issued each time this row is built.
					new Task(sta.getActID(), 55, UrlUtils.getComment(shaitu.getId(),sta.getPage(),type));
				}else{
					debug("position:"+position);
					if (position >= images.size() + 5) {
						final Comment comment = commList.get(position - images.size() - 5);
						// Rows of different layouts share the list, so a recycled view is reused
						// only if it contains the comment nickname view.
						if(convertView!=null&&convertView.findViewById(R.id.comment_item_tv_nickname)!=null){
							itemView = convertView;
						}else{
							itemView = inflate(R.layout.comment_item);
						}
						vh.avatarLl = findLinearLayoutById(R.id.comment_item_ll_avatar, itemView);
						vh.avatarLl.removeAllViews();
						vh.avatarCiv = new CircularImage(context);
						vh.avatarLl.addView(vh.avatarCiv, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
						vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
						vh.avatarCiv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent userInfoIntent = new Intent(context, UserInfoActivity.class);
								userInfoIntent.putExtra("uid", comment.getUser().getId());
								context.startActivity(userInfoIntent);
								getAct().overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
							}
						});
						String avatar = comment.getUser().getAvatar();
						// Tagging with URL plus comment id keeps tags distinct when two comments
						// share an avatar URL.
						vh.avatarCiv.setTag(avatar+comment.getId());
						if(StringUtils.isNotBlank(avatar)){
							imageLoader.displayImage(avatar, vh.avatarCiv, new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
								}
								
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
						}
						vh.nickTv = (TextView) itemView.findViewById(R.id.comment_item_tv_nickname);
						vh.nickTv.setText(comment.getNickname());
						vh.timeTv = (TextView) itemView.findViewById(R.id.comment_item_tv_time);
						vh.timeTv.setText(comment.getFormatTime());
						
						vh.commentTv = (TextView) itemView.findViewById(R.id.comment_item_tv_comment);
						String commentText = "";
						// Replies are prefixed as "回复 nickname:" (reply to nickname), for example
						// "回复 Ann:hi"; plain comments show only their text.
						if(comment.getBei_comment_user()!=null)
							commentText += "回复 "+ comment.getBei_comment_user().getNickname()+":" +comment.getText();
						else
							commentText += comment.getText();
						// The text is parsed as HTML, and image sources in it are resolved through
						// getter into face drawables.
						vh.commentTv.setText(Html.fromHtml(StringUtils.getCharSequence(commentText), getter, null));
					}else{
						// Reuses a recycled view only if it already has the image container.
						if(convertView!=null&&convertView.findViewById(R.id.sfili_ll_image)!=null){
							itemView = convertView;
						}else{
							itemView = inflate(R.layout.shaitu_final_image_list_item);
						}
						
						findLinearLayoutById(R.id.sfili_ll_image, itemView).setOnClickListener((OnClickListener) context);
						vh.imageLl = (LinearLayout) itemView.findViewById(R.id.sfili_ll_image);
						vh.imageLl.removeAllViews();
						vh.imagePb = (ProgressBar) itemView.findViewById(R.id.sfili_pb);
						vh.imagePb.setVisibility(View.VISIBLE);
						// Image rows start at position 2, so position 2 shows image 0.
						String imageUrl = shaitu.getImageInPosition(position
								- 2);
						// The URL tag lets the completion callback find whichever row currently
						// shows this image; if that row has scrolled away and been rebound, the
						// result is dropped.
						vh.imageLl.setTag(imageUrl);
						imageLoader.loadImage(imageUrl, options,new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// Placeholder image scaled to the list width while loading
								LinearLayout ll = new LinearLayout(context);
								Drawable image = getDrawable(R.drawable.pic_error1);
								// Width is the screen width minus 20 dp and 10 px. For example,
								// 720 px at density 2 gives 720-40-10 = 670. The height keeps the
								// placeholder's aspect ratio.
								int adjustWidth = (int) (MainService.screenWidth
										- 20 * MainService.density - 10);
								int adjustHight = image.getIntrinsicHeight()
										* adjustWidth / image.getIntrinsicWidth();
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
								vh.imageLl.addView(ll,lp);
								
								ImageView iv = new ImageView(context);
								iv.setImageDrawable(image);
								LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
										adjustWidth, adjustHight);
								ll.addView(iv,lp1);
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View curView,
									Bitmap loadedImage) {
								// The target row is looked up by URL in the list itself, not
								// through the listener's view argument.
								LinearLayout imageViewByTag = (LinearLayout)listView.findViewWithTag(imageUri);
								DebugUtils.debug("test", "Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
								if(imageViewByTag!=null){
									imageViewByTag.removeAllViews();
									if(loadedImage!=null){
										// Assumes the image container sits directly inside a
										// FrameLayout that also holds the progress bar.
										FrameLayout parent2 = (FrameLayout) imageViewByTag.getParent();
										parent2.findViewById(R.id.sfili_pb).setVisibility(View.GONE);
										LinearLayout ll = new LinearLayout(context);
										int adjustWidth = (int) (MainService.screenWidth
												- 20 * MainService.density - 10);
										// Height keeps the bitmap's aspect ratio, for example a
										// 1000×1500 bitmap at width 670 becomes 1500*670/1000 =
										// 1005.
										int adjustHight = loadedImage.getHeight()
												* adjustWidth / loadedImage.getWidth();
										LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
										imageViewByTag.addView(ll,lp);
										ImageView iv = new ImageView(context);
										iv.setTag(imageUri);
										LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
												adjustWidth, adjustHight);
										ll.addView(iv,lp1);
										// A second display call fills the new ImageView using the
										// same options, so it can be served from the disc cache.
										imageLoader.displayImage(imageUri, iv,options);
									}
								}
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
					}
				}
		}
		
		return itemView;
	}
	protected BaseActivity getAct() {
		return ((BaseActivity)context);
	}

	/**
	 * Inserts "_1" before each ".gif" in the URL, for example "a.gif" becomes "a_1.gif"; other
	 * URLs pass through unchanged.
	 */
	private String changeGif(String imageUrl) {
		if (imageUrl.contains(".gif")) {
			imageUrl = imageUrl.replace(".gif", "_1.gif");
		}
		return imageUrl;
	}

	/**
	 * Returns the same index as getPositionComment, the comment heading row n+4.
	 */
	public int getCommentStartPosition() {
		return images.size() + 4;
	}

	/**
	 * Creates the set when absent, inserts through CollectionUtils.addSetFirst, keeps the returned
	 * set, then rebuilds commList and redraws.
	 */
	public void addComment(Comment comment) {
		if(commSet==null) commSet = new LinkedHashSet<Comment>();
		commSet = CollectionUtils.addSetFirst(commSet, comment);
		setToList();
		notifyDataSetChanged();
	}

	/**
	 * Removal matches by Comment's equals and hashCode. A comment not in the set leaves it
	 * unchanged, but the list is still rebuilt and redrawn.
	 */
	public void deleteComment(Comment bei_comment) {
		commSet.remove(bei_comment);
		setToList();
		notifyDataSetChanged();
	}

	// Lays labels out in rows, starting a new row when the screen width is exceeded
	private void textLabelView(String[] arr,LinearLayout ll,ArrayList<TextView> textViewList) {
		LinearLayout labelLl = (LinearLayout) inflate(R.layout.label_ll_textview);
		ll.addView(labelLl);
		int llWidth = 0;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(5*MainService.density), (int)(5*MainService.density), 0, (int)(5*MainService.density));
		// A running width is kept per row and compared to the screen width; margins are not
		// counted.
		for(int i = 0;i<arr.length;i++){
			String label = arr[i];
			int labelWidth = getWidth(label);
			llWidth += labelWidth;
			// With a screen width of 720 and labels of width 181, the totals run 181, 362 and 543,
			// so three labels fit. The fourth reaches 724, starts a new row and resets the total
			// to 181.
			if(llWidth < MainService.screenWidth){
				TextView textView = (TextView) inflate(R.layout.text_label);
				textView.setText(label);
				labelLl.addView(textView,lp);
				textViewList.add(textView);
			}else{
				labelLl = (LinearLayout) inflate(R.layout.label_ll_textview);
				ll.addView(labelLl);
				llWidth = 0;
				llWidth += labelWidth;
				TextView textView = (TextView) inflate(R.layout.text_label);
				textView.setText(label);
				labelLl.addView(textView,lp);
				textViewList.add(textView);
			}
		}
	}

	/**
	 * Estimates width as (length×17×1.1+16) scaled by density, for example 4 characters at density
	 * 2 gives (74.8+16)×2 = 181.
	 */
	private int getWidth(String label) {
		return (int) ((label.length()*17*1.1+6+10)*MainService.density);
	}


	/**
	 * Appends to the existing set, where LinkedHashSet drops comments already present by equals. A
	 * null page skips the merge but still redraws, so page changes are reflected in getCount.
	 */
	public void moreItem(LinkedHashSet<Comment> listMore) {
		if(listMore!=null){
			commSet.addAll(listMore);
			setToList();
		}
		notifyDataSetChanged();
	}

	/**
	 * Flips only the local follow flag and redraws, so the header button swaps between "follow"
	 * and "unfollow" text.
	 */
	public void follow() {
		shaitu.getUser().setIs_followed(!shaitu.getUser().isIs_followed());
		notifyDataSetChanged();
	}
}
