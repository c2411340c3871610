/*
 * Builds a home screen of clickable tiles in a six-column GridLayout whose cell size comes from
 * the screen width, then opens other activities when a tile is tapped. onCreate finds the grid
 * container and calls initMainUI. initMainUI inflates eleven tile layouts and gives each explicit
 * spans: a title row, then rows 1–2, 3–4, 5–6 and 7–8 split between two or more tiles. It also
 * starts one HTTP request whose response fills the "today" tile's background image. onClick
 * switches on the tapped view's id; two tiles choose their target from MainService.hasUser, and
 * the rest open a tags activity with a fixed "type" extra.
 */
package com.landedor.ui.single;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landedor.app.GexingClient;
import com.landedor.kj.ui.single.HomeActivity;
import com.landedor.kj.ui.single.KJIntroduceActivity;
import com.landedor.kj.ui.single.KJNewsCenterHomeActivity;
import com.landedor.logic.MainService;
import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.ui.tags.BizhiTagsActivity;
import com.landedor.ui.tags.MeituTagsActivity;
import com.landedor.ui.tags.PifuTagsActivity;
import com.landedor.ui.tags.QianmingTagsActivity;
import com.landedor.ui.tags.RijiTagsActivity;
import com.landedor.ui.tags.TouxiangTagsActivity;
import com.landedor.ui.tags.WangmingTagsActivity;
import com.landedor.zipai.ui.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tile it builds, so one onClick handles all navigation.
 */
public class main_new extends BaseActivity implements View.OnClickListener{
    
	/**
	 * Request code passed when the zone tile starts its activity, so a returned result can be told
	 * apart from the user tile's.
	 */
	private static final int REQUEST_CODE_CHAT = 0;
	/**
	 * Request code passed when the user tile starts its activity.
	 */
	private static final int REQUEST_CODE_HOME = 1;
	/**
	 * Shared between initMainUI, which creates it, and the HTTP callback, which loads the fetched
	 * image into it later.
	 */
	private ImageView todayImage;
	/**
	 * Grid that holds all tiles; it must be set before initMainUI runs, because every tile is
	 * added to it.
	 */
	private GridLayout container;


    @Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		// The layout must be set first so that findViewById can resolve main_container.
		setContentView( R.layout.main_new );
		container = (GridLayout) findViewById(R.id.main_container);
		initMainUI();
	}

	@Override
	public void refresh( Task task ) {
	}
	
	
	/**
	 * Each tile gets sizes in whole cells plus per-side margins, and its grid spans are set by
	 * hand, so changing one tile's span or size can shift the tiles around it.
	 */
	private void initMainUI(){
		Display display = getWindowManager().getDefaultDisplay();
		
		
		// Used as the number of grid columns: the width is split into this many cells after one
		// margin per column is removed.
		int border = 6;
		int margin_size = (int) getResources().getDimension(R.dimen.main_metro_margin_size);
		int cell_width;
			// Display.getSize exists only from API 13 (HONEYCOMB_MR1), so older devices fall back
			// to the deprecated getWidth.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
				Point point = new Point();
				display.getSize(point);
				// Example: a 720 px wide screen with a 4 px margin gives (720 − 4 × 6) / 6 = 116
				// px per cell; integer division drops any remainder.
				cell_width = (point.x - margin_size * border) / border;
			}else{
				cell_width = (display.getWidth() - margin_size * border) / border;
			}
		
		
	
		LayoutInflater inflater = this.getLayoutInflater();
		
		//第一行
			//layout0.title
		RelativeLayout title = (RelativeLayout) inflater.inflate(R.layout.main_metro_0_title, null);
		// The tile is inflated with a null parent, so the XML root's layout params are not kept;
		// these GridLayout params set its size and position instead.
		GridLayout.LayoutParams parameter0 = new GridLayout.LayoutParams();
		parameter0.height = cell_width;
		// Spans all six columns in row 0, so the title fills the full grid width.
		parameter0.width = cell_width * 6;
		parameter0.columnSpec = GridLayout.spec(0,6);
		parameter0.rowSpec = GridLayout.spec(0,1);
		parameter0.topMargin = margin_size;
		parameter0.rightMargin = margin_size;
		parameter0.bottomMargin = margin_size;
		parameter0.leftMargin = margin_size;
		title.setOnClickListener(this);
		container.addView(title,0, parameter0);
		
	//第二行
		//layout1.today
		RelativeLayout today = (RelativeLayout) inflater.inflate(R.layout.main_metro_1_today, null);
		
		
			//设置today里面的背景控件
       todayImage = new ImageView(this);  
		// CENTER_CROP fills the tile with the fetched image and crops any overflow instead of
		// leaving gaps.
		todayImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams paramsT = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT );
		// Added as a child of the today tile with MATCH_PARENT in both directions, so it acts as
		// the tile's background.
		today.addView(todayImage, paramsT);
		
		GridLayout.LayoutParams parameter1 = new GridLayout.LayoutParams();
		parameter1.height = cell_width * 2;
		parameter1.width = cell_width * 2;
		parameter1.columnSpec = GridLayout.spec(0,2);
		parameter1.rowSpec = GridLayout.spec(1,2);
		parameter1.topMargin = margin_size;
		parameter1.rightMargin = margin_size;
		parameter1.bottomMargin = margin_size;
		parameter1.leftMargin = margin_size;
		today.setOnClickListener(this);
		container.addView(today,1,parameter1);
		//容器设计完毕，接下去初始化数据操作
			GexingClient.getInstance().get(com.landedor.config.Urls.BASEURL+"v1.1/index.touxiang.php",new AsyncHttpResponseHandler(){
							
							// Expects a JSON object whose "bigTag" array holds an object with an
							// "image" URL; if "bigTag" is absent, nothing happens and the tile
							// keeps no image.
							@Override
							public void onSuccess(String response) {
								try {
									JSONObject json = new JSONObject(response);
									if (json.has("bigTag")) {
										JSONArray jsonArr = json.getJSONArray("bigTag");
										// An empty "bigTag" array makes getJSONObject(0) throw, so
										// the catch below handles it and the image is skipped.
										JSONObject bigTag = jsonArr.getJSONObject(0);
										String image = bigTag.getString("image");
										// ImageLoader fetches and displays the URL into todayImage
										// without further handling here.
										ImageLoader.getInstance().displayImage( image, todayImage);
									}
								} catch (JSONException e) {
									// Parse errors are only printed; the screen stays usable with
									// an empty today tile.
									e.printStackTrace();
								}

							
							}
							
			});
		

		
			//layout2.签名
		RelativeLayout qianming = (RelativeLayout) inflater.inflate(R.layout.main_metro_2_qianming, null);
		GridLayout.LayoutParams parameter2 = new GridLayout.LayoutParams();
		parameter2.height = cell_width * 2;
		parameter2.width = cell_width * 4;
		parameter2.columnSpec = GridLayout.spec(0,4);
		parameter2.rowSpec = GridLayout.spec(3,2);
		parameter2.topMargin = margin_size;
		parameter2.rightMargin = margin_size;
		parameter2.bottomMargin = margin_size;
		parameter2.leftMargin = margin_size;
		qianming.setOnClickListener(this);
		container.addView(qianming,2,parameter2);

		//layout3.美图
		RelativeLayout meitu = (RelativeLayout) inflater.inflate(R.layout.main_metro_3_meitu, null);
		GridLayout.LayoutParams parameter3 = new GridLayout.LayoutParams();
		parameter3.height = cell_width * 2;
		// One margin is taken off the width. Together with its left and right margins, the tile
		// then occupies 2 × cell_width + margin.
		parameter3.width = cell_width * 2 - margin_size;
		parameter3.columnSpec = GridLayout.spec(0,2);
		parameter3.rowSpec = GridLayout.spec(5,2);
		parameter3.topMargin = margin_size;
		parameter3.rightMargin = margin_size;
		parameter3.bottomMargin = margin_size;
		parameter3.leftMargin = margin_size;
		meitu.setOnClickListener(this);
		container.addView(meitu,3,parameter3);
		
		//layout4.空间
		RelativeLayout zone = (RelativeLayout) inflater.inflate(R.layout.main_metro_4_zone, null);
		GridLayout.LayoutParams parameter4 = new GridLayout.LayoutParams();
		parameter4.height = cell_width * 2;
		parameter4.width = cell_width * 4;
		parameter4.columnSpec = GridLayout.spec(0,4);
		parameter4.rowSpec = GridLayout.spec(7,2);
		parameter4.rightMargin = margin_size;
		parameter4.bottomMargin = margin_size;
		parameter4.leftMargin = margin_size;
		parameter4.topMargin = margin_size;
		zone.setOnClickListener(this);
		container.addView(zone,4,parameter4);
		
		//layout5.touxiang
		RelativeLayout touxiang = (RelativeLayout) inflater.inflate(R.layout.main_metro_5_touxiang, null);
		GridLayout.LayoutParams parameter5 = new GridLayout.LayoutParams();
		parameter5.height = cell_width * 2;
		parameter5.width = cell_width * 4;
		parameter5.columnSpec = GridLayout.spec(2,4);
		parameter5.rowSpec = GridLayout.spec(1,2);
		parameter5.topMargin = margin_size;
		parameter5.rightMargin = margin_size;
		parameter5.bottomMargin = margin_size;
		parameter5.leftMargin = margin_size;
		touxiang.setOnClickListener(this);
		container.addView(touxiang,5,parameter5);
		
		//layout6.zipai
		RelativeLayout zipai = (RelativeLayout) inflater.inflate(R.layout.main_metro_6_zipai, null);
		GridLayout.LayoutParams parameter6 = new GridLayout.LayoutParams();
		parameter6.height = cell_width * 2;
		// Like meitu, the width is reduced by one margin, but this tile sets no left margin, so it
		// occupies exactly 2 × cell_width.
		parameter6.width = cell_width * 2 - margin_size;
		parameter6.columnSpec = GridLayout.spec(2,2);
		parameter6.rowSpec = GridLayout.spec(5,2);
		parameter6.topMargin = margin_size;
		parameter6.rightMargin = margin_size;
		parameter6.bottomMargin = margin_size;
		zipai.setOnClickListener(this);
		container.addView(zipai,6,parameter6);
		
		//layout7.wangming
		RelativeLayout wangming = (RelativeLayout) inflater.inflate(R.layout.main_metro_7_wangming, null);
		GridLayout.LayoutParams parameter7 = new GridLayout.LayoutParams();
		parameter7.height = cell_width * 2;
		parameter7.width = cell_width * 2;
		parameter7.columnSpec = GridLayout.spec(4,2);
		parameter7.rowSpec = GridLayout.spec(3,2);
		parameter7.topMargin = margin_size;
		parameter7.rightMargin = margin_size;
		parameter7.bottomMargin = margin_size;
		parameter7.leftMargin = margin_size;
		wangming.setOnClickListener(this);
		container.addView(wangming,7,parameter7);
		
		//layout8.riji
		RelativeLayout riji = (RelativeLayout) inflater.inflate(R.layout.main_metro_8_riji, null);
		GridLayout.LayoutParams parameter8 = new GridLayout.LayoutParams();
		// riji and bizhi each take one row within rows 5–6. Example: height cell_width − margin
		// plus top and bottom margins gives cell_width + margin each, so the pair matches the 2 ×
		// cell_width + 2 × margin taken by meitu beside them.
		parameter8.height = cell_width * 1 - margin_size;
		parameter8.width = cell_width * 2;
		parameter8.columnSpec = GridLayout.spec(4,2);
		parameter8.rowSpec = GridLayout.spec(5,1);
		parameter8.topMargin = margin_size;
		parameter8.rightMargin = margin_size;
		parameter8.bottomMargin = margin_size;
		parameter8.leftMargin = margin_size;
		riji.setOnClickListener(this);
		container.addView(riji,8,parameter8);		
		
		//layout9.bizhi
		RelativeLayout bizhi = (RelativeLayout) inflater.inflate(R.layout.main_metro_9_bizhi, null);
		GridLayout.LayoutParams parameter9 = new GridLayout.LayoutParams();
		// Same reduced height as riji, so the two stacked one-row tiles line up with the two-row
		// tiles in rows 5–6.
		parameter9.height = cell_width * 1 - margin_size;
		parameter9.width = cell_width * 2;
		parameter9.columnSpec = GridLayout.spec(4,2);
		parameter9.rowSpec = GridLayout.spec(6,1);
		parameter9.topMargin = margin_size;
		parameter9.rightMargin = margin_size;
		parameter9.bottomMargin = margin_size;
		parameter9.leftMargin = margin_size;
		bizhi.setOnClickListener(this);
		container.addView(bizhi,9,parameter9);	
		
		//layout10.user
		RelativeLayout user = (RelativeLayout) inflater.inflate(R.layout.main_metro_10_user, null);
		GridLayout.LayoutParams parameter10 = new GridLayout.LayoutParams();
		parameter10.height = cell_width * 2;
		parameter10.width = cell_width * 2;
		parameter10.columnSpec = GridLayout.spec(4,2);
		parameter10.rowSpec = GridLayout.spec(7,2);
		parameter10.topMargin = margin_size;
		parameter10.rightMargin = margin_size;
		parameter10.bottomMargin = margin_size;
		parameter10.leftMargin = margin_size;
		user.setOnClickListener(this);
		container.addView(user,10,parameter10);
	}


		@Override
		public void onClick( View view ) {
		  
			
			// Dispatches on the tile root's id; a view whose id matches no case, such as the title
			// or today tiles, opens nothing.
			switch ( view.getId() ) {
				case R.id.main_metro_rl_zone:{
					Intent it = null;
					// The value returned for argument 1 picks the target: 0 opens
					// KJNewsCenterHomeActivity, 1 opens KJIntroduceActivity, and 2 opens
					// LoginActivity with fromType 1.
					int type = MainService.hasUser(1);
					if (type == 0) {
						it = new Intent(this, KJNewsCenterHomeActivity.class);
					}else if (type == 1) {
						it = new Intent(this, KJIntroduceActivity.class);
					}else if (type == 2) {
						//未登录跳转去登陆页面
						it = new Intent(this, LoginActivity.class);
						it.putExtra("fromType", 1);						
					}
	
					// Started for a result under REQUEST_CODE_CHAT, followed by the base class's
					// animationForNew.
					startActivityForResult(it, REQUEST_CODE_CHAT);
					animationForNew();
					
				}break;

				case R.id.main_metro_rl_user:{
					Intent it = null;
					// Called with argument 2: 0 opens HomeActivity, 2 opens LoginActivity with
					// fromType 2, and 1 opens LoginActivity with no extra.
					int type = MainService.hasUser(2);
					if (type == 0) {
						it = new Intent(this, HomeActivity.class);
					}else if (type == 2) {
						it = new Intent(this, LoginActivity.class);
						it.putExtra("fromType", 2);						
					}else if (type == 1) {
						it = new Intent(this, LoginActivity.class);
					}
	
					// Started for a result under REQUEST_CODE_HOME.
					startActivityForResult(it, REQUEST_CODE_HOME);
					animationForNew();
					
				}break;
				
				
				case R.id.main_metro_rl_meitu:{
					// Each remaining tile opens its own tags activity through startActivityForNew,
					// passing a fixed "type" string that the target reads.
					Intent it  = new Intent( this, MeituTagsActivity.class );
					it.putExtra("type","shaitu");
					startActivityForNew( it );
					break;
				}
				case R.id.main_metro_rl_qianming:{
					Intent it  = new Intent( this, QianmingTagsActivity.class );
					it.putExtra("type","qianming");
					startActivityForNew( it );
					break;
				}
				case R.id.main_metro_rl_touxiang:{
					Intent it  = new Intent( this, TouxiangTagsActivity.class );
					it.putExtra("type","touxiang");
					startActivityForNew( it );
					break;
				}
				case R.id.main_metro_rl_zipai:{
					// The zipai tile opens PifuTagsActivity with type "qqpifu", not a zipai-named
					// screen.
					Intent it  = new Intent( this, PifuTagsActivity.class );
					it.putExtra("type","qqpifu");
					startActivityForNew( it );
					break;
				}
				case R.id.main_metro_rl_wangming:{
					Intent it  = new Intent( this, WangmingTagsActivity.class );
					it.putExtra("type","wangming");
					startActivityForNew( it );
					break;
				}
				case R.id.main_metro_rl_riji:{
					Intent it  = new Intent( this, RijiTagsActivity.class );
					it.putExtra("type","riji");
					startActivityForNew( it );
					break;
				}
				case R.id.main_metro_rl_bizhi:{
					Intent it  = new Intent( this, BizhiTagsActivity.class );
					it.putExtra("type","bizhi");
					startActivityForNew( it );
					break;
				}
			}
		}
		
}
