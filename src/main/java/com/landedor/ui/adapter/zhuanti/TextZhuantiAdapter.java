/*
 * Binds plain-text topic rows in which tapping the text or the optional text_ql line opens a menu
 * to copy, share or, for the item's owner, delete it. Menu and toast labels use a display name
 * derived from the type. Opening the menu records the item in a field. A delete is confirmed in a
 * second dialog that sends a Task with code 38, and deleteItem removes the recorded item rather
 * than its argument.
 */
package com.landedor.ui.adapter.zhuanti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.model.TextItem;
import com.landedor.model.Zhuanti;
import com.landedor.ui.base.PageActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.TypeUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;

public class TextZhuantiAdapter<T extends TextItem> extends ZhuantiAdapter<T>{
	
	protected String typeName;
	
	public TextZhuantiAdapter(Context context, Zhuanti<T> zhuanti,
			ListView listView,String type) {
		super(context, zhuanti, listView, true,type, R.layout.text_list_item);
		// TypeUtils maps the type to the name used in the menu entries and in the copy toast.
		typeName = TypeUtils.getTypeName(type);
		debug("typeName:" + typeName);
	}

	// The form ZhuantiActivity builds by reflection; the topic carries its own type.
	public TextZhuantiAdapter(Context context, Zhuanti<T> zhuanti, ListView listView) {
		this(context, zhuanti, listView, zhuanti.getType());
	}

	@Override
	protected void init() {
		initCommon();
		initText();
	}

	protected void initText(){
		String text = ((TextItem)item).getText();
		vh.contentText = (TextView)itemView.findViewById(R.id.text_list_item_tv_text);
		vh.contentText.setText(text);
		// Both text views get a listener bound to this row's item, so a tap on either opens the
		// menu for that item.
		vh.contentText.setOnClickListener(new TextOnClickListener(item));
		//初始化 最后一行
		String text_ql = ((TextItem)item).getText_ql();
		vh.contentTextQl = (TextView)itemView.findViewById(R.id.text_list_item_tv_text_ql);
		vh.iv_qingming_love = (ImageView) itemView.findViewById(R.id.text_list_item_im_love);
		// The love icon and the text_ql line are shown together, and only when text_ql is
		// non-blank.
		if(StringUtils.isNotBlank(text_ql)){
			vh.iv_qingming_love.setVisibility(View.VISIBLE);
		} else {
			vh.iv_qingming_love.setVisibility(View.GONE);
		}
		vh.contentTextQl.setVisibility(StringUtils.isNotBlank(text_ql) ? View.VISIBLE : View.GONE);
		vh.contentTextQl.setText(text_ql);
		vh.contentTextQl.setOnClickListener(new TextOnClickListener(item));
	}
	
	/**
	 * alertCopy sets this to the item whose menu was opened last.
	 */
	private TextItem deleteItem;
	@Override
	public void deleteItem(T item){
		// The argument is ignored and the item recorded by alertCopy is passed on, so alertCopy
		// must have run for the item being deleted.
		super.deleteItem((T) deleteItem);
	}
	
	protected void alertCopy(final TextItem deletItem){
		this.deleteItem = deletItem;
		String[] menu;
		// Owners get four entries and everyone else gets three, so index 2 means delete for owners
		// but cancel for others.
		if(MainService.user != null && MainService.user.getId() == deletItem.getUserID()){
			menu = new String[]{"复制" + typeName,"分享" + typeName,"删除" + typeName,"取消"};
		}else{
			menu = new String[]{"复制" + typeName,"分享" + typeName,"取消"};
		}
		
		new AlertDialog.Builder(context)
        .setIcon(android.R.drawable.ic_dialog_info) 
        .setItems(menu,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					ClipboardManager clipBoard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					String text = deletItem.getText();
					String text_ql = deletItem.getText_ql();
					// Copied text joins text_ql with a space when text_ql is non-blank, e.g. "abc"
					// and "def" give "abc def".
					if(StringUtils.isNotBlank(text_ql)){
						text += " " + text_ql;
					}
					clipBoard.setText(text);
					Toast toast = Toast.makeText(context, typeName + "已成功复制", 100);
					toast.show();
					break;
				case 1:
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					// Shared text joins with a comma whenever text_ql is non-null, e.g. "abc,def".
					intent.putExtra(Intent.EXTRA_TEXT, deletItem.getText_ql() != null ? deletItem.getText() + "," + deletItem.getText_ql() : deletItem.getText());
					context.startActivity(Intent.createChooser(intent, "选择分享方式"));

				   break;
				case 2:
					// The ownership test is repeated so that index 2, which is cancel for
					// non-owners, does nothing for them.
					if(MainService.user != null && MainService.user.getId() == deletItem.getUserID()){
						AlertDialog.Builder ab = new AlertDialog.Builder(context); 
						ab.setTitle("删除");
						ab.setMessage("是否真的删除？");
						ab.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                	// MainService.user is static and is read again on confirm, not
			                	// taken from when the menu opened.
			                	if(MainService.user != null && MainService.user.getId() == deletItem.getUserID()){
			                		// The delete Task uses the hosting activity's id, so the
			                		// context must be a PageActivity.
			                		new Task(((PageActivity)context).getActID(),38,UrlUtils.delete(deletItem.getId(),type));
				    			}
			                }
			            });
						ab.setNegativeButton("取消", null);
						ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								// Back is consumed, so the confirmation closes only through its
								// buttons.
								if(keyCode == KeyEvent.KEYCODE_BACK){ 
									return true; 
								}
								return false;
							}
						});
						ab.create().show();
			    	}
					break;
				}
			}
         }
         ).show();
	}
	
	/**
	 * The listener keeps the item from bind time, so the menu acts on that item.
	 */
	private class TextOnClickListener implements View.OnClickListener{
		protected T operateItem;
		public TextOnClickListener(T operateItem){
			this.operateItem = operateItem;
		}
		@Override
		public void onClick(View v) {
			alertCopy(operateItem);
		}
	}

}
