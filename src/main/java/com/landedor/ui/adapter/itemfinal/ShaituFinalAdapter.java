/*
 * Feeds a ListView for the detail screen of one Shaitu post. The rows are a poster header, a
 * title, one row per image, a label heading, a row of wrapped labels, a comment heading and the
 * comment rows, plus a trailing "more" row while the host activity's page is not -1. Each row's
 * kind comes only from its position, counted from images.size() and the comment count, so
 * getCount, getItem and getView must all use the same offsets. Comments live in an
 * insertion-ordered set, and setToList copies it into a list after every change, before
 * notifyDataSetChanged. Flower, favorite and comment-page requests are built as Task objects
 * carrying the activity id and a numeric code. The host context is cast to ShaituFinalActivity,
 * BaseActivity and View.OnClickListener, so it must be all three.
 */
package com.landedor.ui.adapter.itemfinal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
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
import com.landedor.ui.favorite.ShaituFavriteActivity;
import com.landedor.ui.itemfinal.ShaituFinalActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.UserInfoActivity;
import com.landedor.utils.CollectionUtils;
import com.landedor.utils.DebugUtils;
import com.landedor.utils.FaceUtils;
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
import java.util.LinkedHashSet;

/**
 * @描述 晒图详情页面
 */
public class ShaituFinalAdapter extends GexingBaseAdapter {
	/**
	 * Indexed copy of commSet that getCount, getItem and getView read. Only setToList replaces it,
	 * so each change to commSet must be followed by setToList.
	 */
	private ArrayList<Comment> commList;
	/**
	 * Position bound by the previous getView call. getView compares it with the next position to
	 * tell scrolling down from scrolling up.
	 */
	private int lastPosition;
	/**
	 * When true, the scroll-to-top notice in getView is never shown. The constructor sets it once
	 * the stored notice count is above 3.
	 */
	private boolean isNoticed = false;
	// 把评论中的资源id转换为表情图片
	public Html.ImageGetter getter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			return FaceUtils.getFaceDrawable(context, source);
		}
	};
	/**
	 * One holder shared by every row. Each getView call overwrites its fields, so it only ever
	 * points at the views of the row bound last.
	 */
	ViewHolder vh = new ViewHolder();
	private ArrayList<String> images;
	private String title;
	private LinkedHashSet<Comment> commSet;
	private Shaitu shaitu;
	private ListView listView;
	private String type;
	private String typeName;
	private SharedPreferences sp;
	private ArrayList<TextView> textViewList;//记录产生的TextView
	private Animation scaleInAnimation;
	private Animation scaleOutAnimation;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public ShaituFinalAdapter(ArrayList<String> images,
			LinkedHashSet<Comment> commSet, Context context, String title,
			Shaitu shaitu, ListView listView, String type, String typeName) {
		super(context);
		this.images = images;
		this.title = title;
		this.commSet = commSet;
		// Runs right after commSet is assigned, so that commList exists before the list asks for
		// getCount.
		setToList();
		this.shaitu = shaitu;
		this.listView = listView;
		this.type = type;
		this.typeName = typeName;
		sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		debug("count:" + sp.getInt("shaitunoticecount", 0));
		// When isNewVersion reports true for this key, the stored count goes back to 0 and the
		// notice is enabled again. Otherwise it stays enabled until the stored count exceeds 3, so
		// from a count of 4 onward it is suppressed.
		if (isNewVersion("shaitulastversion", sp)) {
			isNoticed = false;
			sp.edit().putInt("shaitunoticecount", 0).commit();// 初始化次数
		} else {
			if (sp.getInt("shaitunoticecount", 0) > 3) {
				isNoticed = true;
			}
		}
		textViewList = new ArrayList<TextView>();
		scaleInAnimation = AnimationUtils.loadAnimation(context,
				R.anim.scale_in);
		scaleOutAnimation = AnimationUtils.loadAnimation(context,
				R.anim.scale_out);
		options = new DisplayImageOptions.Builder()
				//防止加载前图片加载混乱
				.resetViewBeforeLoading()						
				//缓存硬盘
				.cacheOnDisc()									
				//优化内存设置为：RGB_565
				//和ARGB_8888	(更清晰)									
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)	
				//缓存的格式：压缩比率									
				.bitmapConfig(Bitmap.Config.RGB_565)			
				//淡入或者淡出效果								
				.displayer(new FadeInBitmapDisplayer(300))		
				//构建
				.build();										
		imageLoader = ImageLoader.getInstance();
	}

	// 将set变成List
	protected void setToList() {
		commList = CollectionUtils.setToArrayList(commSet);
	}

	// 添加鲜花
	public void addFlower1() {
		// Redraws the header's flower checkbox and count from the current shaitu state. It needs a
		// view tagged "flower" to be attached to listView. Unlike getView, it shows the raw count
		// without the 999+ cap.
		LinearLayout flowerLl = (LinearLayout) listView.findViewWithTag("flower");
		CheckBox flowerCb = (CheckBox) flowerLl.findViewById(R.id.list_user_cb_flower);
		flowerCb.setChecked(shaitu.isIs_flower());
		if (flowerCb.isChecked()) {
			flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
		} else {
			flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
		}
		TextView flowerTv = (TextView)flowerLl.findViewById(R.id.list_user_tv_flower);
		flowerTv.setText(shaitu.getFlower_count() + "");
	}

	// 收藏
	public void favorite1() {
		// Same refresh as addFlower1, but for the favorite star and count, using the view tagged
		// "favorite".
		LinearLayout favoriteLl = (LinearLayout) listView.findViewWithTag("favorite");
		CheckBox favoriteCb = (CheckBox) favoriteLl .findViewById(R.id.list_user_cb_favorite);
		favoriteCb.setChecked(shaitu.isIs_favorite());
		if (favoriteCb.isChecked()) {
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
		} else {
			favoriteCb .setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
		}
		TextView favoriteTv = (TextView) favoriteLl .findViewById(R.id.list_user_tv_favorite);
		favoriteTv.setText(shaitu.getFavorite_count() + "");
	}

	public int getCount() {
		// With comments and a page other than -1, one extra "more" row is counted. Example: 3
		// images, 4 comments, page 2 gives 3+6+4 = 13 rows, and the more row is index 12. With no
		// comments only the header rows are counted, so the last row is the comment heading at
		// images.size()+4.
		return commList != null && commList.size() > 0 ? ((ShaituFinalActivity)context).getPage() == -1
				? images.size() + 5 + commList.size() 
				: images.size() + 6 + commList.size()
				: images.size() + 5;
	}

	public Object getItem(int position) {
		Object o = null;
		// Position images + comments + 5 is the "more" row. Comment rows map to commList and rows
		// from 2 map to images. Rows 0 and 1 and the label rows give null.
		if (position == images.size() + commList.size() + 5) {
			o = null;
		} else {
			// Example with 3 images: position 8 maps to commList[0] and position 4 maps to
			// images[2]. Positions 5 to 7 are the label heading, the labels row and the comment
			// heading.
			if (position >= images.size() + 5) {
				o = commList.get(position - images.size() - 5);
			} else if (position >= 2 && position < images.size() + 2) {
				o = images.get(position - 2);
			}
		}
		
		return o;

	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Index of the comment heading row, which is the same value getCommentStartPosition returns.
	 * The first comment row is one after it.
	 */
	public int getPositionComment() {
		return images.size() + 4;
	}

	private void toast(String string) {
		Toast.makeText(context, string, 1000).show();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Increments only when row 7 is reached while scrolling down. Scrolling back up to it, or
		// binding it again in place, does not trigger it.
		if (!isNoticed && position > lastPosition && position == 7) {// 判断第一次进来，记录使用次数
			toastGoToTopNotice("shaitunoticecount", sp);
		}
		lastPosition = position;
		View view = null;
		//用户信息
		if (position == 0) {
			// The header is inflated fresh on every bind and convertView is ignored. Its click
			// targets for content and comment go to the host context.
			view = inflate(R.layout.list_user);
			//发布时间
			vh.timeTv = (TextView) view.findViewById(R.id.list_user_tv_time);
			vh.timeTv.setText(shaitu.getFormatTime());
			//用户昵称
			vh.nickTv = (TextView) view.findViewById(R.id.list_user_tv_nickname);
			vh.nickTv.setText(shaitu.getNickname());
			//标签
			vh.labelTv = (TextView) view.findViewById(R.id.list_user_tv_label);
			vh.labelTv.setText(shaitu.getLabelString());
			
			//内容点击与评论
			findLinearLayoutById(R.id.list_user_ll_content,	view).setOnClickListener((View.OnClickListener) context);
			vh.commentBt = (Button) view.findViewById(R.id.list_user_bt_comment);
			int comment_count = shaitu.getComment_count();
			vh.commentTv = (TextView) view.findViewById(R.id.list_user_tv_comment);
			// Counts above 999 are shown as "999+". The flower and favorite counts below use the
			// same cap.
			if (comment_count > 999) {
				vh.commentTv.setText("999+");
			} else {
				vh.commentTv.setText(comment_count + "");
			}
			//隐藏彩蛋
			vh.eggLl = findLinearLayoutById(R.id.list_user_ll_egg, view);
			setShow(vh.eggLl, false);
			//鲜花
			vh.flowerCb = (CheckBox) view.findViewById(R.id.list_user_cb_flower);
			// Without a logged-in user the database lookup uses an empty uid.
			String uid = "";
			if(MainService.user!=null){
				uid+=MainService.user.getId();
			}
			//查询数据库
			boolean flower = FlowerData.getFlower(context,uid,shaitu.getId()+"",type);
			if (flower){
				//已送花
				vh.flowerCb.setChecked(true);
				vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
				shaitu.setIs_flower(true);
			} else {
				//判断显示
					boolean is_like = shaitu.isIs_flower();
					vh.flowerCb.setChecked(is_like);
					if (vh.flowerCb.isChecked()) {
						vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
					} else {
						vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
					}
			}
			int like_count = shaitu.getFlower_count();
			vh.flowerTv = (TextView) view.findViewById(R.id.list_user_tv_flower);
			if (like_count > 999) {
				vh.flowerTv.setText("999+");
			} else {
				vh.flowerTv.setText(like_count + "");
			}
			vh.flowerLl = findLinearLayoutById(R.id.list_user_ll_flower, view);
			vh.flowerLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout flowerLl = (LinearLayout) v;
					flowerLl.startAnimation(scaleInAnimation);
					flowerLl.startAnimation(scaleOutAnimation);
					CheckBox flowerCb = (CheckBox) flowerLl.findViewById(R.id.list_user_cb_flower);
					// A checked box means a flower was already sent, so it only shows a toast.
					// Otherwise a Task with code 6 is built with the sendFlower URL and the tapped
					// layout. No login check is made here, unlike the favorite handler.
					if (flowerCb.isChecked()) {
						toast("你已经送过鲜花了");
						flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
					} else {
						new Task(getAct().getActID(), 6,
								UrlUtils.sendFlower(shaitu.getId(), type), flowerLl);
					}
				}
			});
			//收藏
			boolean is_favorite = shaitu.isIs_favorite();
			int favorite_count = shaitu.getFavorite_count();
			vh.favoriteCb = (CheckBox) view .findViewById(R.id.list_user_cb_favorite);
			vh.favoriteCb.setChecked(is_favorite);
			//判断显示
			if (vh.favoriteCb.isChecked()) {
				vh.favoriteCb .setBackgroundDrawable(getDrawable(R.drawable.star_press));
			} else {
				vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
			}
			vh.favoriteTv = (TextView) view.findViewById(R.id.list_user_tv_favorite);
			if (favorite_count > 999) {
				vh.favoriteTv.setText("999+");
			} else {
				vh.favoriteTv.setText(favorite_count + "");
			}
			vh.favoriteLl = findLinearLayoutById(R.id.list_user_ll_favorite, view);
			vh.favoriteLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Favoriting requires a logged-in user, so without one it opens LoginActivity
					// instead. Otherwise it builds a Task with code 7, and the post's current
					// is_favorite value goes into the URL.
					if (MainService.user == null) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						getAct().overridePendingTransition( 
								R.anim.translatex100to0, R.anim.translatex0tof100);
					} else {
						LinearLayout favoriteLl = (LinearLayout) v;
						favoriteLl.startAnimation(scaleInAnimation);
						favoriteLl.startAnimation(scaleOutAnimation);
						new Task(getAct().getActID(),
								7,	UrlUtils.favorite(shaitu.getId(), type, shaitu.isIs_favorite()), favoriteLl);
					}
				}
			});
			//头像
			vh.avatarLl = findLinearLayoutById(R.id.list_user_ll_avatar, view);
			// Clearing the container first stops avatars from stacking when this row is rebound.
			// The -1, -1 sizes are MATCH_PARENT in both directions.
			vh.avatarLl.removeAllViews();
			vh.avatarCiv = new CircularImage(context);
			vh.avatarLl.addView(vh.avatarCiv, -1, -1);
			//点击图像圆形+带参数跳转
			vh.avatarCiv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("uid", shaitu.getUserID());
					context.startActivity(intent);
					getAct().overridePendingTransition(
									R.anim.translatex100to0,
									R.anim.translatex0tof100);
				}
			});
			//设置默认头像
			vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
			String avatar = shaitu.getUser().getAvatar();
			//避免url为null
			if (StringUtils.isNotBlank(avatar)) {  
				imageLoader.displayImage(avatar, vh.avatarCiv);
			}
		
		} else if (position == 1) {
			view = inflate(R.layout.item_title);
			TextView tv = (TextView) view.findViewById(R.id.item_title_tv_title);
			// The title is parsed as HTML, not set as plain text.
			tv.setText(Html.fromHtml(title));
		} else if (position == images.size() + 4) {
			// Comment heading row. The write button passes its clicks to the host context, and
			// "还没有评论" is shown only when the post's comment count is 0.
			view = inflate(R.layout.comment_title);
			findButtonById(R.id.comment_title_bt_write,	view).setOnClickListener((View.OnClickListener) context);
			vh.commentTv = (TextView) view.findViewById(R.id.comment_title_tv);
			vh.commentTv.setText("评论(" + shaitu.getComment_count() + ")");
			vh.noneTv = findTextViewById(R.id.comment_title_tv_none, view);
			if (shaitu.getComment_count() == 0) {
				vh.noneTv.setText("还没有评论");
			} else {
				vh.noneTv.setVisibility(View.GONE);
			}
		} else if (position == images.size() +3) {
			//----标签---- 可点击
			String[] labels = shaitu.getLabels();
			final LinearLayout layout = (LinearLayout) inflate(R.layout.final_label_ll);
			view = layout;
			// textViewList is not cleared before this call, so the loop below also re-registers
			// listeners on TextViews added by earlier binds of this row.
			textLabelView(labels, layout,textViewList);
			//注册
			for (int i = 0; i < textViewList.size(); i++) {
				final TextView textView = textViewList.get(i);
				textView.setClickable(true);
				//监听
				textView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context, ShaituFavriteActivity.class);
						intent.putExtra("method", "tag");
						intent.putExtra("label", textView.getText().toString());
						intent.putExtra("tag",
								textView.getText().toString());
						intent.putExtra("titleName",
								textView.getText().toString());
						intent.putExtra("type", type);
						intent.putExtra("typeName", typeName);
						context.startActivity(intent);
						((BaseActivity) context).animationForNew();
					}
				});
			}

		} else if (position == images.size() + 2) {
			//标签标题
			view = inflate(R.layout.comment_title);
			vh.commentTv = (TextView) view.findViewById(R.id.comment_title_tv);
			vh.commentTv.setText("标签");
			vh.noneTv = findTextViewById(R.id.comment_title_tv_none, view);
			vh.writeBt = findButtonById(R.id.comment_title_bt_write, view);
			vh.writeBt.setVisibility(View.GONE);
			//---标签---
			String[] labels = shaitu.getLabels();
			if (labels.length == 0) {
				vh.noneTv.setText("还没有标签");
			} else {
				vh.noneTv.setVisibility(View.GONE);
			}
		} else if (position == images.size() + 5 + commList.size()) {
			//更多页面
			view = inflate(R.layout.more);
			// This row only exists while the page is not -1 (see getCount). Every bind of it
			// builds a Task with code 55 asking for comments on the activity's current page.
			ShaituFinalActivity sta = ((ShaituFinalActivity) context);
			new Task(sta.getActID(), 55, UrlUtils.getComment(shaitu.getId(), sta.getPage(), type));
		} else {
			debug("position:" + position);
			// What is left is comment rows (images.size()+5 onward) and image rows (2 to
			// images.size()+1).
			if (position >= images.size() + 5) {
				//评论
				final Comment comment = commList.get(position - images.size() - 5);
				if (convertView != null) {
					// A recycled view may be any row type, so it is reused only if it has the
					// comment layout's nickname view. Otherwise a fresh comment_item is inflated.
					if (convertView.findViewById(R.id.comment_item_tv_nickname) == null) {
						// 如果为空的情况下
						view = inflate(R.layout.comment_item);
					} else {
						view = convertView;
						
					}
				} else {
					view = inflate(R.layout.comment_item);
				}
				//评论头像
				vh.avatarLl = findLinearLayoutById(R.id.comment_item_ll_avatar, view);
				vh.avatarLl.removeAllViews();
				vh.avatarCiv = new CircularImage(context);
				vh.avatarLl.addView(vh.avatarCiv, -1, -1);
				vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
				//点击图像圆形
				vh.avatarCiv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context, UserInfoActivity.class);
						intent.putExtra("uid", comment.getUser().getId());
						context.startActivity(intent);
						getAct().overridePendingTransition(
								R.anim.translatex100to0,
								R.anim.translatex0tof100);
					}
				});
				String avatar = comment.getUser().getAvatar();
				// Tags the avatar with the URL followed by the comment id, so two comments with
				// the same avatar still get different tags.
				vh.avatarCiv.setTag(avatar+comment.getId());
				if (StringUtils.isNotBlank(avatar)) {
						imageLoader.displayImage(avatar, vh.avatarCiv);
				}

					vh.nickTv = (TextView) view .findViewById(R.id.comment_item_tv_nickname);
					vh.nickTv.setText(comment.getNickname());
					vh.timeTv = (TextView) view.findViewById(R.id.comment_item_tv_time);
					vh.timeTv.setText(comment.getFormatTime());
					vh.commentTv = (TextView) view	.findViewById(R.id.comment_item_tv_comment);
					String commentText = "";
					// A reply is shown as "回复 <replied nickname>:<text>". A plain comment shows
					// only its text.
					if (comment.getBei_comment_user() != null) {
						commentText += "回复 "	+ comment.getBei_comment_user().getNickname()
								+ ":" + comment.getText();
					} else {
						commentText += comment.getText();
					}
					// getter turns each embedded image source into a face drawable while the HTML
					// is parsed.
					vh.commentTv.setText(Html.fromHtml(StringUtils.getCharSequence(commentText),getter, null));

				} else {

					if (convertView != null) {
						// Reuses a recycled view only if it has the image-row container.
						if (convertView.findViewById(R.id.sfili_ll_image) != null) {
							view = convertView;
						} else {
							view = inflate(R.layout.shaitu_final_image_list_item);
						}

					} else {
						view = inflate(R.layout.shaitu_final_image_list_item);

					}
					findLinearLayoutById(R.id.sfili_ll_image, view).setOnClickListener(
									(View.OnClickListener) context);
					vh.imageLl = (LinearLayout) view.findViewById(R.id.sfili_ll_image);
					// Removes the previous image or placeholder before loading this row's image.
					vh.imageLl.removeAllViews();
					vh.imagePb = (ProgressBar) view.findViewById(R.id.sfili_pb);
					// 这个是为了显示加载过程中的状态，后面通过在再次获取
					vh.imagePb.setVisibility(View.VISIBLE);
					// Row 2 is the first image, so position - 2 gives the image index. For
					// example, row 4 is image 2.
					String imageUrl = shaitu.getImageInPosition(position - 2);
					// onLoadingComplete finds the row again through this tag. If the row has been
					// rebound to a different URL by then, the lookup finds nothing and the result
					// is dropped.
					vh.imageLl.setTag(imageUrl);// 设置Tag
					if (StringUtils.isNotBlank(imageUrl)) {
						imageLoader.loadImage(imageUrl, options,
								new ImageLoadingListener() {
									public void onLoadingStarted(
											String imageUri, View view) {
										// 加载时先显示占位图
										LinearLayout ll = new LinearLayout(context);
										Drawable image = getDrawable(R.drawable.pic_error1);
										// Example: screenWidth 1080 and density 3 give 1080 - 60 -
										// 10 = 1010 px.
										int adjustWidth = (int) (MainService.screenWidth - 20
												* MainService.density - 10);
										// Keeps the placeholder's aspect ratio. A 200x150 drawable
										// at width 1010 gives 150*1010/200 = 757 px, with integer
										// division.
										int adjustHight = image .getIntrinsicHeight()
												* adjustWidth
												/ image.getIntrinsicWidth();
										LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( 
												adjustWidth, adjustHight);
										vh.imageLl.addView(ll, lp);
										ImageView iv = new ImageView(context);
										iv.setImageDrawable(image);
										LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
												adjustWidth, adjustHight);
										ll.addView(iv, lp1);
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {

									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										// Looks the row up by URL instead of using the view passed
										// in, so the bitmap lands only in a row that still shows
										// this image.
										LinearLayout imageViewByTag = (LinearLayout) listView.findViewWithTag(imageUri);
										DebugUtils.debug("test","Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
										if (imageViewByTag != null) {
											imageViewByTag.removeAllViews();
											Bitmap image = null;
											// A null bitmap falls back to the decoded pic_error1
											// resource, so the size calculation below always has a
											// bitmap.
											if (loadedImage == null) {
												image = BitmapFactory.decodeResource(context.getResources(),R.drawable.pic_error1);
											} else {
												image = loadedImage;
											}
											// 这个是为了显示加载过程中的状态，后面通过在再次获取
											FrameLayout frameLayout = (FrameLayout) imageViewByTag.getParent();
											frameLayout.findViewById(R.id.sfili_pb).setVisibility(View.GONE);
											
											LinearLayout ll = new LinearLayout(context);
											int adjustWidth = (int) (MainService.screenWidth - 20	* MainService.density - 10);
											// Height follows the loaded bitmap's aspect ratio at
											// the same computed width as the placeholder.
											int adjustHight = image.getHeight() * adjustWidth	/ image.getWidth();
											LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
											imageViewByTag.addView(ll, lp);
											ImageView iv = new ImageView(context);
											iv.setTag(imageUri);
											LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(adjustWidth,adjustHight);
											ll.addView(iv, lp1);
											// The image is shown through a second displayImage
											// call into the new view, using the same options.
											imageLoader.displayImage(imageUri, iv, options);
										}
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
									}

								});
					}

				}

					

		
			}
		return view;
	}

	protected BaseActivity getAct() {
		return (BaseActivity) context;
	}

	/**
	 * 根据imageUrl地址加载图片<br>
	 * 主要是解决显示png图片无法显示gif/jpg图片能显示gif的问题
	 * @param imageUrl
	 */
	private String changeGif(String imageUrl) {
		// Every ".gif" in the URL becomes "_1.gif". For example, "a.gif" becomes "a_1.gif", and
		// URLs without ".gif" come back unchanged.
		String url = imageUrl;
		if (imageUrl.contains(".gif")) {
			url = imageUrl.replace(".gif", "_1.gif");
		} 
		return url;
	}

	public int getCommentStartPosition() {
		// Returns images.size()+4, which is the comment heading row, not the first comment row.
		return images.size() + 4;
	}

	public void addComment(Comment comment) {
		// Creates the set on first use. addSetFirst returns the set that replaces commSet, and
		// setToList must run before the notify so the list sees the new comment.
		if (commSet == null) {
			commSet = new LinkedHashSet<Comment>();
		}
		//去重
		commSet = CollectionUtils.addSetFirst(commSet, comment);
		setToList();
		notifyDataSetChanged();
	}

	public void deleteComment(Comment bei_comment) {
		// Removal relies on Comment equality. commSet must be non-null here, since there is no
		// null check.
		commSet.remove(bei_comment);
		setToList();
		notifyDataSetChanged();
	}
	

	private void textLabelView(String[] arr, LinearLayout ll,ArrayList<TextView> textViewList) {//ll为总布局
		//获取列表
		LinearLayout labelLl = (LinearLayout) inflate(R.layout.label_ll_textview);
		ll.addView(labelLl);
		// 首先确认当前总和
		int llWidth = 0;
		// One LayoutParams object is shared by every label. It gives 5 dp margins on the left, top
		// and bottom, and none on the right.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);// 为了设置边距
		lp.setMargins((int) (5 * MainService.density),
				(int) (5 * MainService.density), 0,
				(int) (5 * MainService.density));
		for (int i = 0; i < arr.length; i++) {
			String label = arr[i];
			int labelWidth = getWidth(label);
			llWidth += labelWidth;
			// The running total includes the current label, so a label that would reach
			// screenWidth starts a new row. Example: at density 2 each 4-character label is 181
			// px. Five labels make 905 px, and the sixth brings the total to 1086, which is not
			// below 1080, so it wraps.
			if (llWidth < MainService.screenWidth) {
				TextView textView = (TextView) inflate(R.layout.text_label);
				textView.setText(label);
				labelLl.addView(textView, lp);
				textViewList.add(textView);
			} else {
				//重新创建
				labelLl = (LinearLayout) inflate(R.layout.label_ll_textview);
				ll.addView(labelLl);
				llWidth = 0;
				llWidth += labelWidth;
				TextView textView = (TextView) inflate(R.layout.text_label);
				textView.setText(label);
				labelLl.addView(textView, lp);
				textViewList.add(textView);
			}
		}
	}

	private int getWidth(String label) {
		// 设置width
		return (int) ((label.length() * 17 * 1.1 + 6 + 10) * MainService.density);
	}

	/**
	 * 更多评论内容
	 * @param listMore
	 */
	public void moreItem(LinkedHashSet<Comment> listMore) {
		// New comments are appended after the existing ones, and ones already in the set are
		// skipped. A null argument only triggers the refresh, and commSet must already exist.
		if (listMore != null) {
			commSet.addAll(listMore);
			setToList();
		}
		notifyDataSetChanged();

	}

}
