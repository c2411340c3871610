/*
 * Lists TaskListItem entries as rows with alternating backgrounds, a medal image, a numbered task
 * label and shortened content, followed by one footer row. The constructor's list is used directly
 * as the data. getCount adds one for the footer, and getView inflates the footer layout whenever
 * the position equals the list size. When a medal image finishes loading, the listener stores the
 * bitmap on the item at that row's index.
 */
package com.landedor.kj.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.kj.model.TaskListItem;
import com.landedor.utils.NumberFormatUtil;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class TaskItemAdapter extends GexingKJBaseAdapter<TaskListItem> {

	private List<TaskListItem> items = new ArrayList<TaskListItem>();
	private Context context;
	private ImageLoader imageLoader;
	private int position;
	private ListView mListView;

	public void setListView(ListView listView){
		this.mListView = listView;
	}
	public TaskItemAdapter(Context context,List<TaskListItem> items) {
		super(context);
		this.context = context;
		this.items = items;
		imageLoader = ImageLoader.getInstance();
	}



	@Override
	public int getCount() {
		// one extra row for the footer
		return items.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Only positions below items.size() have a backing item; the footer position has none.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The footer is inflated anew on each call and is never taken from convertView.
		if(position == items.size()){
			convertView = inflate(R.layout.kj_news_center_sanjiao);
		}else{
			this.position = position;
			// A recycled view is kept only if its tag is a TaskViewHolder, so a recycled footer
			// row (which has no such tag) is replaced by a task row layout.
			if(convertView == null || !(convertView.getTag() instanceof TaskViewHolder)){
				convertView = inflate(R.layout.kj_task_list_item);
			}
			// A fresh holder is built every call and stored as the tag, which is what the reuse
			// check above looks for.
			final TaskViewHolder holder = new TaskViewHolder();

			// Even positions get bg1 and odd positions get bg2, so row 0 uses bg1 and row 1 uses
			// bg2.
			if (position%2 == 0) {
				convertView.setBackgroundDrawable(getDrawable(R.drawable.kj_list_item_bg1));
			}else {
				convertView.setBackgroundDrawable(getDrawable(R.drawable.kj_list_item_bg2));
			}
			holder.imageView = findImageViewById(R.id.kj_task_list_item_iv_medal, convertView);
			// A final copy of the position lets the asynchronous listener write back to the right
			// item.
			final int i = position;
			imageLoader.displayImage(items.get(position).getJiangzhang_pic(), holder.imageView, new ImageLoadingListener() {


				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					debug("call back in task adapter");
					if(loadedImage == null){
						debug("bitmap is null");
					}else{
						// This check keeps the write inside the list if the list has shrunk before
						// the load finished.
						if(items.size()>i){
							items.get(i).setBitmap(loadedImage);
						}
					}


				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			holder.tvTaskName = findTextViewById(R.id.kj_task_list_item_tv_name, convertView);
			holder.tvTaskContent = findTextViewById(R.id.kj_task_list_item_tv_content, convertView);
			convertView.setTag(holder);
			// The label is a fixed prefix plus the 1-based row number, so position 0 shows number
			// 1.
			holder.tvTaskName.setText("任务"+NumberFormatUtil.formatInteger(position+1));
			// Content longer than 21 characters is cut to its first 21 plus "...", so 30
			// characters become 21 plus the ellipsis; exactly 21 characters are shown whole.
			if(items.get(position).getTask_content().length()>21){
				holder.tvTaskContent.setText(items.get(position).getTask_content().substring(0, 21)+"...");
			}else{
				holder.tvTaskContent.setText(items.get(position).getTask_content());
			}
		}
		return convertView;
	}
	private class TaskViewHolder {
		ImageView imageView;
		TextView tvTaskName;
		TextView tvTaskContent;
	}

}
