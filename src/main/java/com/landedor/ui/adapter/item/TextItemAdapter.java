/*
 * Base adapter for text_list_item rows with a main text and an optional second text (text_ql)
 * marked by a love icon. initText fills both views and attaches a new TextOnClickListener for the
 * current item to each, so tapping either one opens alertCopy for that row. alertCopy records the
 * item, then offers copy, share and, for the owning user, delete. The recorded item is what
 * deleteItem(T) later forwards to ItemAdapter.
 */
package com.landedor.ui.adapter.item;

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

import com.landedor.inter.MoreView;
import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.model.TextItem;
import com.landedor.ui.adapter.base.ItemAdapter;
import com.landedor.ui.base.PageActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.TypeUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;

import java.util.LinkedHashSet;

public abstract class TextItemAdapter<T extends TextItem> extends ItemAdapter<T> {
	protected String typeName;

	public TextItemAdapter(Context context, LinkedHashSet<T> itemSet,
			ListView listView, String type, Class modelClass, String typeName,
			boolean hasUser, MoreView moreView) {
		super(context, itemSet, listView, type, modelClass, true,
				R.layout.text_list_item, hasUser, moreView);
		this.typeName = typeName;
	}

	protected void init() {
		initCommon();
		initText();
	}

	protected void initText() {
		String text = item.getText();
		vh.contentText = (TextView) itemView.findViewById(R.id.text_list_item_tv_text);
		vh.contentText.setText(text);
		// A new listener is attached on every bind, so a recycled row acts on the item it now
		// shows.
		vh.contentText.setOnClickListener(new TextOnClickListener(item));

		String text_ql = item.getText_ql();
		vh.contentTextQl = (TextView) itemView.findViewById(R.id.text_list_item_tv_text_ql);

		vh.iv_qingming_love = (ImageView) itemView.findViewById(R.id.text_list_item_im_love);

		// A blank or null text_ql hides both the second text and the love icon.
		vh.iv_qingming_love.setVisibility(StringUtils.isNotBlank(text_ql) ? View.VISIBLE : View.GONE);
		vh.contentTextQl.setVisibility(StringUtils.isNotBlank(text_ql) ? View.VISIBLE : View.GONE);
		vh.contentTextQl.setText(text_ql);
		vh.contentTextQl.setOnClickListener(new TextOnClickListener(item));
	}

	private class TextOnClickListener implements View.OnClickListener {

		protected T operateItem;

		public TextOnClickListener(T operateItem) {
			this.operateItem = operateItem;
		}

		public void onClick(View v) {
			alertCopy(operateItem);
		}
	}

/**
 * Item last passed to alertCopy; deleteItem(T) reads it.
 */
private TextItem deleteItem;
	
	/**
	 * Ignores its argument and forwards the stored item, so the row removed is the one whose menu
	 * was opened last. Before any alertCopy call, null is forwarded.
	 */
	@SuppressWarnings("unchecked")
	public void deleteItem(T t){
		super.deleteItem((T) deleteItem);
	}

	/**
	 * 显示复制、分享或删除对话框
	 */
	protected void alertCopy(final TextItem deletItem) {

		this.deleteItem = deletItem;
		String[] menu;
		// A null user counts as not the owner. The non-owner menu has three entries, so index 2
		// there is cancel, and case 2's ownership test makes it do nothing.
		if (MainService.user != null && MainService.user.getId() == deletItem.getUserID()) {
			menu = new String[] { "复制" + typeName, "分享" + typeName, "删除" + typeName, "取消" };
		} else {
			menu = new String[] { "复制" + typeName, "分享" + typeName, "取消" };
		}
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setItems(menu, new DialogInterface.OnClickListener() {
					
					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int which) {
				        switch (which)
						{
				        case 0:
				    		ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				    		// Copying joins the two texts with a space, so "Hi" and "there" give
				    		// "Hi there"; a blank text_ql copies only the main text.
				    		String text = deletItem.getText();
							String text_ql = deletItem.getText_ql();
							if (StringUtils.isNotBlank(text_ql)) {
								text = text + " " + text_ql;
							}
							clipBoard.setText(text);
							Toast.makeText(context, typeName + "已成功复制", 100).show();
							break;
				        case 1:
				        	Intent intent = new Intent(Intent.ACTION_SEND); 
				            intent.setType("text/plain"); 
				            // The share text is the item URL from TypeUtils, a fixed tag, typeName
				            // between # marks, then the text. When text_ql is non-null, "," and
				            // text_ql follow, so an empty text_ql still adds the comma.
				            intent.putExtra(Intent.EXTRA_TEXT, deletItem.getText_ql() != null ? (TypeUtils.getItemUrl(type, deletItem) + " @个性网#" + typeName + "#" + deletItem.getText() + "," + deletItem.getText_ql()) 
				            		: (TypeUtils.getItemUrl(type, deletItem) + " @个性网#" + typeName + "#" + deletItem.getText()));               
				            context.startActivity(Intent.createChooser(intent, "选择分享方式"));
							break;
				        case 2:
				        	if (MainService.user != null && MainService.user.getId() == deletItem.getUserID()) {
								AlertDialog.Builder ab = new AlertDialog.Builder(context);
								ab.setTitle("删除");
								ab.setMessage("是否真的删除？");
								ab.setPositiveButton("删除", new DialogInterface.OnClickListener() {							
									public void onClick(DialogInterface dialog,int which) {
										// Ownership is tested again at confirmation time, reading
										// MainService.user afresh.
										if (MainService.user != null && MainService.user.getId() == deletItem.getUserID()) {
											Task task = new Task(((PageActivity)context).getActID(), 38, UrlUtils.delete(deletItem.getId(), type));
										}
									}
								});
								ab.setNegativeButton("取消", null);
								// Consuming KEYCODE_BACK keeps the confirmation open until one of
								// its buttons is pressed.
								ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
									public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
										return keyCode == KeyEvent.KEYCODE_BACK;							
									}
								});
								ab.create().show();
							}
				        	break;
				        case 3:
				          break;
						}
					}
				}).show();
	}

}
