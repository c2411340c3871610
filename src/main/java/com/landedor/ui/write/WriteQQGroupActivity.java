/*
 * Lets the user compose up to 15 QQ group names, and optionally a second paired column of 15, pick
 * a category and an optional sub-category, and post the result as a publish request. onCreate
 * wires the mode radio buttons and the text fields, and creates a type 9 Task for the category
 * list. refresh handles both task types used here: type 9 builds the category checkboxes, and type
 * 46 reads the publish response. Submit builds the request from both columns and the checked
 * boxes. Cancel and the back key ask for confirmation only when some field holds text.
 */
package com.landedor.ui.write;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.QQGroup;
import com.landedor.model.Task;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.landedor.zipai.ui.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写QQ分组
 * 
 */
public class WriteQQGroupActivity extends WriteActivity {

    /**
     * The radio listeners use et_arr1 and et_arr2, which initEditText fills at the end of this
     * method, so they must not fire before onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_write);
        
        // checkBoxs holds the top-level category boxes and checkBoxs1 the sub-category boxes. Both
        // must exist before refresh case 9 calls labelView, which appends to them.
        checkBoxs = new ArrayList<CheckBox>();
        checkBoxs1 = new ArrayList<CheckBox>();
        
        infoLl = (LinearLayout) findViewById(R.id.qg_write_ll_info);
        infoLl_ql = (LinearLayout) findViewById(R.id.qg_write_ll_info_ql);
        qm_love = (ImageView) findViewById(R.id.image_qg_love);
        qm_bt=(RadioButton) findViewById(R.id.qg_write_rb_normal);
        // Normal mode is the initial state, which matches isLover starting as false.
        qm_bt.setChecked(true);
        qm_bt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Normal mode hides the second column without clearing it. Submit ignores that
                // text while isLover is false, but isblank still counts it when cancelling.
                isLover = false;
                infoLl.setVisibility(View.VISIBLE);
                infoLl_ql.setVisibility(View.GONE);
                qm_love.setVisibility(View.GONE);
                et_arr1[0].setHint("输入分组");
            }
        });
        qm_bt_ql = (RadioButton) findViewById(R.id.qg_write_rb_lover);
        qm_bt_ql.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Lover mode only reveals the second column. Hints are set on the first field of
                // each column only, because later fields have a transparent hint colour.
                isLover = true;
                infoLl_ql.setVisibility(View.VISIBLE);
                qm_love.setVisibility(View.VISIBLE);
                et_arr1[0].setHint("输入情侣分组");
                et_arr2[0].setHint("输入情侣分组");
            }
        });
        findButtonById(R.id.qg_write_bt_cancel).setOnClickListener(this);
        findButtonById(R.id.qg_write_bt_submit).setOnClickListener(this);
        
        // The dialog opened here is cancelled in refresh case 9.
        alertDialogShow();
        // Type 9 matches the refresh case that fills labelList, so these two numbers must stay in
        // step.
        new Task(actID, 9, UrlUtils.getWriteLabel("fenzu"));
        
        // 标签的标题
        TextView titleTv = (TextView)findViewById(R.id.lable_view_title_text);
        titleTv.setText("给QQ分组添加分类");
        
        initEditText();
    }

    /**
     * Two columns of 15 fields each, where index i is layout row main_qq_line(i+1). The submit
     * loops and isblank use .length, so resizing both arrays and the layout keeps them consistent.
     */
    private EditText[] et_arr1 = new EditText[15];
    private EditText[] et_arr2 = new EditText[15];
    private LinearLayout edit_layout1;
    private LinearLayout edit_layout2;

    /**
     * Both containers use the same row ids main_qq_line1..15 and the same inner qq_item_et id.
     * Searching inside edit_layout1 or edit_layout2, rather than the whole window, is what keeps
     * the two columns apart.
     */
    private void initEditText() {
        edit_layout1 = (LinearLayout) findViewById(R.id.qqgroup_write_content_ll1);
        edit_layout2 = (LinearLayout) findViewById(R.id.qqgroup_write_content_ll2);
        EditText et1_1 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line1))
                .findViewById(R.id.qq_item_et);
        EditText et1_2 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line2))
                .findViewById(R.id.qq_item_et);
        EditText et1_3 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line3))
                .findViewById(R.id.qq_item_et);
        EditText et1_4 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line4))
                .findViewById(R.id.qq_item_et);
        EditText et1_5 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line5))
                .findViewById(R.id.qq_item_et);
        EditText et1_6 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line6))
                .findViewById(R.id.qq_item_et);
        EditText et1_7 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line7))
                .findViewById(R.id.qq_item_et);
        EditText et1_8 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line8))
                .findViewById(R.id.qq_item_et);
        EditText et1_9 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line9))
                .findViewById(R.id.qq_item_et);
        EditText et1_10 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line10))
                .findViewById(R.id.qq_item_et);
        EditText et1_11 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line11))
                .findViewById(R.id.qq_item_et);
        EditText et1_12 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line12))
                .findViewById(R.id.qq_item_et);
        EditText et1_13 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line13))
                .findViewById(R.id.qq_item_et);
        EditText et1_14 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line14))
                .findViewById(R.id.qq_item_et);
        EditText et1_15 = (EditText) ((LinearLayout) edit_layout1.findViewById(R.id.main_qq_line15))
                .findViewById(R.id.qq_item_et);

        et_arr1[0] = et1_1;
        et_arr1[1] = et1_2;
        et_arr1[2] = et1_3;
        et_arr1[3] = et1_4;
        et_arr1[4] = et1_5;
        et_arr1[5] = et1_6;
        et_arr1[6] = et1_7;
        et_arr1[7] = et1_8;
        et_arr1[8] = et1_9;
        et_arr1[9] = et1_10;
        et_arr1[10] = et1_11;
        et_arr1[11] = et1_12;
        et_arr1[12] = et1_13;
        et_arr1[13] = et1_14;
        et_arr1[14] = et1_15;

        EditText et2_1 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line1))
                .findViewById(R.id.qq_item_et);
        EditText et2_2 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line2))
                .findViewById(R.id.qq_item_et);
        EditText et2_3 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line3))
                .findViewById(R.id.qq_item_et);
        EditText et2_4 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line4))
                .findViewById(R.id.qq_item_et);
        EditText et2_5 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line5))
                .findViewById(R.id.qq_item_et);
        EditText et2_6 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line6))
                .findViewById(R.id.qq_item_et);
        EditText et2_7 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line7))
                .findViewById(R.id.qq_item_et);
        EditText et2_8 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line8))
                .findViewById(R.id.qq_item_et);
        EditText et2_9 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line9))
                .findViewById(R.id.qq_item_et);
        EditText et2_10 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line10))
                .findViewById(R.id.qq_item_et);
        EditText et2_11 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line11))
                .findViewById(R.id.qq_item_et);
        EditText et2_12 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line12))
                .findViewById(R.id.qq_item_et);
        EditText et2_13 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line13))
                .findViewById(R.id.qq_item_et);
        EditText et2_14 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line14))
                .findViewById(R.id.qq_item_et);
        EditText et2_15 = (EditText) ((LinearLayout) edit_layout2.findViewById(R.id.main_qq_line15))
                .findViewById(R.id.qq_item_et);

        et_arr2[0] = et2_1;
        et_arr2[1] = et2_2;
        et_arr2[2] = et2_3;
        et_arr2[3] = et2_4;
        et_arr2[4] = et2_5;
        et_arr2[5] = et2_6;
        et_arr2[6] = et2_7;
        et_arr2[7] = et2_8;
        et_arr2[8] = et2_9;
        et_arr2[9] = et2_10;
        et_arr2[10] = et2_11;
        et_arr2[11] = et2_12;
        et_arr2[12] = et2_13;
        et_arr2[13] = et2_14;
        et_arr2[14] = et2_15;
        // 给分组数据添加数据限制监听器
        for (int i = 0; i < et_arr1.length; i++) {
            final EditText infoEt_ql = et_arr1[i];
            infoEt_ql.addTextChangedListener(new TextWatcher() {
                private int maxCount = 8;
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = s.toString();

                    float textCount = StringUtils.getTextCount(str);

                    if (textCount > maxCount) {
                        str = StringUtils.getSubStringIfCountOut(str, maxCount);
                        
                       // setText from inside onTextChanged calls this watcher again with the
                       // shortened text. The loop ends once getTextCount no longer exceeds
                       // maxCount.
                       infoEt_ql.setText(str);
                       // setText moves the cursor, so it is put back at the end of the truncated
                       // text.
                       infoEt_ql.setSelection(str.length());
                    }
                    textCount = StringUtils.getTextCount(str);
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    
                }
            });
            
            // Only the first row of each column keeps a visible hint.
            if (i > 0) {
                et_arr1[i].setHintTextColor(android.R.color.transparent);
            }
        }

        // The second column gets the same 8-unit limit and hint rule as the first.
        for (int i = 0; i < et_arr2.length; i++) {
            final EditText infoEt_ql = et_arr2[i];
            infoEt_ql.addTextChangedListener(new TextWatcher() {
                private int maxCount = 8;
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = s.toString();
                    float textCount = StringUtils.getTextCount(str);
                    if (textCount > maxCount) {
                        str = StringUtils.getSubStringIfCountOut(str, maxCount);
                        
                       infoEt_ql.setText(str);
                       infoEt_ql.setSelection(str.length());
                    }
                    textCount = StringUtils.getTextCount(str);
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    
                }
            });
            
            if (i > 0) {
                et_arr2[i].setHintTextColor(android.R.color.transparent);
            }
        }

    }

    /**
     * Returns true only when every field in both columns is empty after trimming. It checks the
     * second column even in normal mode, so hidden text still triggers the exit confirmation.
     */
    private boolean isblank() {
        for (int i = 0; i < et_arr1.length; i++) {
            if (!et_arr1[i].getText().toString().trim().equals("")) {
                return false;
            }
        }
        for (int i = 0; i < et_arr2.length; i++) {
            if (!et_arr2[i].getText().toString().trim().equals("")) {
                return false;
            }
        }
        return true;

    }

    public static final String SETTINT_INFOS_QM = "setting_infos_qianming";
    public static final String QM_SAVE = "qianming";
    public static final String QM_SAVE_QL = "qianmingql";
    private boolean isLover = false;
    private LinearLayout infoLl;
    private LinearLayout infoLl_ql;
    private ImageView qm_love;
    private RadioButton qm_bt;
    private RadioButton qm_bt_ql;

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Submit builds two forms of the same rows. The raw strings go into the QQGroup. A
            // joined string for the request puts "<br/>" between rows, replaces blank rows with a
            // full-width space and passes other rows through ToSBC.
            case R.id.qg_write_bt_submit:
                String groupStr = "";
                String writeStr = "";
                group = new QQGroup();
                final String[] groupStr_arr = new String[et_arr1.length];
                for (int i = 0; i < et_arr1.length; i++) {
                    String str = et_arr1[i].getText().toString();
                    groupStr_arr[i] = str;
                    if (str.trim().equals("")) {
                        // A blank row becomes the ideographic space U+3000, so each of the 15
                        // positions still gives a non-empty segment between separators.
                        str = "　";
                    } else {
                        str = ToSBC(str);
                    }

                    // groupStr is only the untouched text run together, used solely to test
                    // whether anything was typed.
                    groupStr += et_arr1[i].getText().toString();
                    writeStr += str + "<br/>";
                    
                }
                String groupStr_ql = "";
                String writeStr_ql = "";
                String[] groupStr_ql_arr = null;
                if (isLover) {
                    groupStr_ql_arr = new String[et_arr2.length];
                    for (int i = 0; i < et_arr2.length; i++) {
                        String str = et_arr2[i].getText().toString();
                        groupStr_ql_arr[i] = str;
                        if (str.trim().equals("")) {
                            str = "　";
                        } else {
                            str = ToSBC(str);
                        }
                        groupStr_ql += et_arr2[i].getText().toString();
                        writeStr_ql += str + "<br/>";
                    }
                    // The loop always appends a "<br/>" last, so lastIndexOf finds it and the
                    // substring drops only that trailing separator.
                    writeStr_ql = writeStr_ql.substring(0, writeStr_ql.lastIndexOf("<br/>"));
                }
                
                // After this trim, the 15 segments are joined by 14 separators.
                writeStr = writeStr.substring(0, writeStr.lastIndexOf("<br/>"));

                // The first column must contain text. In lover mode, the check below also requires
                // text in the second column.
                if (!StringUtils.isNotBlank(groupStr)) {
                    toast("写点什么吧");
                } else if (isLover && !StringUtils.isNotBlank(groupStr_ql)) {
                    toast("写点情侣内容吧");
                } else {
                    // Only the first checked box is read. setCheckBoxs keeps at most one box
                    // checked per list anyway.
                    label = getCheckLabel(checkBoxs);
                    if (!StringUtils.isNotBlank(label))
                    {
                        toast("至少要选择一个分类");
                        // This break leaves the switch, so no request is sent and no dialog is
                        // shown.
                        break;
                    }
                    // The sub-category, when one is checked, is appended with a comma, for example
                    // "A" and "B" give "A,B".
                    String check1 = getCheckLabel(checkBoxs1);
                    if (StringUtils.isNotBlank(check1)) {
                        label += "," + check1;
                    }
                    
                    // In normal mode groupStr_ql_arr is still null, so the group carries no second
                    // column.
                    group.setContent(groupStr_arr);
                    group.setContent_ql(groupStr_ql_arr);
                    group.setLabel(label);

                    // The post sends action send_fenzu, the label as tag, and the joined first
                    // column. content_ql is added only in lover mode.
                    RequestParams params = new RequestParams();
                    params.put("action", "send_fenzu");
                    params.put("tag", label);
                    params.put("content", writeStr);
                    if (isLover) {
                        params.put("content_ql", writeStr_ql);
                    }
                    UrlUtils.addCookie(params);
                    alertDialogShow();
                    // Type 46 is answered in refresh case 46, which completes the group object set
                    // up above. group must therefore be assigned before this Task is created.
                    new Task(actID, 46, params, UrlUtils.getPostUrlForPublish());
                }
                break;
            case R.id.qg_write_bt_cancel:
                // Confirmation is asked only when a field has text. Otherwise the screen closes at
                // once with animationForOld rather than the finishThis transition.
                if (!isblank()) {
                    alertCancel();
                } else {
                    finish();
                    animationForOld();
                }
                break;
            // This button is wired only by refresh case 9 when the category list was empty. It
            // repeats the type 9 request from onCreate.
            case R.id.label_view_bt_refresh:
                alertDialogShow();
                new Task(actID, 9, UrlUtils.getWriteLabel("fenzu"));
                break;
            default:
                break;
        }

    }

    /**
     * Only ASCII spaces are changed, each into the literal "&n;". Full-width characters and other
     * text pass through unchanged.
     */
    public String ToSBC(String input) {
        return input.replaceAll(" ", "&n;");
    }

    /**
     * label is the comma-joined category string from the last successful submit validation.
     */
    private String label;
    /**
     * group is built on submit and finished in refresh case 46 with the id, time and user.
     */
    private QQGroup group;
    private LinearLayout labelLl;
    private LinearLayout labelLl2;
    
    private ArrayList<CheckBox> checkBoxs;
    private ArrayList<CheckBox> checkBoxs1;
    
    /**
     * labelList maps each top-level category to its sub-categories, taken from the type 9 task
     * data.
     */
    private HashMap<String, ArrayList<String>> labelList;
    
    /**
     * Returns the text of the first checked box in list order, or "" when the list is empty or
     * nothing is checked.
     */
    private String getCheckLabel(ArrayList<CheckBox> list) {
        for (int i = 0; i < list.size(); i++) {
            CheckBox cBox = list.get(i);
            if (cBox.isChecked()) {
                return cBox.getText().toString();
            }
        }

        return "";
    }
    
    @Override
    public void refresh(Task task) {
        switch (task.getTaskType()) {
            case 46:
                // The response is parsed as JSON. "result" equal to "ok" means "data" holds the
                // new record's id as a long.
                String data = (String) task.getData();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String result = jsonObject.getString("result");
                    if (result.equals("ok")) {
                        long id = jsonObject.getLong("data");
                        group.setId(id);
                        // The time is stored in seconds, not milliseconds.
                        group.setTime(System.currentTimeMillis() / 1000);
                        group.setUser(MainService.user);
                        toast("发布成功");

                        // The published group is registered with SendObjManager under this
                        // activity's actID, and the same actID is returned to the caller.
                        SendObjManager.getInstance().add(actID, group);

                        Intent intent = new Intent();
                        intent.putExtra("actID", actID);
                        setResult(RESULT_OK, intent);
                        finishThis();
                    } else {
                        // The error text is read from the key spelled "massage". If it is absent,
                        // getString throws and the catch below handles it.
                        toast(jsonObject.getString("massage"));
                    }
                } catch (JSONException e) {
                    // The dialog is still cancelled after a parse error, because the cancel call
                    // follows the try block.
                    exception(e);
                }
                // Every outcome of case 46 reaches this cancel, including failures.
                alertDialog.cancel();
                break;
            case 9:
                // The data is cast without checking, and it may be null or empty.
                labelList = (HashMap<String, ArrayList<String>>) task.getData();
                if ((labelList == null) || (labelList.size() == 0))
                {
                    // With no categories, the title is hidden and a refresh row appears, whose
                    // button routes back into onClick.
                    labelLl = (LinearLayout)findLinearLayoutById(R.id.label_view_ll_label1);
                    findTextViewById(R.id.lable_view_title_text).setVisibility(View.GONE);
                    findLinearLayoutById(R.id.label_view_ll_refresh).setVisibility(View.VISIBLE);
                    findButtonById(R.id.label_view_bt_refresh).setOnClickListener(this);
                }
                else
                {
                    findTextViewById(R.id.lable_view_title_text).setVisibility(View.VISIBLE);
                    findLinearLayoutById(R.id.label_view_ll_refresh).setVisibility(View.GONE);
                    // Only this branch builds the category boxes, so checkBoxs stays empty until a
                    // non-empty list arrives.
                    labelView();
                }
               
                alertDialog.cancel();
                break;

            default:
                break;
        }
    }
    
    protected LinearLayout labelLl3;
    /**
     * Category order follows HashMap key iteration, so the order of the boxes is not fixed.
     */
    private void labelView()
    {
        Set<String> set = labelList.keySet();
        String[] labels = new String[set.size()];
        labels = set.toArray(labels);
        
        labelLl = (LinearLayout)findViewById(R.id.label_view_ll_label1);
        labelLl2 = (LinearLayout)findViewById(R.id.label_view_ll_label2);
        labelLl3 = findLinearLayoutById(R.id.label_view_ll_label3);
        
        checkBoxView(labels, labelLl, checkBoxs);
        
        for (int i = 0; i < checkBoxs.size(); i++)
        {
            CheckBox cBox = checkBoxs.get(i);
            cBox.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                   // Clicking a top-level box unchecks all others and checks it, so a second click
                   // on a checked box keeps it checked.
                   CheckBox cb = setCheckBoxs(v,checkBoxs);
                   String name = cb.getText().toString();
                   ArrayList<String> list = labelList.get(name);
                   
                   // The old sub-category boxes are removed from both the view and checkBoxs1
                   // before new ones are added. This stops getCheckLabel from reading a box that
                   // belongs to a different category.
                   if (list != null && list.size() > 0)
                   {
                       labelLl2.setVisibility(View.VISIBLE);
                       labelLl3.removeAllViews();
                       String[] child = new String[list.size()];
                       child = list.toArray(child);
                       checkBoxs1.clear();
                       checkBoxView(child, labelLl3, checkBoxs1);
                       
                       for (int j = 0; j < checkBoxs1.size(); j++)
                       {
                           CheckBox ccBox = checkBoxs1.get(j);
                           ccBox.setOnClickListener(new View.OnClickListener() {
                            
                           @Override
                           public void onClick(View v) {
                               setCheckBoxs(v,checkBoxs1);
                            }
                         });
                       }
                   }
                   else
                   {
                       // When the chosen category has no sub-categories, check1 becomes "" at
                       // submit, so only the top-level label is sent.
                       labelLl2.setVisibility(View.GONE);
                       labelLl3.removeAllViews();
                       checkBoxs1.clear();
                   }
                }
                
            });
        }
    }
    
    /**
     * Single-selection helper. v must be a CheckBox, because it is cast. It is checked even if it
     * is not in checkBoxList.
     */
    private CheckBox setCheckBoxs(View v, ArrayList<CheckBox> checkBoxList)
    {
       for (int j = 0; j < checkBoxList.size(); j++) {
           CheckBox checkBox = checkBoxList.get(j);
           checkBox.setChecked(false);
       }
       CheckBox cb = (CheckBox)v;
       cb.setChecked(true);
       return cb;
    }
    
    /**
     * Lays boxes out in rows inflated from label_ll, starting a new row once the running estimated
     * width reaches MainService.screenWidth.
     */
    private void checkBoxView(String[] arr, final LinearLayout ll, ArrayList<CheckBox> checkBoxList) {
        LinearLayout labelLl = (LinearLayout) inflate(R.layout.label_ll);
        ll.addView(labelLl);

        int width = 0;
        int labelWidth = 0;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) (5 * MainService.density), (int) (5 * MainService.density), 0,
                (int) (5 * MainService.density));

        for (int i = 0; i < arr.length; i++) {
            String label = arr[i];
            labelWidth = getWidth(label);
            // Example: with density 2 and screenWidth 720, a 4-character label estimates to 181.
            // Three fit (181, 362, 543), and the fourth reaches 724, so it opens a new row where
            // width restarts at 181.
            width += labelWidth;
            if (width < MainService.screenWidth) {
                CheckBox checkBox = (CheckBox) inflate(R.layout.checkbox_label);
                checkBox.setText(label);
                labelLl.addView(checkBox, lp);
                
                checkBoxList.add(checkBox);
            } else {
                labelLl = (LinearLayout) inflate(R.layout.label_ll);
                ll.addView(labelLl);
                // The width is reset and then the current label's width is added, so the new row
                // starts already holding this box.
                width = 0;
                width += labelWidth;
                CheckBox checkBox = (CheckBox) inflate(R.layout.checkbox_label);
                checkBox.setText(label);
                labelLl.addView(checkBox, lp);
                
                checkBoxList.add(checkBox);
            }
        }

    }

    /**
     * Estimate per label: 17 units per character scaled by 1.1, plus 16 for padding, times
     * density, truncated to int. The margins in lp are not counted.
     */
    private int getWidth(String label) {
        int Width = (int) ((label.length() * 17 * 1.1 + 6 + 10) * MainService.density);
        return Width;
    }
    
    /**
     * Closes with the custom fade-and-slide pair. The empty-field exit paths use animationForOld
     * instead.
     */
    private void finishThis() {
        finish();
        overridePendingTransition(R.anim.alpha0to1_translatexf100to0, R.anim.alpha1to0_translatex0to100);
    }
    
    /**
     * Confirm dialog: the positive button closes through finishThis, and the null negative
     * listener only dismisses the dialog.
     */
    private void alertCancel() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("退出QQ分组发布");
        ab.setMessage("是否真的退出QQ分组发布？");
        ab.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishThis();
            }
        });
        ab.setNegativeButton("取消", null);
        ab.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes BACK, so the dialog cannot be closed with the back key
                // and a choice must be made.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        ab.create().show();
    }
    
    /**
     * BACK mirrors the cancel button and returns true, so the default back handling does not run.
     * Other keys return false without calling super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isblank()) {
                alertCancel();
            } else {
                finish();
                animationForOld();
            }
            return true;
        }
        return false;
    }
}
