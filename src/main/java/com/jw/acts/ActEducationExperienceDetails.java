/*
 * Lets the user add, edit or delete one education record. The infoid extra picks the mode: 0
 * leaves the form blank and hides the delete button, while any other value fetches the record
 * through educationExperienceDetails and fills the fields in showEducation. Saving validates the
 * form and posts every field with infoid to updateEducationExperience, so one action serves both
 * add and edit; deleting posts infoid and userid. Each request answers on its own Handler field,
 * and a success sets result 1 and finishes so the list screen reloads, while the back button sets
 * 0.
 */
package com.jw.acts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.CheckTextFromat;
import com.jw.util.JsonUtil;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActEducationExperienceDetails extends ActBase implements View.OnClickListener {
    Context context;
    Button btn_add_update_edu, btn_del_edu;
    ImageView img_back;
    TextView tv_education;
    EditText et_school_name, et_professional, et_beginTime, et_endTime;
    /**
     * dialog covers the initial load and is shown in LoadView; pd is created only when a save is
     * sent and is dismissed by updateEducationExperience.
     */
    ProgressDialog dialog, pd;

    /**
     * It is read from the intent in LoadData and defaults to 0 when the extra is missing. It stays
     * 0 for a new record and is sent as the string "0" on save.
     */
    int infoid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.act_education_experience_details);
        this.initSystemBar(this);
        this.context = this;
        // LoadView must come first, because LoadData dismisses dialog and hides btn_del_edu, and
        // LoadView creates both.
        LoadView();
        LoadData();
    }

    private void LoadData() {
        infoid = this.getIntent().getIntExtra("infoid", 0);
        if (infoid == 0) {
            // No fetch is made for a new record, so the loading dialog opened in LoadView is
            // closed here instead of in showEducation.
            dialog.dismiss();
            btn_del_edu.setVisibility(View.GONE);
        } else {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("infoid", infoid + ""));
            NetFactory.instance().commonHttpCilent(showEducation, AppConfig.Instance.URL, "educationExperienceDetails", param);
        }
    }

    private void LoadView() {
        dialog = ProgressDialog.show(this.context, "", "");
        dialog.setContentView(R.layout.progressbar_model);
        dialog.setCancelable(true);
        dialog.show();
        this.et_school_name = (EditText) this.findViewById(R.id.et_school_name);
        this.et_professional = (EditText) this.findViewById(R.id.et_professional);
        this.tv_education = (TextView) this.findViewById(R.id.tv_education);
        this.et_beginTime = (EditText) this.findViewById(R.id.et_beginTime);
        this.et_endTime = (EditText) this.findViewById(R.id.et_endTime);
        this.btn_add_update_edu = (Button) this.findViewById(R.id.btn_add_update_edu);
        this.btn_del_edu = (Button) this.findViewById(R.id.btn_del_edu);
        this.img_back = (ImageView) this.findViewById(R.id.img_back);
        this.tv_education.setOnClickListener(this);
        this.btn_add_update_edu.setOnClickListener(this);
        this.btn_del_edu.setOnClickListener(this);
        this.img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.setResult(0);
                this.finish();
                break;
            case R.id.tv_education:
                this.showDialog(educationItems, "学历");
                break;
            case R.id.btn_add_update_edu:
                saveOrUpdataEducation();
                break;
            case R.id.btn_del_edu:
                delEducation();
                break;
        }
    }

    private void delEducation() {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("infoid", infoid + ""));
        param.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
        NetFactory.instance().commonHttpCilent(deleteEducationExperience, AppConfig.Instance.URL, "deleteEducationExperience", param);
    }

    Handler deleteEducationExperience = new Handler() {
        public void handleMessage(Message msg) {
            // An error reply carries a text instead of a Map; it is shown and the screen stays open.
            if (msg.what != 0) {
                Alert(msg.obj.toString());
                return;
            }
            Map map = (Map) msg.obj;
            // Any status other than success is ignored without a message, and the screen stays
            // open.
            String rs = map.get("status").toString();
            if (rs.equals("success")) {
                Alert("删除成功");
                // Result 1 makes ActEducationExperience request the list again in
                // onActivityResult.
                setResult(1);
                finish();
            }
        }
    };

    private void saveOrUpdataEducation() {
        String schoolName = this.et_school_name.getText().toString().trim();
        String professional = this.et_professional.getText().toString().trim();
        String education = this.tv_education.getText().toString().trim();
        String startTime = this.et_beginTime.getText().toString().trim();
        String endTime = this.et_endTime.getText().toString().trim();

        // Checks run in a fixed order and stop at the first failure, showing one toast and moving
        // focus to that field. The education text has no focus step because it is filled from a
        // chooser dialog, not typed.
        if (schoolName.equals("")) {
            Alert("请输入学校名称");
            et_school_name.setFocusable(true);
            et_school_name.requestFocus();
            et_school_name.findFocus();
        } else if (professional.equals("")) {
            Alert("请输入专业名称");
            et_professional.setFocusable(true);
            et_professional.requestFocus();
            et_professional.findFocus();
        } else if (education.equals("")) {
            Alert("请选择学历");
        } else if (startTime.equals("")) {
            Alert("请输入开始时间");
            et_beginTime.setFocusable(true);
            et_beginTime.requestFocus();
            et_beginTime.findFocus();
        } else if (endTime.equals("")) {
            Alert("请输入结束时间");
            et_endTime.setFocusable(true);
            et_endTime.requestFocus();
            et_endTime.findFocus();
        } else if (!CheckTextFromat.checkYear_Month(startTime)) {
            Alert("开始时间格式错误");
            et_beginTime.setFocusable(true);
            et_beginTime.requestFocus();
            et_beginTime.findFocus();
        } else if (!CheckTextFromat.checkYear_Month(endTime)) {
            Alert("结束时间格式错误");
            et_endTime.setFocusable(true);
            et_endTime.requestFocus();
            et_endTime.findFocus();
        } else {
            pd = new ProgressDialog(this.context);
            pd.setMessage("保存中..");
            pd.show();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The same action is used for both modes, and only infoid tells them apart, with 0 for
            // a new record.
            params.add(new BasicNameValuePair("infoid", infoid + ""));
            params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
            params.add(new BasicNameValuePair("school_name", schoolName));
            params.add(new BasicNameValuePair("professional", professional));
            params.add(new BasicNameValuePair("start_time", startTime));
            params.add(new BasicNameValuePair("end_time", endTime));
            params.add(new BasicNameValuePair("education", education));
            NetFactory.instance().commonHttpCilent(updateEducationExperience, AppConfig.Instance.URL, "updateEducationExperience", params);
        }
    }

    Handler updateEducationExperience = new Handler() {
        public void handleMessage(Message msg) {
            // pd is set by this point, since this handler receives replies only to requests sent
            // from saveOrUpdataEducation after pd is created.
            pd.dismiss();
            System.out.println("返回值：" + msg.obj.toString());
            try {
                switch (msg.what) {
                    case 0:
                        // For code 0, msg.obj is cast to a Map; a non-Map object or a missing
                        // status key throws and lands in the catch, which shows a generic failure
                        // toast.
                        if (((Map) msg.obj).get("status").toString().equals("success")) {
                            // Both branches set result 1 and finish; infoid only picks the
                            // wording, add for 0 and modify otherwise.
                            if (infoid == 0) {
                                Alert("添加成功");
                                setResult(1);
                                finish();
                            } else {
                                Alert("修改成功");
                                setResult(1);
                                finish();
                            }
                        }
                        break;
                    // Code 1 carries error text; other codes get no feedback beyond pd being
                    // closed above.
                    case 1:
                        Alert(msg.obj.toString());

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Alert("操作失败");
            }
        }
    };

    Handler showEducation = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Map m = (Map) msg.obj;
                    // The data value is itself a JSON string, parsed into a second map that holds
                    // the field values.
                    Map mapTmp = JsonUtil.getMapByJsonStr(m.get("data").toString());
                    // A missing key yields null, and the + "" concatenation turns it into the text
                    // "null", so a record without professional shows null in that field.
                    et_school_name.setText(mapTmp.get("school_name") + "");
                    et_professional.setText(mapTmp.get("professional") + "");
                    tv_education.setText(mapTmp.get("education") + "");
                    et_beginTime.setText(mapTmp.get("start_time") + "");
                    et_endTime.setText(mapTmp.get("end_time") + "");
                    break;
                case 1:
                    Alert(msg.obj.toString());
                    break;
            }
            // This runs for every code, so the loading dialog closes even on errors or unhandled
            // codes.
            dialog.dismiss();
        }
    };

    /**
     * Holds the index of the chosen item in the open chooser; it is shared across showDialog calls
     * and reset each time one opens.
     */
    public int singleSelectedId = 0;
    String[] educationItems = {"本科", "大专", "博士", "硕士", "高中"};

    private void showDialog(final String[] items, String title) {
        // Reset to match the preselected index 0 passed below, so pressing the confirm button
        // without tapping an item picks items[0].
        singleSelectedId = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                singleSelectedId = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the confirm button writes to tv_education; cancel keeps the previous
                // choice, and the value is read back as text in saveOrUpdataEducation.
                tv_education.setText(items[singleSelectedId]);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private void Alert(String msg) {
        Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
    }
}
