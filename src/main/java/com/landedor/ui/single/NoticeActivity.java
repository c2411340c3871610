/*
 * Shows one user's notices as a list, with paging state and per-item delete. onCreate and the
 * refresh/retry buttons post a type-26 Task for page 1. refresh either fills a new NoticeAdapter
 * or shows an empty or error panel, depending on the response code. Tapping an item that has a
 * nickname view offers deletion, which posts a type-48 Task whose JSON reply decides whether the
 * adapter drops the row. Type 27 appends further pages, and page becomes -1 once a page comes back
 * empty.
 */
package com.landedor.ui.single;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.model.NoticeList;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.adapter.gexing.NoticeAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity{
	private ListView listView;
	private NoticeAdapter adapter;
	private LinearLayout progressLl;
	private LinearLayout noneLl;
	/**
	 * -1 when the intent carries no "uid" extra.
	 */
	private long uid;
	/**
	 * Next page to request; -1 means no further pages.
	 */
	private int page = 1;
	private AlertDialog alertDialog;
	/**
	 * Set when the delete dialog opens and read when the type-48 reply arrives, so it tracks one
	 * pending delete at a time.
	 */
	protected int deletePosition;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		uid = getIntent().getLongExtra("uid", -1);
		listView=(ListView) this.findViewById(R.id.notice_lv);
		progressLl = this.findLinearLayoutById(R.id.notice_ll_progress);
		noneLl = this.findLinearLayoutById(R.id.notice_ll_noitem);
		this.findImageButtonById(R.id.notice_ib_return).setOnClickListener(this);
		this.findImageButtonById(R.id.notice_ib_refresh).setOnClickListener(this);
		new Task(actID, 26, UrlUtils.getNoticeList(uid,page));
		
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_item_fl_avatar:
			// getPositionForView maps the clicked avatar inside a row back to that row's adapter
			// position, and the item there is cast to User.
			int position = listView.getPositionForView(v);
			User user = (User) adapter.getItem(position);
			Intent intent = new Intent(this,UserInfoActivity.class);
			intent.putExtra("uid", user.getId());
			startActivity(intent);
			animationForNew();
			break;
		case R.id.notice_ib_return:
			this.finish();
			animationForOld();
			break;
		case R.id.notice_ib_refresh:
		// Both buttons restart from page 1 and show the progress panel until the reply arrives.
		case R.id.notice_bt_retry:  //刷新该页
			this.setShow(progressLl, true);
			page = 1;
			new Task(actID, 26, UrlUtils.getNoticeList(uid,page));
			break;
		default:
			break;
		}
	}


	@Override
	public void refresh(Task task) {
		switch(task.getTaskType()){
		case 26:
			// Incremented on arrival, so after page 1 loads the next request would be page 2.
			page ++;
			final NoticeList noticeList = (NoticeList)task.getData();
			if(noticeList==null || noticeList.getList()==null||noticeList.getList().size()==0){
				page = -1;
				Button retryBt = findButtonById(R.id.notice_bt_retry);
				retryBt.setOnClickListener(this);
				TextView noneTv = findTextViewById(R.id.notice_tv_none);
				//真的没消息
				if(task.getResponseCode() == 200){
					noneTv.setText("啥也木有啊");
					retryBt.setVisibility(View.GONE);
					//返回失败
				}else {
					noneTv.setText("数据读取失败，请重试");
					retryBt.setVisibility(View.VISIBLE);
				}
				noneLl.setVisibility(View.VISIBLE);
				
			}else {
				noneLl.setVisibility(View.GONE);
				// A fresh adapter replaces the whole list on every type-26 reply instead of
				// appending.
				adapter = new NoticeAdapter(this,noticeList,listView);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						
						// Only rows containing the nickname view get the delete dialog.
						if(view.findViewById(R.id.message_item_tv_nickname)!=null){
							deletePosition = position;
							new AlertDialog.Builder(NoticeActivity.this).setItems(new String[]{"删除","取消"}, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										alertDialog = getAlertDialog();
										// Deletes by the adapter's item id for the tapped row; the
										// dialog from getAlertDialog stays up until the reply.
										new Task(actID, 48,UrlUtils.deleteNotice(adapter.getItemId(position)));
										break;
	
									default:
										break;
									}
								}
							}).show();
						}
					}
				});
			}
			progressLl.setVisibility(View.GONE);
			break;
		case 27:
			page ++;
			NoticeList listMore = (NoticeList) task.getData();
			// Even an empty or null page is passed to moreItem after page is set to -1.
			if(listMore==null || listMore.getList()==null||listMore.getList().size()==0){
				page = -1;
			}
			adapter.moreItem(listMore);
			break;
		case 48:
			alertDialog.cancel();
			try {
				JSONObject jo = new JSONObject((String) task.getData());
				if(jo.getString("result").equals("ok")){
					toast("删除通知成功");
					adapter.deleteNotice(deletePosition);
				}else {
					toast("删除通知失败");
				}
			} catch (JSONException e) {
				exception(e);
				toast("删除通知失败");
			}
			break;
		}
	}

	public int getPage() {
		return page;
	}

	public long getUid() {
		return uid;
	}
	
	
	
}
