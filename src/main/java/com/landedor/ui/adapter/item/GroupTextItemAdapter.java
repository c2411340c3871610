/*
 * Base adapter for rows built from group_text_list_item, with a copy/share/delete menu that
 * depends on who owns the item. init runs initCommon and then the initText hook, which subclasses
 * such as QQGroupAdapter override to fill the text area. alertCopy stores the tapped QQGroup in
 * deleteItem and shows a list dialog whose entries depend on whether MainService.user owns that
 * group. The chosen index is then handled in one switch, and each later step reads
 * MainService.user again before it proceeds.
 */
package com.landedor.ui.adapter.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.landedor.inter.MoreView;
import com.landedor.logic.MainService;
import com.landedor.model.Item;
import com.landedor.model.QQGroup;
import com.landedor.model.Task;
import com.landedor.ui.adapter.base.ItemAdapter;
import com.landedor.ui.base.PageActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;

import java.util.LinkedHashSet;

public abstract class GroupTextItemAdapter<T extends Item> extends
		ItemAdapter<T> {
	/**
	 * Last group passed to alertCopy; each opening of the menu overwrites it.
	 */
	private QQGroup deleteItem;
	/**
	 * Suffix for every menu label and for the copy toast; for example, QQGroupAdapter's 分组 yields
	 * 复制分组.
	 */
	protected String typeName;

	/**
	 * Fixes the row layout to group_text_list_item and passes true as ItemAdapter's flag; the
	 * other arguments go through unchanged.
	 */
	public GroupTextItemAdapter(Context context, LinkedHashSet<T> itemSet,
			ListView listView, String type, Class modelClield,
			String typeName, boolean hasUser, MoreView moreView) {
		super(context, itemSet, listView, type, modelClield, true,
				R.layout.group_text_list_item, hasUser, moreView);
		this.typeName = typeName;
	}

	protected void init() {
		initCommon();
		initText();
	}

	/**
	 * Default hook leaves the text area untouched; subclasses override it to render item content.
	 */
	protected void initText() {

	}

	/**
	 * 显示复制、分享或删除对话框
	 */
	protected void alertCopy(final QQGroup deletItem) {
		this.deleteItem = deletItem;
		String[] menu;
		// The owner gets four entries (copy, share, delete, cancel); everyone else gets three
		// (copy, share, cancel). A null user counts as not the owner.
		if (MainService.user != null && MainService.user.getId() == deletItem.getUserID()) {
			menu = new String[] { "复制" + typeName, "分享" + typeName, "删除" + typeName,
					"取消" };
		} else {
			menu = new String[] { "复制" + typeName, "分享" + typeName, "取消" };
		}
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setItems(menu, new DialogInterface.OnClickListener() {
					
					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int which) {
				        // which is the index in the menu built above, so in the three-entry menu
				        // index 2 means cancel. Case 2 repeats the ownership test, which fails for
				        // non-owners and so does nothing.
				        switch (which)
						{
				        case 0:
				    		ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				    		String text = "aaaaa";
							String text_ql ="aaaaa";
							if (StringUtils.isNotBlank(text_ql)) {
								text = text + " " + text_ql;
							}
							clipBoard.setText(text);
							Toast.makeText(context, typeName + "已成功复制", 100).show();
							break;
				        case 1:
				        	Intent intent = new Intent(Intent.ACTION_SEND); 
				            intent.setType("text/plain"); 				            
				            context.startActivity(Intent.createChooser(intent, "选择分享方式"));
							break;
				        case 2:
				        	if (MainService.user != null && MainService.user.getId() == deletItem.getUserID()) {
								// Deleting needs a second confirmation dialog; its negative button
								// just closes it.
								AlertDialog.Builder ab = new AlertDialog.Builder(context);
								ab.setTitle("删除");
								ab.setMessage("是否真的删除？");
								ab.setPositiveButton("删除", new DialogInterface.OnClickListener() {						
									public void onClick(DialogInterface dialog,int which) {
										if (MainService.user != null && MainService.user.getId() == deletItem.getUserID()) {
											Task task = new Task(((PageActivity)context).getActID(), 38, UrlUtils.delete(deletItem.getId(), type));
										}
									}
								});

								ab.setNegativeButton("取消", null);

								// Returning true for KEYCODE_BACK consumes the back key, so the
								// confirmation closes only through its buttons.
								ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
									public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
										return keyCode == KeyEvent.KEYCODE_BACK;						
									}
								});
								ab.create().show();
							}
				        	break;
				        // Cancel in the owner's four-entry menu; a setItems dialog dismisses
				        // itself when an entry is tapped.
				        case 3:
				          break;
						}
					}
				}).show();
	}

	private class TextOnClickListener implements View.OnClickListener {

		protected T operateItem;

		public TextOnClickListener(T operateItem) {
			this.operateItem = operateItem;
		}

		public void onClick(View v) {

		}
	}
}
