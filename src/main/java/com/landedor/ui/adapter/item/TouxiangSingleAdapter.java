/*
 * Shows a list of avatars two per row, plus one trailing "more" row while the hosting PageActivity
 * is still paging. getCount turns the avatar count into a row count, and getView copies the
 * avatars at 2·row and 2·row+1 into the item and item1 fields. It then runs init, which binds
 * flower, egg and favorite state and counts, starts async image loads through Universal Image
 * Loader and attaches click listeners. Flower and egg state combines each avatar's own flag with
 * local records from FlowerData and EggData, keyed by user id, avatar id and type. The hosting
 * activity calls sendFlower, sendEgg, favorite and cancelFavorite later to update one avatar and
 * its widgets.
 */
package com.landedor.ui.adapter.item;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.db.EggData;
import com.landedor.db.FlowerData;
import com.landedor.inter.MoreView;
import com.landedor.logic.MainService;
import com.landedor.model.Avatar;
import com.landedor.model.Item;
import com.landedor.ui.adapter.base.GexingAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.base.PageActivity;
import com.landedor.ui.favorite.TouxiangSingleFavriteActivity;
import com.landedor.ui.itemfinal.TouxiangFinalActivity;
import com.landedor.utils.StringUtils;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.LinkedHashSet;

public class TouxiangSingleAdapter extends GexingAdapter<Avatar>{
	/**
	 * Source of the footer row that getView returns for the last position while paging; it is
	 * initialised in the constructor with the context, Avatar.class and the type.
	 */
	private MoreView moreView;
	private int listItemLayoutId;
	/**
	 * Cached by getCount and read by getView to recognise the footer row, so getView depends on
	 * getCount having run for the current list.
	 */
	private int itemCount;
	/**
	 * Placeholder drawable shown while an image loads, and decoded as a bitmap when a load
	 * finishes with no bitmap.
	 */
	private int defultImageId;
	/**
	 * Fields item and item1 hold the left and right avatar of the row getView is binding now; the
	 * init methods read them instead of taking parameters; setImage keeps them on the image container.
	 */
	private Animation scaleInAnimation,scaleOutAnimation;
	/**
	 * Built once in the constructor and shared by every loadImage and displayImage call, so all
	 * rows use the same caching, sampling and fade settings.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Passed to FlowerData and EggData so records for the same avatar id are kept apart per
	 * content type.
	 */
	private String type;
	/**
	 * Choose which of two view-id sets sendFlower, sendEgg, favorite and cancelFavorite search; 0
	 * selects the txsi_fef ids and any other value the txsi_fef1 ids.
	 */
	private int flwid=0,eggid=0,favid=0;
	/**
	 * Row view bound by the latest getView call; overwritten on each call.
	 */
	private View itemView;
	private Avatar item,item1;
	
	/**
	 * The context is later cast to PageActivity, View.OnClickListener,
	 * TouxiangSingleFavriteActivity and BaseActivity, so the host activity must be all of these.
	 */
	public TouxiangSingleAdapter(Context context,
			LinkedHashSet<Avatar> itemSet, HeadListView listView,Boolean hasUser, MoreView moreView, String type) {
		super(context);
		this.scaleInAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
		this.scaleOutAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_out);
		// The set is assigned before setToList runs; every position lookup in this class goes
		// through itemList.
		this.itemSet = itemSet;
		this.listItemLayoutId =  R.layout.touxiang_single_image_list_item_new;
		setToList();
		this.listView = listView;
		this.defultImageId = R.drawable.shaitu_default_small;
		this.moreView = moreView;
		this.moreView.init(context,Avatar.class,type);
		this.type = type;
		// RGB_565 stores two bytes per pixel instead of four, IN_SAMPLE_INT decodes at a reduced
		// power-of-two sample size, and loaded images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		// ImageLoader.getInstance returns the process-wide loader, which must already be
		// configured with init before any load here runs.
		imageLoader = ImageLoader.getInstance();
	}

	// Two avatars per row; while paging, one extra row holds the "more" view.
	@Override
	public int getCount() {
		// Worked example: 5 avatars give (5+1)/2 = 3 rows when the page is -1, and 4 rows while
		// paging, the fourth being the "more" row. An empty list while paging gives 0/2+1 = 1, so
		// only the footer shows.
		if(itemList==null){
			return 0;
		}else{
			if(((PageActivity)context).getPage() == -1){
				itemCount=
						itemList.size() % 2==0 ? itemList.size()/2 : (itemList.size()+1) / 2 ;	
			}else{
				itemCount=
						itemList.size() % 2==0 ? itemList.size()/2+1 : (itemList.size()+1) / 2 + 1 ;
			}
		}
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		// Indexes itemList by the raw position, not by row, and returns null only when position
		// equals the list size.
		return position == itemList.size() ? null :itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position == itemList.size() ? 0 :itemList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The last row becomes the footer only while paging; with the page at -1 the last row
		// holds avatars like any other.
		if(position == itemCount-1&&(((PageActivity)context).getPage() != -1)){
			return moreView.getMoreView();
		}
		itemView = getListView(convertView,listItemLayoutId);
		// Row r binds avatars 2r and 2r+1, so row 2 shows list entries 4 and 5.
		item = itemList.get(2*position);
		// With an odd avatar count, the right index of the last row is past the end; the lookup
		// throws, and item1 becomes null so the init steps skip their right-side bindings.
		try {
			item1 = itemList.get(2*position+1);
		}catch (Exception e) {
			exception(e);
			item1 = null;
		}
		isNull("item1 1", item1);
		// Both halves must be found before init, because every init step searches for its widgets
		// inside them.
		vh.itemLeft = findLinearLayoutById(R.id.touxiang_single_image_list_item_left, itemView);
		vh.itemRight = findLinearLayoutById(R.id.touxiang_single_image_list_item_right, itemView);
		init();
		return itemView;
	}
	protected View getListView(View convertView,int layoutId) {
		// A recycled footer view lacks the left-half id, so it is replaced by a freshly inflated
		// row instead of being reused.
		return convertView == null || convertView.findViewById(R.id.touxiang_single_image_list_item_left) == null ? inflate(layoutId):convertView;
	}
	/**
	 * Every step reads the item and item1 fields that getView has just set, so init must run right
	 * after them and before the next getView call.
	 */
	protected void init() {
		initFlower();
		initEgg();
		initFavorite();
		initImage();
		initListener();
	}

	/**
	 * Every tag holds the avatar that the host activity's click handler reads back; on a final row
	 * with one avatar, the right-side tags are null.
	 */
	private void initListener() {
		vh.flowerLl = findLinearLayoutById(R.id.tsilii_ll_flower, vh.itemLeft);
		vh.flowerLl.setTag(item);
		vh.flowerLl.setOnClickListener(getListener());
		vh.flowerLl1 = findLinearLayoutById(R.id.tsilii_ll_flower, vh.itemRight);
		vh.flowerLl1.setTag(item1);
		vh.flowerLl1.setOnClickListener(getListener());
		
		vh.eggLl = findLinearLayoutById(R.id.tsilii_ll_egg, vh.itemLeft);
		vh.eggLl.setTag(item);
		vh.eggLl.setOnClickListener(getListener());
		vh.eggLl1 = findLinearLayoutById(R.id.tsilii_ll_egg, vh.itemRight);
		vh.eggLl1.setTag(item1);
		vh.eggLl1.setOnClickListener(getListener());
		
		vh.favoriteLl = findLinearLayoutById(R.id.tsilii_ll_star, vh.itemLeft);
		vh.favoriteLl.setTag(item);
		vh.favoriteLl.setOnClickListener(getListener());
		vh.favoriteLl1 = findLinearLayoutById(R.id.tsilii_ll_star, vh.itemRight);
		vh.favoriteLl1.setTag(item1);
		vh.favoriteLl1.setOnClickListener(getListener());
		
		vh.moreBtLeft = findButtonById(R.id.tsilii_bt_more, vh.itemLeft);
		vh.moreBtLeft.setTag(item);
		vh.moreBtLeft.setOnClickListener(getListener());
		vh.moreBtRight = findButtonById(R.id.tsilii_bt_more, vh.itemRight);
		vh.moreBtRight.setTag(item1);
		vh.moreBtRight.setOnClickListener(getListener());
	}

	/**
	 * The context must implement View.OnClickListener; otherwise this cast throws
	 * ClassCastException.
	 */
	private View.OnClickListener getListener() {
		return (View.OnClickListener) context;
	}

	/**
	 * An image load can finish after the fields have moved on to another row, so the avatar stored
	 * on the container by setImage wins, and the current field is only a fallback.
	 */
	private Avatar avatarOf(LinearLayout imageView, boolean isLeft) {
		Object tagged = imageView.getTag(R.id.tsilii_ll_image);
		return tagged != null ? (Avatar) tagged : (isLeft ? item : item1);
	}
	
	/**
	 * A local flower record for (user id, avatar id, type) forces the box on and sets the avatar's
	 * flag; without one, the avatar's own flag decides. The user id is an empty string when no
	 * user is set.
	 */
	protected void initFlower() {
		vh.flowerCb = findCheckBoxById(R.id.tsilii_cb_flower, vh.itemLeft);
		vh.flowerCb.setTag(item);
		String uid = "";
		if(MainService.user!=null){
			uid = "" + MainService.user.getId();
		}
		boolean isFlower = FlowerData.getFlower(context, uid, "" + item.getId(), type);
		if (isFlower) {
			vh.flowerCb.setChecked(true);
			vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
			item.setIs_flower(true);
		} else {
			vh.flowerCb.setChecked(item.isIs_flower());
			if (vh.flowerCb.isChecked()) {
				vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
			} else {
				vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
			}
		}
		int flowerCount = item.getFlower_count();
		vh.flowerTv = findTextViewById(R.id.tsilii_tv_flower, vh.itemLeft);
		// Counts above 999 are capped in the display: 1000 shows "999+", while 999 shows "999".
		if (flowerCount > 999) {
			vh.flowerTv.setText("999+");
		}else{
			vh.flowerTv.setText(flowerCount + "");
		}
		// Right-side widgets are bound only when a right avatar exists.
		if (item1 != null) {
			vh.flowerCb1 = findCheckBoxById(R.id.tsilii_cb_flower, vh.itemRight);
			vh.flowerCb1.setTag(item1);
			isFlower = FlowerData.getFlower(context, uid, "" + item1.getId(), type);
			if (isFlower) {
				vh.flowerCb1.setChecked(isFlower);
				vh.flowerCb1.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
				item1.setIs_flower(true);
			} else {
				vh.flowerCb1.setChecked(item1.isIs_flower());
				if (vh.flowerCb1.isChecked()) {
					vh.flowerCb1.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
				} else {
					vh.flowerCb1.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
				}
			}
			flowerCount = item1.getFlower_count();
			vh.flowerTv1 = findTextViewById(R.id.tsilii_tv_flower, vh.itemRight);
			if (flowerCount > 999) {
				vh.flowerTv1.setText("999+");
			} else {
				vh.flowerTv1.setText(flowerCount + "");
			}
		}
	}

	/**
	 * Same logic as initFlower, but it uses EggData records and the avatar's egg flag and count,
	 * with the same "999+" cap.
	 */
	private void initEgg() {
		vh.eggCb = findCheckBoxById(R.id.tsilii_cb_egg, vh.itemLeft);
		vh.eggCb.setTag(item);
		String uid = "";
		if(MainService.user!=null){
			uid = "" + MainService.user.getId();
		}
		boolean isEgg = EggData.getEgg(context, uid, "" + item.getId(), type);
		if (isEgg) {
			vh.eggCb.setChecked(true);
			vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
			item.setIs_egg(true);
		} else {
			vh.eggCb.setChecked(item.isIs_egg());
			if (vh.eggCb.isChecked()) {
				vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
			} else {
				vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_unpress));
			}
		}
		int eggCount = item.getEgg_count();
		vh.eggTv = findTextViewById(R.id.tsilii_tv_egg, vh.itemLeft);
		if (eggCount>999) {
			vh.eggTv.setText("999+");
		} else {
			vh.eggTv.setText(eggCount+"");
		}
		if (item1 != null) {
			vh.eggCb1 = findCheckBoxById(R.id.tsilii_cb_egg, vh.itemRight);
			vh.eggCb1.setTag(item1);
			uid = "";
			if(MainService.user!=null){
				uid = "" + MainService.user.getId();
			}
			isEgg = EggData.getEgg(context, uid, "" + item1.getId(), type);
			if (isEgg) {
				vh.eggCb1.setChecked(isEgg);
				vh.eggCb1.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
				item1.setIs_egg(true);
			} else {
				vh.eggCb1.setChecked(item1.isIs_egg());
				if (vh.eggCb1.isChecked()) {
					vh.eggCb1.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
				} else {
					vh.eggCb1.setBackgroundDrawable(getDrawable(R.drawable.egg_unpress));
				}
			}
			eggCount = item1.getEgg_count();
			vh.eggTv1 = findTextViewById(R.id.tsilii_tv_egg, vh.itemRight);
			if (eggCount>999) {
				vh.eggTv1.setText("999+");
			} else {
				vh.eggTv1.setText(eggCount+"");
			}
		}
	}

	/**
	 * Unlike flower and egg, no local record is consulted; the checkbox follows only the avatar's
	 * own favorite flag.
	 */
	protected void initFavorite() {
		vh.favoriteCb = findCheckBoxById(R.id.tsilii_cb_star, vh.itemLeft);
		vh.favoriteCb.setTag(item);
		vh.favoriteCb.setChecked(item.isIs_favorite());
		if (vh.favoriteCb.isChecked()) {
			vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
			vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
		} else {
			vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
		}
		vh.favoriteTv = findTextViewById(R.id.tsilii_tv_star, vh.itemLeft);
		int favorite_count = item.getFavorite_count();
		if (favorite_count>999) {
			vh.favoriteTv.setText("999+");
		} else {
			vh.favoriteTv.setText(favorite_count+"");
		}
		if (item1 != null) {
			vh.favoriteCb1 = findCheckBoxById(R.id.tsilii_cb_star, vh.itemRight);
			vh.favoriteCb1.setTag(item1);
			vh.favoriteCb1.setChecked(item1.isIs_favorite());
			if (vh.favoriteCb1.isChecked()) {
				vh.favoriteCb1.setBackgroundDrawable(getDrawable(R.drawable.star_press));
				vh.favoriteCb1.setBackgroundDrawable(getDrawable(R.drawable.star_press));
			} else {
				vh.favoriteCb1.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
			}
			vh.favoriteTv1 = findTextViewById(R.id.tsilii_tv_star, vh.itemRight);
			favorite_count = item1.getFavorite_count();
			if (favorite_count>999) {
				vh.favoriteTv1.setText("999+");
			} else {
				vh.favoriteTv1.setText(favorite_count+"");
			}
		}
	}

	protected void initImage() {
		// Each image uses only the first entry of a comma-separated URL list.
		String imageUrl = item.getUrl().split(",")[0];
		String imageUrl1 = "";
		isNull("item1 2",item1);
		if (item1 != null) {
			imageUrl1 = item1.getUrl().split(",")[0];
		} else {
			debug("item1==null");
		}
		debug("imageUrl:"+imageUrl1);
		vh.imageLl = findLinearLayoutById(R.id.tsilii_ll_image, vh.itemLeft);
		setImage(imageUrl, vh.imageLl,findProgressBarById(R.id.tsilii_pb, vh.itemLeft), true);
		vh.imageLl1 = findLinearLayoutById(R.id.tsilii_ll_image, vh.itemRight);
		// A blank right URL, including the case of no right avatar, hides the right image frame
		// and info and clears its background, so the row shows a single card.
		if (StringUtils.isNotBlank(imageUrl1)) {
			findLinearLayoutById(R.id.tsilii_ll_total, vh.itemRight).setBackgroundDrawable(getDrawable(R.drawable.zhuanti_item_bg));
			findFrameLayoutById(R.id.tsilii_fl_image, vh.itemRight).setVisibility(View.VISIBLE);
			findLinearLayoutById(R.id.tsilii_ll_info, vh.itemRight).setVisibility(View.VISIBLE);
			setImage(imageUrl1, vh.imageLl1,findProgressBarById(R.id.tsilii_pb, vh.itemRight), false);
		} else {
			findLinearLayoutById(R.id.tsilii_ll_total, vh.itemRight).setBackgroundColor(getColor(R.color.transparent));
			findFrameLayoutById(R.id.tsilii_fl_image, vh.itemRight).setVisibility(View.GONE);
			findLinearLayoutById(R.id.tsilii_ll_info, vh.itemRight).setVisibility(View.GONE);
		}
	}
	

	/**
	 * The container is tagged with its URL so onLoadingComplete can find it again through
	 * listView.findViewWithTag. If the row was recycled for another URL, the lookup fails and the
	 * result is dropped. The avatar is stored under a separate key for avatarOf. A blank URL just
	 * empties the container.
	 */
	protected void setImage(String imageUrl, final LinearLayout imageView,final ProgressBar pb,final boolean isLeft) {
		imageView.removeAllViews();
		imageView.setTag(imageUrl);
		imageView.setTag(R.id.tsilii_ll_image, isLeft ? item : item1);
		if(StringUtils.isNotBlank(imageUrl)){
			imageLoader.loadImage(imageUrl, options, new ImageLoadingListener() {
		
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					Drawable image = getDrawable(defultImageId);
					setImage(image, imageUri, imageView, isLeft);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// The container is looked up again by its URL instead of reusing the captured
					// reference, so a bitmap never lands in a row now showing a different image.
					LinearLayout imageViewByTag = (LinearLayout) listView.findViewWithTag(imageUri);
					if (imageViewByTag != null) {
						// Clears the placeholder added in onLoadingStarted, so the container ends
						// with only the loaded image.
						imageViewByTag.removeAllViews();
						if (loadedImage==null) {
							Resources resources = context.getResources();
							loadedImage = BitmapFactory.decodeResource(resources, defultImageId);
						}
						if (pb!=null) {
							pb.setVisibility(View.GONE);
						}
						setImage(loadedImage, imageUri, imageViewByTag, isLeft);
					}
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}
	
	protected void setImage(Drawable image, String imageUrl,
			LinearLayout imageView,boolean isLeft) {
		// Worked example: with screenWidth 720 and density 2.0, (720 − 30·2) / 2 − 10 = 320, so
		// each image is 320 by 320, a square that fills half the width minus margins.
		int adjustWidth = (int) (((MainService.screenWidth - 30 * MainService.density) / 2 ) - 10);
		int adjustHight = adjustWidth;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth,adjustHight);
		setImage(image, imageUrl, imageView, adjustWidth, adjustHight, lp,isLeft);
	}
	
	protected void setImage(Bitmap image, String imageUrl,
			LinearLayout imageView,boolean isLeft) {
		int adjustWidth = (int) (((MainService.screenWidth - 30 * MainService.density) / 2 ) - 10);
		int adjustHight = adjustWidth;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth,adjustHight);
		setImage(image, imageUrl, imageView, adjustWidth, adjustHight, lp,isLeft);
	}
	
	/**
	 * Wraps a new ImageView in a new LinearLayout added to the container. The avatar is tagged on
	 * the ImageView so a click reads it from the view and not from the shifting item fields.
	 */
	protected void setImage(Drawable image, String imageUrl,
			LinearLayout imageView, int adjustWidth, int adjustHight,LinearLayout.LayoutParams lp,boolean isLeft) {
		LinearLayout ll = new LinearLayout(context);
		imageView.addView(ll, lp);
		ImageView iv = new ImageView(context);
		Avatar avatar = avatarOf(imageView, isLeft);
		iv.setTag(avatar);
		
		// The click handler is attached only when the shown avatar has a parent id other than 0,
		// and it opens that parent.
		if(avatar.getParent_id()!=0){
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Avatar item = (Avatar)v.getTag();
					Intent intent = new Intent(context, TouxiangFinalActivity.class);
					intent.putExtra("id", item.getParent_id());
					intent.putExtra("type", "touxiang");
					intent.putExtra("typeName", "\u4e2a\u6027\u5934\u50cf");
					((TouxiangSingleFavriteActivity)context).startActivityForNew(intent);
				}
			});
		}
		iv.setImageDrawable(image);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
		ll.addView(iv, lp1);
	}
	
	/**
	 * The bitmap parameter is not put on the view. Instead, displayImage loads the same URL again
	 * with the shared options, which enable the disk cache, and sets the result on the new
	 * ImageView.
	 */
	protected void setImage(Bitmap image, String imageUrl,
			LinearLayout imageView, int adjustWidth, int adjustHight,LinearLayout.LayoutParams lp,boolean isLeft) {
		LinearLayout ll = new LinearLayout(context);
		imageView.addView(ll, lp);
		ImageView iv = new ImageView(context);
		Avatar avatar = avatarOf(imageView, isLeft);
		iv.setTag(avatar);
		if(avatar.getParent_id()!=0){
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Avatar item = (Avatar)v.getTag();
					Intent intent = new Intent(context, TouxiangFinalActivity.class);
					intent.putExtra("id", item.getParent_id());
					intent.putExtra("type", "touxiang");
					intent.putExtra("typeName", "\u4e2a\u6027\u5934\u50cf");
					((TouxiangSingleFavriteActivity)context).startActivityForNew(intent);
				}
			});
		}
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
		ll.addView(iv, lp1);
		imageLoader.displayImage(imageUrl, iv, options);
	}

	/**
	 * Expects a layout with the txsi_fef or txsi_fef1 ids, whose checkbox tag is an Item. The
	 * flower count goes up and a local record is saved so later initFlower calls show it pressed.
	 * The new count is shown without the 999+ cap.
	 */
	public void sendFlower(LinearLayout flowerLl) {
		CheckBox flowerCb;
		TextView flowerTv;
		if (flwid==0) {
			flowerCb = (CheckBox) flowerLl.findViewById(R.id.txsi_fef_cb_flower);
			flowerTv = (TextView) flowerLl.findViewById(R.id.txsi_fef_tv_flower);
		} else {
			flowerCb = (CheckBox) flowerLl.findViewById(R.id.txsi_fef1_cb_flower);
			flowerTv = (TextView) flowerLl.findViewById(R.id.txsi_fef1_tv_flower);
		}
		Item t = (Item)flowerCb.getTag();
		t.addFlower();
		String uid = "";
		if(MainService.user!=null){
			uid = "" + MainService.user.getId();
		}
		FlowerData.saveFlower(context, uid, "" + t.getId(), type);
		flowerCb.setChecked(true);
		flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
		flowerTv.setText(""+t.getFlower_count());
		
	}

	/**
	 * Mirrors sendFlower for eggs: addEgg updates the item, EggData saves the record, and the raw
	 * count is shown.
	 */
	public void sendEgg(LinearLayout eggLl) {
		CheckBox eggCb;
		TextView eggTv;
		if (eggid==0) {
			eggCb = (CheckBox) eggLl.findViewById(R.id.txsi_fef_cb_egg);
			eggTv = (TextView) eggLl.findViewById(R.id.txsi_fef_tv_egg);
		} else {
			eggCb = (CheckBox) eggLl.findViewById(R.id.txsi_fef1_cb_egg);
			eggTv = (TextView) eggLl.findViewById(R.id.txsi_fef1_tv_egg);
		}
		Item t = (Item)eggCb.getTag();
		t.addEgg();
		String uid = "";
		if(MainService.user!=null){
			uid = "" + MainService.user.getId();
		}
		EggData.saveEgg(context, uid, "" + t.getId(), type);
		eggCb.setChecked(true);
		eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
		eggTv.setText(""+t.getEgg_count());
		
	}
	
	/**
	 * addFavorite(isCancel) updates the item, and the checkbox and star then follow the item's
	 * resulting flag. Nothing is saved locally here.
	 */
	public void favorite(LinearLayout favoriteLl,boolean isCancel) {
		CheckBox favoriteCb;
		TextView favoriteTv;
		if (favid==0) {
			favoriteCb = (CheckBox) favoriteLl.findViewById(R.id.txsi_fef_cb_favorite);
			favoriteTv = (TextView) favoriteLl.findViewById(R.id.txsi_fef_tv_favorite);
		} else {
			favoriteCb = (CheckBox) favoriteLl.findViewById(R.id.txsi_fef1_cb_favorite);
			favoriteTv = (TextView) favoriteLl.findViewById(R.id.txsi_fef1_tv_favorite);
		}
		Item t = (Item)favoriteCb.getTag();
		t.addFavorite(isCancel);
		favoriteCb.setChecked(t.isIs_favorite());
		if (t.isIs_favorite()) {
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
		} else {
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
		}
		favoriteTv.setText(t.getFavorite_count()+"");
		
	}

	/**
	 * Removing the avatar re-pairs every later one: removing entry 1 moves entry 2 into the right
	 * slot of row 0 once the list redraws.
	 */
	public void cancelFavorite(LinearLayout favoriteLl) {
		CheckBox favoriteCb;
		if (favid==0) {
			favoriteCb = (CheckBox) favoriteLl.findViewById(R.id.txsi_fef_cb_favorite);
		} else {
			favoriteCb = (CheckBox) favoriteLl.findViewById(R.id.txsi_fef1_cb_favorite);
		}
		Item t = (Item)favoriteCb.getTag();
		itemList.remove(t);
		notifyDataSetChanged();
	}
	
	private void toast(String string) {
		Toast.makeText(context, string, 1000).show();
	}
	/**
	 * The context must be a BaseActivity, or this cast throws ClassCastException.
	 */
	protected BaseActivity getAct() {
		return (BaseActivity) context;
	}
	

}
