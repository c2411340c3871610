/*
 * Shows a list of albums. With no "fragment_type" argument, or a negative one, the list is the
 * signed-in user's own; otherwise it belongs to the user in the "useritem" argument. The list is
 * requested through FInterfaceManager with ALBUM_LIST and that uid. The callback parses the
 * "album" array with fastjson, stores it in items and fills the adapter. UIHandler then switches
 * between loading, list and empty views by message code. Activity results chain screens: select
 * album, then upload photo, then browse album. Coming back from create, or from browse with a
 * cancel, requests the list again. mAdapter and uiHandler are built in onCreate and used later by
 * onCreateView.
 */
package com.landedor.kj.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.Album;
import com.landedor.kj.model.StrangerSingleItem;
import com.landedor.kj.ui.adapter.AlbumListViewAdapter;
import com.landedor.kj.ui.itemfinal.AlbumFinalActivity;
import com.landedor.kj.ui.single.CreateOrEditAlbumActivity;
import com.landedor.kj.ui.single.SelectAlbumActivity;
import com.landedor.kj.ui.single.UploadPhotoActivity;
import com.landedor.logic.MainService;
import com.landedor.zipai.ui.R;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.util.ArrayList;

import org.json.JSONObject;

public class AlbumFragment extends KJBaseFragment
{

    /**
     * Built in onCreateView, so the retry button and the result paths that reuse it depend on the
     * view having been created.
     */
    private FInterfaceCallBack call;

    private ListView mListView;

    private AlbumListViewAdapter mAdapter;

    /**
     * Decides the "新建" row, the "self" extra, and whether the owner's uid is passed to the album
     * screens.
     */
    private boolean isSelf;

    /**
     * Message codes for UIHandler.
     */
    public static final int UPDATE_UI = 0;

    public static final int NO_ITEM = 2;

    public static final int SHOW_LIST = 1;

    public static final int LOADING = 3;

    public static final int SET_IMAGE = 4;

    /**
     * Request codes for startActivityForResult; they reuse the numbers of the message codes but
     * are a separate set.
     */
    public static final int RESULT_SELECT_ALBUM = 0;

    public static final int RESULT_UPLOAD_PHOTO = 1;

    public static final int RESULT_CREATE_ALBUM = 2;

    public static final int RESULT_BROWSE_ALBUM = 3;

    private View mainView;

    private StrangerSingleItem user;

    private String uid;

    /**
     * Null until the first successful reply; the confirm button checks it.
     */
    private ArrayList<Album> items;

    private UIHandler uiHandler;

    public AlbumFragment()
    {

    }

    public AlbumFragment(Context context)
    {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        debug("on create view");
        mainView = this.inflate(R.layout.kj_album_list);
        findButtonById(R.id.kj_album_list_bt_num, mainView).setVisibility(View.GONE);
        // Example: no arguments, or arguments without the key (default -1), give the own album
        // list; "fragment_type" 2 gives another user's list.
        if (getArguments() == null || (getArguments() != null && getArguments().getInt("fragment_type", -1) < 0))
        {
            isSelf = true;
            // The own uid is the signed-in user's numeric id as a string.
            uid = Long.toString(MainService.user.getId());
            mainView.findViewById(R.id.kj_album_list_ib_return).setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View v)
                {
                    getBaseActivity().toggle();
                    findButtonById(R.id.kj_album_list_bt_num, mainView).setVisibility(View.GONE);
                }
            });
        }
        else
        {
            isSelf = false;
            // The other user's uid for the request and the album screens is taken from this item.
            user = (StrangerSingleItem) getArguments().getSerializable("useritem");
            uid = user.getUser().getUid();
            mainView.findViewById(R.id.kj_album_list_ib_back).setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View v)
                {
                    getBaseActivity().finish();
                    animationForOld();
                }
            });

            String nickname = "";
            if (user != null && user.getUser() != null)
            {
                // Names longer than 8 characters are cut to their first 8 plus "...", so a
                // 10-character name shows 8 characters and "...".
                if (user.getUser().getNickname() != null && user.getUser().getNickname().length() > 8)
                {
                    nickname = user.getUser().getNickname().substring(0, 8) + "...";
                }
                else
                {
                    nickname = user.getUser().getNickname();
                }
            }
            findTextViewById(R.id.kj_album_list_tv_title, mainView).setText(nickname + "的相册");
            // Another user's list swaps the menu return area for a back button and hides the
            // confirm button.
            findLinearLayoutById(R.id.kj_album_list_ll_return, mainView).setVisibility(View.GONE);
            findImageButtonById(R.id.kj_album_list_ib_back, mainView).setVisibility(View.VISIBLE);
            findButtonById(R.id.kj_album_list_sure_bt, mainView).setVisibility(View.GONE);
            findButtonById(R.id.kj_album_list_bt_num, mainView).setVisibility(View.GONE);
        }

        mListView = (ListView) mainView.findViewById(R.id.kj_album_list_item_ll_listview);
        // The adapter comes from onCreate and is given this list view here.
        mListView.setAdapter(mAdapter);
        mAdapter.setListView(mListView);
        findButtonById(R.id.kj_album_list_sure_bt, mainView).setOnClickListener(this);
        findButtonById(R.id.item_bt_retry, mainView).setOnClickListener(this);
        // Both timeout and error show the empty view, which has the retry button.
        call = new FInterfaceCallBack()
        {

            public void RequestTimedOut(long requestInfo)
            {
                debug("request albums time out");
                uiHandler.sendEmptyMessage(NO_ITEM);
            }

            public void RequestSuccessful(FDataPacket pkg) throws Exception
            {
                debug("request albums successful");
                // JSONObject.getString throws if the "album" key is missing, and the method passes
                // that on.
                String jsonStr = new JSONObject(pkg.getJsonData()).getString("album");
                items = (ArrayList<Album>) JSON.parseArray(jsonStr, Album.class);
                // The placeholder row added in updateListView goes into this same list, so items
                // holds it too.
                updateListView(items);
                isNull("jsonStr", jsonStr);
            }

            public void RequestError(FInterfaceDataError err)
            {
                debug("request albums error");
                debug(err.getInterfaceDataError());
                uiHandler.sendEmptyMessage(NO_ITEM);
            }
        };
        // Registers the first request and switches to the loading layout.
        refreshList();
        return mainView;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here so the listeners and the handler exist before onCreateView attaches the
        // adapter.
        mAdapter = new AlbumListViewAdapter(getActivity());
        mAdapter.setOnCreateNewAlbumClickedListender(new AlbumListViewAdapter.onCreateNewAlbumClickedLisenter()
        {

            public void onClicked()
            {
                Intent it = new Intent();
                it.putExtra("type", 0);
                it.setClass(getActivity(), CreateOrEditAlbumActivity.class);
                startActivityForResult(it, RESULT_CREATE_ALBUM);
                animationForNew();
            }
        });
        mAdapter.setOnAlbumItenClickedLisenter(new AlbumListViewAdapter.onAlbumItemClickedLisenter()
        {

            public void onClicked(View v)
            {
                Intent it = new Intent();
                // Each album row carries its Album as the view tag.
                Album album = (Album) v.getTag();
                it.putExtra("album", album);
                it.putExtra("self", isSelf);
                if (!isSelf)
                {
                    // Only another user's uid is passed; for the own list "self" is true.
                    it.putExtra("uid", user.getUser().getUid());
                }
                it.setClass(getBaseActivity(), AlbumFinalActivity.class);
                startActivityForResult(it, RESULT_BROWSE_ALBUM);
                animationForNew();
            }
        });
        uiHandler = new UIHandler();
        // The adapter gets the same handler, so it can post these message codes too.
        mAdapter.setHandler(uiHandler);
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.item_bt_retry:
        {
            // Retry switches to the loading views, then requests the list again.
            uiHandler.sendEmptyMessage(LOADING);
            debug("album_fragment:uid:" + uid + "/n my id:" + MainService.user.getId());
            FInterfaceManager
                    .getInstance()
                    .RegistrationInterfaceTasks(FInterfaceEnumerate.ALBUM_LIST, call, new FParameter("uid", uid));
        }
            break;
        case R.id.kj_album_list_sure_bt:
            if (items == null)
            {
                toast("正在获相册辑信息");
            }
            else
            {
                Intent it = new Intent();
                it.setClass(getActivity(), SelectAlbumActivity.class);
                // The whole list goes to the selection screen as a serializable extra.
                it.putExtra("albums", items);
                startActivityForResult(it, RESULT_SELECT_ALBUM);
                animationForNew();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        debug("on album result:" + resultCode);
        if (resultCode == Activity.RESULT_OK)
        {
            Album album = null;
            // A null intent leaves album null, which the select and upload cases skip.
            if (data != null)
                album = (Album) data.getSerializableExtra("album");
            switch (requestCode)
            {
            case RESULT_SELECT_ALBUM:
                if (album != null)
                {
                    debug("back from select");
                    // A missing "album_id" gives -1, and then no upload screen is opened.
                    long album_id = data.getLongExtra("album_id", -1);
                    debug("select album id:" + album_id);
                    if (album_id != -1)
                    {
                        Intent it = new Intent();
                        it.setClass(getActivity(), UploadPhotoActivity.class);
                        it.putExtra("album_id", album_id);
                        it.putExtra("album", album);
                        startActivityForResult(it, RESULT_UPLOAD_PHOTO);
                        animationForNew();
                    }
                }
                break;
            case RESULT_UPLOAD_PHOTO:
                if (album != null)
                {
                    debug("from upload");
                    Intent it = new Intent();
                    it.putExtra("album", album);
                    it.putExtra("self", isSelf);
                    if (!isSelf)
                    {
                        it.putExtra("uid", user.getUser().getUid());
                    }
                    // Coming from an upload, the browse screen is asked to refresh.
                    it.putExtra("needRefresh", true);
                    it.setClass(getBaseActivity(), AlbumFinalActivity.class);
                    startActivityForResult(it, RESULT_BROWSE_ALBUM);
                    animationForNew();
                }
                break;
            case RESULT_CREATE_ALBUM:
                debug("back from create");
                // After an album is created, the list is loaded again.
                uiHandler.sendEmptyMessage(LOADING);
                FInterfaceManager
                        .getInstance()
                        .RegistrationInterfaceTasks(FInterfaceEnumerate.ALBUM_LIST, call, new FParameter("uid", uid));
                break;
            default:
                break;
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            debug("in cancel requestCode:" + requestCode);
            switch (requestCode)
            {
            // Leaving the browse screen with a cancel reloads the list.
            case RESULT_BROWSE_ALBUM:
                // 刷新请求
                uiHandler.sendEmptyMessage(LOADING);
                FInterfaceManager
                        .getInstance()
                        .RegistrationInterfaceTasks(FInterfaceEnumerate.ALBUM_LIST, call, new FParameter("uid", uid));
                break;
            default:
                break;
            }
        }
    }

    private void updateListView(ArrayList<Album> items)
    {
        debug("album count:" + items.size());
        // Only the own list gets a leading "新建" row with id -1, and only when there are not
        // exactly 15 albums: 3 albums give 4 rows, 15 give 15.
        if (items.size() != 15 && isSelf)
        {
            items.add(0, new Album(-1, "新建", 0, null, null, 0));
        }
        mAdapter.setItems(items);
        // Queued in this order, so the list becomes visible before the adapter is told its data
        // changed.
        uiHandler.sendEmptyMessage(SHOW_LIST);
        uiHandler.sendEmptyMessage(UPDATE_UI);
    }

    protected void refreshList()
    {
        // The request is registered before the list is hidden and the loading layout shown.
        FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.ALBUM_LIST, call,
                new FParameter("uid", uid));
        mainView.findViewById(R.id.kj_album_list_item_ll_listview).setVisibility(View.GONE);
        findLinearLayoutById(R.id.kj_album_list_ll_loading, mainView).setVisibility(View.VISIBLE);
    }

    class UIHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case UPDATE_UI:
                mAdapter.notifyDataSetChanged();
                break;
            case SHOW_LIST:
                // Replaces the loading layout with the list.
                findLinearLayoutById(R.id.kj_album_list_ll_loading, mainView).setVisibility(View.GONE);
                mainView.findViewById(R.id.kj_album_list_item_ll_listview).setVisibility(View.VISIBLE);
                break;
            case NO_ITEM:
                // Swaps the progress view for the no-item view; LOADING reverses this and hides
                // the list.
                mainView.findViewById(R.id.item_ll_progress).setVisibility(View.GONE);
                mainView.findViewById(R.id.item_ll_noitem).setVisibility(View.VISIBLE);
                break;
            case LOADING:
                mainView.findViewById(R.id.kj_album_list_item_ll_listview).setVisibility(View.GONE);
                mainView.findViewById(R.id.item_ll_noitem).setVisibility(View.GONE);
                mainView.findViewById(R.id.item_ll_progress).setVisibility(View.VISIBLE);
                mainView.findViewById(R.id.kj_album_list_ll_loading).setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }

    }

}
