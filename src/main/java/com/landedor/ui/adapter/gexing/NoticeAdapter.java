/*
 * Adapter for a paged notice list shown inside NoticeActivity, with a trailing "load more" row.
 * getCount asks the activity's page whether that row exists, and drawing the row builds a Task for
 * the next page; moreItem appends further notices. Each notice row shows a time, a sender nickname
 * from NoticeList and HTML-rendered text. It also shows an avatar unless the notice's source is 0.
 */
package com.landedor.ui.adapter.gexing;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.model.Notice;
import com.landedor.model.NoticeList;
import com.landedor.model.Task;
import com.landedor.model.ViewHolder;
import com.landedor.ui.adapter.base.GexingBaseAdapter;
import com.landedor.ui.single.NoticeActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.CircularImage;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class NoticeAdapter extends GexingBaseAdapter {

	private NoticeList noticeList;
	private ArrayList<Notice> notices;

	protected ViewHolder vh = new ViewHolder();

	protected DisplayImageOptions options;
	protected ListView listView;

	// 缓存图片
	protected ImageLoader imageLoader;

	public NoticeAdapter(Context context, NoticeList noticeList, ListView listView) {
		super(context);
		this.noticeList = noticeList;
		this.notices = noticeList.getList();
		this.listView = listView;

		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imageLoader = ImageLoader.getInstance();
	}

	public void moreItem(NoticeList noticeList) {
		// Null or empty pages add nothing but still trigger a redraw.
		if(noticeList != null && noticeList.getList() != null && noticeList.getList().size() > 0)
		{
			this.notices.addAll(noticeList.getList());
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// An empty list gives no rows. A page of -1 drops the footer; otherwise one extra row is
		// added, so 20 notices give 21 rows. The cast requires context to be a NoticeActivity.
		return (notices == null || notices.size() == 0) ? 0
				: ((NoticeActivity)context).getPage() == -1 ? notices.size()
						: notices.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the same object for every position.
		return noticeList.getXiaoge();
	}

	@Override
	public long getItemId(int position) {
		// The footer position has no notice, so it reports id 0.
		return position == notices.size() ? 0L : notices.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (position == notices.size()) {
			// 加载更多
			v = inflate(R.layout.more);
			NoticeActivity act = (NoticeActivity) context;
			// Built each time the footer row is drawn, from the activity's id, code 27 and the
			// notice-list URL for the activity's current uid and page.
			new Task(act.getActID(), 27, UrlUtils.getNoticeList(act.getUid(), act.getPage()));
		} else {
			// A recycled view is reused only if it is a message row; the footer layout has no
			// nickname view, so it gets replaced.
			if (convertView == null
					|| convertView.findViewById(R.id.message_item_tv_nickname) == null) {
				v = inflate(R.layout.message_item);
			} else {
				v = convertView;
			}
			final FrameLayout flHead = this.findFrameLayoutById(R.id.message_item_fl_avatar, v);
			flHead.setOnClickListener((android.view.View.OnClickListener) context);
			final Notice notice = notices.get(position);
			vh.avatarFl = (FrameLayout) v.findViewById(R.id.message_item_fl_avatar);
			// source为0是小哥 显示/隐藏
			if(notice.getSource() == 0)
			{
				vh.avatarFl.setVisibility(View.GONE);
			}
			else
			{
				vh.avatarFl.setVisibility(View.VISIBLE);
				vh.avatarLl = this.findLinearLayoutById(R.id.message_item_ll_avatar, v);
				// The avatar slot is emptied and refilled with a new CircularImage on every bind,
				// which shows the default avatar until the loader finishes.
				vh.avatarLl.removeAllViews();
				vh.avatarCiv = new CircularImage(context);
				vh.avatarLl.addView(vh.avatarCiv, LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.FILL_PARENT);
				vh.avatarCiv.setImageDrawable(getDrawable(R.drawable.default_avatar));
				// Every row whose source is not 0 shows the avatar from getXiaoge, tagged with
				// that URL plus the notice id; a blank URL keeps the default image.
				String avatarStr = noticeList.getXiaoge().getAvatar();
				vh.avatarCiv.setTag(avatarStr+notice.getId());
				if (StringUtils.isNotBlank(avatarStr)) {
					imageLoader.displayImage(avatarStr, vh.avatarCiv);
				}
			}
			

			vh.timeTv = (TextView) v.findViewById(R.id.message_item_tv_time);
			vh.timeTv.setText(notice.getFormatTime());

			vh.nickTv = (TextView) v.findViewById(R.id.message_item_tv_nickname);
			vh.nickTv.setText(noticeList.getNickName(notice.getSource()));

			vh.messageTv = (TextView) v.findViewById(R.id.message_item_tv_message);
			// Notice text is parsed as HTML before display.
			vh.messageTv.setText(Html.fromHtml(notice.getText()));
		}

		return v;
	}
	
	public void deleteNotice(int index)
	{
		// index is a position in notices; an out-of-range value throws from ArrayList.remove.
		notices.remove(index);
		notifyDataSetChanged();
	}

}
