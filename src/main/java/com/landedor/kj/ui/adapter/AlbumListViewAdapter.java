/*
 * Shows albums in a list where each row holds three slots. Row p shows the albums at indices 3p,
 * 3p+1 and 3p+2. A slot with no album is made invisible. An album whose id is -1 in the left slot
 * is drawn as a create-album tile instead. Taps are sent to the two listener interfaces, not to
 * the list's item clicks. The album list must be passed through the constructor or setItems,
 * because getView bounds its indices by itemCount, which only those two set.
 */
package com.landedor.kj.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;

public class AlbumListViewAdapter extends
		GexingKJBaseAdapter<com.landedor.kj.model.Album> {
	private Handler mHandler;
	private ListView mListView;
	private Context context;
	private DisplayImageOptions options;
	private onAlbumItemClickedLisenter albumLisenter;
	private onCreateNewAlbumClickedLisenter newAlbumLisenter;
	/**
	 * Cached size of itemList that getView compares slot indices against. It must be updated
	 * whenever itemList is replaced.
	 */
	private int itemCount;
	/**
	 * Index of the slot being filled. It is shared across getView calls and is only meaningful
	 * during one call.
	 */
	private int curPos;
	private ImageLoader imageLoader;

	/**
	 * A single holder shared by every row. Its fields are overwritten on each getView call and are
	 * not attached to any view.
	 */
	protected AlbumViewHolder vh = new AlbumViewHolder();

	public AlbumListViewAdapter(Context context) {
		super(context);
		// Stays empty when there is no verify value or when reading the current user throws. The
		// exception is swallowed so the adapter can still be built.
		String verify = "";
		try {
			if (GeXingSSOManager.getInstance().getCurrentUserObj()
					.getUserVerify() != null) {
				verify = GeXingSSOManager.getInstance()
						.getCurrentUserObj().getUserVerify();
			} else {
				verify = "";
			}
		} catch (Exception e) {

		}
		// Images are cached on disc, decoded in RGB_565 with power-of-two sampling, and faded in
		// over 300 ms. The verify value is handed to the downloader as extra data.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.extraForDownloader(verify)
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	public AlbumListViewAdapter(Context context,
			ArrayList<com.landedor.kj.model.Album> items) {
		this(context);
		itemList = items;
		itemCount = items.size();
	}

	public void setItems(ArrayList<com.landedor.kj.model.Album> items) {
		itemList = items;
		itemCount = itemList.size();
	}

	public void setListView(ListView listview) {
		this.mListView = listview;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	private int size;

	@Override
	public int getCount() {
		if (itemList == null) {
			return 0;
		} else {
			// Rows = floor(n/3) + 1. For example, with n = 7: 7 - 7 % 3 = 6, then 6 / 3 = 2, plus
			// 1 gives 3 rows, covering indices 0 to 8, so slots 7 and 8 are hidden.
			size = itemList.size();
			size = (size - size % 3);
			size = size / 3;
			return size + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index itself, not an Album.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so no state carries
		// over from a recycled row.
		convertView = inflate(R.layout.kj_album_list_item);
		//左边
		curPos = 3 * position;
		if (curPos < itemCount) {
			// The id -1 check is made only for the left slot. It hides the normal album layout and
			// shows the create tile.
			if (itemList.get(curPos).getId() == -1) {
				findLinearLayoutById(R.id.kj_album_list_item_ll_create,
						convertView).setVisibility(View.VISIBLE);
				findRelativeLayoutById(R.id.kj_album_list_item_rl1,
						convertView).setVisibility(View.GONE);
				vh.imageCreate = findImageViewById(
						R.id.kj_album_list_item_iv_create, convertView);
				vh.imageCreate.setImageDrawable(getDrawable(R.drawable.kj_album_create));
				vh.imageCreate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// newAlbumLisenter must be set before this tile is tapped, because it is
						// called without a null check.
						newAlbumLisenter.onClicked();
					}
				});
			} else {
				vh.imageLeft = findImageViewById(R.id.kj_album_list_item_iv1,
						convertView);
				imageLoader.displayImage(itemList.get(curPos).getCover(), vh.imageLeft,
						options);
				vh.textNameMid = findTextViewById(
						R.id.kj_album_list_item_tv1_name, convertView);
				vh.textNameMid.setText(itemList.get(curPos).getName());
				vh.textCountMid = findTextViewById(
						R.id.kj_album_list_item_tv1_count, convertView);
				vh.textCountMid.setText(Integer.toString(itemList.get(curPos)
						.getCount()));
				vh.rlLeft = findRelativeLayoutById(R.id.kj_album_list_item_rl1,
						convertView);
				// The Album is stored as the tag, so the listener can get it back from the clicked
				// view with getTag.
				vh.rlLeft.setTag(itemList.get(curPos));
				vh.rlLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						albumLisenter.onClicked(v);
					}
				});
				findRelativeLayoutById(R.id.kj_album_list_item_rl1, convertView)
						.setVisibility(View.VISIBLE);
			}
		} else {
			// INVISIBLE rather than GONE keeps the empty slot's space, so the remaining slots stay
			// in their columns.
			findRelativeLayoutById(R.id.kj_album_list_item_rl1, convertView)
					.setVisibility(View.INVISIBLE);
		}
		 // 中间
		 curPos = 3 * position + 1;
		 // The middle slot fills the same holder fields that the right slot overwrites below, so
		 // after a call the holder only reflects the last slot filled.
		 if (curPos < itemCount) {
		 vh.imageMid = findImageViewById(R.id.kj_album_list_item_iv2,
		 convertView);
		 imageLoader.displayImage(itemList.get(curPos).getCover(), vh.imageMid,
		 options);
		 vh.textNameRight = findTextViewById(R.id.kj_album_list_item_tv2_name,
		 convertView);
		 vh.textNameRight.setText(itemList.get(curPos).getName());
		 vh.textCountRight = findTextViewById(
		 R.id.kj_album_list_item_tv2_count, convertView);
		 vh.textCountRight.setText(Integer.toString(itemList.get(curPos)
		 .getCount()));
		 vh.rlRight = findRelativeLayoutById(R.id.kj_album_list_item_rl2,
		 convertView);
		 vh.rlRight.setTag(itemList.get(curPos));
		 vh.rlRight.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 // 处理事件
		 albumLisenter.onClicked(v);
		 }
		 });
		 findRelativeLayoutById(R.id.kj_album_list_item_rl2,
		 convertView).setVisibility(View.VISIBLE);
		 } else {
		 findRelativeLayoutById(R.id.kj_album_list_item_rl2,
		 convertView).setVisibility(View.INVISIBLE);
		 }
		 // 右边
		 curPos = 3 * position + 2;
		 if (curPos < itemCount) {
		 vh.imageRight = findImageViewById(R.id.kj_album_list_item_iv3,
		 convertView);
		 imageLoader.displayImage(itemList.get(curPos).getCover(), vh.imageRight,
		 options);
		 vh.textNameRight = findTextViewById(R.id.kj_album_list_item_tv3_name,
		 convertView);
		 vh.textNameRight.setText(itemList.get(curPos).getName());
		 vh.textCountRight = findTextViewById(
		 R.id.kj_album_list_item_tv3_count, convertView);
		 vh.textCountRight.setText(Integer.toString(itemList.get(curPos)
		 .getCount()));
		 vh.rlRight = findRelativeLayoutById(R.id.kj_album_list_item_rl3,
		 convertView);
		 vh.rlRight.setTag(itemList.get(curPos));
		 vh.rlRight.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 // 处理事件
		 albumLisenter.onClicked(v);
		 }
		 });
		 findRelativeLayoutById(R.id.kj_album_list_item_rl3,
		 convertView).setVisibility(View.VISIBLE);
		 } else {
		 findRelativeLayoutById(R.id.kj_album_list_item_rl3,
		 convertView).setVisibility(View.INVISIBLE);
		 }

		return convertView;
	}

	public void setOnCreateNewAlbumClickedListender(
			onCreateNewAlbumClickedLisenter lisenter) {
		this.newAlbumLisenter = lisenter;
	}

	/**
	 * albumLisenter must be set before any album slot is tapped, because the click handlers call
	 * it directly.
	 */
	public void setOnAlbumItenClickedLisenter(onAlbumItemClickedLisenter lisenter) {
		this.albumLisenter = lisenter;
	}

	public interface onCreateNewAlbumClickedLisenter {
		public void onClicked();
	}

	public interface onAlbumItemClickedLisenter {
		public void onClicked(View view);
	}

	/**
	 * Rows are never enabled as list items, so selection and row clicks do not apply. Only the
	 * per-slot click listeners react to taps.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * 专辑item中的组件类
	 * 
	 */
	class AlbumViewHolder {
		/**
		 * Views of one row, filled again each time getView runs.
		 */
		public RelativeLayout rlLeft;
		public RelativeLayout rlMid;
		public RelativeLayout rlRight;
		public ImageView imageLeft;
		public ImageView imageMid;
		public ImageView imageRight;
		public ImageView imageCreate;
		public TextView textNameLeft;
		public TextView textCountLeft;
		public TextView textNameRight;
		public TextView textCountRight;
		public TextView textNameMid;
		public TextView textCountMid;
	}
}
