/*
 * Shows a user's message board, lets the signed-in user write, reply to and delete messages, and
 * keeps an unsent draft. onCreate wires the views and requests page one as task type 20; refresh
 * then handles every task result by type code (20 first load, 21 more, 40 send, 39 delete) and
 * updates the shared adapter, page counter and reply state. onClick builds the send request, and
 * the fields message, bei_message and myDialog must be set before a send or delete task is made,
 * because refresh reads them when the reply arrives.
 */
package com.landedor.ui.single;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.logic.MainService;
import com.landedor.model.Message;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.adapter.gexing.FaceAdapter;
import com.landedor.ui.adapter.message.MessageAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.FaceUtils;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.utils.UserUtils;
import com.landedor.zipai.ui.R;

import java.net.URLEncoder;
import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one user's message list; refresh and onClick are the overridden BaseActivity hooks
 * through which task results and button taps arrive.
 */
public class MessageActivity extends BaseActivity {

    /**
     * Next page to load: starts at 1, goes up by one on each list result, is set to -1 when a
     * result comes back empty, and is reset to 1 by refresh and retry.
     */
    private int page = 1;

    /**
     * Id of the board owner, read from the "uid" extra with -1 when absent; it goes into every
     * list request and into the send body as to_id.
     */
    private long uid;

    private GridView gv;

    private LinearLayout faceLl;
    private EditText messageEt;
    /**
     * Name of the face last inserted and the cursor position it went in at, both set by
     * insertFace.
     */
    private String faceText;
    private int index;
    /**
     * Tracks the face-button toggle only; focus changes on the input show and hide the panel
     * without updating this flag.
     */
    private boolean isFace = false;

    private ListView listView;
    private LinearLayout progressLl;
    private LinearLayout noneLl;

    private MessageAdapter adapter;

    public static final String SETTINT_INFOS_MESSAGE = "setting_infos_message";
    public static final String MESSAGE_SAVE = "message";

    private AlertDialog myDialog;
    /**
     * From the "new" extra; decides whether an avatar tap opens a new profile screen or returns
     * the uid to the caller.
     */
    private boolean isNew;

    /**
     * Message picked from the row menu; read later by the delete result (case 39) and by the reply
     * path when sending.
     */
    protected Message bei_message;
    /**
     * Message being sent; holds reply targets set from the menu, gets its text, time and user in
     * onClick, and gets its server id in case 40 before being added to the list.
     */
    private Message message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);
        uid = this.getIntent().getLongExtra("uid", -1);
        isNew = this.getIntent().getBooleanExtra("new", false);
        listView = (ListView) findViewById(R.id.message_lv);
        progressLl = findLinearLayoutById(R.id.message_ll_progress);
        noneLl = findLinearLayoutById(R.id.message_ll_noitem);

        // Requests page one at once; the list arrives in refresh as type 20 while the progress
        // view stays visible.
        new Task(actID, 20, UrlUtils.getMessageList(uid,
                page));

        faceLl = findLinearLayoutById(R.id.message_ll_face);
        messageEt = findEditTextById(R.id.message_et_message);

        // Gaining focus hides the face panel so the keyboard can take its place; losing focus
        // hides the keyboard and shows the panel.
        messageEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    faceLl.setVisibility(View.GONE);
                } else {
                    input(v);
                    faceLl.setVisibility(View.VISIBLE);
                }
            }
        });
        // Keeps the input within 120 counted units by truncating overlong text and moving the
        // cursor to its end.
        messageEt.addTextChangedListener(new TextWatcher() {
            private int maxCount = 120;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String str = s.toString();
                float textCount = StringUtils.getTextCount(str);
                if (textCount > maxCount) {
                    str = StringUtils.getSubStringIfCountOut(str, maxCount);
                    messageEt.setText(str);
                    messageEt.setSelection(str.length());
                }
                textCount=StringUtils.getTextCount(str);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        gv = (GridView) findViewById(R.id.message_gv_face);

        FaceAdapter adapter = new FaceAdapter(this, FaceUtils
                .getFaceResource());

        gv.setAdapter(adapter);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Each grid item's string form is parsed as the face's resource id; the position
                // selects the face name to insert.
                insertFace(position, Integer.parseInt(parent
                        .getItemAtPosition(position).toString()));
            }
        });
        // The draft is saved by the return button and cleared after a successful send, so it only
        // outlives the screen when the user leaves that way.
        SharedPreferences settings = getSharedPreferences(SETTINT_INFOS_MESSAGE,
                0);
        // 取得保存的草稿，如果没有则为空字符串

        String message_save = settings.getString(MESSAGE_SAVE, "");

        messageEt.setText(message_save);
        findButtonById(R.id.message_bt_retry).setOnClickListener(this);
        findButtonById(R.id.message_bt_send).setOnClickListener(this);

        findButtonById(R.id.message_bt_face).setOnClickListener(this);
        findImageButtonById(R.id.message_ib_return).setOnClickListener(this);
        findImageButtonById(R.id.message_ib_refresh).setOnClickListener(this);
    }

    /**
     * 在输入框光标处插入表情文字
     * 
     * @param index_in
     *            表情在列表中的位置
     * @param resource
     *            表情的图片资源id
     */
    protected void insertFace(int index_in, int resource) {

        // The face name at the same position as the tapped image is the text inserted.
        faceText = (String) FaceUtils.getFaceNameResource().get(index_in);
        index = messageEt.getSelectionStart();

        Editable etb = messageEt.getText();

        int length = etb.length();

        // With the cursor inside the text, the text is rebuilt around it; for example "abcd" with
        // cursor 2 and face F becomes "ab" + F + "cd". At the end (cursor 4) the face is simply
        // appended.
        if (index < length) {

            CharSequence cs = etb.subSequence(0, length);
            messageEt.setText(null);
            messageEt.append(cs.subSequence(0, index));
            messageEt.append(faceText);
            messageEt.append(cs.subSequence(index, length));

        } else {

            messageEt.append(faceText);

        }

    }

    /**
     * Hides the soft keyboard using the input field's window token; the view argument is not used.
     */
    private void input(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEt.getWindowToken(), 0);
    }

    @Override
    public void refresh(Task task) {
        switch (task.getTaskType()) {
        // 首次加载留言列表
        case 20: {

            // Page advances before the empty check, so a full first page leaves page at 2 for the
            // next "more" request.
            page++;

            LinkedHashSet<Message> messageList = (LinkedHashSet<Message>) task
                    .getData();

            // An empty or missing list ends paging; a 200 response means the board really has no
            // messages, any other code shows the failure text and the retry button.
            if (messageList == null || messageList.size() == 0) {
                page = -1;
                Button retryBt = findButtonById(R.id.message_bt_retry);
                TextView noneTv = findTextViewById(R.id.message_tv_none);
                if (task.getResponseCode() == 200) {
                    noneTv.setText("啥也木有啊");
                    retryBt.setVisibility(View.GONE);
                } else {
                    noneTv.setText("数据读取失败，请重试");
                    retryBt.setVisibility(View.VISIBLE);
                }
                noneLl.setVisibility(View.VISIBLE);
            } else {
                noneLl.setVisibility(View.GONE);
                // A new adapter replaces any old one, so refresh and retry show a fresh list
                // rather than appending.
                adapter = new MessageAdapter(this, messageList, listView);

                listView.setAdapter(adapter);
                // The row menu is attached only when the signed-in user is looking at their own
                // board.
                if (MainService.user != null
                        && MainService.user.getId() == uid) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            // Only rows holding a nickname view open the menu.
                            if (view.findViewById(R.id.message_item_tv_nickname) != null) {
                                bei_message = (Message) adapter.getItem(position);
                                // For the user's own message the menu is delete and cancel; for
                                // others it adds reply, so index 1 means reply only in that case.
                                String[] menu;
                                if (bei_message.getUser().getId() == MainService.user
                                        .getId()) {
                                    menu = new String[] { "删除", "取消" };
                                } else {
                                    menu = new String[] { "删除", "回复", "取消" };
                                }
                                new AlertDialog.Builder(MessageActivity.this)
                                        .setIcon(
                                                android.R.drawable.ic_dialog_info)
                                        .setItems(
                                                menu,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        switch (which) {
                                                        case 0:
                                                            // The dialog is stored so the delete result in case
                                                            // 39 can close it.
                                                            myDialog = getAlertDialog();
                                                            new Task(
                                                                    actID,
                                                                    39,
                                                                    UrlUtils.deletMessage(bei_message
                                                                            .getId()));
                                                            break;
                                                        case 1:
                                                            // Guards index 1 so that tapping cancel on one's own
                                                            // message does nothing.
                                                            if (bei_message
                                                                    .getUser()
                                                                    .getId() != MainService.user
                                                                    .getId()) {

                                                                // Starts a reply: the target user and message are
                                                                // kept, and the input gets a "reply nickname:"
                                                                // prefix that onClick looks for when sending.
                                                                message = new Message();
                                                                message.setBei_comment_user(bei_message
                                                                        .getUser());
                                                                message.setBei_message(bei_message);
                                                                messageEt
                                                                        .setText("回复 "
                                                                                + bei_message
                                                                                        .getUser()
                                                                                        .getNickname()
                                                                                + ":");
                                                            }
                                                            break;
                                                        }

                                                    }

                                                }).show();
                            }
                        }

                    });
                }
            }
            progressLl.setVisibility(View.GONE);
        }
            break;
        // 加载更多留言
        case 21: {
            // Later pages are appended to the existing adapter; an empty page sets page to -1 to
            // stop further requests.
            page++;
            LinkedHashSet<Message> listMore = (LinkedHashSet<Message>) task
                    .getData();
            if (listMore == null || listMore.size() == 0) {
                page = -1;
            }
            adapter.moreItem(listMore);
        }
            break;
        // 发送留言
        case 40: {
            String joStr = (String) task.getData();
            try {
                JSONObject joWriteMessage = new JSONObject(joStr);
                String resultWriteMessage = joWriteMessage.getString("result");
                // On "ok" the server's data field is the new message id, which is stored on the
                // local message before it is shown.
                if (resultWriteMessage.equals("ok")) {
                    long id = joWriteMessage.getLong("data");
                    message.setId(id);

                    // The adapter is null when the first load found no messages, so one is created
                    // here around an empty set.
                    if (adapter == null) {
                        adapter = new MessageAdapter(this,
                                new LinkedHashSet<Message>(), listView);
                        listView.setAdapter(adapter);
                    }
                    noneLl.setVisibility(View.GONE);
                    adapter.addItem(message);

                    myDialog.cancel();
                    // After success the input, reply state and saved draft are all cleared so the
                    // next send starts as a plain message.
                    messageEt.setText("");
                    bei_message = null;
                    message = null;
                    SharedPreferences settings = getSharedPreferences(
                            SETTINT_INFOS_MESSAGE, 0);

                    settings.edit().putString(MESSAGE_SAVE, "").commit();

                    toast("留言已发布成功");
                } else {
                    myDialog.cancel();
                    toast(joWriteMessage.getString("massage"));
                }

            }
            catch (JSONException e) {
                exception(e);
            }
        }
            break;
        // 删除留言
        case 39:
            String joDeleteMessageStr = (String) task.getData();
            try {
                JSONObject joDeleteMessage = new JSONObject(
                        joDeleteMessageStr);
                String resultDeleteMessage = joDeleteMessage
                        .getString("result");
                // On "ok" the message chosen from the menu is removed from the list; bei_message
                // must still point at it when this result arrives.
                if (resultDeleteMessage.equals("ok")) {

                    toast("删除留言成功");
                    adapter.deleteItem(bei_message);
                    bei_message = null;
                    myDialog.cancel();
                } else {
                    myDialog.cancel();
                    toast(joDeleteMessage.getString("message"));
                }

            }
            catch (JSONException e) {
                exception(e);
            }
            break;
        }
    }

    /**
     * Exposes the paging state, where -1 means the last load returned nothing more.
     */
    public int getPage() {
        return page;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.message_ib_return:
            // Saves the current input as the draft before closing, so reopening the screen
            // restores it.
            SharedPreferences settings = getSharedPreferences(
                    SETTINT_INFOS_MESSAGE, 0);
            settings.edit()
                    .putString(MESSAGE_SAVE,
                            messageEt.getText().toString()).commit();
            finish();
            animationForOld();
            break;

        case R.id.message_ib_refresh:
            setShow(progressLl, true);
            // Refresh and retry both restart from page one and reload the whole list as type 20.
            page = 1;
            new Task(actID, 20, UrlUtils.getMessageList(uid,
                    page));
            break;
        case R.id.message_bt_retry:
            page = 1;
            progressLl.setVisibility(View.VISIBLE);
            new Task(actID, 20, UrlUtils.getMessageList(uid,
                    page));
            break;
        case R.id.message_bt_face:
            // Toggles the face panel, hiding the keyboard before it appears.
            if (isFace) {
                faceLl.setVisibility(View.GONE);
            } else {
                input(v);
                faceLl.setVisibility(View.VISIBLE);
            }
            isFace = !isFace;
            break;
        case R.id.message_bt_send:
            // Keyboard and face panel are hidden first; a user who is not signed in is sent to the
            // login screen and nothing is posted.
            input(messageEt);
            faceLl.setVisibility(View.GONE);
            if (UserUtils.isNull()) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                animationForNew();
            } else {

                String messageText = messageEt.getText().toString();
                // Blank input shows a prompt instead of sending.
                if (StringUtils.isNotBlank(messageText)) {
                    int indexOf = -1;
                    StringBuilder sb = new StringBuilder();

                    sb.append("action=send_message");
                    sb.append("&to_id=" + uid);
                    // A reply is sent as one only while the input still starts with the exact
                    // "reply nickname:" prefix. For example, with nickname Tom, "回复 Tom:hi" sends
                    // data "hi" plus mid and bei_comment_uid; if the prefix was edited away, a
                    // plain message is sent instead.
                    if (message != null) {

                        String startStr = "";
                        if (message.getBei_comment_user() != null) {
                            startStr = "回复 "
                                    + message.getBei_comment_user()
                                            .getNickname() + ":";
                            indexOf = messageText.indexOf(startStr);
                        }
                        if (indexOf == 0) {
                            messageText = messageText
                                    .substring(startStr.length());
                            sb.append("&data=" + URLEncoder.encode(messageText));
                            sb.append("&mid="
                                    + message.getBei_message().getId());
                            sb.append("&bei_comment_uid="
                                    + message.getBei_comment_user().getId());

                        } else {
                            // Replaces the reply message so the earlier reply targets are not
                            // kept.
                            message = new Message();
                            sb.append("&data="
                                    + URLEncoder.encode(messageText));
                        }
                    } else {
                        message = new Message();
                        sb.append("&data=" + URLEncoder.encode(messageText));
                    }
                    // The dialog shows while the request runs and is closed in case 40.
                    myDialog = getAlertDialog();
                    // Time is stored in whole seconds; for example 1,700,000,000,123 ms becomes
                    // 1,700,000,000.
                    message.setTime(System.currentTimeMillis()/1000);
                    message.setText(messageText);
                    message.setUser(MainService.user);
                    // The cookie part is added last, then the form body is posted as bytes and the
                    // result comes back as type 40.
                    sb.append(UrlUtils.addCookie());

                    new Task(actID, 40, sb.toString()
                            .getBytes(), UrlUtils.getPostUrlForComment());

                } else {
                    toast("写点什么吧");
                }
            }

            break;

        case R.id.message_item_fl_avatar:

            // The avatar view's list position finds the message whose author was tapped.
            int position = listView.getPositionForView(v);
            User user = ((Message) adapter.getItem(position)).getUser();
            // Opened as a new screen, the profile is started on top; otherwise the uid is handed
            // back to the calling screen as RESULT_OK and this one closes.
            if (isNew) {

                Intent intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("uid", user.getId());
                startActivity(intent);
                animationForNew();
            } else {
                Intent newUserIntent = new Intent();
                newUserIntent.putExtra("uid", user.getId());
                this.setResult(RESULT_OK, newUserIntent);
                finish();
                animationForOld();
            }
            break;

        default:
            break;
        }
    }

}
