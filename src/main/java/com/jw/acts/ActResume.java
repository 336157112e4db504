/*
 * Shows and edits a user's basic resume. onCreate binds the views and opens a progress dialog,
 * then LoadData sends two requests. The profile reply goes to getResumeBasic, which fills the
 * fields and closes the dialog; the job-intention reply goes to getDict, which builds the dictItem
 * labels. Education, work years and desired job are picked in single-choice dialogs that post the
 * chosen index to handlerAlert, which copies the matching label into its text view. The save
 * button reads those views back, checks the required ones and posts them; other taps open related
 * resume screens.
 */
package com.jw.acts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.bean.Dictionary;
import com.jw.util.JsonUtil;
import com.jw.util.NetFactory;
import com.jw.util.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActResume extends ActBase implements View.OnClickListener {

    /**
     * Set to this activity in onCreate before LoadView, since the progress dialog, toasts and
     * dialog builders all take it.
     */
    Context context;
    // 后退按钮
    ImageView img_resume_back;
    // 手机号码
    TextView tv_resume_phone;
    // 姓名
    TextView tv_resume_realName;
    /**
     * Editable name field, shown instead of tv_resume_realName when the user is not certified; its
     * trimmed text is what saveResumeBasic sends as the name.
     */
    EditText et_resume_realName;
    // 学历
    TextView tv_resume_diploma;
    // 工龄
    TextView tv_resume_workTime;
    // 期望薪资
    EditText et_resume_pay;
    // 求职意向
    TextView tv_resume_job;
    // 期望工作地区
    TextView et_resume_area;
    //现在所在工作单位
    EditText et_current_work;
    //其他工作单位
    EditText et_other_work;
    // 保存基本信息
    Button btn_saveResume_basic;

    /**
     * Entry rows that onClick turns into the education, work experience, self-summary and privacy
     * screens.
     */
    TextView tv_edu_jl, tv_work_jl, tv_self_zj, tv_Privacy_setting;

    /**
     * Created and shown at the end of LoadView and closed in getResumeBasic on each of its paths,
     * or by the user because it is cancelable.
     */
    ProgressDialog dialog;
    LinearLayout ll_user_know;

    /**
     * Filled by getDict alongside dictItem, one Dictionary per returned job item.
     */
    List<Dictionary> listDict = new ArrayList<Dictionary>();
    /**
     * Job labels for the desired-job dialog, grown one element per item through insert; it starts
     * empty, so tapping the job field before getDict arrives opens an empty list.
     */
    String[] dictItem = {};

    /**
     * Parses the dictionary reply as a JSON string whose data field is an array of objects with
     * id, mark, sort, code and item. Each object becomes a Dictionary and its item label is
     * appended to dictItem, so label position i matches the index handlerAlert later receives for
     * type 3.
     */
    Handler getDict = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                Map map = JsonUtil.getMapByJsonStr(msg.obj.toString());
                JSONArray ja = new JSONArray(map.get("data").toString());
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    Dictionary dict = new Dictionary();
                    // id and sort must parse as integers; a non-numeric value throws into the
                    // catch, leaving the items before it already added.
                    dict.setId(Integer.parseInt(jo.get("id").toString()));
                    dict.setMark(jo.get("mark") + "");
                    dict.setSort(Integer.parseInt(jo.get("sort") + ""));
                    dict.setCode(jo.getString("code"));
                    dict.setItem(jo.getString("item"));
                    listDict.add(dict);
                    dictItem = insert(dictItem, jo.getString("item"));
                }
                System.out.println(dictItem);
            } catch (Exception e) {
                e.printStackTrace();

                // On any parse failure the raw reply text is shown as a toast.
                Alert(msg.obj.toString());
            }
        }
    };

    /**
     * Unlike getDict, this handler expects msg.obj to be a Map already. Any other type throws
     * ClassCastException, and the catch then dismisses the progress dialog and shows the failure.
     */
    Handler getResumeBasic = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // 在主线程中更新ui

            System.out.println(msg.obj.toString());
            try {
                Map map = (Map) msg.obj;
                dialog.dismiss();
                // A missing status key makes toString throw, which lands in the catch just like a
                // bad cast; a status other than success clears the fields and sets the salary to
                // 0.
                if (map.get("status").toString().equals("success")) {
                    String dataStr = map.get("data").toString();
                    // The data field is itself a JSON string, parsed into a second map; nullToStr
                    // turns absent keys and JSON null into empty text.
                    Map resMap = JsonUtil.getMapByJsonStr(dataStr);
                    tv_resume_phone.setText(nullToStr(resMap.get("phone")));
                    tv_resume_realName.setText(nullToStr(resMap.get("name")));
                    tv_resume_diploma.setText(nullToStr(resMap.get("highest_education")));
                    tv_resume_workTime.setText(nullToStr(resMap.get("work_experience")));
                    et_resume_area.setText(nullToStr(resMap.get("expectation_area")));
                    // Read under the key crrent_work, the same key saveResumeBasic sends.
                    et_current_work.setText(nullToStr(resMap.get("crrent_work")));
                    et_other_work.setText(nullToStr(resMap.get("other_work")));
                    tv_resume_job.setText(nullToStr(resMap.get("expectation_work")));
                    et_resume_pay.setText(nullToStr(resMap.get("salary_expectation")));
                    et_resume_realName.setText(nullToStr(resMap.get("name")));
                    //获取是否认证
                    if(AppConfig.Instance.is_certification){
                        tv_resume_realName.setVisibility(View.VISIBLE);
                        et_resume_realName.setVisibility(View.GONE);
                    }else{
                        tv_resume_realName.setVisibility(View.GONE);
                        et_resume_realName.setVisibility(View.VISIBLE);
                    }

                } else {
                    Alert("获取个人信息失败");
                    tv_resume_phone.setText("");
                    tv_resume_realName.setText("");
                    tv_resume_diploma.setText("");
                    tv_resume_workTime.setText("");
                    et_resume_area.setText("");
                    tv_resume_job.setText("");
                    et_resume_pay.setText("0");
                    et_resume_realName.setText("");
                }
            } catch (Exception e) {
                dialog.dismiss();
                Alert("获取个人信息失败");
                System.out.println("" + e.getMessage());
            }
        }
    };
    /**
     * Row last tapped in the open choice dialog; reset to 0 each time showDialog opens one.
     */
    private int singleSelectedId = 0;
    //学历
    String[] educationItems = new String[]{"本科", "大专", "博士", "硕士", "高中"};
    //工作年限
    String[] worktimeItems = new String[]{"应届毕业生", "一年", "两年", "三年", "四年", "五年", "五年以上"};
    /**
     * Items of the choice dialog currently open, set by showDialog and cleared by either of its
     * buttons.
     */
    String[] temp = null;
    /**
     * Receives the confirmed choice from showDialog: what is the dialog type and obj the boxed
     * index, read back through its string form. Type 1 indexes educationItems, 2 worktimeItems, 3
     * dictItem; other types change nothing. Example: confirming 三年 in the work-years dialog sends
     * what 2 and obj 3, so tv_resume_workTime shows worktimeItems[3].
     */
    Handler handlerAlert = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            int what = msg.what;
            int index = Integer.parseInt(msg.obj.toString());

            switch (msg.what) {
                case 1:
                    tv_resume_diploma.setText(educationItems[index]);
                    break;

                case 2:
                    tv_resume_workTime.setText(worktimeItems[index]);
                    break;

                case 3:
                    // 职位列表可能尚未加载
                    if (index < dictItem.length) {
                        tv_resume_job.setText(dictItem[index]);
                    }
                    break;
            }
        }

    };

    /**
     * Only a success status gives feedback; another status is silent, while a reply that is not a
     * Map or lacks status shows the reply text itself.
     */
    Handler saveResumeBasic = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            try {
                Map map = (Map) msg.obj;
                if (map.get("status").toString().equals("success")) {
                    Alert("简历信息修改成功");
                }
            } catch (Exception e) {
                Alert(msg.obj.toString());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects requesting a window feature after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_resume);
        initSystemBar(this);//设置沉侵式
        context = this;

        // LoadView must run first: the handlers reached by LoadData's replies write into the views
        // and dialog assigned there.
        LoadView();

        LoadData();
    }

    private void LoadData() {

        // 请求参数 基础信息的
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
        NetFactory.instance().commonHttpCilent(getResumeBasic, AppConfig.Instance.URL,
                "getResumeBasic", params);


        // 请求列表参数 获取求职意向
        params.add(new BasicNameValuePair("mark", "ExpectationWork"));
        // Uses the DoGet variant of the client, unlike the profile request above.
        NetFactory.instance().commonHttpCilentDoGet(getDict, AppConfig.Instance.URL,
                "getDict", params);


    }

    /**
     * Returns a new array one longer with str at the end, leaving the input untouched. Example:
     * {"A"} plus "B" gives {"A","B"}. Each call copies the whole array, so n items cost about n²/2
     * element copies.
     */
    private static String[] insert(String[] arr, String str) {
        int size = arr.length; //获取原数组长度
        String[] tmp = new String[size + 1]; //新建新数组
        System.arraycopy(arr, 0, tmp, 0, size); //原数组-->新数组
        tmp[size] = str; //把值存到指定的位置，在末尾size位置新加值
        return tmp;  //返回新组
    }

    /**
     * Opens a single-choice list with row 0 preselected, so confirming without tapping picks the
     * first item. Confirm hands the type and selection to handlerAlert instead of updating the
     * view here; cancel only drops temp.
     */
    private void showDialog(String[] items, String title, final int type) {
        temp = items; // 初始化  
        singleSelectedId = 0;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                context);

        builder.setTitle(title);
        builder.setSingleChoiceItems(temp, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        singleSelectedId = which;
                    }
                });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Message msg = handlerAlert.obtainMessage();
                msg.what = type;
                // Boxed to an Integer here; handlerAlert reads it back with toString and parseInt.
                msg.obj = singleSelectedId;

                temp = null; // 重置  
                handlerAlert.sendMessage(msg);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                temp = null; // 重置  
            }
        });
        builder.create().show();
    }

    private void LoadView() {
        // On KitKat and later the root layout is padded by the status bar height so its content
        // starts below the bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
            ll.setPadding(0, SysUtils.getStatusHeight(this)/* 状态栏高度 */, 0, 0);
        }
        img_resume_back = (ImageView) findViewById(R.id.img_resume_back);
        et_resume_pay = (EditText) findViewById(R.id.et_resume_pay);
        et_resume_realName = (EditText) findViewById(R.id.et_resume_realName);

        et_current_work = (EditText) findViewById(R.id.et_current_work);
        et_other_work = (EditText) findViewById(R.id.et_other_work);

        btn_saveResume_basic = (Button) findViewById(R.id.btn_saveResume_basic);

        tv_resume_phone = (TextView) findViewById(R.id.tv_resume_phone);
        tv_resume_realName = (TextView) findViewById(R.id.tv_resume_realName);
        tv_resume_diploma = (TextView) findViewById(R.id.tv_resume_diploma);
        tv_resume_workTime = (TextView) findViewById(R.id.tv_resume_workTime);
        et_resume_area = (TextView) findViewById(R.id.et_resume_area);
        tv_resume_job = (TextView) findViewById(R.id.tv_resume_job);
        tv_edu_jl = (TextView) findViewById(R.id.tv_edu_jl);
        tv_work_jl = (TextView) findViewById(R.id.tv_work_jl);
        tv_self_zj = (TextView) findViewById(R.id.tv_self_zj);
        tv_Privacy_setting = (TextView) findViewById(R.id.tv_Privacy_setting);
        ll_user_know = (LinearLayout) findViewById(R.id.ll_user_know);
        tv_resume_diploma.setOnClickListener(this);
        tv_resume_workTime.setOnClickListener(this);
        tv_resume_job.setOnClickListener(this);
        tv_edu_jl.setOnClickListener(this);
        tv_work_jl.setOnClickListener(this);
        tv_self_zj.setOnClickListener(this);
        tv_Privacy_setting.setOnClickListener(this);
        btn_saveResume_basic.setOnClickListener(this);
        img_resume_back.setOnClickListener(this);
        ll_user_know.setOnClickListener(this);
        // ProgressDialog.show already displays the dialog; setContentView then replaces its
        // default look with the shared spinner layout.
        dialog = ProgressDialog.show(context, "", "");
        dialog.setContentView(R.layout.progressbar_model);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {

        // Routes taps by view id: back closes the screen, the three choice fields open their
        // dialogs, save validates and posts, and the remaining rows open other screens.
        switch (v.getId()) {
            case R.id.img_resume_back:
                this.finish();
                break;
            case R.id.ll_user_know:
                userKnow();
                break;
            case R.id.tv_resume_diploma:
                showDialog(educationItems, "最高学历", 1);
                break;
            case R.id.tv_resume_workTime:
                showDialog(worktimeItems, "工作年限", 2);
                break;
            case R.id.tv_resume_job:
                // Passes dictItem as it stands at tap time; items arriving later appear the next
                // time the dialog opens.
                showDialog(dictItem, "期望职位", 3);
                break;
            case R.id.btn_saveResume_basic:
                saveResumeBasic();
                break;


            case R.id.tv_edu_jl:
                Intent edu = new Intent(context, ActEducationExperience.class);
                startActivity(edu);
                break;
            case R.id.tv_work_jl:
                Intent work = new Intent(context, ActWorkExperience.class);
                startActivity(work);
                break;
            case R.id.tv_self_zj:
                Intent selfIntent = new Intent(context, ActResumeGoodCapacity.class);
                startActivity(selfIntent);
                break;
            case R.id.tv_Privacy_setting:
                Intent privateSetting = new Intent(context,ActPrivacySetting.class);
                startActivity(privateSetting);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the act_user_know layout in a dialog whose button has no action of its own and only
     * closes it.
     */
    private void userKnow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LinearLayout view = (LinearLayout)LinearLayout.inflate(context,R.layout.act_user_know,null);
        builder.setView(view);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Name is checked first and sent only for uncertified users; certified users send an empty
     * name. The other required fields are checked in order and the first empty one stops the save
     * with its toast, while current and other work may be empty. The reply goes to the
     * saveResumeBasic handler.
     */
    private void saveResumeBasic() {
        //如果没有认证，就修改姓名
        String name = "";
        if(AppConfig.Instance.is_certification){
             name = "";
        }else{
             name= et_resume_realName.getText().toString().trim();
            if(et_resume_realName.getText().toString().trim().equals("")){
                Alert("请输入姓名信息");
                return;
            }
        }

        String highest_education = tv_resume_diploma.getText().toString();
        String work_experience = tv_resume_workTime.getText().toString();
        String expectation_area = et_resume_area.getText().toString();
        String expectation_work = tv_resume_job.getText().toString();
        // Salary is sent as typed; only emptiness is checked below.
        String salary_expectation = et_resume_pay.getText().toString();

        String crrent_work = et_current_work.getText().toString();
        String other_work = et_other_work.getText().toString();

        if (highest_education.equals("")) {
            Alert("请选择学历");
        } else if (work_experience.equals("")) {
            Alert("请选择工作年限");
        } else if (expectation_area.equals("")) {
            Alert("请输入期望工作地区");
        } else if (expectation_work.equals("")) {
            Alert("请选择期望职位");
        } else if (salary_expectation.equals("")) {
            Alert("请输入期望月薪");
        } else {
            // 请求参数
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("highest_education", highest_education));
            params.add(new BasicNameValuePair("work_experience", work_experience));
            params.add(new BasicNameValuePair("salary_expectation", salary_expectation));
            params.add(new BasicNameValuePair("expectation_work", expectation_work));
            params.add(new BasicNameValuePair("expectation_area", expectation_area));
            params.add(new BasicNameValuePair("crrent_work",crrent_work));
            params.add(new BasicNameValuePair("other_work",other_work));

            NetFactory.instance().commonHttpCilent(saveResumeBasic,
                    AppConfig.Instance.URL, "updateResumeBasic", params);
        }

    }

    private void Alert(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns empty text for null and for values whose string form is "null", such as JSON null;
     * anything else is returned as its toString.
     */
    private String nullToStr(Object obj) {

        if (obj == null || obj.toString().equals("null")) {
            return "";
        } else {
            return obj.toString();
        }

    }

}
