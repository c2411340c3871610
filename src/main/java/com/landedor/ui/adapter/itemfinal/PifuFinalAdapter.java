/*
 * Builds the rows of a ListView that shows one post held in a Shaitu. Row 0 is the author header
 * with egg, flower and favorite counters, and row 1 is the HTML title. Image rows follow, then a
 * label heading and a label row, then the comment positions, and last an optional "more" row.
 * Every position is worked out from images.size() and commList.size(). commSet holds the comments,
 * and commList is an indexed copy that setToList rebuilds after each change, before
 * notifyDataSetChanged. Clicks start Task requests, and the context must be a PifuFinalActivity
 * that also implements View.OnClickListener; it later calls addFlower1, favorite1 or follow to
 * refresh what is shown.
 */
package com.landedor.ui.adapter.itemfinal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.db.EggData;
import com.landedor.db.FlowerData;
import com.landedor.logic.MainService;
import com.landedor.model.Comment;
import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.model.ViewHolder;
import com.landedor.ui.adapter.base.GexingBaseAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.favorite.PifuFavriteActivity;
import com.landedor.ui.itemfinal.PifuFinalActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.UserInfoActivity;
import com.landedor.utils.CollectionUtils;
import com.landedor.utils.DebugUtils;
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

public class PifuFinalAdapter extends GexingBaseAdapter {
	/**
	 * Gives only the number of image rows here; the image URLs themselves come from
	 * shaitu.getImageInPosition.
	 */
	private ArrayList<String> images;
	private String title;
	/**
	 * Ordered source of truth for comments; commList must be rebuilt from it with setToList before
	 * positions are used again.
	 */
	private LinkedHashSet<Comment> commSet;
	private ArrayList<Comment> commList;

	private Shaitu shaitu;

	private ListView listView;

	/**
	 * Collects every label TextView created by textLabelView so the labels row can attach click
	 * listeners to them.
	 */
	private ArrayList<TextView> textViewList;

	private String type;
	private String typeName;

	private Animation scaleInAnimation;

	private Animation scaleOutAnimation;

	/**
	 * 通知的标识，是否通知过 ，只通知一次
	 */
	private boolean isNoticed = false;

	private SharedPreferences sp;

	// 图片异步加载类
	private ImageLoader imageLoader;
	/**
	 * Shared by every image row: memory is reset before each load, files are cached on disk,
	 * bitmaps use RGB_565 and fade in over 300 ms.
	 */
	protected DisplayImageOptions options;

	/**
	 * Position of the previous getView call, compared with the next one to tell whether the list
	 * is scrolling down.
	 */
	private int lastPosition;

	public PifuFinalAdapter(ArrayList<String> images, LinkedHashSet<Comment> commSet, Context context, String title,
			Shaitu shaitu, ListView listView, String type, String typeName) {
		super(context);
		this.images = images;
		this.title = title;
		this.commSet = commSet;
		setToList();
		this.shaitu = shaitu;
		this.listView = listView;
		this.type = type;
		this.typeName = typeName;

		// The scroll notice has a persisted counter in "config". A new version resets it to 0 and
		// re-arms the notice. Otherwise the notice is switched off once the counter is above 3.
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		debug("count:" + sp.getInt("shaitunoticecount", 0));
		// 检查版本号，版本刷新重新通知
		if (isNewVersion("shaitulastversion", sp)) {
			isNoticed = false;
			sp.edit().putInt("shaitunoticecount", 0).commit();
		} else if (sp.getInt("shaitunoticecount", 0) > 3) {
			isNoticed = true;
		}
		textViewList = new ArrayList<TextView>();

		// 下面的 包用imageLoader维护
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imageLoader = ImageLoader.getInstance();

		scaleInAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
		scaleOutAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_out);
	}

	/**
	 * Must run after every change to commSet, because getCount, getItem and getView index into
	 * commList.
	 */
	protected void setToList() {
		commList = CollectionUtils.setToArrayList(commSet);
	}

	/**
	 * Re-reads the flower state and count from shaitu into the header views found by tag. The raw
	 * count is shown here, without the 999+ cap that getView applies.
	 */
	public void addFlower1() {
		LinearLayout flowerLl = (LinearLayout) listView.findViewWithTag("flower");
		CheckBox flowerCb = (CheckBox) flowerLl.findViewById(R.id.list_user_cb_flower);
		flowerCb.setChecked(shaitu.isIs_flower());

		if (flowerCb.isChecked()) {
			flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
		} else {
			flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
		}

		TextView flowerTv = (TextView) flowerLl.findViewById(R.id.list_user_tv_flower);
		flowerTv.setText(shaitu.getFlower_count() + "");
	}

	/**
	 * Same refresh as addFlower1, but for the favorite checkbox, its star drawable and its count.
	 */
	public void favorite1() {
		LinearLayout favoriteLl = (LinearLayout) listView.findViewWithTag("favorite");
		CheckBox favoriteCb = (CheckBox) favoriteLl.findViewById(R.id.list_user_cb_favorite);
		favoriteCb.setChecked(shaitu.isIs_favorite());

		if (favoriteCb.isChecked()) {
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
		} else {
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
		}

		TextView favoriteTv = (TextView) favoriteLl.findViewById(R.id.list_user_tv_favorite);
		favoriteTv.setText(shaitu.getFavorite_count() + "");
	}

	public int getCount() {
		// Example: 3 images and 5 comments give 3+5+5=13 rows while the activity page is not -1;
		// that includes the "more" row at position 12. When the page is -1, the count is 12 and no
		// "more" row exists. With no comments the count is 7, so the rows are header, title, 3
		// images, label heading and labels.
		return (commList != null && commList.size() > 0) ? (
				// 说明有评论的情况下，count为正常个数 +
				((PifuFinalActivity) context).getPage() == -1 ? images.size() + 4 + commList.size() :
				// 包含更多的一行
						(images.size() + 5 + commList.size()))
		// 说明没有评论的时候的个数
				: images.size() + 4;
	}

	public Object getItem(int position) {
		// 0为用户信息（shaitu头部），1为文字或者图片
		Object o = null;
		// Positions from images.size() + 4 map to comments, and positions 2 through images.size()
		// + 1 map to images. Rows 0 and 1, the label rows, and the row at images.size() + commList.size() + 4,
		// return null.
		if (position != (images.size() + commList.size() + 4)) {
			// 对应的是最后一行，更多
			if (position >= images.size() + 4) {
				// Example: with 3 images, position 7 returns commList.get(0).
				o = commList.get(position - images.size() - 4);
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
	 * Same value as getCommentStartPosition: the first position after the header, title, images,
	 * label heading and labels rows.
	 */
	public int getPositionComment() {
		return images.size() + 4;
	}

	private void toast(String string) {
		Toast.makeText(context, string, 1000).show();
	};

	/**
	 * A single holder shared by every row; each getView overwrites its fields. Listeners that read
	 * vh later, such as the avatar and image callbacks, see whatever views it holds when they
	 * fire.
	 */
	ViewHolder vh = new ViewHolder();

	/**
	 * Resolves each HTML image source by parsing it as an integer drawable resource id. A source
	 * that is not numeric makes Integer.parseInt throw NumberFormatException.
	 */
	public Html.ImageGetter getter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	public View getView(int position, View convertView, ViewGroup parent) {
		// 排除第一条，第一条是帖子头部：用户的信息
		// 向下滑到第七条时通知
		if (!isNoticed && position > lastPosition) {
			// 利用toast
			if (position == 7) {
				toastGoToTopNotice("shaitunoticecount", sp);
			}
		}
		// The notice fires only while scrolling down, when position 7 is reached and the notice is
		// not yet switched off. Scrolling back up to 7 does not fire it.
		lastPosition = position;

		int index = position;

		View itemView2;

		switch (position) {
		// 属于上面的用户信息的部分
		case 0:
			itemView2 = inflate(R.layout.list_user_zipai);

			vh.timeTv = (TextView) itemView2.findViewById(R.id.list_user_tv_time);
			vh.timeTv.setText(shaitu.getFormatTime());

			vh.nickTv = (TextView) itemView2.findViewById(R.id.list_user_tv_nickname);
			vh.nickTv.setText(shaitu.getNickname());

			vh.labelTv = (TextView) itemView2.findViewById(R.id.list_user_tv_label);
			vh.labelTv.setText(shaitu.getLabelString());

			// 下面这部分暂时不用
			findLinearLayoutById(R.id.list_user_ll_content, itemView2).setVisibility(View.GONE);

			String uid = "";
			if (MainService.user != null) {
				uid = MainService.user.getId() + "";
			}

			vh.eggCb = (CheckBox) itemView2.findViewById(R.id.list_user_cb_egg);
			// A locally stored egg record for this user, post and type wins over the server flag
			// and is also written back into shaitu. The flower click check then sees the same
			// value. With no logged-in user, the empty uid is used.
			boolean egg = EggData.getEgg(context, uid, shaitu.getId() + "", type);
			if (egg) {
				vh.eggCb.setChecked(true);
				vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
				shaitu.setIs_egg(true);
			} else {
				boolean is_like = shaitu.isIs_egg();
				vh.eggCb.setChecked(is_like);

				if (vh.eggCb.isChecked()) {
					vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
				} else {
					vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_unpress));
				}
			}

			// Counts above 999 are shown as "999+"; lower counts are shown as plain numbers.
			int dislike_count = shaitu.getEgg_count();
			vh.eggTv = (TextView) itemView2.findViewById(R.id.list_user_tv_egg);
			if (dislike_count > 999) {
				vh.eggTv.setText("999+");
			} else {
				vh.eggTv.setText(dislike_count + "");
			}

			vh.eggLl = findLinearLayoutById(R.id.list_user_ll_egg, itemView2);
			vh.eggLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout eggLl = (LinearLayout) v;
					eggLl.startAnimation(scaleInAnimation);
					eggLl.startAnimation(scaleOutAnimation);
					CheckBox eggCb = (CheckBox) eggLl.findViewById(R.id.list_user_cb_egg);

					// An egg already thrown, or a flower already given, blocks the request with a
					// toast; otherwise task code 114 is sent with the egg layout.
					if (eggCb.isChecked()) {
						toast("你已经砸过鸡蛋了");
						eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
						return;
					} else if (shaitu.isIs_flower()) {
						toast("鲜花和鸡蛋只能投一次～");
						return;
					} else {
						new Task(getAct().getActID(), 114, UrlUtils.sendEgg(shaitu.getId(), type), eggLl);
					}
				};
			});

			vh.flowerCb = (CheckBox) itemView2.findViewById(R.id.list_user_cb_flower);
			// Mirrors the egg logic: a local flower record overrides and updates
			// shaitu.isIs_flower.
			boolean flower = FlowerData.getFlower(context, uid, shaitu.getId() + "", type);
			if (flower) {
				vh.flowerCb.setChecked(true);
				vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
				shaitu.setIs_flower(true);
			} else {
				boolean is_like = shaitu.isIs_flower();
				vh.flowerCb.setChecked(is_like);

				if (vh.flowerCb.isChecked()) {
					vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
				} else {
					vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
				}
			}

			int like_count = shaitu.getFlower_count();
			vh.flowerTv = (TextView) itemView2.findViewById(R.id.list_user_tv_flower);
			if (like_count > 999) {
				vh.flowerTv.setText("999+");
			} else {
				vh.flowerTv.setText(like_count + "");
			}

			vh.flowerLl = findLinearLayoutById(R.id.list_user_ll_flower, itemView2);
			vh.flowerLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout flowerLl = (LinearLayout) v;
					flowerLl.startAnimation(scaleInAnimation);
					flowerLl.startAnimation(scaleOutAnimation);
					CheckBox flowerCb = (CheckBox) flowerLl.findViewById(R.id.list_user_cb_flower);

					if (flowerCb.isChecked()) {
						toast("你已经送过鲜花了");
						flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
						return;
					} else {
						// Unlike the egg handler, only the flower checkbox itself is checked
						// before task code 6 is sent.
						new Task(getAct().getActID(), 6, UrlUtils.sendFlower(shaitu.getId(), type),
								flowerLl);
					}
				};
			});

			boolean is_favorite = shaitu.isIs_favorite();
			int favorite_count = shaitu.getFavorite_count();
			vh.favoriteCb = (CheckBox) itemView2.findViewById(R.id.list_user_cb_favorite);
			vh.favoriteCb.setChecked(is_favorite);

			if (vh.favoriteCb.isChecked()) {
				vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
			} else {
				vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
			}
			vh.favoriteTv = (TextView) itemView2.findViewById(R.id.list_user_tv_favorite);
			if (favorite_count > 999) {
				vh.favoriteTv.setText("999+");
			} else {
				vh.favoriteTv.setText(favorite_count + "");
			}

			vh.favoriteLl = findLinearLayoutById(R.id.list_user_ll_favorite, itemView2);
			vh.favoriteLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Favoriting needs a logged-in user; without one, LoginActivity opens with a
					// slide transition instead.
					if (MainService.user != null) {
						LinearLayout favoriteLl = (LinearLayout) v;
						favoriteLl.startAnimation(scaleInAnimation);
						favoriteLl.startAnimation(scaleOutAnimation);

						// The current favorite flag is passed along with task code 7, so the
						// request carries whether the post is already a favorite.
						new Task(getAct().getActID(), 7, UrlUtils.favorite(shaitu.getId(), type,
								shaitu.isIs_favorite()), favoriteLl);
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						getAct().overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
					}
				}
			});

			vh.avatarLl = findLinearLayoutById(R.id.list_user_ll_avatar, itemView2);
			// The avatar container is emptied and given a fresh CircularImage each time, so an
			// inflated header never holds two avatars.
			vh.avatarLl.removeAllViews();
			vh.avatarCiv = new CircularImage(context);
			vh.avatarLl.addView(vh.avatarCiv, -1, -1);
			vh.avatarCiv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent userInfoIntent = new Intent(context, UserInfoActivity.class);
					userInfoIntent.putExtra("uid", shaitu.getUserID());
					context.startActivity(userInfoIntent);
					getAct().overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
				}
			});
			// The default avatar stays when the URL is blank; it is also shown again when loading
			// starts and when it fails.
			vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
			String avatar = shaitu.getUser().getAvatar();
			if (StringUtils.isNotBlank(avatar)) {
				imageLoader.displayImage(avatar, vh.avatarCiv, new ImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
						vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
					}

					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}

			vh.followBt = this.findButtonById(R.id.list_user_zipai_bt_follow, itemView2);

			findButtonById(R.id.list_user_zipai_bt_message, itemView2).setVisibility(View.GONE);

			// The follow button ends hidden in both branches; for other users its text and click
			// handler are still set from the follow state.
			if (UserUtils.isMe(shaitu.getUser())) {
				vh.followBt.setVisibility(View.GONE);
			} else {
				vh.followBt.setText(shaitu.getUser().isIs_followed() ? "取消关注" : "加关注");
				vh.followBt.setOnClickListener((View.OnClickListener) context);

				vh.followBt.setVisibility(View.GONE);
			}

			return itemView2;
		case 1:
			itemView2 = inflate(R.layout.item_title);
			TextView tv = (TextView) itemView2.findViewById(R.id.item_title_tv_title);
			// The title is parsed as HTML; no ImageGetter is passed here, so getter is not used by
			// this call.
			tv.setText(Html.fromHtml(title));
			return itemView2;
		default:
			// The labels row sits right after the label heading at images.size()+2.
			if (index == images.size() + 3) {
				String[] labels = shaitu.getLabels();

				LinearLayout layout = (LinearLayout) inflate(R.layout.final_label_ll);
				textLabelView(labels, layout, textViewList);

				// The activity receives the tapped label text as "label", "tag" and "titleName",
				// together with this adapter's type and typeName.
				for (int i = 0; i < textViewList.size(); i++) {
					final TextView textView = textViewList.get(i);
					textView.setClickable(true);
					textView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(context, PifuFavriteActivity.class);
							intent.putExtra("method", "tag");
							intent.putExtra("label", textView.getText().toString());
							intent.putExtra("tag", textView.getText().toString());
							intent.putExtra("titleName", textView.getText().toString());

							intent.putExtra("type", type);
							intent.putExtra("typeName", typeName);

							context.startActivity(intent);
							((BaseActivity) context).animationForNew();
						}
					});
				}

				return layout;

			}
			// 上面几个未加载成功之前没有数据，不放在头部
			// 再加一行“评论标签”
			else if (index == images.size() + 2) {
				// Heading row for the labels; its write button is always hidden, and the "none"
				// text shows only when the post has no labels.
				itemView2 = inflate(R.layout.comment_title);
				vh.commentTv = (TextView) itemView2.findViewById(R.id.comment_title_tv);

				vh.commentTv.setText("标签");

				vh.noneTv = findTextViewById(R.id.comment_title_tv_none, itemView2);
				vh.writeBt = findButtonById(R.id.comment_title_bt_write, itemView2);

				vh.writeBt.setVisibility(View.GONE);

				if (shaitu.getLabels().length == 0) {
					vh.noneTv.setText("还没有标签");
				} else {
					vh.noneTv.setVisibility(View.GONE);
				}
				return itemView2;
			} else if (index == images.size() + 4 + commList.size()) {
				// Building the "more" row also requests the next comment page with task code 55,
				// using the activity's current page. Each time this row is bound, one request is
				// made.
				itemView2 = inflate(R.layout.more);
				PifuFinalActivity sta = (PifuFinalActivity) context;
				new Task(sta.getActID(), 55, UrlUtils.getComment(shaitu.getId(), sta.getPage(), type));
				return itemView2;
			}

			// 其余位置为图片
			debug("position:" + position);
			// shaitu_final_image_list_item
			if ((convertView != null) && (convertView.findViewById(R.id.sfili_ll_image) != null)) {
				// A convertView is reused only if it already holds the image container, because
				// the header, title, label and "more" rows use other layouts.
				itemView2 = convertView;
			} else {
				itemView2 = (View) inflate(R.layout.shaitu_final_image_list_item);
			}

			findLinearLayoutById(R.id.sfili_ll_image, itemView2).setOnClickListener((View.OnClickListener) context);

			vh.imageLl = (LinearLayout) itemView2.findViewById(R.id.sfili_ll_image);
			vh.imageLl.removeAllViews();
			vh.imagePb = (ProgressBar) itemView2.findViewById(R.id.sfili_pb);
			vh.imagePb.setVisibility(View.VISIBLE);
			// Image rows start at position 2, so position 2 maps to image index 0.
			final String imageUrl = shaitu.getImageInPosition(position - 2);

			// The URL tag lets onLoadingComplete find the container that still shows this URL. If
			// the row was rebound to another image, findViewWithTag misses and the result is
			// dropped.
			vh.imageLl.setTag(imageUrl);

			imageLoader.loadImage(imageUrl, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					LinearLayout ll = new LinearLayout(context);
					Drawable image = getDrawable(R.drawable.pic_error1);
					// The width is the screen width minus 20 dp and 10 px. For example, 720 px at
					// density 2 gives 670. A placeholder of 1000x750 is then 670*750/1000 = 502
					// high, with integer division after the multiply.
					int adjustWidth = (int) (MainService.screenWidth - 20 * MainService.density - 10);
					int adjustHight = adjustWidth * image.getIntrinsicHeight() / image.getIntrinsicWidth();
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
					vh.imageLl.addView(ll, lp);

					ImageView iv = new ImageView(context);
					iv.setImageDrawable(image);
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
					ll.addView(iv, lp1);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The container is looked up again by URL tag instead of using vh.imageLl,
					// which may belong to another row by now.
					Object obj = listView.findViewWithTag(imageUri);
					LinearLayout linearLayout = obj != null ? (LinearLayout) obj : null;
					DebugUtils.debug("test", "Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
					if ((linearLayout != null)) {
						linearLayout.removeAllViews();
						if (loadedImage != null) {
							// This assumes the image container's parent is the FrameLayout that
							// also holds the progress bar.
							FrameLayout fl = ((FrameLayout) linearLayout.getParent());
							fl.findViewById(R.id.sfili_pb).setVisibility(View.GONE);

							LinearLayout ll = new LinearLayout(context);
							int adjustWidth = (int) (MainService.screenWidth - 20 * MainService.density - 10);
							int adjustHight = adjustWidth * loadedImage.getHeight() / loadedImage.getWidth();
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
							linearLayout.addView(ll, lp);

							ImageView iv = new ImageView(context);
							iv.setTag(imageUri);
							LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
							ll.addView(iv, lp1);
							// A new ImageView sized to the bitmap's aspect ratio receives the
							// image through a second displayImage call with the same options.
							imageLoader.displayImage(imageUri, iv, options);
						}
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			return itemView2;
		}
	}

	protected BaseActivity getAct() {
		return (BaseActivity) context;
	}

	@SuppressWarnings("unused")
	private String changeGif(String imageUrl) {
		// Every ".gif" occurrence becomes "_1.gif", so "a.gif" becomes "a_1.gif"; other URLs are
		// returned unchanged.
		return imageUrl.contains(".gif") ? imageUrl.replace(".gif", "_1.gif") : imageUrl;
	}

	public int getCommentStartPosition() {
		return images.size() + 4;
	}

	public void addComment(Comment comment) {
		if (commSet == null) {
			commSet = new LinkedHashSet<Comment>();
		}
		// The set returned by addSetFirst replaces commSet, and a null set is created first so a
		// first comment can be added.
		commSet = CollectionUtils.addSetFirst(commSet, comment);
		setToList();
		this.notifyDataSetChanged();
	}

	public void deleteComment(Comment bei_comment) {
		// Removal depends on Comment's equals and hashCode; afterwards, positions are rebuilt from
		// the smaller set.
		commSet.remove(bei_comment);
		setToList();
		this.notifyDataSetChanged();
	}

	/**
	 * Wraps labels into horizontal rows. Each label's estimated width is added to a running total,
	 * and a new row starts once the total reaches the screen width.
	 */
	private void textLabelView(String[] arr, LinearLayout ll, ArrayList<TextView> textViewList) {

		LinearLayout ll2 = (LinearLayout) inflate(R.layout.label_ll_textview);

		ll.addView(ll2);

		int llWidth = 0;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins((int) (MainService.density * 5), (int) (MainService.density * 5), 0,
				(int) (MainService.density * 5));

		for (int i = 0; i < arr.length; i++) {

			String label = arr[i];
			int labelWidth = getWidth(label);
			llWidth += labelWidth;

			// Example at density 2 on a 720 px screen: a 4-character label is 181 px wide. Totals
			// of 181, 362 and 543 fit, while 724 starts a new row that begins at 181. A first
			// label as wide as the screen leaves the initial row empty.
			if (llWidth < MainService.screenWidth) {
				TextView textView = (TextView) inflate(R.layout.text_label);
				textView.setText(label);
				ll2.addView(textView, lp);
				textViewList.add(textView);
			} else {
				ll2 = (LinearLayout) inflate(R.layout.label_ll_textview);
				ll.addView(ll2);

				llWidth = 0;
				llWidth += labelWidth;

				TextView textView = (TextView) inflate(R.layout.text_label);
				textView.setText(label);
				ll2.addView(textView, lp);
				textViewList.add(textView);
			}
		}

		return;
	}

	/**
	 * Estimates width from character count alone, not from text measurement: length × 17 × 1.1 +
	 * 16, times density. For example, 4 characters at density 2 give (74.8+16)×2 = 181.
	 */
	private int getWidth(String label) {
		// 字距
		double d = 1.1;

		// 汉字的宽度
		int height = 17;

		// 10代表文本框的左右两个像素的间距的总和
		return (int) ((label.length() * height * d + 6 + 10) * MainService.density);
	}

	public void moreItem(LinkedHashSet<Comment> listMore) {
		if (listMore != null) {
			// New comments go to the end in insertion order; ones already in the set are ignored
			// and keep their place.
			commSet.addAll(listMore);
			setToList();
		}
		// Still refreshes when listMore is null, so getCount is evaluated again against the
		// activity's current page.
		this.notifyDataSetChanged();
	}

	public void follow() {
		// Toggles the follow flag only locally, then redraws so the header row rebuilds from it.
		shaitu.getUser().setIs_followed(!shaitu.getUser().isIs_followed());
		this.notifyDataSetChanged();
	}
}
