/*
 * Lays out an album as a ListView of rows with two photos each, followed by one footer row that
 * asks for the next page. getCount works out the number of photo rows and stores it in the size
 * field, which getView then uses to recognise the footer position, so getCount must run before
 * getView. When the footer is bound and the AlbumFinalActivity page is not -1, an empty message
 * with what 4 goes to the handler given to setHandler; addItems then appends a page and refreshes
 * the list. Photos load through ImageLoader with options that pass the current user's verify
 * string to the downloader, and taps on either cell report the photo's index to the registered
 * listener.
 */
package com.landedor.kj.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.landedor.kj.model.Photo;
import com.landedor.kj.ui.itemfinal.AlbumFinalActivity;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import gexing.ui.framework.download.FDataDownload;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;

public class PhotoListViewAdapter extends GexingKJBaseAdapter<Photo> {
	private View bottom;
	onPhotoClickedLisener photoClickLisener;
	private Handler mHandler;

	class PhotoViewHolder {
		public ImageView photoLeft;
		public ImageView photoRight;
	}

	private PhotoViewHolder vh = new PhotoViewHolder();

	private ListView mListView;

	CookieStore cookie = FDataDownload.cookieStore;
	HttpContext httpContext = new BasicHttpContext();
	HttpClient client = new DefaultHttpClient();
	File cacheDir;
	private ImageLoader universalImageLoader;

	private DisplayImageOptions options;

	public PhotoListViewAdapter(Context context) {
		super(context);
		cacheDir = StorageUtils.getCacheDirectory(context);
		// The shared FDataDownload cookie store is registered under the standard http.cookie-store
		// attribute of the HttpContext.
		httpContext.setAttribute("http.cookie-store", cookie);
		universalImageLoader = ImageLoader.getInstance();
		String verify = "";
		// Any failure reading the SSO user, including a missing user object, falls back to an
		// empty verify string, so construction still succeeds.
		try {
			if (GeXingSSOManager.getInstance().getCurrentUserObj()
					.getUserVerify() != null) {
				verify = GeXingSSOManager.getInstance().getCurrentUserObj()
						.getUserVerify();
			} else {
				verify = "";
			}
		} catch (Exception e) {
			verify = "";

		}

		// resetViewBeforeLoading clears a recycled ImageView before the new photo arrives, RGB_565
		// uses two bytes per pixel, and the verify string reaches the downloader as its extra.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				// 加载图片前恢复ImageView状态
				.cacheOnDisc()
				// 开启硬盘缓存
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 以什么方式解析
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.displayer(new FadeInBitmapDisplayer(300))
				// 渐现显示300毫秒
				.extraForDownloader(verify)
				// 设置附带Cookie的verify
				.build();
	}

	public PhotoListViewAdapter(Context context, ArrayList<Photo> items) {
		this(context);
		itemList = items;

	}

	public PhotoListViewAdapter(Context context, ListView listview) {
		this(context);
		mListView = listview;
	}

	public void setItems(ArrayList<Photo> items) {
		itemList = items;
	}

	public void setListView(ListView listview) {
		mListView = listview;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Number of photo rows, not counting the footer; written by getCount and read by getView to
	 * find the footer position.
	 */
	private int size;

	@Override
	public int getCount() {
		if (itemList == null)
			return 0;
		size = itemList.size();
		// Rows are the photo count halved and rounded up: 5 photos give (5 - 1) / 2 + 1 = 3 rows
		// and 4 photos give 2, so getCount returns 4 and 3 once the footer is added.
		if (size % 2 != 0) {
			size = (size - size % 2) / 2 + 1;
		} else {
			size /= 2;
		}
		// one extra row for the bottom view
		return size + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a Photo, since each row holds two photos.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		debug("position:" + position + "/size:" + size);

		// The footer view is built once and returned for every footer request; it never comes from
		// convertView.
		if (position == size) {
			if (bottom == null) {
				bottom = inflate(R.layout.kj_common_list_item_bottom);
				BitmapDrawable bg = (BitmapDrawable) getDrawable(R.drawable.list_user_sanjiao);
				bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				bottom.findViewById(R.id.kj_common_list_item_bottom_iv_bottom)
						.setBackgroundDrawable(bg);
			}
			// A page of -1 means there are no more pages; otherwise each binding of the footer
			// triggers a load, so mHandler must be set and context must be an AlbumFinalActivity.
			if (((AlbumFinalActivity) context).getPage() != -1) {
				bottom.findViewById(R.id.kj_common_list_item_bottom_ll_loadmore).setVisibility(View.VISIBLE);
				bottom.findViewById(R.id.kj_common_list_item_bottom_ll_sanjiao).setVisibility(View.GONE);
				debug("load more page");
				mHandler.sendEmptyMessage(4);
			} else {
				bottom.findViewById(R.id.kj_common_list_item_bottom_ll_loadmore).setVisibility(View.GONE);
				debug("no more load in page");
			}
			return bottom;
		}
		// A recycled view without the photo container, such as the footer, is not reused; a photo
		// row is inflated instead.
		if (convertView == null || convertView.findViewById(R.id.kj_album_photo_list_item_rl_image)==null) {
			convertView = inflate(R.layout.kj_album_photo_list_item);
		}
		debug(position * 2 + ":" + itemList.size());
		// Row n shows items 2n and 2n + 1; row 2 shows items 4 and 5.
		if (position * 2 < itemList.size()) {
			final int pos = position * 2;
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.kj_album_photo_list_item_iv_left);
			// Clearing the bitmap first stops a recycled row from showing the old photo while the
			// new one loads.
			iv.setImageBitmap(null);
			universalImageLoader.displayImage(itemList.get(position * 2)
					.getPhoto_url(), iv, options);

			// Items get one-based positions: item 4 in row 2 is given position 5.
			itemList.get(position * 2).setPosition(position * 2 + 1);
			isNull("iv", iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pos is the zero-based index into itemList; a listener must be registered
					// before any photo is tapped.
					photoClickLisener.clicked(pos);

				}
			});
			convertView.findViewById(R.id.kj_album_photo_list_item_ll_left)
					.setVisibility(View.VISIBLE);
			debug("set visible " + pos);
		} else {
			convertView.findViewById(R.id.kj_album_photo_list_item_ll_left)
					.setVisibility(View.INVISIBLE);
		}

		debug(position * 2 + 1 + ":" + itemList.size());
		if (position * 2 + 1 < itemList.size()) {
			final int pos = position * 2 + 1;
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.kj_album_photo_list_item_iv_right);
			iv.setImageBitmap(null);
			universalImageLoader.displayImage(itemList.get(position * 2 + 1)
					.getPhoto_url(), iv, options);

			itemList.get(position * 2 + 1).setPosition(position * 2 + 2);
			isNull("iv", iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photoClickLisener.clicked(pos);

				}
			});

			convertView.findViewById(R.id.kj_album_photo_list_item_ll_right)
					.setVisibility(View.VISIBLE);

			debug("set visible " + pos);
		} else {
			// INVISIBLE rather than GONE keeps the empty right cell's space, so a single photo in
			// the last row stays in the left half.
			convertView.findViewById(R.id.kj_album_photo_list_item_ll_right)
					.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public interface onPhotoClickedLisener {
		public void clicked(int position);
	}

	public void setOnPhotoClickedLisener(onPhotoClickedLisener lisener) {
		photoClickLisener = lisener;
	}

	public void addItems(ArrayList<Photo> items) {
		debug("page in adapter add items");
		// itemList must already be non-null; with 5 photos and 4 added, the first new photo fills
		// the empty right cell and rows grow from 3 to 5.
		itemList.addAll(items);
		this.notifyDataSetChanged();
	}
}
