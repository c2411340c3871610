/*
 * Fills two fixed blocks of fifteen text rows with strings and, when enabled, makes each filled
 * row open a copy menu. Each constructor stores its views and data and then calls initcontentView,
 * so all binding happens during construction. The first block always receives content. The second
 * block and the image view are shown only when content_love has entries. A clicked row goes
 * through alertCopy, which shows a two-item dialog and, on the first item, puts the row's current
 * text on the clipboard.
 */
package com.landedor.ui.adapter.itemfinal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.model.QQGroup;
import com.landedor.zipai.ui.R;

/**
 * 描述：
 *  主要是为了TextView添加上绑定的数据，并在可点击时添加复制监听
 */
public class InitQQGroupContent {
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private TextView tv7;
    private TextView tv8;
    private TextView tv9;
    private TextView tv10;
    private TextView tv11;
    private TextView tv12;
    private TextView tv13;
    private TextView tv14;
    private TextView tv15;
    private TextView tv01;
    private TextView tv02;
    private TextView tv03;
    private TextView tv04;
    private TextView tv05;
    private TextView tv06;
    private TextView tv07;
    private TextView tv08;
    private TextView tv09;
    private TextView tv010;
    private TextView tv011;
    private TextView tv012;
    private TextView tv013;
    private TextView tv014;
    private TextView tv015;
    /**
     * Holds the fifteen rows of layout1 in display order so they can be filled by index; its size
     * matches the fixed row count used below.
     */
    private TextView[] tv_arr1 = new TextView[15];
    /**
     * Same as tv_arr1 but for layout2; it stays full of nulls unless content_love is non-null and
     * non-empty.
     */
    private TextView[] tv_arr2 = new TextView[15];
    private LinearLayout layout1;
    private LinearLayout layout2;
    private ImageView love_iv;
    private String[] content;
    private String[] content_love;
    private Context context;
    /**
     * When true, every row that receives text also gets a click listener that opens the copy menu.
     */
    private boolean isclick;
    private QQGroup group;

    /**
     * Stores everything and binds at once; group is kept in a field, but initcontentView does not
     * read it.
     */
    public InitQQGroupContent( LinearLayout layout1, LinearLayout layout2, ImageView love_iv,
		String[] content, String[] content_love, Context context, boolean isclick ,QQGroup group ){
    	
    	this.layout1 = layout1;
    	this.layout2 =layout2;
    	this.love_iv = love_iv;
    	this.content = content;
    	this.content_love = content_love;
    	this.context = context;
    	this.isclick = isclick;
    	this.group = group;
    	initcontentView();
    }
    /**
     * Binds the same way as the other constructor but leaves group null.
     */
    public InitQQGroupContent(LinearLayout layout1, LinearLayout layout2, ImageView love_iv,
    		String[] content, String[] content_love, Context context, boolean isclick){

    	this.layout1 = layout1;
    	this.layout2 =layout2;
    	this.love_iv = love_iv;
    	this.content = content;
    	this.content_love = content_love;
    	this.context = context;
    	this.isclick = isclick;
    	initcontentView();
        	
     }
	private void initcontentView() {
		
		// Each row is a container with its own id holding an inner view with the shared id tv, so
		// the row is found first and then its tv child.
		tv1 = (TextView)layout1.findViewById(R.id.main_qq_line1).findViewById(R.id.tv);
		tv2 = (TextView)layout1.findViewById(R.id.main_qq_line2).findViewById(R.id.tv);
		tv3 = (TextView)layout1.findViewById(R.id.main_qq_line3).findViewById(R.id.tv);
		tv4 = (TextView)layout1.findViewById(R.id.main_qq_line4).findViewById(R.id.tv);
		tv5 = (TextView)layout1.findViewById(R.id.main_qq_line5).findViewById(R.id.tv);
		tv6 = (TextView)layout1.findViewById(R.id.main_qq_line6).findViewById(R.id.tv);
		tv7 = (TextView)layout1.findViewById(R.id.main_qq_line7).findViewById(R.id.tv);
		tv8 = (TextView)layout1.findViewById(R.id.main_qq_line8).findViewById(R.id.tv);
		tv9 = (TextView)layout1.findViewById(R.id.main_qq_line9).findViewById(R.id.tv);
		tv10 = (TextView)layout1.findViewById(R.id.main_qq_line10).findViewById(R.id.tv);
		tv11 = (TextView)layout1.findViewById(R.id.main_qq_line11).findViewById(R.id.tv);
		tv12 = (TextView)layout1.findViewById(R.id.main_qq_line12).findViewById(R.id.tv);
		tv13 = (TextView)layout1.findViewById(R.id.main_qq_line13).findViewById(R.id.tv);
		tv14 = (TextView)layout1.findViewById(R.id.main_qq_line14).findViewById(R.id.tv);
		tv15 = (TextView)layout1.findViewById(R.id.main_qq_line15).findViewById(R.id.tv);
		
		tv_arr1[0] = tv1;
		tv_arr1[1] = tv2;
		tv_arr1[2] = tv3;
		tv_arr1[3] = tv4;
		tv_arr1[4] = tv5;
		tv_arr1[5] = tv6;
		tv_arr1[6] = tv7;
		tv_arr1[7] = tv8;
		tv_arr1[8] = tv9;
		tv_arr1[9] = tv10;
		tv_arr1[10] = tv11;
		tv_arr1[11] = tv12;
		tv_arr1[12] = tv13;
		tv_arr1[13] = tv14;
		tv_arr1[14] = tv15;
		
		
		// content must have at most 15 entries because index i goes straight into tv_arr1; for
		// example, 4 entries set rows 0 to 3.
		for(int i = 0 ; i< content.length ; i++){
		// The loop variable cannot be captured by the anonymous listener, so the index is copied
		// into a final local first.
		final int pos = i;
		tv_arr1[i].setText(content[i]);
		if(isclick){
			tv_arr1[i].setOnClickListener(new View.OnClickListener() {
	        	
	        	@Override
	        	public void onClick(View v) {
	        		alertCopy(tv_arr1[pos]);
	        	}
	        });	
		}
		}

		// Blanks the rows left over, so with 4 entries rows 4 to 14 become empty and text from an
		// earlier binding does not remain.
		for (int i = content.length; i < 15; i++) {
			tv_arr1[i].setText("");
		}
        //爱情条款
	
		love_iv.setVisibility(View.GONE);
		if (content_love != null && content_love.length > 0) {
			love_iv.setVisibility(View.VISIBLE);

		tv01 = (TextView)layout2.findViewById(R.id.main_qq_line1).findViewById(R.id.tv);
		tv02 = (TextView)layout2.findViewById(R.id.main_qq_line2).findViewById(R.id.tv);
		tv03 = (TextView)layout2.findViewById(R.id.main_qq_line3).findViewById(R.id.tv);
		tv04 = (TextView)layout2.findViewById(R.id.main_qq_line4).findViewById(R.id.tv);
		tv05 = (TextView)layout2.findViewById(R.id.main_qq_line5).findViewById(R.id.tv);
		tv06 = (TextView)layout2.findViewById(R.id.main_qq_line6).findViewById(R.id.tv);
		tv07 = (TextView)layout2.findViewById(R.id.main_qq_line7).findViewById(R.id.tv);
		tv08 = (TextView)layout2.findViewById(R.id.main_qq_line8).findViewById(R.id.tv);
		tv09 = (TextView)layout2.findViewById(R.id.main_qq_line9).findViewById(R.id.tv);
		tv010 = (TextView)layout2.findViewById(R.id.main_qq_line10).findViewById(R.id.tv);
		tv011 = (TextView)layout2.findViewById(R.id.main_qq_line11).findViewById(R.id.tv);
		tv012 = (TextView)layout2.findViewById(R.id.main_qq_line12).findViewById(R.id.tv);
		tv013 = (TextView)layout2.findViewById(R.id.main_qq_line13).findViewById(R.id.tv);
		tv014 = (TextView)layout2.findViewById(R.id.main_qq_line14).findViewById(R.id.tv);
		tv015 = (TextView)layout2.findViewById(R.id.main_qq_line15).findViewById(R.id.tv);
		
		tv_arr2[0] = tv01;
		tv_arr2[1] = tv02;
		tv_arr2[2] = tv03;
		tv_arr2[3] = tv04;
		tv_arr2[4] = tv05;
		tv_arr2[5] = tv06;
		tv_arr2[6] = tv07;
		tv_arr2[7] = tv08;
		tv_arr2[8] = tv09;
		tv_arr2[9] = tv010;
		tv_arr2[10] = tv011;
		tv_arr2[11] = tv012;
		tv_arr2[12] = tv013;
		tv_arr2[13] = tv014;
		tv_arr2[14] = tv015;
		
		// Follows the same rule as the first block: content_love may hold at most 15 entries.
		for(int i = 0 ; i< content_love.length ; i++){
		final int pos = i;
		tv_arr2[i].setText(content_love[i]);
		if(isclick){
			tv_arr2[i].setOnClickListener(new View.OnClickListener() {
	        	
	        	@Override
	        	public void onClick(View v) {
	        		alertCopy(tv_arr2[pos]);
	        	}
	        });	
		}
		}

		// Blanks the rows of the second block that content_love does not fill.
		for (int i = content_love.length; i < 15; i++) {
			tv_arr2[i].setText("");
		}

		}
	}
	
	
	/**
	 * 弹出菜单，选择“复制”时把contentText的内容复制到剪切板
	 */
	protected void alertCopy(final TextView contentText){
		
		// Index 0 is copy and index 1 is cancel, and the which value passed to onClick matches
		// these positions.
		String[] menu = { "复制", "取消" };
    	new AlertDialog.Builder(context).setItems(menu, new DialogInterface.OnClickListener() {
    		
    	@Override
    	public void onClick(DialogInterface dialog, int which) {
    		switch (which) {
    		case 0:
    			//剪切板管理工具类
    			
    		ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    			
    		// Reads the text when the menu item is chosen, not when the listener was attached, so
    		// it copies whatever the row shows at that moment.
    		String text = contentText.getText().toString();
			// Replaces the clipboard's text with the row's text.
			clipBoard.setText(text);
			Toast.makeText(context, "已成功复制", 100).show();
    			
    			break;

    			// Cancel copies nothing; the dialog just closes.
    			default:
    				break;
    		}	

    	}
    }).show();
	}
	
}
