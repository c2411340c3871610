/*
 * Builds a category landing screen for one content type: it downloads tag lists for the type given
 * by the "type" extra, lays them out as tiles on an eight-column grid, and opens the matching list
 * activity when a tile is tapped. onCreate sizes the grid cells from the screen width, picks the
 * target activity and titles, builds the click listeners and starts the first request. A
 * successful tag response fills bigTags, middleTags and smallTags, passes them to operateTagsList,
 * and draws the main grid. The request's onFinish then fetches the extra tag names, which are
 * de-duplicated against the shown tags and drawn into a second grid. The layout methods share the
 * running counters tag_total_cell_count and tag_index, so each section resets them first and must
 * run in the order initUI calls them.
 */
package com.landedor.ui.tags;

import static android.support.v7.widget.GridLayout.spec;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.GridLayout.LayoutParams;
import android.support.v4.widget.Space;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.app.GexingClient;
import com.landedor.config.Urls;
import com.landedor.logic.MainService;
import com.landedor.model.Tag;
import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.channel.BizhiActivity;
import com.landedor.ui.channel.PifuActivity;
import com.landedor.ui.channel.QQGroupActivity;
import com.landedor.ui.channel.QianmingActivity;
import com.landedor.ui.channel.RijiActivity;
import com.landedor.ui.channel.ShaituActivity;
import com.landedor.ui.channel.TouxiangActivity;
import com.landedor.ui.channel.WangmingActivity;
import com.landedor.ui.channel.ZipaiActivity;
import com.landedor.ui.favorite.TouxiangSingleFavriteActivity;
import com.landedor.ui.zhuanti.ZhuantiListActivity;
import com.landedor.utils.DebugUtils;
import com.landedor.zipai.ui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is registered as the click listener for the search, back, write and
 * more-tags views, and onClick handles each of them by view id.
 */
public abstract class TagsActivity extends BaseActivity {
	/**
	 * Filled from the JSON arrays of the first response; a list stays null when its key is absent.
	 * addBigTags reads the first two entries of bigTags directly, so the response is expected to
	 * carry at least two big tags.
	 */
	protected List<Tag> bigTags,middleTags;//大标签，中标签和小标签
	protected List<Tag> smallTags;
	/**
	 * Names from the second response; mergeTags replaces this with a new list holding only names
	 * not already shown as middle or small tags.
	 */
	protected List<String> moreTags;//更多标签

	/**
	 * main_container holds the big, middle and small tiles; container holds only the extra tags
	 * and is emptied on every toggle by addMoreTags.
	 */
	protected GridLayout container,main_container;

	/**
	 * cell_width and cell_height are one grid cell, computed in onCreate. tag_total_cell_count is
	 * the number of cells filled in the current section, so /8 gives its row and %8 its column.
	 * tag_index is the child position for the next addView. Each add*Tags method resets both.
	 */
	protected int cell_margin,cell_width,cell_height,tag_total_cell_count,tag_index;
//	有标记：tempTags   多余的标签暂存处
	protected List<String> tempTags=new ArrayList<String>();
//					颜色列表
	protected List<Integer> colors=new ArrayList<Integer>();
	/**
	 * Rows used by each section: bigRow is 4 after addBigTags, middleRow counts the spacer row
	 * too, and small tiles start at row bigRow+middleRow.
	 */
	protected int bigRow,middleRow,smallRow;
	/**
	 * Activity opened for searches and for most tile taps, chosen in onCreate from type.
	 */
	protected Class clazz;
//					更多标签的按钮 
	protected TextView more_tv;
	protected ImageView more_iv;
//					是否展开了更多的标签
	protected boolean moreTagHasExpanded=false;

	protected EditText search_et;
	protected ImageButton search_bt;
	protected LinearLayout progress;
	protected TextView title_tv;
	
	/**
	 * Built in initOnClickListener before any tile exists; each tile group gets its own listener
	 * because each group builds its intent differently.
	 */
	protected OnClickListener bigTagClickListener,middleTagClickListener;
	protected OnClickListener smallTagClickListener,moreTagClickListener;
	protected String typeName;
	
	protected ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Options for the big tile images: reset before loading, disk cache, in-sample downscaling,
	 * RGB_565 bitmaps and a 300 ms fade-in.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
	protected String type;
	
	/**
	 * Subclass hook that runs on the parsed lists after the first response and before any tile is
	 * drawn, so it can reorder or trim them.
	 */
	public abstract void operateTagsList();
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tags_list);
		
		Intent intent=getIntent();
		// type drives everything below, including the request URLs, the target activity and the
		// titles. It is used without a null check, so the starting intent must carry it.
		type=intent.getStringExtra("type");
		container=(GridLayout)findViewById(R.id.tags_container);
		main_container=(GridLayout)findViewById(R.id.main_tags_container);
		search_et=(EditText) findViewById(R.id.tags_et_search);
		search_bt=(ImageButton) findViewById(R.id.tags_ib_search);
		search_bt.setOnClickListener(this);
		findViewById(R.id.title_ib_back).setOnClickListener(this);
		
		writeIb = (ImageView) findViewById(R.id.title_ib_write);
		// Only these five types swap in the camera icon; all other types keep the layout's default
		// image.
		if (type.equals("zipai") || type.equals("shaitu")
				|| type.equals("bizhi") || type.equals("touxiang")
				|| type.equals("qqpifu")) {
			writeIb.setImageDrawable(getThemeDrawable(R.drawable.new_new_bt_icon_camera));
		}

		writeIb.setOnClickListener(this);

		progress=(LinearLayout)findViewById(R.id.tags_list_progress);
		
		// Keeps the soft keyboard hidden on entry even though the screen has a search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		cell_margin=(int)getResources().getDimension(R.dimen.main_metro_margin_size);
		Display d = getWindowManager().getDefaultDisplay();
		// Both branches use the same formula and differ only in how the width is read. Example: a
		// 720 px width and a 5 px margin give (720-40)/8 = 85 px cells, square because cell_height
		// copies cell_width.
		if(Build.VERSION.SDK_INT>=12){
			Point point=new Point();
			d.getSize(point);
			cell_width=(point.x-cell_margin*8)/8;
			cell_height=cell_width;
		}else{
			cell_width=(d.getWidth()-cell_margin*8)/8;
			cell_height=cell_width;
		}
		title_tv=(TextView)findViewById(R.id.title_tv_new);
		// Maps type to the target activity, the title bar text and typeName, which is forwarded in
		// every list intent.
		if(type.equals("touxiang")){
			clazz=TouxiangActivity.class;
			title_tv.setText("QQ头像");
			typeName="个性头像";
		}else if(type.equals("qianming")){
			clazz=QianmingActivity.class;
			title_tv.setText("QQ个性签名");
			typeName="个性签名";
		}else if(type.equals("wangming")){
			clazz=WangmingActivity.class;
			title_tv.setText("QQ网名");
			typeName="个性网名";
		}else if(type.equals("shaitu")){
			clazz=ShaituActivity.class;
			title_tv.setText("美图");
			typeName="美图";
		}else if(type.equals("zipai")){
			clazz=ZipaiActivity.class;
			title_tv.setText("自拍");
			typeName="自拍";
		}else if (type.equals("riji")){
			clazz=RijiActivity.class;
			title_tv.setText("日记");
			typeName="日记";
		}else if (type.equals("bizhi")){
			clazz=BizhiActivity.class;
			title_tv.setText("壁纸");
			typeName="壁纸";
		}else if (type.equals("fenzu")){
			clazz=QQGroupActivity.class;
			title_tv.setText("QQ分组");
			typeName="QQ分组";
		}else if (type.equals("qqpifu")){
			clazz=PifuActivity.class;
			title_tv.setText("皮肤");
			typeName="QQ皮肤";
		}else {
			// An unknown type closes the screen. finish() does not return from onCreate, so the
			// setup calls below still run.
			finish();
		}
				
		// The listeners must exist before getTags, because the tiles built in its callback attach
		// them. colors must be filled before addSmallTags indexes into it.
		initOnClickListener();
		initColors();
		getTags();
		initMain();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests started with this activity as their context, so no callback
		// builds tiles after the screen is destroyed.
		GexingClient.getInstance().getClient().cancelRequests(this, true);
	}
	
	/**
	 * Publishes this activity's id to MainService's static field, then starts the update check.
	 */
	private void initMain(){
	    
	    //传递主要activity的ID
	    MainService.mainActID = actID;

        //初始化更新获取器
        checkUpdate();
	}
	
    /**
     * Turns off the agent's automatic popup and shows the update dialog from the listener only
     * when the status is 0. Every other status is ignored, and update(this) starts the check.
     */
    private void checkUpdate(){
        //友盟更新设置
        UmengUpdateAgent.setUpdateAutoPopup(false);
        
       //友盟更新检测接口
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                UpdateResponse updateInfo) {
                  switch (updateStatus) {
                    case 0: // has update
                            UmengUpdateAgent.showUpdateDialog(TagsActivity.this, updateInfo);
                      break;
                    default:
                      break;
                  }
            }
        });
        UmengUpdateAgent.update(this);
    }
	
	/**
	 * Sixteen color resource ids for the small tile backgrounds. addSmallTags picks
	 * colors.get(i%16), so the 17th small tag reuses the first color.
	 */
	protected void initColors(){
		colors.add(R.color.small_tag_text_1);
		colors.add(R.color.small_tag_text_2);
		colors.add(R.color.small_tag_text_3);
		colors.add(R.color.small_tag_text_4);
		colors.add(R.color.small_tag_text_5);
		colors.add(R.color.small_tag_text_6);
		colors.add(R.color.small_tag_text_7);
		colors.add(R.color.small_tag_text_8);
		colors.add(R.color.small_tag_text_9);
		colors.add(R.color.small_tag_text_10);
		colors.add(R.color.small_tag_text_11);
		colors.add(R.color.small_tag_text_12);
		colors.add(R.color.small_tag_text_13);
		colors.add(R.color.small_tag_text_14);
		colors.add(R.color.small_tag_text_15);
		colors.add(R.color.small_tag_text_16);
	}
	
	/**
	 * Collects every middle and small tag name, then filters moreTags against them through a
	 * LinkedHashSet, which also drops repeated names while keeping first-seen order. Example:
	 * moreTags [A, B, A, C] with a middle tag named B becomes [A, C]. A null moreTags yields an
	 * empty list.
	 */
	protected void mergeTags(){
		Set<String> set=new LinkedHashSet<String>();
		List<Tag> temps=new ArrayList<Tag>();
		if(middleTags!=null){temps.addAll(middleTags);}
		if(smallTags!=null){temps.addAll(smallTags);}
		for(int i=0;i<temps.size();i++){
			set.add(temps.get(i).getName());
		}
		Set<String> set1=moreTags==null?new LinkedHashSet<String>():new LinkedHashSet<String>(moreTags);
		set1.removeAll(set);
		moreTags=new ArrayList<String>(set1);
	}
	
	/**
	 * 获取标签数据
	 */
	protected void getTags() {
		// Requests index.<type>.php under Urls.BASEURL with this activity as the request context,
		// which is what lets onDestroy cancel it.
		GexingClient.getInstance().get(this ,Urls.BASEURL+"v1.1/index."+type+".php", new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				DebugUtils.debug(type+"_tags:\nstart");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				DebugUtils.debug(type+"_tags:\n"+content);
				Gson gson = new Gson();
				JSONObject json=null;
				try {
					// A body that is not a JSON object is reported through direct calls to
					// onFailure and onFinish and then stops, so no tiles are drawn, although
					// onFinish still chains to getMoreTags.
					json = new JSONObject(content);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e, "数据解析错误");
					onFinish();
					return;
				}
				// Each array is parsed in its own try, so a bad key leaves only that list
				// unchanged (null on first load) while the others still load.
				try {
					if(json.has("bigTag"))bigTags = gson.fromJson(
							json.getJSONArray("bigTag").toString(),
							new TypeToken<ArrayList<Tag>>() {
							}.getType());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// The zipai response names its middle array "middle"; every other type uses
					// "middleTag".
					if(type.equals("zipai")){
						if(json.has("middle"))middleTags = gson.fromJson(
								json.getJSONArray("middle").toString(),
								new TypeToken<ArrayList<Tag>>() {
								}.getType());
					}else{
						if(json.has("middleTag"))middleTags = gson.fromJson(
								json.getJSONArray("middleTag").toString(),
								new TypeToken<ArrayList<Tag>>() {
								}.getType());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if(json.has("smallTag"))smallTags = gson.fromJson(json.getJSONArray("smallTag").toString(),
							new TypeToken<ArrayList<Tag>>() {}.getType());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The subclass hook sees the lists before they are drawn. The progress view is
				// hidden only on this success path.
				operateTagsList();
				progress.setVisibility(View.GONE);
				initUI();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				DebugUtils.debug("touxiang_tags:\nfaild");
				error.printStackTrace();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				DebugUtils.debug("touxiang_tags:remain\n"+tempTags.size());
				// Chains the second request from onFinish, so the extra tags are requested only
				// after the first request ends and, when it succeeded, after the main grid exists.
				getMoreTags();
			}
		});
		// Only logs the request URL; with null params the result is the plain URL.
		DebugUtils.debug("tags_get_url:\n"+AsyncHttpClient.getUrlWithQueryString(Urls.BASEURL+"v1.1/index."+type+".php", null));
	}
	
	/**
	 * 获取更多标签数据
	 */
	protected void getMoreTags() {
		// Requests list.tag.php?type=<type>, whose "data" array is a plain list of strings rather
		// than Tag objects.
		GexingClient.getInstance().get(this ,Urls.BASEURL+"v1.1/list.tag.php?type="+type, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				DebugUtils.debug("touxiang_tags:\nstart");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				DebugUtils.debug("touxiang_tags:\n"+content);
				Gson gson = new Gson();
				try {
					JSONObject json = new JSONObject(content);
					// Any parse error is logged and swallowed, leaving moreTags as it was, so
					// mergeTags and addMoreTags still run on whatever list exists.
					if(json.has("data"))moreTags = gson.fromJson(json.getJSONArray("data").toString(),new TypeToken<ArrayList<String>>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Merging before drawing keeps names that already appear as middle or small tiles
				// out of the extra grid.
				mergeTags();
				addMoreTags();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				DebugUtils.debug("touxiang_tags:\nfaild");
				error.printStackTrace();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				DebugUtils.debug("touxiang_tags:remain\n"+tempTags.size());
			}
		});
	}
	
	/**
	 * check暂存的tags
	 * 如果能放的下，addView，并清除该元素
	 * temptags=纯更多
	 * */
	protected void checkTempTags(List<String> temptags){
		// Runs before each new tag in addMoreTags and once at its end. It tries to place stashed
		// tags into the gap left on the current row, using the same size classes and fit test as
		// addMoreTags, and removes each tag it places.
		if(temptags==null||temptags.size()==0)return;
		int temptags_old_size=temptags.size();
		// Removing at index i shifts the next element into slot i, and the loop then moves past
		// it. The recursive call at the end reruns the pass whenever anything was placed, so those
		// entries get another try.
		for(int i=0;i<temptags.size();i++){
			String tag=temptags.get(i);
			String tag_label=tag;
			int tag_length=tag_label.length();
			int tv_width=cell_width*2,tag_cell_count=2,tv_margin_width=0;
			TextView tv_tag=new TextView(this);
			// Size classes by character count: 1 to 4 characters take 2 cells, 5 to 8 take 4, and
			// 9 or more take the full row of 8. tv_margin_width adds 0, 2 or 6 margins to the
			// width. An empty string keeps the 2-cell defaults with no extra width.
			if(tag_length>0&&tag_length<=4){
				tv_width=cell_width*2;
				tag_cell_count=2;
				tv_margin_width=cell_margin*0*2;
			}else if(tag_length>4&&tag_length<=8){
				tv_width=cell_width*4;
				tag_cell_count=4;
				tv_margin_width=cell_margin*1*2;
			}else if(tag_length>8){
				tv_width=cell_width*8;
				tag_cell_count=8;
				tv_margin_width=cell_margin*3*2;
			}
			// A tile fits only if its cells do not exceed what is left of the current row.
			// Example: with 6 cells used, 8-6%8 = 2, so a 2-cell tag fits at column 6 but a 4-cell
			// tag does not.
			if(tag_cell_count<=8-tag_total_cell_count%8){
				// The collapsed view shows one row, below its spacer row, as in addMoreTags.
				int tag_row=tag_total_cell_count/8+1+(moreTagHasExpanded?0:1);
				// In the collapsed view, once the count reaches a second row the method stops,
				// leaving the rest stashed and skipping the recursive pass.
				if(!moreTagHasExpanded&&tag_row>2)return;
				int tag_col=tag_total_cell_count%8;
				//addView
				tv_tag.setText(tag);
				tv_tag.setTextColor(getResources().getColor(R.color.more_tag_text));
				tv_tag.setBackgroundColor(getResources().getColor(R.color.more_tag_bg));
				tv_tag.setGravity(Gravity.CENTER);
				tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
				tv_tag.setOnClickListener(moreTagClickListener);
				//view宽高
				LayoutParams params=new LayoutParams();
				params.width=tv_width+tv_margin_width;
				params.height=cell_height;
				params.setMargins(cell_margin, cell_margin, cell_margin, cell_margin);
				params.setGravity(Gravity.FILL);
				//设置view的位置
				params.rowSpec=spec(tag_row,1);
				params.columnSpec=spec(tag_col,tag_cell_count);
		
				// Inserting at tag_index keeps the tiles in placement order among the container's
				// children.
				container.addView(tv_tag, tag_index, params);
				tag_total_cell_count+=tag_cell_count;
				tag_index+=1;
//				小元素因为添加而不用了，移除掉
				temptags.remove(i);
			}
		}
		//					老temptag如果和现在的不一样长度，则递归调用自己
		if(temptags.size()!=temptags_old_size){checkTempTags(temptags);}
	}

	/**
	 * 第一，二个大标签
	 * */
	protected void addBigTags(){
		//第1个大标签
		LayoutParams params=new LayoutParams();
		// Two 4x4 tiles fill rows 0 to 3, the first at columns 0 to 3 and the second at columns 4
		// to 7. The width adds two margins to four cells, and the caption strip at the bottom is
		// one third of the tile height.
		params.width=cell_width*4+cell_margin*2;
		params.height=cell_height*4;
		params.setMargins(cell_margin, cell_margin, cell_margin, cell_margin);
		params.rowSpec=spec(0,4);
		params.columnSpec=spec(0,4);
		FrameLayout bigTag1 = new FrameLayout(this);
		bigTag1.setBackgroundColor(getResources().getColor(R.color.white));
		ImageView bigTagIv1=new ImageView(this);
		bigTagIv1.setScaleType(ScaleType.CENTER_CROP);
		
		FrameLayout.LayoutParams paramsIv1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		
		bigTag1.addView(bigTagIv1,paramsIv1);
		// The image is loaded through the shared loader with the options above; the caption and
		// its click handling do not depend on it.
		imageLoader.displayImage(bigTags.get(0).getImage(), bigTagIv1, options);

		final TextView bigTagTv1=new TextView(this);
		bigTagTv1.setText(bigTags.get(0).getName());
		bigTagTv1.setTextColor(getResources().getColor(R.color.big_tag_text));
		bigTagTv1.setBackgroundColor(getResources().getColor(R.color.big_tag_bg));
		bigTagTv1.setGravity(Gravity.CENTER);
		bigTagTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
		bigTagTv1.setOnClickListener(bigTagClickListener);
		// Tapping the image forwards to the caption, because bigTagClickListener casts its view to
		// TextView and reads the caption text.
		bigTagIv1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bigTagTv1.performClick();
			}
		});
		
		FrameLayout.LayoutParams paramsTv1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				cell_height*4/3);
		
		paramsTv1.gravity=Gravity.BOTTOM;
		bigTag1.addView(bigTagTv1,paramsTv1);
		main_container.addView(bigTag1, params);
		
		
		//第2个大标签
		LayoutParams params1=new LayoutParams();
		params1.width=cell_width*4+cell_margin*2;
		params1.height=cell_height*4;
		params1.setMargins(cell_margin, cell_margin, cell_margin, cell_margin);
		params1.rowSpec=spec(0,4);
		params1.columnSpec=spec(4,4);

		FrameLayout bigTag2 = new FrameLayout(this);
		bigTag2.setBackgroundColor(getResources().getColor(R.color.white));
		
		ImageView bigTagIv2=new ImageView(this);
		bigTagIv2.setScaleType(ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams paramsIv2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		
		bigTag2.addView(bigTagIv2,paramsIv2);
		imageLoader.displayImage(bigTags.get(1).getImage(), bigTagIv2, options);
		
		final TextView bigTagTv2=new TextView(this);
		bigTagTv2.setText(bigTags.get(1).getName());
		bigTagTv2.setTextColor(getResources().getColor(R.color.big_tag_text));
		bigTagTv2.setBackgroundColor(getResources().getColor(R.color.big_tag_bg));
		bigTagTv2.setGravity(Gravity.CENTER);
		bigTagTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
		bigTagTv2.setOnClickListener(bigTagClickListener);
		bigTagIv2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bigTagTv2.performClick();
			}
		});
		
		FrameLayout.LayoutParams paramsTv2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				cell_height*4/3);
		
		paramsTv2.gravity=Gravity.BOTTOM;
		bigTag2.addView(bigTagTv2,paramsTv2);
		main_container.addView(bigTag2, params1);
		// Middle tiles start at this row.
		bigRow=4;
	}
	
	/**
	 * 中间标签
	 * */
	protected void addMiddleTags(){
		// Resets the shared counters, then places middle tags left to right from row bigRow. A tag
		// that does not fit the rest of its row is dropped rather than wrapped. The tag's link is
		// stored in the view's tag for middleTagClickListener to parse, while its length and text
		// come from the name.
		tag_total_cell_count=0;
		tag_index=0;
		if(middleTags!=null&&middleTags.size()>0){
			for(int i=0;i<middleTags.size();i++){
				String tag=middleTags.get(i).getName();
				String tag_label=middleTags.get(i).getLink();
				int tag_length=tag.length();
				int tv_width=cell_width*2,tag_cell_count=2,tv_margin_width=0;
				TextView tv_tag=new TextView(this);
				if(tag_length>0&&tag_length<=4){
					tv_width=cell_width*2;
					tag_cell_count=2;
					tv_margin_width=cell_margin*0*2;
				}else if(tag_length>4&&tag_length<=8){
					tv_width=cell_width*4;
					tag_cell_count=4;
					tv_margin_width=cell_margin*1*2;
				}else if(tag_length>8){
					tv_width=cell_width*8;
					tag_cell_count=8;
					tv_margin_width=cell_margin*3*2;
				}
				if(tag_cell_count<=8-tag_total_cell_count%8){
					int tag_row=tag_total_cell_count/8+bigRow;
					int tag_col=tag_total_cell_count%8;
					//addView
					tv_tag.setText(tag);
					tv_tag.setTextColor(getResources().getColor(R.color.more_tag_text));
					tv_tag.setTag(tag_label);
					tv_tag.setBackgroundColor(getResources().getColor(R.color.middle_tag_bg));
					tv_tag.setGravity(Gravity.CENTER);
					tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
					tv_tag.setOnClickListener(middleTagClickListener);
					//view宽高
					LayoutParams params=new LayoutParams();
					params.width=tv_width+tv_margin_width;
					params.height=cell_height;
					params.setMargins(cell_margin, cell_margin, cell_margin, cell_margin);
					params.setGravity(Gravity.FILL);
					//设置view的位置
					params.rowSpec=spec(tag_row,1);
					params.columnSpec=spec(tag_col,tag_cell_count);
					main_container.addView(tv_tag, tag_index, params);
					tag_total_cell_count+=tag_cell_count;
					tag_index+=1;
				}
			}
		}
		// A spacer two margins high, spanning all eight columns, is placed at row bigRow+1.
		Space middle_small_space=new Space(this);
		LayoutParams params=new LayoutParams();
		params.width=cell_width*8;
		params.height=cell_margin*2;
		params.rowSpec=spec(bigRow+1,1);
		params.columnSpec=spec(0,8);
		main_container.addView(middle_small_space, params);
		// middleRow is the rows used plus one: 12 cells give 12/8+1+1 = 3, 16 cells give 16/8+1 =
		// 3, and no middle tags give 1.
		middleRow=tag_total_cell_count%8==0?tag_total_cell_count/8+1:tag_total_cell_count/8+1+1;
	}
	
	/**
	 * 小标签
	 * */
	
	protected void addSmallTags(){
		// Uses the same placement as the middle tags, starting at row bigRow+middleRow. Example:
		// with 4 big rows and middleRow 3, small tiles begin at row 7.
		tag_total_cell_count=0;
		tag_index=0;
		if(smallTags!=null&&smallTags.size()>0){
			for(int i=0;i<smallTags.size();i++){
				String tag=smallTags.get(i).getName();
				String tag_label=tag;
				int tag_length=tag_label.length();
				int tv_width=cell_width*2,tag_cell_count=2,tv_margin_width=0;
				TextView tv_tag=new TextView(this);
				if(tag_length>0&&tag_length<=4){
					tv_width=cell_width*2;
					tag_cell_count=2;
					tv_margin_width=cell_margin*0*2;
				}else if(tag_length>4&&tag_length<=8){
					tv_width=cell_width*4;
					tag_cell_count=4;
					tv_margin_width=cell_margin*1*2;
				}else if(tag_length>8){
					tv_width=cell_width*8;
					tag_cell_count=8;
					tv_margin_width=cell_margin*3*2;
				}
				if(tag_cell_count<=8-tag_total_cell_count%8){
					int tag_row=tag_total_cell_count/8+(bigRow+middleRow);
					int tag_col=tag_total_cell_count%8;
					//addView
					tv_tag.setText(tag);
					tv_tag.setTextColor(getResources().getColor(R.color.more_tag_text));
					// The color is chosen by the tag's position in smallTags, not by how many
					// tiles were placed, so a dropped tag still uses up a color.
					tv_tag.setBackgroundColor(getResources().getColor(colors.get(i%colors.size())));
					tv_tag.setGravity(Gravity.CENTER);
					tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
					tv_tag.setTag(smallTags.get(i).getLink());
					tv_tag.setOnClickListener(smallTagClickListener);
					//view宽高
					LayoutParams params=new LayoutParams();
					params.width=tv_width+tv_margin_width;
					params.height=cell_height;
					params.setMargins(cell_margin, cell_margin, cell_margin, cell_margin);
					params.setGravity(Gravity.FILL);
					//设置view的位置
					params.rowSpec=spec(tag_row,1);
					params.columnSpec=spec(tag_col,tag_cell_count);
					main_container.addView(tv_tag, tag_index, params);
					tag_total_cell_count+=tag_cell_count;
					tag_index+=1;
				}
			}
		}
		// smallRow is the number of rows used, rounded up: 10 cells give 2.
		smallRow=tag_total_cell_count%8==0?tag_total_cell_count/8:tag_total_cell_count/8+1;
	}
	
	/**
	 * 更多标签
	 * */
	protected void addMoreTags(){
		// Rebuilds the extra grid from scratch on each call and flips moreTagHasExpanded on the
		// way out, so after a call the flag names the view the next call will draw. A false flag
		// on entry draws the collapsed single row; a true flag draws every tag. The first call
		// comes from getMoreTags with the flag false.
		int rowOffset=0;
		container.removeAllViews();
		tag_total_cell_count=0;
		tag_index=0;
		tempTags.clear();
		// The collapsed view starts with a spacer at row 0, and rowOffset 1 moves its tiles down
		// to row 2.
		if(!moreTagHasExpanded){
			Space middle_small_space=new Space(this);
			LayoutParams params=new LayoutParams();
			params.width=cell_width*8;
			params.height=cell_margin*2;
			params.rowSpec=spec(0,1);
			params.columnSpec=spec(0,8);
			container.addView(middle_small_space, params);
			rowOffset=1;
		}
		if(moreTags!=null&&moreTags.size()>0){
			for(int i=0;i<moreTags.size();i++){
				// Stashed tags get first claim on any gap before the next tag is tried.
				checkTempTags(tempTags);
				String tag=moreTags.get(i);
				String tag_label=tag;
				int tag_length=tag_label.length();
				int tv_width=cell_width*2,tag_cell_count=2,tv_margin_width=0;
				TextView tv_tag=new TextView(this);
				if(tag_length>0&&tag_length<=4){
					tv_width=cell_width*2;
					tag_cell_count=2;
					tv_margin_width=cell_margin*0*2;
				}else if(tag_length>4&&tag_length<=8){
					tv_width=cell_width*4;
					tag_cell_count=4;
					tv_margin_width=cell_margin*1*2;
				}else if(tag_length>8){
					tv_width=cell_width*8;
					tag_cell_count=8;
					tv_margin_width=cell_margin*3*2;
				}
				// A tag that does not fit the rest of the current row is stashed in tempTags, and
				// checkTempTags places it later if a gap opens.
				if(tag_cell_count<=8-tag_total_cell_count%8){
					// Example, collapsed: rowOffset is 1, so the first row maps to row 2. Once 8
					// cells are used, the next tile would land on row 3, which ends the call after
					// flipping the flag.
					int tag_row=tag_total_cell_count/8+1+rowOffset;
					//未展开更多标签，放到一行就跳出
					if(!moreTagHasExpanded&&tag_row>1+rowOffset){
						moreTagHasExpanded=!moreTagHasExpanded;
						return;
					}
					int tag_col=tag_total_cell_count%8;
					//addView
					tv_tag.setText(tag);
					tv_tag.setTextColor(getResources().getColor(R.color.more_tag_text));
					tv_tag.setBackgroundColor(getResources().getColor(R.color.more_tag_bg));
					tv_tag.setGravity(Gravity.CENTER);
					tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
					tv_tag.setOnClickListener(moreTagClickListener);
					//view宽高
					LayoutParams params=new LayoutParams();
					params.width=tv_width+tv_margin_width;
					params.height=cell_height;
					params.setMargins(cell_margin, cell_margin, cell_margin, cell_margin);
					params.setGravity(Gravity.FILL);
					//设置view的位置
					params.rowSpec=spec(tag_row,1);
					params.columnSpec=spec(tag_col,tag_cell_count);
					container.addView(tv_tag, tag_index, params);
					tag_total_cell_count+=tag_cell_count;
					tag_index+=1;
				}else{
//					没有了多余的空间，就暂存起来
					tempTags.add(tag);
				}
			}
			// A final pass places whatever still fits; tags left in tempTags after it are not
			// shown.
			checkTempTags(tempTags);
			DebugUtils.debug("touxiang_tags:remain\n"+tempTags.size());
		}
		moreTagHasExpanded=!moreTagHasExpanded;
	}
	
	/**
	 * Order matters: the small section's start row depends on the bigRow and middleRow values set
	 * by the two calls before it.
	 */
	protected void initUI(){
		addBigTags();
		addMiddleTags();
		addSmallTags();
		addMoreTagsBt();
	}
	
	/**
	 * 更多标签按钮编辑
	 * */
	protected void addMoreTagsBt(){
		// Adds the toggle button below the extra grid. It runs from the first request's success,
		// before getMoreTags has drawn anything, so the flag is still false and the label reads
		// 更多标签.
		LinearLayout bt_container=(LinearLayout)findViewById(R.id.tags_more_bt_container);
		RelativeLayout more_rl=(RelativeLayout) getLayoutInflater().inflate(R.layout.tags_more_button, null);
		more_tv=(TextView)more_rl.findViewById(R.id.tags_more_tv);
		more_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
		more_iv=(ImageView)more_rl.findViewById(R.id.tags_more_iv);
		if(moreTagHasExpanded){
			more_tv.setText("收起标签");
			Animation rotateanim1=AnimationUtils.loadAnimation(this, R.anim.rotate);
			more_iv.startAnimation(rotateanim1);
			// setFillAfter keeps the icon at the animation's end rotation instead of snapping
			// back.
			rotateanim1.setFillAfter(true);
		}else{
			more_tv.setText("更多标签");
			Animation rotateanim2=AnimationUtils.loadAnimation(this, R.anim.rotate_fan);
			more_iv.startAnimation(rotateanim2);
			rotateanim2.setFillAfter(true);
		}
		more_rl.setOnClickListener(this);
		more_tv.setOnClickListener(this);
		LayoutParams params=new LayoutParams();
		params.width=LayoutParams.MATCH_PARENT;
		params.height=cell_height;
		bt_container.addView(more_rl, params);
	}
	
	@Override
	public void refresh(Task task) {
	}

	private ImageView writeIb;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.tags_ib_search:
			String search_text=search_et.getText().toString();
			// An empty query shows a toast and opens nothing. Otherwise clazz is opened with
			// method "search" and the query as both label and title.
			if(search_text.equals("")){
				Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
			}else{
				intent=new Intent();
				intent.setClass(this, clazz);
				intent.putExtra("type", type);
				intent.putExtra("method", "search");
				intent.putExtra("label", search_text);
				intent.putExtra("title", search_text);
				intent.putExtra("type", type);
				intent.putExtra("typeName",typeName);
				startActivityForNew(intent);
			}
			break;
		case R.id.tags_more_rl:
		case R.id.tags_more_tv:
			// addMoreTags has already flipped the flag, so false here means the full list was just
			// drawn and the button now offers to collapse it.
			addMoreTags();
			if(!moreTagHasExpanded){
				more_tv.setText("收起标签");
				Animation rotateanim1=AnimationUtils.loadAnimation(this, R.anim.rotate);
				more_iv.startAnimation(rotateanim1);
				rotateanim1.setFillAfter(true);
			}else{
				more_tv.setText("更多标签");
				Animation rotateanim2=AnimationUtils.loadAnimation(this, R.anim.rotate_fan);
				more_iv.startAnimation(rotateanim2);
				rotateanim2.setFillAfter(true);
			}
			break;
		case R.id.title_ib_back:
			finish();
			animationForOld();
			break;
		}
	}
	
	protected void initOnClickListener(){
		// Maps the tile caption to a list method. A caption not matched here leaves method empty
		// but still opens clazz, while two captions open other screens and return early.
		bigTagClickListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String method="";
				String typeNameTemp=typeName;
				String title=(String)((TextView)v).getText();
				if(title.equals("今日最新")||title.equals("最新日记")){
					method="latest";
				}else if(title.equals("今日精选")||title.equals("今日人气")||title.equals("精选日记")||title.equals("今日排行")||title.equals("全部皮肤")){
					method="dayhot";
				}else if(title.equals("本周精选")||title.equals("本周人气")||title.equals("本周排行")){
					method="weekhot";
				}else if(title.equals("本月精选")){
					method="monthhot";
				}else if(title.equals("热门收藏")){
					method="favtop";
				}else if(title.equals("单张精选")){
					Intent intent = new Intent(TagsActivity.this, TouxiangSingleFavriteActivity.class);
					TagsActivity.this.startActivityForNew(intent);
					return;
				}else if(title.equals("专题")){
					// Topic lists exist for every type except fenzu, which returns without opening
					// anything.
					if(type.equals("touxiang")){
						typeNameTemp="个性头像";
					}else if(type.equals("qianming")){
						typeNameTemp="个性签名";
					}else if(type.equals("wangming")){
						typeNameTemp="个性网名";
					}else if(type.equals("shaitu")){
						typeNameTemp="美图";
					}else if(type.equals("zipai")){
						typeNameTemp="自拍";
					}else if (type.equals("riji")){
						typeNameTemp="日记";
					}else if (type.equals("bizhi")){
						typeNameTemp="壁纸";
					}else if (type.equals("qqpifu")){
						typeNameTemp="QQ皮肤";
					}else {
						return;//这个没有专题
					}
					Intent intent=new Intent(TagsActivity.this, ZhuantiListActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("typeName", typeNameTemp);
					
					TagsActivity.this.startActivityForNew(intent);
					return;
				}else if(title.equals("全部美图")||title.equals("小编推荐")){
					method="recommend";
				}
				Intent intent=new Intent();
				intent.setClass(TagsActivity.this, clazz);
				intent.putExtra("method", method);
				intent.putExtra("title", title);
				intent.putExtra("type", type);
				intent.putExtra("typeName",typeName);
				
				startActivityForNew(intent);
			}
						
		};
		// Uses the same caption mapping as the big tiles, except that only 全部美图 maps to recommend.
		// Any other caption is treated as a plain tag whose label comes from the link stored in
		// the view's tag.
		middleTagClickListener=new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				String method="";
				String label="";
				String title=(String)((TextView)v).getText();
				if(title.equals("今日最新")||title.equals("最新日记")){
					method="latest";
				}else if(title.equals("今日精选")||title.equals("今日人气")||title.equals("精选日记")||title.equals("今日排行")||title.equals("全部皮肤")){
					method="dayhot";
				}else if(title.equals("本周精选")||title.equals("本周人气")||title.equals("本周排行")){
					method="weekhot";
				}else if(title.equals("本月精选")){
					method="monthhot";
				}else if(title.equals("全部美图")){
					method="recommend";
				}else if(title.equals("热门收藏")){
					method="favtop";
				}else if(title.equals("专题")){
					Intent intent=new Intent(TagsActivity.this, ZhuantiListActivity.class);
					intent.putExtra("type", type);
					String typeNameTemp="";
					if(type.equals("touxiang")){
						typeNameTemp="个性头像";
					}else if(type.equals("qianming")){
						typeNameTemp="个性签名";
					}else if(type.equals("wangming")){
						typeNameTemp="个性网名";
					}else if(type.equals("shaitu")){
						typeNameTemp="美图";
					}else if(type.equals("zipai")){
						typeNameTemp="自拍";
					}else if (type.equals("riji")){
						typeNameTemp="日记";
					}else if (type.equals("bizhi")){
						typeNameTemp="壁纸";
					}else if (type.equals("qqpifu")){
						typeNameTemp="QQ皮肤";
					}else {
						return;//这个没有专题
					}
					intent.putExtra("typeName", typeNameTemp);
					
					TagsActivity.this.startActivityForNew(intent);
					return;
				}else if(title.equals("单张精选")){
					Intent intent=new Intent(TagsActivity.this, TouxiangSingleFavriteActivity.class);
					TagsActivity.this.startActivityForNew(intent);
					return;
				}else{
					method="tag";
					String link=(String)v.getTag();
					if(link!=null){
						// Splits the link on & and keeps the text after the first = of each part
						// that starts with label, so the last such part wins. Example:
						// a=1&label=cute%20cat gives cute%20cat, which the decode below turns into
						// cute cat. With no match the label stays empty.
						String[] link_string=link.split("&");
						for(int i=0;i<link_string.length;i++){
							if(link_string[i].startsWith("label")){
								String label_string=link_string[i];
								label_string=label_string.substring(label_string.indexOf("=")+1);
								label=label_string;
							}
						}
					}
					try {
						label=URLDecoder.decode(label,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				Intent intent=new Intent();
				intent.setClass(TagsActivity.this, clazz);
				intent.putExtra("method", method);
				intent.putExtra("label", label);
				intent.putExtra("title", title);
				intent.putExtra("type", type);
				intent.putExtra("typeName",typeName);
				
				startActivityForNew(intent);
			}
						
		};
		// Always opens clazz with method tag, parsing the label from the stored link the same way
		// middle tiles do.
		smallTagClickListener=new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				String label="";
				String link=(String)v.getTag();
				if(link!=null){
					String[] link_string=link.split("&");
					for(int i=0;i<link_string.length;i++){
						if(link_string[i].startsWith("label")){
							String label_string=link_string[i];
							label_string=label_string.substring(label_string.indexOf("=")+1);
							label=label_string;
						}
					}
				}
				try {
					label=URLDecoder.decode(label,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String title=(String)((TextView)v).getText();
				Intent intent=new Intent();
				intent.setClass(TagsActivity.this, clazz);
				intent.putExtra("method", "tag");
				intent.putExtra("label", label);
				intent.putExtra("title", title);
				intent.putExtra("type", type);
				intent.putExtra("typeName",typeName);
				
				startActivityForNew(intent);
			}
						
		};
		// Extra tags carry no link, so the caption itself serves as both label and title.
		moreTagClickListener=new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(TagsActivity.this, clazz);
				intent.putExtra("method", "tag");
				String label=(String)((TextView)v).getText();
				intent.putExtra("label", label);
				intent.putExtra("title", label);
				intent.putExtra("type", type);
				intent.putExtra("typeName",typeName);
				
				startActivityForNew(intent);
			}
						
		};

	}
}
