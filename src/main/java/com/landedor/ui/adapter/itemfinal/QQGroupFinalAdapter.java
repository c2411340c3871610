/*
 * Builds a fixed four-row detail list for one QQGroup. Row 0 shows the poster's time, nickname and
 * avatar, plus flower, egg and favourite toggles. Row 1 fills the group content through
 * InitQQGroupContent, row 2 is a label title, and row 3 wraps the labels into rows, each of which
 * opens GroupFavriteActivity for that tag. Flower, egg and favourite taps start a Task with a
 * request URL and the tapped layout, while addFlower and favorite later copy the group's flags and
 * counts back into views found by tag in the list. The shared group object carries the flags that
 * getView, the click handlers and these refresh methods all read. The constructor reads the
 * "config" preferences to decide whether a scroll notice may still be shown.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.db.EggData;
import com.landedor.db.FlowerData;
import com.landedor.logic.MainService;
import com.landedor.model.QQGroup;
import com.landedor.model.Task;
import com.landedor.model.ViewHolder;
import com.landedor.ui.adapter.base.GexingBaseAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.favorite.GroupFavriteActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.UserInfoActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.CircularImage;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class QQGroupFinalAdapter extends GexingBaseAdapter {

	/**
	 * The one group every row is drawn from; getView writes its is_flower and is_egg flags, and
	 * the click handlers and refresh methods read them.
	 */
	private QQGroup group;
	/**
	 * Position from the previous getView call, kept so that only downward scrolling onto row 2
	 * triggers the notice.
	 */
	private int lastPosition;
	/**
	 * Once true, the notice in getView is skipped for the rest of this adapter's life.
	 */
	private boolean isNoticed = false;
	private ListView listView;
	private String type;
	/**
	 * Treats each Html img source as a decimal drawable resource id, so a source that is not an
	 * integer makes parseInt throw NumberFormatException.
	 */
	public Html.ImageGetter getter = new Html.ImageGetter() {
		
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			
			Drawable d = context.getResources().getDrawable(id);
			// A Drawable starts with empty bounds, so without this it would take no space when
			// Html lays it out.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
	private SharedPreferences sp;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	private Animation scaleInAnimation;
	private Animation scaleOutAnimation;

	private ArrayList<TextView> textViewList;
	
	private String typeName;
	
	public QQGroupFinalAdapter(Context context, QQGroup group,
			ListView listView, String type, String typeName) {
		super(context);
		this.group = group;
		this.listView = listView;
		// Private "config" preferences hold the counter that limits how often the notice appears.
		this.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		
		// For a new version the counter is reset and the notice allowed again; otherwise a stored
		// count of 4 or more suppresses it, while a count of 3 still leaves it on.
		if (isNewVersion("rijilastversion", sp)) {
			isNoticed = false;
			sp.edit().putInt("rijinoticecount", 0).commit();
		} else {
			int count = sp.getInt("rijinoticecount", 0);
			if (count > 3) {
				isNoticed = true;
			}
		}
		
		textViewList = new ArrayList<TextView>();
		
		// Images are decoded downsampled by an integer factor at 2 bytes per pixel, cached on disc
		// and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		imageLoader = ImageLoader.getInstance();
		
		// Both animations are started on every tapped flower, egg or favourite layout.
		scaleInAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
		scaleOutAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_out);
		
		this.type = type;
		this.typeName = typeName;
	}
	
	/**
	 * Looks up the layout tagged "flower" anywhere in the list; if no view carries that tag,
	 * findViewWithTag returns null and the next line throws NullPointerException. The count is
	 * written uncapped, without the "999+" form getView uses.
	 */
	public void addFlower() {
		LinearLayout flowerLl = (LinearLayout)listView.findViewWithTag("flower");
		CheckBox flowerCb = (CheckBox)flowerLl.findViewById(R.id.list_user_cb_flower);
		flowerCb.setChecked(group.isIs_flower());
		if (flowerCb.isChecked()) {
			flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
		} else {
			flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
		}
		TextView flowerTv = (TextView)flowerLl.findViewById(R.id.list_user_tv_flower);
		int flower_count = ((QQGroup) group).getFlower_count();
		flowerTv.setText(flower_count + "");
	}
	
	/**
	 * Same refresh as addFlower, for the layout tagged "favorite" with the star drawables and
	 * favourite count.
	 */
	public void favorite() {
		LinearLayout favoriteLl = (LinearLayout)listView.findViewWithTag("favorite");
		CheckBox favoriteCb = (CheckBox)favoriteLl.findViewById(R.id.list_user_cb_favorite);

		favoriteCb.setChecked(group.isIs_favorite());
		if (favoriteCb.isChecked()) {
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
		} else {
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
		}
		
		TextView favoriteTv = (TextView)favoriteLl.findViewById(R.id.list_user_tv_favorite);
		int favorite_count = ((QQGroup) group).getFavorite_count();
		favoriteTv.setText(favorite_count + "");
	}
	
	@Override
	public int getCount() {
		// Always four rows: user bar, content, label title, label rows.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		// Rows are built straight from group, so there are no item objects to return.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void toast(String string) {
		Toast.makeText(context, string, 1 * 1000).show();
	}
	
	/**
	 * A single holder shared by all rows; each getView overwrites its fields, so it only points at
	 * the most recently built views.
	 */
	ViewHolder vh = new ViewHolder();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh row.
		View itemView = null;
		if (!isNoticed) {
			// Fires only when moving forward onto row 2: going from 1 to 2 shows the notice, but
			// coming back from 3 to 2 does not.
			if (position > lastPosition && position == 2) {
				toastGoToTopNotice("rijinoticecount", sp);
				
			}
		}
		lastPosition = position;
		
		switch (position) {
		case 0:
			itemView = inflate(R.layout.list_user);
			
			vh.timeTv = (TextView) itemView.findViewById(R.id.list_user_tv_time);
			vh.timeTv.setText(group.getFormatTime());
			
			vh.nickTv = (TextView) itemView.findViewById(R.id.list_user_tv_nickname);
			vh.nickTv.setText(group.getNickname());
			
			vh.contentLl = findLinearLayoutById(R.id.list_user_ll_content, itemView);
			setShow(vh.contentLl, false);
			
			
			//flower
			vh.flowerCb = (CheckBox) itemView.findViewById(R.id.list_user_cb_flower);
			// A logged-out user gives an empty uid, which is then the user key for the local
			// flower and egg lookups.
			String uid = "";
			if (MainService.user != null) {
				uid = MainService.user.getId() + "";
			}
			// A locally stored flower for this user, group and type overrides the server flag and
			// is copied into group, so the egg handler sees it too.
			boolean flower = FlowerData.getFlower(context, uid, group.getId() + "", type);
			if (flower) {
				vh.flowerCb.setChecked(true);
				vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
				
				group.setIs_flower(true);
			} else {
				boolean is_like = group.isIs_flower();
				vh.flowerCb.setChecked(is_like);
				if (vh.flowerCb.isChecked()) {
					vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
				} else {
					vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
				}
			}
			
			//flower_count
			int like_count = group.getFlower_count();
			vh.flowerTv = (TextView) itemView.findViewById(R.id.list_user_tv_flower);
			// Counts above 999 are capped for display: 1200 shows "999+", while 999 shows "999".
			if (like_count > 999) {
				vh.flowerTv.setText("999+");
			} else {
				vh.flowerTv.setText("" + like_count);
			}
			
			//ll_flower
			vh.flowerLl = findLinearLayoutById(R.id.list_user_ll_flower, itemView);
			vh.flowerLl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LinearLayout flowerLl = (LinearLayout) v;
					
					flowerLl.startAnimation(scaleInAnimation);
					flowerLl.startAnimation(scaleOutAnimation);
					
					CheckBox flowerCb = (CheckBox) flowerLl
							.findViewById(R.id.list_user_cb_flower);

					// A checked box means a flower was already given, so no request is sent and
					// the pressed background is kept.
					if (flowerCb.isChecked()) {
						toast("你已经送过鲜花了");
						flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
					} else {
						// Flower and egg are exclusive, so a flower is refused once the group is
						// marked as egged.
						if (group.isIs_egg()) {
							toast("鲜花和鸡蛋只能投一次");
						} else {
							// The Task takes the activity id, request code 6, the send-flower URL
							// and the tapped layout.
							new Task(getAct().getActID(),
									6,
									UrlUtils.sendFlower(group.getId(), type),
									flowerLl);
						}
					}
				}
			});
			
			//egg
			vh.eggCb = (CheckBox) itemView.findViewById(R.id.list_user_cb_egg);
			// As with flowers, a locally stored egg wins over the server flag and is written back
			// into group.
			boolean egg = EggData.getEgg(context, uid, group.getId() + "", type);
			if (egg) {
				vh.eggCb.setChecked(true);
				vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
				
				group.setIs_egg(true);
			} else {
				boolean is_egg = group.isIs_egg();
				vh.eggCb.setChecked(is_egg);
				if (vh.eggCb.isChecked()) {
					vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
				} else {
					vh.eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_unpress));
				}
			}
			
			//egg count
			int egg_count = group.getEgg_count();
			vh.eggTv = (TextView) itemView.findViewById(R.id.list_user_tv_egg);
			if (egg_count > 999) {
				vh.eggTv.setText("999+");
			} else {
				vh.eggTv.setText("" + egg_count);
			}
			
			//eggll
			vh.eggLl = findLinearLayoutById(R.id.list_user_ll_egg, itemView);
			vh.eggLl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LinearLayout eggLl = (LinearLayout) v;
					
					eggLl.startAnimation(scaleInAnimation);
					eggLl.startAnimation(scaleOutAnimation);
					
					CheckBox eggCb = (CheckBox) eggLl
							.findViewById(R.id.list_user_cb_egg);
					if (eggCb.isChecked()) {
						toast("你已经送过鸡蛋了");
						eggCb.setBackgroundDrawable(getDrawable(R.drawable.egg_press));
					} else {
						// Mirror of the flower rule: an egg is refused once a flower is recorded.
						if (group.isIs_flower()) {
							toast("鲜花和鸡蛋只能投一次");
						} else {
							// Request code 114 distinguishes the egg request from the flower one.
							new Task(getAct().getActID(),
									114,
									UrlUtils.sendEgg(group.getId(), type),
									eggLl);
						}
					}
				}
			});
			
			//favorite
			boolean is_favorite = group.isIs_favorite();
			int favorite_count = group.getFavorite_count();
			vh.favoriteCb = (CheckBox)itemView.findViewById(R.id.list_user_cb_favorite);
			vh.favoriteCb.setChecked(is_favorite);
			if (vh.favoriteCb.isChecked()) {
				vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
			} else {
				vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
			}
			
			//favorite count
			vh.favoriteTv = (TextView)itemView.findViewById(R.id.list_user_tv_favorite);
			if (favorite_count > 999) {
				vh.favoriteTv.setText("999+");
			} else {
				vh.favoriteTv.setText("" + favorite_count);
			}
			
			//favoritell
			vh.favoriteLl = findLinearLayoutById(R.id.list_user_ll_favorite, itemView);
			vh.favoriteLl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Favouriting needs a logged-in user; otherwise LoginActivity opens with a
					// horizontal slide transition.
					if (MainService.user == null) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						
						getAct().overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
					} else {
						LinearLayout favoriteLl = (LinearLayout) v;
						
						favoriteLl.startAnimation(scaleInAnimation);
						favoriteLl.startAnimation(scaleOutAnimation);
						
						// Request code 7; the current is_favorite flag goes into the URL along
						// with the group id and type.
						new Task(getAct().getActID(), 7, UrlUtils.favorite(group.getId(), type, group.isIs_favorite()), favoriteLl);
					}
				}
			});
			
			vh.avatarLl = findLinearLayoutById(R.id.list_user_ll_avatar, itemView);
			// The container is emptied before the new CircularImage is added, so it holds exactly
			// one avatar view.
			vh.avatarLl.removeAllViews();
			vh.avatarCiv = new CircularImage(context);
			vh.avatarLl.addView(vh.avatarCiv, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			vh.avatarCiv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent userInfoIntent = new Intent(context,
							UserInfoActivity.class);
					userInfoIntent.putExtra("uid", group.getUserID());
					context.startActivity(userInfoIntent);
					
					getAct().overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
				}
			});
			
			// The default avatar stays in place unless the user's avatar string is non-blank, in
			// which case ImageLoader replaces it.
			vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
			String avatar = group.getUser().getAvatar();
			if (StringUtils.isNotBlank(avatar)) {
				imageLoader.displayImage(avatar, vh.avatarCiv);
			}
			break;
		case 1:
			
			itemView = inflate(R.layout.group_itemfinal_content);
			ImageView love_iv = (ImageView)itemView.findViewById(R.id.qq_itemfinal_image_qg_love);
			LinearLayout love_ll = (LinearLayout)itemView.findViewById(R.id.qg_itemfinal_ll_info_ql);
			// The ql section and its image show only when content_ql is non-null and has at least
			// one element.
			if(group.getContent_ql() != null && group.getContent_ql().length > 0){
				love_ll.setVisibility(View.VISIBLE);
				love_iv.setVisibility(View.VISIBLE);
			}else{
				love_ll.setVisibility(View.GONE);
				love_iv.setVisibility(View.GONE);
			}
			LinearLayout layout_top = (LinearLayout) itemView
					.findViewById(R.id.qqgroup_itemfinal_content_ll1);
			LinearLayout layout_bot = (LinearLayout) itemView
					.findViewById(R.id.qqgroup_itemfinal_content_ll2);
			// Constructed only for its effect on the two layouts and the image; the instance is
			// not kept.
			new InitQQGroupContent(layout_top, layout_bot, love_iv, group.getContent(), group.getContent_ql(), context, true);
			break;
		case 2:
			itemView = inflate(R.layout.comment_title);
			vh.commentTv = (TextView) itemView.findViewById(R.id.comment_title_tv);
			vh.commentTv.setText("标签");
			
			vh.noneTv = findTextViewById(R.id.comment_title_tv_none, itemView);

			vh.writeBt = findButtonById(R.id.comment_title_bt_write, itemView);
			vh.writeBt.setVisibility(View.GONE);
			// getLabels must not return null here; an empty array keeps the "no labels yet" text
			// visible.
			if (group.getLabels().length == 0) {
				vh.noneTv.setText("还没有标签");
			} else {
				vh.noneTv.setVisibility(View.GONE);
			}
			break;
		case 3:
			
			String[] labels = group.getLabels();
			
			LinearLayout layout = (LinearLayout) inflate(R.layout.final_label_ll);
			itemView = layout;
			
			// Every TextView created is appended to textViewList, and the loop below attaches a
			// click listener to each entry in that list.
			textLabelView(labels, layout, textViewList);
			
			for (int i = 0; i < textViewList.size(); i++) {
				final TextView textView = textViewList.get(i);
				textView.setClickable(true);
				textView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, GroupFavriteActivity.class);
						// The opened screen receives type, typeName, method "tag", and the tapped
						// text under the label, tag and titleName keys.
						intent.putExtra("type", type);
						intent.putExtra("typeName", typeName);
						intent.putExtra("method", "tag");
						intent.putExtra("label", textView.getText().toString());
						intent.putExtra("tag", textView.getText().toString());
						intent.putExtra("titleName", textView.getText().toString());
						context.startActivity(intent);
						((BaseActivity)context).animationForNew();
					}
				});
			}
			
			break;
		default:
			break;
		}
		
		
		return itemView;
	}
	
	/**
	 * Click handlers depend on this cast, so the adapter must be built with a BaseActivity context
	 * or they throw ClassCastException.
	 */
	protected BaseActivity getAct() {
		return (BaseActivity)context;
	}
	public int getCommentStartPosition() {
		return 1;
	}

	
	//---------tag start-------------
	
		// Lays the labels out in rows, starting a new row when the estimated width exceeds the screen
		private void textLabelView(String[] arr, LinearLayout llA,
				ArrayList<TextView> textViewList) {
			// Trace with density 1 and a 480-pixel screen: a two-character label measures 53, so
			// nine fit (total 477); the tenth brings the total to 530, which starts a new row
			// whose running width begins at 53.
			int screenWidth = MainService.screenWidth;

			LinearLayout ll = (LinearLayout) inflate(R.layout.label_ll_textview);
			llA.addView(ll);
			int llWidth = 0;

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 5 dp margins on the left, top and bottom, with none on the right, are scaled to
			// pixels by density.
			lp.setMargins((int) (5 * MainService.density),
					(int) (5 * MainService.density), 0,
					(int) (5 * MainService.density));
			for (int i = 0; i < arr.length; i++) {
				String label = arr[i];
				int labelWidth = getWidth(label);

				llWidth += labelWidth;
				// A row is never left empty: even a label wider than the screen is placed, alone,
				// in the new row.
				if (llWidth < screenWidth) {
					TextView t = (TextView) inflate(R.layout.text_label);
					t.setText(label);
					ll.addView(t, lp);
					textViewList.add(t);
				} else {
					ll = (LinearLayout) inflate(R.layout.label_ll_textview);
					llA.addView(ll);
					llWidth = 0;
					llWidth += labelWidth;

					TextView t = (TextView) inflate(R.layout.text_label);
					t.setText(label);
					ll.addView(t, lp);
					textViewList.add(t);
				}
			}
		}
		

		/**
		 * Estimates width from character count rather than measuring text: four characters at
		 * density 2 give (4 × 17 × 1.1 + 6 + 10) × 2 = 181.6, which truncates to 181.
		 */
		private int getWidth(String label) {
			int fontPx = 17;
			double value = 1.1;
			int LBPaddingWidth = 6;
			int LRMarginWidth = 10;
			return (int) ((label.length() * fontPx * value + LBPaddingWidth + LRMarginWidth) * MainService.density);
		}
	
	//-------------tag end---------------
}
