/*
 * Base screen for one content channel, a list of items of type T. The list screen slides left to
 * uncover a hidden panel underneath it, which holds either a login form or the signed-in user's
 * menu. The subclass calls onCreate with extra arguments: it reads the intent extras, builds the
 * two stacked layers, wires the title bar and starts the first list Task. Finished tasks return
 * through refresh, which dispatches on the task type number; the subclass passes list results to
 * getList or getListMore. Login takes two tasks (3, then 5) and ends in loginSuccess, which swaps
 * the panel and reloads page 1. The panel state lives in isMove, cha and startDisX and is shared
 * by both move methods and the handler; item clicks are ignored while the panel is open.
 */
package com.landedor.ui.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.app.GexingAD;
import com.landedor.inter.MoreView;
import com.landedor.logic.MainService;
import com.landedor.manager.CookieManager;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Item;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.model.ViewHolder;
import com.landedor.moreview.ChannelMoreView;
import com.landedor.ui.adapter.base.SetAdapter;
import com.landedor.ui.base.PageActivity;
import com.landedor.ui.single.FavoriteActivity;
import com.landedor.ui.single.InfoSetActivity;
import com.landedor.ui.single.LabelActivity;
import com.landedor.ui.single.MessageActivity;
import com.landedor.ui.single.NewVersionActivity;
import com.landedor.ui.single.NoticeActivity;
import com.landedor.ui.single.RegisteActivity;
import com.landedor.ui.single.ThemeActivity;
import com.landedor.ui.single.UserInfoActivity;
import com.landedor.ui.user.UserActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.view.CircularImage;
import com.landedor.view.HeadListView;
import com.landedor.zipai.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.util.LinkedHashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelActivity<T extends Item> extends PageActivity {

    /**
     * Display name of the channel, taken from the "typeName" extra; it is shown in the title bar
     * and forwarded to detail, label and sibling-channel screens.
     */
    protected String typeName;

    /**
     * Passed to UrlUtils.list with each list request. The value "search" makes getList show a
     * not-found message instead of falling back to the cached list.
     */
    protected String method = ""; // 方法

    /**
     * Passed to UrlUtils.list, and inserted into the not-found message when a search returns
     * nothing.
     */
    protected String label = ""; // 标签

    /**
     * Resolves to the same view id as newTv, so the badge text set by updateNewFl and the title
     * text share one TextView.
     */
    protected TextView titleTv; // 标题上的TextView

    protected TextView labelTv; // 标签文本

    protected int lableType;

    protected LinearLayout titlenav;

    /**
     * Created by loginCheck and kept showing until getLogin or getUserInfo cancels it; both of
     * those assume it is non-null.
     */
    protected AlertDialog myDialog;

    private int scrollY;

    // 底部用户操作部分
    protected CircularImage avatarCiv;

    private LinearLayout avatarLl;

    /**
     * Menu list of the signed-in panel. It stays null until bottomInit runs, which is why
     * updateNewFl checks it first.
     */
    protected ListView oprateLv;

    protected EditText emailEt;

    protected EditText pswEt;

    protected String email;

    protected String psw;

    /**
     * Token from the login response. getUserInfo copies it onto the full profile that replaces the
     * partial User.
     */
    protected String verify;

    /**
     * True once the bottom panel shows the user menu instead of the login form; initListenner uses
     * it to decide whether login buttons exist to bind.
     */
    protected boolean isLogin;

    protected FrameLayout newFl;

    protected TextView newTv;

    /**
     * Reset to 0 at the end of every slide, in both move methods.
     */
    protected float startDisX;

    protected float startX;

    /**
     * Screen width in pixels from MainService, used as the width of both stacked layers.
     */
    protected int width;

    protected float density;

    protected FrameLayout parentFl;

    protected LinearLayout bottomLl;

    protected LinearLayout totalLl;

    protected LinearLayout upParentLl;

    /**
     * Flipped by onClickEvent whenever the popup opens or closes.
     */
    protected boolean areItemShowing; // 是否显示了item显示的代表作

    protected ImageButton writeIb;

    protected String title;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    protected LinearLayout upll;

    /**
     * Model type handed to the list Task along with the list URL.
     */
    protected Class modelClass;

    /**
     * Width of the strip of the list layer left visible when the panel is open, before scaling.
     * Every use multiplies it by density / 1.5: at density 1.5 the strip is 81 px, at density 2.0
     * it is 108 px.
     */
    protected final int SHOWWIDTH = 81;

    /**
     * Resting left offset of the list layer: 0 when closed, defaultDis when open.
     */
    protected float cha;

    /**
     * True while the panel is open. move(ListView) flips it at once; move(float) flips it only on
     * its final timer tick.
     */
    protected boolean isMove = false;

    protected ImageView title_image_item;

    /**
     * Cleared when a timed slide ends. Item clicks are ignored while it or isMove is set.
     */
    protected boolean startMove = false;

    /**
     * Left padding of the list layer when the panel is open. With a 480 px screen at density 1.5
     * it is -480 + 81*1.5/1.5 = -399. It is computed when the instance is created, so
     * MainService.screenWidth and density must already be set.
     */
    protected float defaultDis = (float) (-MainService.screenWidth + SHOWWIDTH
            * MainService.density / 1.5);

    /**
     * Filled by GexingAD.initAD on every resume.
     */
    protected RelativeLayout ad_container;

    protected WebView ad_webview;

    protected String ad_url = "http://ads.example/mobile/list_bottom_468x60.html";

    protected LinearLayout ad_back;

    /**
     * Overload that subclasses call instead of the framework signature. clazz is the detail screen
     * opened on item tap (null disables taps), and modelClass is the list model. The order
     * matters: title is decided before initLayout writes it, setLayout must build the views before
     * initLayout looks them up, and the first request goes out last.
     */
    protected void onCreate(Bundle savedInstanceState, Class clazz,
            Class modelClass) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The "type" extra is required. If it is absent and no "title" is given, the comparisons
        // below fail, and initLayout compares type unconditionally.
        type = intent.getStringExtra("type");

        if (getIntent().hasExtra("method"))
            method = intent.getStringExtra("method");
        else
            method = "";

        if (getIntent().hasExtra("label"))
            label = intent.getStringExtra("label");
        else
            label = "";

        // An explicit "title" extra wins; otherwise the title is mapped from the channel type, and
        // an unknown type leaves it null.
        if (getIntent().hasExtra("title"))
            title = intent.getStringExtra("title");
        else if (type.equals("touxiang"))
            title = "个性头像";
        else if (type.equals("qianming"))
            title = "个性签名";
        else if (type.equals("wangming"))
            title = "个性网名";
        else if (type.equals("shaitu"))
            title = "美图";
        else if (type.equals("zipai"))
            title = "自拍";
        else if (type.equals("riji"))
            title = "日记";
        else if (type.equals("bizhi"))
            title = "壁纸";
        else if (type.equals("fenzu"))
            title = "QQ分组";
        else if (type.equals("qqpifu"))
            title = "QQ皮肤";
        this.modelClass = modelClass;
        // Builds the stacked layers and calls setContentView; every findViewById below depends on
        // it.
        setLayout(R.layout.item);
        typeName = intent.getStringExtra("typeName");
        initLayout();
        if (clazz != null)
            setListViewItemClick(clazz);
        newListTask();
    }
    
    /**
     * The ad container is filled again on every resume, not only once at creation.
     */
    @Override
    public void onResume(){
        super.onResume();
        GexingAD.initAD(this, ad_container);
    }

    /**
     * Builds a FrameLayout holding two full-width layers. The first is bottomLl, which is hidden
     * and holds the login form or the user menu. The second is upParentLl, which wraps upll, which
     * wraps the inflated list page. Sliding works by changing upParentLl's left padding or by
     * animating upll. The panel is chosen by the same test initLayout uses: a user with a
     * non-blank nickname gets the menu, anyone else gets the login form.
     */
    private void setLayout(int layoutId) {
        View totalView = inflate(layoutId);
        View bottomView;
        if (MainService.user == null
                || !StringUtils.isNotBlank(MainService.user.getNickname())) {
            bottomView = inflate(R.layout.login);
            emailEt = (EditText) bottomView.findViewById(R.id.login_et_email);
            pswEt = (EditText) bottomView
                    .findViewById(R.id.login_et_password);
            // A freshly built login form always starts with empty fields.
            emailEt.setText("");
            pswEt.setText("");
        }
        else {
            bottomView = inflate(R.layout.user_oprate);
        }
        width = MainService.screenWidth;
        density = MainService.density;
        parentFl = new FrameLayout(this);
        parentFl.setBackgroundDrawable(getThemeDrawable(R.drawable.repeat_black_gezi_bg));
        setContentView(parentFl);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width,
                ViewGroup.LayoutParams.FILL_PARENT);
        bottomLl = new LinearLayout(this);
        parentFl.addView(bottomLl, param);
        // The left padding equals the visible strip, so the panel's content starts to the right of
        // the part of the list layer that stays on screen.
        bottomView.setPadding((int) (SHOWWIDTH * density / 1.5), 0, 0, 0);
        bottomLl.addView(bottomView, param);
        bottomLl.setVisibility(View.GONE);
        upParentLl = new LinearLayout(this);
        parentFl.addView(upParentLl, param);
        upll = new LinearLayout(this);
        upParentLl.addView(upll, param);
        upll.addView(totalView, param);
        // The list is created in code and added into the placeholder layout after setContentView,
        // so findLinearLayoutById can locate that placeholder.
        listView = new HeadListView(this);
        listView.setFastScrollEnabled(true);
        listView.setSelector(android.R.color.transparent);
        listView.setDivider(getThemeDrawable(R.color.item_list_divider_color));
        listView.setFadingEdgeLength(0);
        listView.setBackgroundDrawable(getThemeDrawable(R.drawable.repeat_item_listview_bg));
        listView.setScrollingCacheEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        findLinearLayoutById(R.id.item_ll_listview).addView(listView,
                listViewParams);
    }

    /**
     * Binds the title bar and the channel popup. Label text is "最新..." for zipai and bizhi and
     * "精选..." otherwise, and image channels get the camera icon on the write button. For a
     * signed-in user it fills the menu panel; for anyone else it hides the count badge.
     */
    private void initLayout() {
        TextView itemTv = (TextView) findViewById(R.id.title_tv_item);
        itemTv.setText(typeName);
        labelTv = (TextView) findViewById(R.id.title_tv_label);
        titleTv = (TextView) findViewById(R.id.title_tv_new);
        titleTv.setText(title);
        if (type.equals("zipai")
                || type.equals("bizhi"))
            labelTv.setText("最新...");
        else
            labelTv.setText("精选...");
        writeIb = (ImageButton) findViewById(R.id.title_ib_write);
        debug("cur typename is:" + typeName);
        if (type.equals("zipai")
                || type.equals("shaitu")
                || type.equals("bizhi")
                || type.equals("touxiang")
                || type.equals("qqpifu")) {
            writeIb.setImageDrawable(getThemeDrawable(R.drawable.new_new_bt_icon_camera));
        }
        writeIb.setOnClickListener(this);
        newFl = (FrameLayout) findViewById(R.id.title_fl_new);
        newTv = (TextView) findViewById(R.id.title_tv_new);
        if (MainService.user != null
                && StringUtils.isNotBlank(MainService.user.getNickname())) {
            isLogin = true;
            newMessage(actID);
            // bottomInit looks up views that exist only in the user_oprate layout, so it may run
            // only on the signed-in branch, matching setLayout's choice.
            bottomInit();
        } else
            newFl.setVisibility(View.GONE);
        a1 = AnimationUtils.loadAnimation(this, R.anim.scale_in);
        a2 = AnimationUtils.loadAnimation(this, R.anim.scale_out);
        title_image_item = (ImageView) findViewById(R.id.title_image_item);
        titlenav = (LinearLayout) findViewById(R.id.title_nav);
        // Any touch on the popup toggles it through onClickEvent. Returning false leaves the event
        // to the child channel buttons, so their clicks still fire.
        titlenav.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onClickEvent(v, false);
                return false;
            }
        });

        listView.setSelector(new ColorDrawable(0));

        totalLl = findLinearLayoutById(R.id.item_ll_total);
        
        ad_container = (RelativeLayout) findViewById(R.id.item_ad);
        // Runs last because it binds labelTv, which is assigned above.
        initListenner();
    }
    
    /**
     * 初始化广告
     */
    private void initDomobAD(){
        GexingAD.initAD(this, ad_container);
    }

    private void initAd() {
        String ad_size = MobclickAgent.getConfigParams(this, "ad_size");
        ad_container = (RelativeLayout) findViewById(R.id.item_ad);
        ad_webview = new WebView(this);
        ad_back = (LinearLayout) findViewById(R.id.item_ad_back);
        int ad_width, ad_height, mode;
        float ad_scale;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ad_width = dm.widthPixels;
        if (ad_size.equals("468"))
            mode = 0;
        else if (ad_size.equals("640"))
            mode = 1;
        else if (ad_size.equals("960"))
            mode = 2;
        else
            mode = 0;
        switch (mode) {

        case 0:
            ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
            ad_height = dm.widthPixels * 60 / 468;
            ad_scale = (float) dm.widthPixels / 468 * 100;
            break;
        case 1:
            ad_url = "http://ads.example/mobile/list_bottom_640x60.html";
            ad_height = dm.widthPixels * 60 / 640;
            ad_scale = (float) dm.widthPixels / 640 * 100;
            break;
        case 2:
            ad_url = "http://ads.example/mobile/list_bottom_960x60.html";
            ad_height = dm.widthPixels * 60 / 960;
            ad_scale = (float) dm.widthPixels / 960 * 100;
            break;
        default:
            ad_url = "http://ads.example/mobile/list_bottom_468x60.html";
            ad_height = dm.widthPixels * 60 / 468;
            ad_scale = (float) dm.widthPixels / 468 * 100;
            break;
        }

        RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(ad_width,
                ad_height);
        ad_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        ad_container.addView(ad_webview, ad_params);
        WebSettings settings = ad_webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(true);// 设置为多窗口，
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置为允许
                                                                // JavaScript
                                                                // 打开新的窗口。
        ad_webview.setInitialScale((int) ad_scale);
        ad_webview.loadUrl(ad_url);
        ad_webview.setWebChromeClient(new WebChromeClient() {
            public boolean onCreateWindow(WebView view, boolean isDialog,
                    boolean isUserGesture, Message resultMsg) {
                // 这个方法用于在多窗口下的处理
                // 在 ad_back 中创建新的 WebView 来承载新窗口
                ad_back.removeAllViews();
                WebView webview_in = new WebView(ChannelActivity.this);
                WebSettings setting_in = webview_in.getSettings();
                setting_in.setJavaScriptEnabled(true);
                webview_in.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                            String url) {
                        Log.d("webview", "webview2_load:\n" + url);
                        Uri uri = Uri.parse(url);
                        // 启动Activity来响应Uri
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url,
                            Bitmap favicon) {
                        Log.d("webview", "webview2_start:\n" + url);
                        super.onPageStarted(view, url, favicon);
                    }
                });
                webview_in.getSettings().setJavaScriptEnabled(true);
                webview_in.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                ad_back.addView(webview_in);
                // 把新建的 WebView 交给新窗口
                WebView.WebViewTransport wvt = (WebView.WebViewTransport) resultMsg.obj;
                wvt.setWebView(webview_in);
                resultMsg.sendToTarget();
                return true;
            }
        });
    }

    /**
     * The register and login buttons exist only in the login layout, so they are bound only when
     * the user is not signed in. The channel buttons, retry, back, title item and label are bound
     * in every case.
     */
    private void initListenner() {
        if (!isLogin) {
            findButtonById(R.id.login_bt_register).setOnClickListener(this);
            findButtonById(R.id.login_bt_login).setOnClickListener(this);
        }
        findButtonById(R.id.shaitu_bt_touxiang).setOnClickListener(this);
        findButtonById(R.id.shaitu_bt_riji).setOnClickListener(this);
        findButtonById(R.id.shaitu_bt_wangming).setOnClickListener(this);
        findButtonById(R.id.shaitu_bt_shaitu).setOnClickListener(this);
        findButtonById(R.id.shaitu_bt_bizhi).setOnClickListener(this);
        findButtonById(R.id.shaitu_bt_zipai).setOnClickListener(this);
        findButtonById(R.id.shaitu_bt_qianming).setOnClickListener(this);

        findButtonById(R.id.item_bt_retry).setOnClickListener(this);

        findImageButtonById(R.id.title_ib_back)
                .setOnClickListener(this);
        findLinearLayoutById(R.id.title_ll_item).setOnClickListener(this);
        labelTv.setOnClickListener(this);
    }

    /**
     * Animates the list layer from offset f, such as a drag position, to closed (0) if the panel
     * is open, or to open (defaultDis) otherwise. It runs 10 equal steps every 30 ms on a Timer
     * thread and posts each padding to handler; on the 11th tick it posts the exact target, flips
     * isMove and resets the drag state. Closing from f = -200 gives a step of -20 and paddings
     * -180, -160, … -20, then 0.
     */
    protected void move(float f) {
        if (isMove) {
            float finalX = f;
            final float cha = (finalX - 0) / 10;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                int count = 0;

                @Override
                public void run() {
                    count++;
                    Message msg = handler.obtainMessage();
                    if (count >= 11) {
                        timer.cancel();
                        msg.what = (int) (0);
                        isMove = false;
                        startMove = false;
                        ChannelActivity.this.cha = 0;
                        startDisX = 0;
                    } else {
                        msg.what = (int) (f - count * cha);
                    }
                    handler.sendMessage(msg);
                }
            }, 0, 30);

        } else {
            float finalX = f;
            // Opening from f = -100 with defaultDis = -399 gives a step of 29.9, paddings -129,
            // -159, … -369, and then exactly -399 on the final tick.
            final float cha = (finalX - defaultDis) / 10;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                int count = 0;

                @Override
                public void run() {
                    count++;
                    Message msg = handler.obtainMessage();
                    if (count >= 11) {
                        timer.cancel();
                        msg.what = (int) (defaultDis);
                        isMove = true;
                        startMove = false;
                        ChannelActivity.this.cha = defaultDis;
                        startDisX = 0;
                    } else {
                        msg.what = (int) (f - count * cha);
                        msg.arg1 = 1;
                    }
                    handler.sendMessage(msg);
                }
            }, 0, 30);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so padding changes sent from
     * the Timer threads are applied on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            upParentLl.setPadding(msg.what, 0, 0, 0);
        };
    };

    /**
     * Tapping a row opens clazz for that item. The item itself travels through SendObjManager
     * under this screen's actID, and only the key goes in the intent. Request code 6 brings the
     * result back to deleteSuccess.
     */
    @SuppressWarnings("unchecked")
    protected void setListViewItemClick(final Class clazz) {
        // 设置每一个条目的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Rows without the time view are not item rows and are ignored.
                if (view.findViewById(R.id.list_user_tv_time) == null) {
                    return;
                }
                if (!startMove && !isMove) {
                    T item = (T) listView.getItemAtPosition(position);
                    SendObjManager.getInstance().add(actID, item);
                    Intent intent = new Intent(
                            ChannelActivity.this, clazz);
                    intent.putExtra("actID", actID);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("type", type);
                    intent.putExtra("typeName", typeName);
                    startActivityForResult(intent, 6);
                    animationForNew();
                }

            }
        });
    }

    /**
     * Requests the current page as task type 0. The URL is built from method, label, page and
     * type, so callers reset page to 1 beforehand when they want a fresh list.
     */
    @SuppressWarnings("unchecked")
    protected void newListTask() {
        new Task(actID, 0, modelClass, UrlUtils.list(method, label,
                page, type));
    }

    /**
     * Replaces the panel content and keeps it hidden, using the same strip padding as setLayout,
     * so only a later slide reveals it.
     */
    protected void setBottom(View view) {
        bottomLl.removeAllViews();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width,
                ViewGroup.LayoutParams.FILL_PARENT);
        view.setPadding((int) (SHOWWIDTH * density / 1.5), 0, 0, 0);
        bottomLl.addView(view, param);
        bottomLl.setVisibility(View.GONE);
    }

    /**
     * Toggles the panel with a 300 ms TranslateAnimation on upll. A TranslateAnimation moves only
     * the drawing, so when opening ends the offset is committed as real padding on upParentLl.
     * When closing, the padding is reset to 0 first and the animation starts from the open offset,
     * so the motion looks continuous. The panel is shown before opening and hidden after closing.
     * With width 480 at density 1.5 the open offset is -399.
     */
    protected void move(ListView listView) {
        if (!isMove) {
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE,
                    (float) (-width + density * SHOWWIDTH / 1.5),
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    upll.clearAnimation();
                    upParentLl.setPadding(
                            (int) (-width + SHOWWIDTH * density / 1.5),
                            0, 0, 0);
                }
            });
            bottomLl.setVisibility(View.VISIBLE);
            translateAnimation.setDuration(300);
            upll.startAnimation(translateAnimation);
            cha = defaultDis;
            startDisX = 0;
        } else {
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE,
                    (float) (-(width - (density * SHOWWIDTH / 1.5))),
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    upll.clearAnimation();
                    bottomLl.setVisibility(View.GONE);
                }
            });
            translateAnimation.setDuration(300);
            upParentLl.setPadding(0, 0, 0, 0);
            upll.startAnimation(translateAnimation);
            cha = 0;
            startDisX = 0;
        }
        // isMove flips as soon as the animation starts, not when it ends.
        isMove = !isMove ? true : false;
    }

    /**
     * Shows the total new count from MainService in the title badge: 0 hides it, 1–99 shows the
     * number and anything larger shows "n+". It then redraws the menu rows so their own counts
     * match.
     */
    protected void updateNewFl() {
        int newTotal = MainService.getNewTotal();
        if (newTotal == 0) {
            newFl.setVisibility(View.GONE);
        } else if (newTotal <= 99) {
            newFl.setVisibility(View.VISIBLE);
            newTv.setText(newTotal + "");
        } else {
            newFl.setVisibility(View.VISIBLE);
            newTv.setText("n+");
        }
        if (oprateLv != null)
            ((BaseAdapter) oprateLv.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Catches a login that happened on another screen: if a user is now set but this screen still
     * shows the login form, loginSuccess switches it over. The avatar view is created once, set to
     * the default image, then loaded from the user's avatar URL if one exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (MainService.user != null
                && StringUtils.isNotBlank(MainService.user.getNickname())) {
            if (!isLogin) {
                loginSuccess();
            }
            if (avatarCiv == null) {
                avatarLl = findLinearLayoutById(R.id.user_oprate_ll_avatar);
                avatarCiv = new CircularImage(this);
                // -1 for width and height means match-parent.
                avatarLl.addView(avatarCiv, -1, -1);
                avatarCiv.setTag(MainService.user.getAvatar() + "_bottom");
            }
            avatarCiv.setImageDrawable(getThemeDrawable(R.drawable.default_avatar));
            String avatar = MainService.user.getAvatar();
            if (StringUtils.isNotBlank(avatar))
                imageLoader.displayImage(avatar, avatarCiv);
        }
        updateNewFl();
    }

    /**
     * Only RESULT_OK results are handled. Code 3 rebuilds the user menu. Code 4 is the
     * registration screen: the panel slides shut and the screen switches to signed-in. Code 5 adds
     * a newly written item, 6 removes an item deleted in the detail screen, and 7 repeats a tap on
     * the write button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 3:

                if (MainService.user != null) {
                    View bottomV = inflate(R.layout.user_oprate);
                    setBottom(bottomV);
                    bottomInit();
                }
                break;
            case 4:
                if (MainService.user != null
                        && StringUtils.isNotBlank(MainService.user.getNickname())) {
                    move(listView);
                    loginSuccess();
                }
                break;
            case 5:
                writeSuccess(data);
                break;
            case 6:
                deleteSuccess(data);
                break;
            case 7:
                writeIb.performClick();
                break;
            }
        }
    }

    /**
     * The writing screen stores the new item in SendObjManager under the actID it returns (-1 if
     * absent). Setting the adapter again re-binds the list after the insertion.
     */
    @SuppressWarnings("unchecked")
    private void writeSuccess(Intent data) {
        int intExtra = data.getIntExtra("actID", -1);
        T t = (T) SendObjManager.getInstance().get(intExtra);
        adapter.addItem(t);
        listView.setAdapter(adapter);
    }

    /**
     * Looks up the deleted item under the returned actID and removes it from the adapter.
     */
    @SuppressWarnings("unchecked")
    private void deleteSuccess(Intent data) {
        int actId = data.getIntExtra("actID", -1);
        T t = (T) SendObjManager.getInstance().get(actId);
        adapter.deleteItem(t);
    }

    /**
     * Confirms logout. Confirming clears the user and the three new counters, persists that state,
     * clears cookies and closes this screen.
     */
    protected void alertCancel() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("提示");
        ab.setMessage("确定退出此账户吗?");
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainService.user = null;
                MainService.newFans = 0;
                MainService.newMessage = 0;
                MainService.newNotice = 0;
                MainService.storeUser();
                // clear the cookies
                CookieManager.getInstance().clear();
                finishThis();
            }
        });
        ab.setNegativeButton("取消", null);
        ab.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key code 4 is Back; swallowing it means the dialog can only be closed with its
                // two buttons.
                if (keyCode == 4) {
                    return true;
                }
                return false;
            }

        });
        AlertDialog alert = ab.create();
        alert.show();
    }

    /**
     * Fills the signed-in panel: it shows the write button and nickname, builds the 12-row menu
     * and loads the avatar. It needs MainService.user to be non-null and the user_oprate layout in
     * place. Menu positions match the order of strs, and every tap refreshes the badges
     * afterwards.
     */
    protected void bottomInit() {
        writeIb.setVisibility(View.VISIBLE);

        TextView nickNameTv = (TextView) findViewById(R.id.user_oprate_tv_nickname);
        nickNameTv.setText(MainService.user.getNickname());
        oprateLv = (ListView) findViewById(R.id.user_oprate_lv);
        AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent(ChannelActivity.this,
                            UserInfoActivity.class);
                    intent.putExtra("uid", MainService.user.getId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.translatex100to0,
                            R.anim.translatex0tof100);
                } else if (position == 1) {
                    Intent intent = new Intent(ChannelActivity.this,
                            InfoSetActivity.class);
                    startActivity(intent);
                    animationForNew();
                } else if (position == 2) {
                    Intent intent = new Intent(ChannelActivity.this,
                            UserActivity.class);
                    intent.putExtra("uid", MainService.user.getId());
                    intent.putExtra("title", "关注");
                    intent.putExtra("action", "follow_list");
                    intent.putExtra("new", true);
                    startActivity(intent);
                    animationForNew();
                } else if (position == 3) {
                    Intent intent = new Intent(ChannelActivity.this,
                            UserActivity.class);
                    intent.putExtra("uid", MainService.user.getId());
                    intent.putExtra("title", "粉丝");
                    intent.putExtra("action", "fans_list");
                    intent.putExtra("new", true);
                    startActivity(intent);
                    animationForNew();
                } else if (position == 4) {
                    Intent intent = new Intent(ChannelActivity.this,
                            MessageActivity.class);
                    intent.putExtra("uid", MainService.user.getId());
                    intent.putExtra("new", true);
                    startActivity(intent);
                    animationForNew();
                } else if (position == 5) {
                    Intent intent = new Intent(ChannelActivity.this,
                            NoticeActivity.class);
                    startActivity(intent);
                    animationForNew();
                } else if (position == 6) {
                    Intent intent = new Intent(ChannelActivity.this,
                            FavoriteActivity.class);
                    startActivity(intent);
                    animationForNew();
                } else if (position == 7) {
                    Intent intent = new Intent(ChannelActivity.this,
                            ThemeActivity.class);
                    startActivity(intent);
                    animationForNew();
                } else if (position == 8) {
                    UMFeedbackService.openUmengFeedbackSDK(ChannelActivity.this);
                    animationForNew();
                } else if (position == 9) {
                    Intent intent = new Intent(ChannelActivity.this,
                            NewVersionActivity.class);
                    startActivity(intent);
                    animationForNew();
                } else if (position == 10) {
                    // Position 10 shares a download text through the system chooser instead of
                    // opening an app screen.
                    Intent actionsendIntent = new Intent(Intent.ACTION_SEND);
                    actionsendIntent.setType("text/plain");
                    actionsendIntent
                            .putExtra(
                                    Intent.EXTRA_TEXT,
                                    "分享个性网android客户端http://download.example/android.diannao.php");
                    startActivity(Intent.createChooser(actionsendIntent, "选择分享方式"));
                } else if (position == 11) {
                    alertCancel();
                }
                updateNewFl();
            }
        };
        oprateLv.setOnItemClickListener(l);
        oprateLv.setAdapter(new BaseAdapter() {
            private String[] strs = { "我的主页", "资料设置", "我的关注", "我的粉丝",
                    "留言板", "通知", "我的收藏", "主题模版", "意见反馈", "新版本检测", "分享应用",
                    "退出个人帐号" };
            // One holder is shared by all rows; its fields are overwritten on each getView call
            // and only used within that call.
            ViewHolder vh = new ViewHolder();

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call inflates a new row, so a badge starts visible and is hidden only where
                // its count is 0. Rows 3, 4 and 5 show the fans, message and notice counts with
                // the same 0 / 1–99 / "n+" rule as updateNewFl.
                View view = inflate(R.layout.user_oprate_item);
                vh.labelTv = (TextView) view.findViewById(R.id.user_oprate_item_tv_item);
                vh.labelTv.setText(strs[position]);
                vh.newFl = (FrameLayout) view
                        .findViewById(R.id.user_oprate_item_fl_new);
                vh.newTv = (TextView) view.findViewById(R.id.user_oprate_item_tv_new);
                int n;
                switch (position) {
                case 3:
                    n = MainService.newFans;
                    if (n == 0) {
                        vh.newFl.setVisibility(View.GONE);
                    } else if (n <= 99) {
                        vh.newTv.setText(n + "");
                    } else {
                        vh.newTv.setText("n+");
                    }
                    break;
                case 4:
                    n = MainService.newMessage;
                    if (n == 0) {
                        vh.newFl.setVisibility(View.GONE);
                    } else if (n <= 99) {
                        vh.newTv.setText(n + "");
                    } else {
                        vh.newTv.setText("n+");
                    }
                    break;
                case 5:
                    n = MainService.newNotice;
                    if (n == 0) {
                        vh.newFl.setVisibility(View.GONE);
                    } else if (n <= 99) {
                        vh.newTv.setText(n + "");
                    } else {
                        vh.newTv.setText("n+");
                    }
                    break;
                default:
                    vh.newFl.setVisibility(View.GONE);
                    break;
                }
                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return strs.length;
            }
        });
        // Creates the avatar view lazily, sharing the same null check as onStart, so there is one
        // avatar view per screen.
        if (avatarCiv == null) {
            avatarLl = findLinearLayoutById(R.id.user_oprate_ll_avatar);
            avatarCiv = new CircularImage(this);
            avatarLl.addView(avatarCiv, -1, -1);
            avatarCiv.setTag(MainService.user.getAvatar() + "_bottom");
        }
        imageLoader.displayImage(MainService.user.getAvatar(), avatarCiv);
    }

    /**
     * Task type 3 with trimmed credentials; refresh routes its reply to getLogin.
     */
    @SuppressWarnings("unchecked")
    protected void login(String email, String psw) {
        new Task(actID, 3, UrlUtils.login(email.trim(), psw.trim()));
    }

    /**
     * Marks the user signed in, swaps the panel to the user menu and reloads the list from page 1.
     */
    protected void loginSuccess() {
        isLogin = true;
        View bottomV = inflate(R.layout.user_oprate);
        setBottom(bottomV);
        bottomInit();
        page = 1;
        newListTask();
    }

    /**
     * Back closes an open panel first and leaves the screen only when the panel is closed; the key
     * is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isMove) {
                move(listView);
            } else
                finishThis();
            handled = true;
        } else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * Finishes first and then applies the leaving transition.
     */
    protected void finishThis() {
        finish();
        animationForOld();
    }

    /**
     * Opens or closes the channel popup under the title and rotates the arrow icon to match;
     * fillAfter keeps the icon in its final pose. With isOnlyClose it only closes, and does
     * nothing if the popup is already hidden; otherwise it toggles.
     */
    protected void onClickEvent(View v, boolean isOnlyClose) {
        if (isOnlyClose) {
            if (areItemShowing) {
                Animation rotateanim2 = AnimationUtils.loadAnimation(this,
                        R.anim.rotate_fan);
                Animation scaleanim2 = AnimationUtils.loadAnimation(this,
                        R.anim.scale_alpha_small);
                title_image_item.startAnimation(rotateanim2);
                titlenav.setVisibility(View.GONE);
                titlenav.startAnimation(scaleanim2);
                rotateanim2.setFillAfter(true);
                areItemShowing = areItemShowing ? false : true;
            }
        } else {
            if (!areItemShowing) {
                Animation rotateanim1 = AnimationUtils.loadAnimation(this,
                        R.anim.rotate);
                Animation scaleanim1 = AnimationUtils.loadAnimation(this,
                        R.anim.scale_alpha);
                title_image_item.startAnimation(rotateanim1);
                titlenav.setVisibility(View.VISIBLE);
                titlenav.startAnimation(scaleanim1);
                rotateanim1.setFillAfter(true);
            } else {
                Animation rotateanim2 = AnimationUtils.loadAnimation(this,
                        R.anim.rotate_fan);
                Animation scaleanim2 = AnimationUtils.loadAnimation(this,
                        R.anim.scale_alpha_small);
                title_image_item.startAnimation(rotateanim2);
                titlenav.setVisibility(View.GONE);
                titlenav.startAnimation(scaleanim2);
                rotateanim2.setFillAfter(true);
            }
            areItemShowing = areItemShowing ? false : true;
        }
    }

    /**
     * Central click router for the title bar, the channel popup, the login form, the retry button
     * and per-row views. Row actions identify their item from the clicked child view.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Shows the progress view again before re-requesting; getList hides it when data arrives.
        case R.id.item_bt_retry:
            View pView = findViewById(R.id.item_ll_progress);
            pView.setVisibility(View.VISIBLE);
            newListTask();
            break;
        case R.id.shaitu_bt_shaitu:
            startOtherItemAct(ShaituActivity.class, "shaitu",
                    "美图");
            break;
        case R.id.shaitu_bt_zipai:
            startOtherItemAct(ZipaiActivity.class, "zipai",
                    "自拍");
            break;
        case R.id.shaitu_bt_bizhi:
            startOtherItemAct(BizhiActivity.class, "bizhi",
                    "壁纸");
            break;
        case R.id.shaitu_bt_riji:
            startOtherItemAct(RijiActivity.class, "riji",
                    "日记");
            break;
        case R.id.shaitu_bt_touxiang:
            startOtherItemAct(TouxiangActivity.class,
                    "touxiang", "个性头像");
            break;
        case R.id.shaitu_bt_qianming:
            startOtherItemAct(QianmingActivity.class,
                    "qianming", "个性签名");
            break;
        case R.id.shaitu_bt_wangming:
            startOtherItemAct(WangmingActivity.class,
                    "wangming", "个性网名");
            break;
        case R.id.list_user_fl_avatar:
            startUserInfoAct(v);
            break;
        case R.id.list_user_ll_flower:
            sendFlower(v);
            break;
        case R.id.list_user_ll_egg:
            sendEgg(v);
            break;
        case R.id.list_user_ll_favorite:
            sendFavorite(v);
            break;
        case R.id.login_bt_login:
            loginCheck();
            break;
        case R.id.login_bt_register:
            // Request code 4 makes onActivityResult treat a successful registration as a login.
            startActivityForResult(RegisteActivity.class, 4);
            break;
        case R.id.title_ib_back:
            finishThis();
            break;
        case R.id.title_ll_item:
            onClickEvent(v, false);
            break;
        case R.id.title_tv_label:
            startLabelAct(4);
            break;
        }
    }

    /**
     * Choosing the current channel just closes the popup. Any other channel starts its own screen
     * and finishes this one, so channels replace each other instead of stacking.
     */
    private void startOtherItemAct(Class clazz, String type, String typeName) {
        if (type.equals(this.type)) {
            onClickEvent(titlenav, true);
        } else {
            Intent intent = new Intent(this, clazz);
            intent.putExtra("type", type);
            intent.putExtra("typeName", typeName);
            startActivity(intent);
            finish();
            animationForNew();
        }
    }

    /**
     * Maps the tapped avatar back to its row position and opens that item author's profile.
     */
    private void startUserInfoAct(View v) {
        Intent userInfoIntent = new Intent(ChannelActivity.this,
                UserInfoActivity.class);
        userInfoIntent.putExtra("uid",
                ((Item) listView.getItemAtPosition(listView.getPositionForView(v)))
                        .getUserID());
        startActivity(userInfoIntent);
        animationForNew();
    }

    /**
     * Without a user, favoriting slides the panel open, which shows the login form for a
     * signed-out user, instead of sending the request.
     */
    @Override
    protected void sendFavorite(View v) {
        if (MainService.user == null) {
            move(listView);
        } else
            super.sendFavorite(v);
    }

    /**
     * Opens clazz with the tapped row's item passed through SendObjManager and the "comment" flag
     * set; it does nothing while the panel is open.
     */
    protected void startFinalAct(Class clazz, View v) {
        if (!isMove) {
            SendObjManager.getInstance().add(actID, listView.getItemAtPosition(listView.getPositionForView(v)));
            Intent intent = new Intent(this, clazz);
            intent.putExtra("actID", actID);
            intent.putExtra("comment", true);
            intent.putExtra("type", type);
            intent.putExtra("typeName", typeName);
            startActivity(intent);
            animationForNew();
        }
    }

    /**
     * Shows the dialog and hides the keyboard, then checks in order: email not blank, password not
     * blank, password length from 6 to 20 inclusive. A 5-character password is rejected, 6 or 20
     * characters pass, and 21 is rejected. Each failure cancels the dialog and shows a toast; on
     * success the dialog stays up until the login reply arrives.
     */
    private void loginCheck() {
        myDialog = getAlertDialog();
        emailEt = (EditText) findViewById(R.id.login_et_email);
        pswEt = (EditText) findViewById(R.id.login_et_password);
        input(emailEt);
        email = emailEt.getText().toString();
        if (!StringUtils.isNotBlank(email)) {
            myDialog.cancel();
            toast("邮箱不能为空");
            return;
        }
        psw = pswEt.getText().toString();
        if (!StringUtils.isNotBlank(psw)) {
            myDialog.cancel();
            toast("密码不能为空");
            return;
        }
        if (psw.length() < 6) {
            myDialog.cancel();
            toast("密码需要大于6位");
            return;
        }
        if (psw.length() > 20) {
            myDialog.cancel();
            toast("密码需要小于20位");
            return;
        }
        login(email, psw);
    }

    /**
     * Closes the popup and opens the label picker with the channel, the given task type and
     * newPage = true; the label text view passes 4.
     */
    protected void startLabelAct(int labelType) {
        onClickEvent(titlenav, true);
        Bundle extras = new Bundle();
        extras.putString("type", type);
        extras.putString("typeName", typeName);
        extras.putInt("labelTaskType", labelType);
        extras.putBoolean("newPage", true);
        startActivity(LabelActivity.class, extras, false);
        overridePendingTransition(R.anim.alpha0to1_translateyf100to0,
                R.anim.alpha1to0);
    }

    /**
     * Dispatches finished tasks by type: 3 login, 5 user profile, 6 flower, 7 favorite, 31 new
     * counts, 38 delete, 114 egg. Other types are ignored here.
     */
    @Override
    public void refresh(Task task) {
        switch (task.getTaskType()) {
        case 3:
            getLogin(task);
            break;
        case 5:
            getUserInfo(task);
            break;
        case 6:
            sendFlowerFinish(task);
            break;
        case 7:
            sendFavoriteFinish(task);
            break;
        case 31:
            getNewMessage(task);
            break;
        case 38:
            deleteFinish(task);
            break;
        case 114:
            sendEggFinish(task);
            break;
        }
    }

    /**
     * Shows a fresh list from a list task. It hides the progress view and advances page, so after
     * page 1 arrives the next load asks for page 2. A non-empty result is cached under storeName
     * when the task is marked for storing. An empty search shows the not-found text without a
     * retry button. Any other empty result falls back to the cached copy, and the empty view
     * appears only if that is empty too.
     */
    protected void getList(Task task, String storeName,
            Class adapterClass) {
        debug("getList");
        View pView = findViewById(R.id.item_ll_progress);
        pView.setVisibility(View.GONE);
        page++;
        @SuppressWarnings("unchecked")
        LinkedHashSet<T> list = (LinkedHashSet<T>) task.getData();
        if (task.isStore()) {
            if (list != null && list.size() > 0)
                MainService.storeObj(storeName, list);
        }

        View noitem = findViewById(R.id.item_ll_noitem);
        TextView tv = (TextView) findViewById(R.id.item_tv_noitem);
        Button bt = (Button) findViewById(R.id.item_bt_retry);
        noitem.setVisibility(View.GONE);

        if ((list == null || list.size() == 0) && method.equals("search")) {
            tv.setText(label + " 太有个性了，暂时没找到！");
            noitem.setVisibility(View.VISIBLE);
            bt.setVisibility(View.GONE);
        } else if (list == null || list.size() == 0) {
            list = (LinkedHashSet<T>) MainService.restoreObj(storeName);
            if (list == null || list.size() <= 0) {
                noitem.setVisibility(View.VISIBLE);
            }
        }
        try {
            // adapterClass must declare a public constructor taking exactly (Context,
            // LinkedHashSet, HeadListView, Boolean, MoreView, String). If it does not, the
            // exception is only logged and adapter keeps its previous value.
            adapter = (SetAdapter) adapterClass.getConstructor(
                    new Class[] { Context.class,
                            LinkedHashSet.class, HeadListView.class,
                            Boolean.class, MoreView.class, String.class })
                    .newInstance(this, (LinkedHashSet<T>) list,
                            listView, true, new ChannelMoreView(1), type);
        } catch (Exception e) {
            exception(e);
        }
        listView.setAdapter(adapter);
        // Pulling down resets page to 1 and requests again; onRefreshComplete below ends any
        // refresh in progress.
        listView.setonRefreshListener(new HeadListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                newListTask();

            }

        });
        listView.onRefreshComplete();
    }

    /**
     * Appends the next page to the adapter. A null result sets page to -1.
     */
    protected void getListMore(Task task) {
        page++;
        @SuppressWarnings("unchecked")
        LinkedHashSet<T> listMore = (LinkedHashSet<T>) task.getData();
        if (listMore == null)
            page = -1;
        adapter.moreItem(listMore);
    }

    /**
     * A delete reply is JSON whose "result" field must equal "ok" for the success toast; any other
     * value shows the server's text, and malformed JSON is only logged.
     */
    private void deleteFinish(Task task) {
        try {
            JSONObject joDelete = new JSONObject((String) task.getData());
            if (joDelete.getString("result").equals("ok")) {
                toast("删除成功");
                adapter.deleteItem(null);
            } else
                toast(joDelete.getString("massage"));
        } catch (JSONException e) {
            exception(e);
        }
    }

    /**
     * Second login step. The fetched profile replaces the partial User, and the verify token kept
     * from getLogin is put back on it. Only when the profile has a nickname is it persisted and
     * the panel slid shut and switched to the user menu, and the new counts requested.
     */
    private void getUserInfo(Task task) {
        MainService.user = (User) task.getData();
        myDialog.cancel();
        if (MainService.user != null
                && StringUtils.isNotBlank(MainService.user.getNickname())) {
            MainService.user.setVerify(verify);
            toast("登录成功");
            // 存储用户信息
            MainService.storeUser();

            move(listView);
            loginSuccess();
            newMessage(actID);
        }
    }

    /**
     * First login step. "error" shows the server's message. "ok" sets a partial User holding only
     * uid and verify, then requests the full profile as task 5. For example, result "ok" with uid
     * "42" makes user id 42 and requests the info for 42. Any parse failure, including a
     * non-numeric uid, cancels the dialog and shows a failure toast.
     */
    @SuppressWarnings("unchecked")
    private void getLogin(Task task) {
        String request = (String) task.getData();
        try {
            JSONObject jsonObject = new JSONObject(request);
            String result = jsonObject.getString("result");
            if ("error".equals(result)) {
                myDialog.cancel();
                String message = jsonObject.getString("message");
                toast(message);
            } else if ("ok".equals(result)) {
                User user = new User();
                String strUid = jsonObject.getString("uid");
                verify = jsonObject.getString("verify");
                if (StringUtils.isNotBlank(strUid)) {
                    long uid = Long.parseLong(strUid);
                    user.setId(Long.parseLong(strUid));
                    user.setVerify(verify);
                    MainService.user = user;
                    new Task(actID, 5,
                            UrlUtils.getUserInfo(uid));// 获取用户的个人信息
                }
            }
        } catch (Exception e) {
            myDialog.cancel();
            toast("登录失败");
            exception(e);
        }
    }

    /**
     * Stores the notice, fans and leaveword counts in MainService, then refreshes the title badge
     * and the menu. oprateLv must already exist; otherwise the exception is caught and only
     * logged.
     */
    private void getNewMessage(Task task) {
        String request = (String) task.getData();
        try {
            JSONObject jo = new JSONObject(request);
            // 新通知
            MainService.newNotice = jo.getInt("notice");
            // 新粉丝
            MainService.newFans = jo.getInt("fans");
            // 新留言
            MainService.newMessage = jo.getInt("leaveword");
            updateNewFl();
            ((BaseAdapter) oprateLv.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Hides the soft keyboard attached to the window of et.
     */
    protected void input(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Writes the inherited type field, which the next list request and the channel comparisons
     * read.
     */
    public void setItemType(String itemType) {
        this.type = itemType;
    }

    public String getItemType() {
        return this.type;
    }

    @SuppressWarnings("unused")
    private static Bitmap takeScreenShot(Activity activity) {
        // 截取整个窗口
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        Log.i("TAG", "" + statusBarHeight);

        // 获取屏幕长和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay()
                .getHeight();
        // 去掉状态栏
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
                - statusBarHeight);
        view.destroyDrawingCache();
        return b;
    }

}
