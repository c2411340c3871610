/*
 * Feeds the list on an item's detail screen. It shows five fixed rows: an author header with
 * flower, favorite and comment counters, the title and body, a label heading, the label rows and a
 * comment heading. Then comes one row per comment, and finally a 'more' row while the host
 * activity's page is not -1. Comments live in the LinkedHashSet commSet, and commList is an
 * indexed copy that setToList rebuilds after each change; getCount and getView read only that
 * copy. The host context must be a RijiFinalActivity that also handles clicks, since getCount, the
 * 'more' row and several listeners cast it. Binding the 'more' row starts the next-page request,
 * and moreItem, addComment and deleteComment fold results back in and refresh.
 */
package com.landedor.ui.adapter.itemfinal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.db.FlowerData;
import com.landedor.logic.MainService;
import com.landedor.model.Comment;
import com.landedor.model.Riji;
import com.landedor.model.Task;
import com.landedor.model.ViewHolder;
import com.landedor.ui.adapter.base.GexingBaseAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.favorite.RijiFavriteActivity;
import com.landedor.ui.itemfinal.RijiFinalActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.UserInfoActivity;
import com.landedor.utils.CollectionUtils;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.TypeUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.CircularImage;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class RijiFinalAdapter extends GexingBaseAdapter {

	/**
	 * Source of truth for comments: kept in insertion order, and an element equal to one already
	 * held is not added twice.
	 */
	private LinkedHashSet<Comment> commSet;
	/**
	 * Indexed snapshot of commSet that stays stale until setToList runs, so every change to
	 * commSet must be followed by that call.
	 */
	private ArrayList<Comment> commList;
	/**
	 * Searched by tag in addFlower and favorite to reach the header row's widgets after that row
	 * is bound.
	 */
	private ListView listView;
	Riji riji;
	/**
	 * Collects the label TextViews created by textLabelView so that row 3 can attach click
	 * listeners to them.
	 */
	private ArrayList<TextView> textViewList;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Animation scaleInAnimation;
	private Animation scaleOutAnimation;
	/**
	 * Type key passed to FlowerData, every UrlUtils call, the label intent and the share link.
	 */
	private String type;
	private String typeName;
	private SharedPreferences sp;
	/**
	 * When true, getView skips the row-2 notice; it is decided once in the constructor from stored
	 * preferences.
	 */
	private boolean isNoticed=false;

	public RijiFinalAdapter(LinkedHashSet<Comment> commSet, Context context,
			Riji riji, ListView listView,String type,String typeName) {
		super(context);
		this.commSet = commSet;
		setToList();
		this.riji = riji;
		this.listView = listView;
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// On a new version the stored count resets to 0 and the notice stays on. Otherwise the
		// notice is switched off once the count exceeds 3; for example, a stored count of 4 sets
		// isNoticed.
		if(isNewVersion("rijilastversion",sp)){
			isNoticed=false;
			sp.edit().putInt("rijinoticecount", 0).commit();
		}else{
			if(sp.getInt("rijinoticecount", 0)>3){
				isNoticed=true;
			}
		}
		textViewList = new ArrayList<TextView>();
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		imageLoader = ImageLoader.getInstance();
		scaleInAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
		scaleOutAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_out);
		this.type=type;
		this.typeName=typeName;
	}

	/**
	 * getCount, getItem and getView index only commList, so callers run this after every change to
	 * the set.
	 */
	protected void setToList() {
		commList = CollectionUtils.setToArrayList(commSet);
	}

	/**
	 * Refreshes the already bound header's flower checkbox, icon and count from riji, found
	 * through the view tagged "flower" in the list. Unlike getView, it prints the raw count
	 * without the 999+ cap.
	 */
	public void addFlower() {
		LinearLayout flowerLl = (LinearLayout) listView
				.findViewWithTag("flower");
		CheckBox flowerCb = (CheckBox) flowerLl
				.findViewById(R.id.list_user_cb_flower);
		flowerCb.setChecked(riji.isIs_flower());
		if (flowerCb.isChecked()) {
			flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
		} else {
			flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
		}
		TextView flowerTv = (TextView) flowerLl
				.findViewById(R.id.list_user_tv_flower);
		flowerTv.setText(riji.getFlower_count() + "");
	}

	/**
	 * Same refresh as addFlower, applied to the favorite star and count through the view tagged
	 * "favorite".
	 */
	public void favorite() {
		LinearLayout favoriteLl = (LinearLayout) listView
				.findViewWithTag("favorite");
		CheckBox favoriteCb = (CheckBox) favoriteLl
				.findViewById(R.id.list_user_cb_favorite);
		favoriteCb.setChecked(riji.isIs_favorite());
		if (favoriteCb.isChecked()) {
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
		} else {
			favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
		}
		TextView favoriteTv = (TextView) favoriteLl
				.findViewById(R.id.list_user_tv_favorite);
		favoriteTv.setText(riji.getFavorite_count() + "");
	}

	/**
	 * Counts five fixed rows, plus one per comment, plus the 'more' row unless the host page is
	 * -1. With 3 comments and page 2 that is 3 + 6 = 9 rows: comments at 5 to 7 and 'more' at 8.
	 * With page -1 it is 8 rows and no 'more'. With no comments only the 5 fixed rows remain.
	 */
	@Override
	public int getCount() {
		return commList != null && commList.size() > 0 ? (
				((RijiFinalActivity)context).getPage()==-1?commList.size() + 5:commList.size() + 6):5;
	}

	/**
	 * Rows from 5 on map to commList by subtracting the five fixed rows, so row 5 is the first
	 * comment; fixed rows give null.
	 */
	@Override
	public Object getItem(int position) {
		return position >= 5
				&& position != commList.size() + 6 ? commList
				.get(position - 5) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Matches the row index of the comment heading bound in getView.
	 */
	public int getPositionComment() {
		return 4;
	}
	private void toast(String string){
		Toast.makeText(context, string, 1000).show();
	}

	/**
	 * Image sources in comment HTML should be decimal drawable resource ids; anything else gives
	 * null, and Html shows its default image. Bounds are set because Html draws nothing without them.
	 */
	public Html.ImageGetter getter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			return FaceUtils.getFaceDrawable(context, source);
		}
	};
	/**
	 * Row bound on the previous call, used to tell a downward scroll onto row 2 from an upward
	 * one.
	 */
	private int lastPosition;
	/**
	 * One holder is shared by every row and overwritten on each bind, so its fields point at the
	 * most recently bound widgets, not at a particular row.
	 */
	ViewHolder vh = new ViewHolder();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemView = null;
		// Fires only while the notice is still on and row 2 appears during a move down the list.
		if(!isNoticed&&position>lastPosition&&position==2){
			toastGoToTopNotice("rijinoticecount", sp);
		}
		lastPosition=position;
		switch (position) {
		case 0:
			// The header is inflated anew on each bind; convertView is not reused for it.
			itemView = inflate(R.layout.list_user);

			vh.timeTv = (TextView) itemView.findViewById(R.id.list_user_tv_time);
			vh.timeTv.setText(riji.getFormatTime());

			vh.nickTv = (TextView) itemView
					.findViewById(R.id.list_user_tv_nickname);
			vh.nickTv.setText(riji.getNickname());

			vh.labelTv = (TextView) itemView.findViewById(R.id.list_user_tv_label);
			vh.labelTv.setText(riji.getLabelString());

			// Clicks on the content area go to the host activity, which must implement
			// View.OnClickListener.
			findLinearLayoutById(R.id.list_user_ll_content, itemView).setOnClickListener(
					(View.OnClickListener) context);

			vh.commentBt = (Button) itemView
					.findViewById(R.id.list_user_bt_comment);
			int comment_count = riji.getComment_count();
			vh.commentTv = (TextView) itemView
					.findViewById(R.id.list_user_tv_comment);
			// Counts above 999 display as 999+, so 1200 shows 999+ while 999 shows 999. The same
			// cap applies to the flower and favorite counts below.
			if (comment_count > 999) {
				vh.commentTv.setText("999+");
			} else {
				vh.commentTv.setText(comment_count + "");
			}
			vh.eggLl = findLinearLayoutById(R.id.list_user_ll_egg,itemView);
			setShow(vh.eggLl,false);
			vh.flowerCb = (CheckBox) itemView
					.findViewById(R.id.list_user_cb_flower);
			// Without a signed-in user the lookup key is the empty string.
			String uid = "";
			if (MainService.user != null) {
				uid = MainService.user.getId() + "";
			}
			// A locally stored flower for this user, item and type overrides the server flag. It
			// is copied into riji so that later refreshes such as addFlower agree.
			boolean flower = FlowerData.getFlower(context, uid, riji.getId()
					+ "",type);
			if (flower) {
				vh.flowerCb.setChecked(true);
				vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
				riji.setIs_flower(true);
			} else {
				boolean is_like = riji.isIs_flower();
				vh.flowerCb.setChecked(is_like);
				if (vh.flowerCb.isChecked()) {
					vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
				} else {
					vh.flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_unpress));
				}
			}
			int like_count = riji.getFlower_count();
			vh.flowerTv = (TextView) itemView
					.findViewById(R.id.list_user_tv_flower);
			if (like_count > 999) {
				vh.flowerTv.setText("999+");
			} else {
				vh.flowerTv.setText(like_count + "");
			}
			vh.flowerLl = findLinearLayoutById(R.id.list_user_ll_flower,itemView);
			vh.flowerLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LinearLayout flowerLl = (LinearLayout) v;
					flowerLl.startAnimation(scaleInAnimation);
					flowerLl.startAnimation(scaleOutAnimation);
					CheckBox flowerCb = (CheckBox) flowerLl
							.findViewById(R.id.list_user_cb_flower);
					// An already checked box only shows a message and keeps the pressed icon.
					// Otherwise a Task with code 6 is built for the sendFlower URL and handed the
					// tapped layout.
					if (flowerCb.isChecked()) {
						toast("你已经送过鲜花了");
						flowerCb.setBackgroundDrawable(getDrawable(R.drawable.flower_press));
					} else {
						new Task(getAct().getActID(), 6,
								UrlUtils.sendFlower(riji.getId(),type),flowerLl);
					}
				}
			});
			boolean is_favorite = riji.isIs_favorite();
			int favorite_count = riji.getFavorite_count();

			vh.favoriteCb = (CheckBox) itemView
					.findViewById(R.id.list_user_cb_favorite);
			vh.favoriteCb.setChecked(is_favorite);
			if (vh.favoriteCb.isChecked()) {
				vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_press));
			} else {
				vh.favoriteCb.setBackgroundDrawable(getDrawable(R.drawable.star_unpress));
			}
			vh.favoriteTv = (TextView) itemView
					.findViewById(R.id.list_user_tv_favorite);
			if (favorite_count > 999) {
				vh.favoriteTv.setText("999+");
			} else {
				vh.favoriteTv.setText(favorite_count + "");
			}

			vh.favoriteLl = findLinearLayoutById(R.id.list_user_ll_favorite, itemView);
			vh.favoriteLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Favoriting needs a signed-in user; without one, the login screen opens with
					// a slide transition.
					if (MainService.user == null) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						getAct().overridePendingTransition(R.anim.translatex100to0,
								R.anim.translatex0tof100);
					} else {
						LinearLayout favoriteLl = (LinearLayout) v;
						favoriteLl.startAnimation(scaleInAnimation);
						favoriteLl.startAnimation(scaleOutAnimation);
						// The current isIs_favorite value goes into the URL, so the request
						// depends on the state at tap time.
						new Task(getAct().getActID(),
								7, UrlUtils.favorite(riji.getId(),type,riji.isIs_favorite()),favoriteLl);
					}
				}
			});

			// The avatar view is rebuilt on each bind. Old children are removed and a new
			// CircularImage fills the container, since -1 is MATCH_PARENT. The default picture
			// shows until the loader replaces it, which happens only for a non-blank URL.
			vh.avatarLl = findLinearLayoutById(R.id.list_user_ll_avatar,itemView);
			vh.avatarLl.removeAllViews();
			vh.avatarCiv = new CircularImage(context);
			vh.avatarLl.addView(vh.avatarCiv, -1, -1);
			vh.avatarCiv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent userInfoIntent = new Intent(context,
							UserInfoActivity.class);
					userInfoIntent.putExtra("uid", riji.getUserID());
					context.startActivity(userInfoIntent);
					getAct().overridePendingTransition(R.anim.translatex100to0,
							R.anim.translatex0tof100);
				}
			});
			vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
			String avatar = riji.getUser().getAvatar();
			if (StringUtils.isNotBlank(avatar)) {
				imageLoader.displayImage(avatar, vh.avatarCiv);
			}

			break;
		case 1:
			itemView = inflate(R.layout.item_title_riji);
			vh.titleTv = (TextView) itemView.findViewById(R.id.riji_title);
			String title = riji.getTitle();
			vh.titleTv.setVisibility(StringUtils.isNotBlank(title) ? View.VISIBLE
					: View.GONE);
			vh.titleTv.setText(title);
			vh.contentText = (TextView) itemView.findViewById(R.id.riji_text);
			String contentText = "";
			// isIs_all picks getText, otherwise getAllText is used. A blank result becomes an
			// empty string and the view is hidden.
			if (riji.isIs_all()) {
				contentText = riji.getText();
			} else {
				contentText = riji.getAllText();
			}
			contentText=StringUtils.isNotBlank(contentText)?contentText:"";
			vh.contentText.setVisibility(StringUtils.isNotBlank(contentText)?View.VISIBLE:View.GONE);
			isNull("contentText", contentText);
			// The body is parsed as HTML, so markup in the text is rendered rather than shown.
			// Tapping the body opens the copy and share menu.
			vh.contentText.setText(Html.fromHtml(contentText));
			vh.contentText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertCopy(vh.contentText);
				}
			});
			break;
		default:
			// Rows past 1 are told apart by index: 4 is the comment heading, 3 the labels, 2 the
			// label heading, commList.size() + 5 the 'more' row, and anything else from 5 a
			// comment.
			if (position == 4) {
				itemView = inflate(R.layout.comment_title);
				vh.commentTv = (TextView) itemView
						.findViewById(R.id.comment_title_tv);
				vh.commentTv.setText("评论(" + riji.getComment_count() + ")");
				vh.noneTv = findTextViewById(R.id.comment_title_tv_none,itemView);
				// With no comments the empty-state text shows; otherwise that view is hidden.
				if (riji.getComment_count() == 0) {
					vh.noneTv.setText("还没有评论");
				} else {
					vh.noneTv.setVisibility(View.GONE);
				}
				Button writeBt = findButtonById(R.id.comment_title_bt_write,itemView);
				writeBt.setOnClickListener((View.OnClickListener) context);
			} else if (position == 3) {

				String[] labels = riji.getLabels();
				itemView = (LinearLayout) inflate(R.layout.final_label_ll);
				// textLabelView appends new TextViews to the field textViewList. The loop then
				// wires every entry to open RijiFavriteActivity in tag mode, with the label text
				// as label, tag and title.
				textLabelView(labels, (LinearLayout) itemView, textViewList);
				for (int i = 0; i < textViewList.size(); i++) {
					final TextView textView = textViewList.get(i);
					textView.setClickable(true);
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									RijiFavriteActivity.class);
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
			} else if (position == 2) {
				// Reuses the comment heading layout as the label heading, with the write button
				// hidden.
				itemView = inflate(R.layout.comment_title);
				vh.commentTv = (TextView) itemView
						.findViewById(R.id.comment_title_tv);
				vh.commentTv.setText("标签");
				vh.noneTv = findTextViewById(R.id.comment_title_tv_none,itemView);
				vh.writeBt = findButtonById(R.id.comment_title_bt_write,itemView);
				vh.writeBt.setVisibility(View.GONE);
				if (riji.getLabels().length == 0) {
					vh.noneTv.setText("还没有标签");
				} else {
					vh.noneTv.setVisibility(View.GONE);
				}
			} else if (position == commList.size() + 5) {
				itemView = inflate(R.layout.more);
				RijiFinalActivity sta = (RijiFinalActivity) context;
				new Task(sta.getActID(), 56,UrlUtils.getComment(riji.getId(),
						sta.getPage(),type));
			} else {
				debug("position:" + position);
				if (position >= 5) {
					final Comment comment = commList.get(position - 5);
					// convertView is reused only if it was a comment row, checked by the presence
					// of the nickname view, because the fixed rows inflate other layouts.
					if (convertView != null
							&& convertView.findViewById(R.id.comment_item_tv_nickname) != null) {
						itemView = convertView;
					} else {
						itemView = inflate(R.layout.comment_item);
					}
					vh.avatarLl = findLinearLayoutById(R.id.comment_item_ll_avatar,itemView);
					vh.avatarLl.removeAllViews();
					vh.avatarCiv = new CircularImage(context);
					vh.avatarLl.addView(vh.avatarCiv, -1, -1);
					vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
					vh.avatarCiv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent userInfoIntent = new Intent(context,
									UserInfoActivity.class);
							userInfoIntent.putExtra("uid", comment.getUser().getId());
							context.startActivity(userInfoIntent);
							getAct().overridePendingTransition(
									R.anim.translatex100to0,
									R.anim.translatex0tof100);
						}
					});
					avatar = comment.getUser().getAvatar();
					vh.avatarCiv.setTag(avatar + comment.getId());
					if (StringUtils.isNotBlank(avatar)) {
						imageLoader.displayImage(avatar, vh.avatarCiv);
					}
					vh.nickTv = (TextView) itemView
							.findViewById(R.id.comment_item_tv_nickname);
					vh.nickTv.setText(comment.getNickname());
					vh.timeTv = (TextView) itemView
							.findViewById(R.id.comment_item_tv_time);
					vh.timeTv.setText(comment.getFormatTime());
					vh.commentTv = (TextView) itemView
							.findViewById(R.id.comment_item_tv_comment);
					String commentText = "";
					// A reply is prefixed with the replied-to user's nickname. The text then goes
					// through StringUtils.getCharSequence and Html.fromHtml, with getter supplying
					// inline images.
					if (comment.getBei_comment_user() != null) {
						commentText += "回复 "
								+ comment.getBei_comment_user().getNickname()
								+ ":" + comment.getText();
					} else {
						commentText += comment.getText();
					}

					vh.commentTv.setText(Html.fromHtml(
							StringUtils.getCharSequence(
									commentText), getter,
							null));
				}
			}
			break;
		}
		return itemView;
	}
	protected BaseActivity getAct() {
		return (BaseActivity) context;
	}
	/**
	 * Three-item menu. Index 0 copies the view's current text to the clipboard. Index 1 sends it
	 * through a share chooser with typeName and the item URL from TypeUtils appended. Any other
	 * index just closes the dialog.
	 */
	protected void alertCopy(final TextView contentText) {
		String[] menu={"复制全文","分享全文","取消"};
		new AlertDialog.Builder(context).setItems(menu,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					ClipboardManager clipBoard =  (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					String text=contentText.getText().toString();
					clipBoard.setText(text);
					Toast.makeText(context, "日记已成功复制", 100).show();
					break;
				case 1:
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(
							Intent.EXTRA_TEXT,
							contentText.getText().toString()
							+ "@个性网#"+typeName+"# "+
							TypeUtils.getItemUrl(type,riji));
					context.startActivity(Intent.createChooser(intent, "选择分享方式"));
					break;

				default:
					break;
				}
			}
		}).show();
	}
	public int getCommentStartPosition() {
		return 1;
	}

	/**
	 * Creates the set if needed and replaces it with what CollectionUtils.addSetFirst returns. It
	 * then rebuilds commList and refreshes, so the new comment shows among the rows from 5.
	 */
	public void addComment(Comment comment) {
		if (commSet == null)
			commSet = new LinkedHashSet<Comment>();
		commSet = CollectionUtils.addSetFirst(commSet, comment);
		setToList();
		notifyDataSetChanged();
	}

	/**
	 * Removes by Comment equality, then rebuilds and refreshes. A comment not in the set leaves
	 * the rows unchanged apart from the redraw.
	 */
	public void deleteComment(Comment bei_comment) {
		commSet.remove(bei_comment);
		setToList();
		notifyDataSetChanged();
	}

	/**
	 * Wraps labels into horizontal rows: widths from getWidth are summed, and once the running
	 * total reaches MainService.screenWidth, a fresh row starts with that label. On a 720 px
	 * screen with labels 181 px wide, totals of 181, 362 and 543 fit, and 724 opens a second row.
	 * The density-scaled margins are not part of the estimate, and an empty array leaves one empty
	 * row.
	 */
	private void textLabelView(String[] arr, LinearLayout ll,
			ArrayList<TextView> textViewList) {
		LinearLayout labelLl = (LinearLayout) inflate(R.layout.label_ll_textview);
		ll.addView(labelLl);
		int llWidth = 0;
		int labelWidth;
		TextView textView;
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				-2, -2);
		lp.setMargins((int) (5 * MainService.density),
				(int) (5 * MainService.density), 0,
				(int) (5 * MainService.density));
		for (int i = 0; i < arr.length; i++) {
			String label = arr[i];
			labelWidth = getWidth(label);
			llWidth += labelWidth;
			if (llWidth < MainService.screenWidth) {
				textView = (TextView) inflate(R.layout.text_label);
				textView.setText(label);
				labelLl.addView(textView, lp);
				textViewList.add(textView);
			} else {
				labelLl = (LinearLayout) inflate(R.layout.label_ll_textview);
				ll.addView(labelLl);
				llWidth = 0;
				llWidth += labelWidth;
				textView = (TextView) inflate(R.layout.text_label);
				textView.setText(label);
				labelLl.addView(textView, lp);
				textViewList.add(textView);
			}
		}
	}

	/**
	 * Estimated pixel width: a 4-character label at density 2 gives (4 × 17 × 1.1 + 6 + 10) × 2 =
	 * 181.6, truncated to 181.
	 */
	private int getWidth(String label) {
		return (int) ((label.length() * 17 * 1.1 + 6 + 10) * MainService.density);

	}

	/**
	 * Appends a page of comments after those already held, skipping any equal to a held comment,
	 * then refreshes. A null page only triggers the refresh.
	 */
	public void moreItem(LinkedHashSet<Comment> listMore) {
		if (listMore != null) {
			commSet.addAll(listMore);
			setToList();
		}
		notifyDataSetChanged();
	}
}
