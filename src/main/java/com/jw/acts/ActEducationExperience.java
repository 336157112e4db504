/*
 * Shows the user's education records as a list and opens the details screen to add or edit one.
 * LoadView binds the adapter to the list field and shows a progress dialog. LoadData then posts
 * the user id from AppConfig to the getEducationExperienceList action, and edt_exp_handler turns
 * the reply into EducationExperience rows and refreshes the adapter. Tapping a row passes its id
 * as infoid, the add button passes 0, and a result code of 1 from the details screen sends the
 * request again.
 */
package com.jw.acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jw.adapter.EduExpAdapter;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.bean.EducationExperience;
import com.jw.util.JsonUtil;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActEducationExperience extends ActBase implements View.OnClickListener {
    ImageView img_back, img_add_education;
    ListView lv_edu_exp;
    EduExpAdapter adapter;
    Context context;

    /**
     * This is the same instance handed to the adapter in LoadView; the handler clears and refills
     * it in place before calling notifyDataSetChanged.
     */
    ArrayList<EducationExperience> list = new ArrayList<EducationExperience>();

    ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.act_education_experience);
        this.initSystemBar(this);
        this.context = this;
        // LoadView must run before LoadData, because the reply handler uses the dialog and adapter
        // that LoadView creates.
        this.LoadView();
        this.LoadData();
    }

    private void LoadData() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
        // The request is asynchronous; its result comes back through edt_exp_handler, which also
        // dismisses the progress dialog.
        NetFactory.instance().commonHttpCilent(edt_exp_handler, AppConfig.Instance.URL, "getEducationExperienceList", params);
    }

    private void LoadView() {
        this.img_back = (ImageView) this.findViewById(R.id.img_back);
        this.img_add_education = (ImageView) this.findViewById(R.id.img_add_education);
        this.img_back.setOnClickListener(this);
        this.img_add_education.setOnClickListener(this);

        this.lv_edu_exp = (ListView) this.findViewById(R.id.lv_edu_exp);
        this.adapter = new EduExpAdapter(this.context, this.list);
        this.lv_edu_exp.setDividerHeight(0);
        this.lv_edu_exp.setAdapter(this.adapter);
        this.lv_edu_exp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
                Intent intent = new Intent(ActEducationExperience.this.context, ActEducationExperienceDetails.class);
                // The record id becomes infoid, so the details screen fetches that record; 0 is
                // used by the add button for a new entry.
                intent.putExtra("infoid", ActEducationExperience.this.list.get(index).getId());
                ActEducationExperience.this.startActivityForResult(intent, 1);
            }
        });
        dialog = ProgressDialog.show(this.context, "", "");
        dialog.setContentView(R.layout.progressbar_model);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.img_add_education:
                Intent add_edu_exp = new Intent(ActEducationExperience.this.context, ActEducationExperienceDetails.class);
                add_edu_exp.putExtra("infoid", 0);
                this.startActivityForResult(add_edu_exp, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1, which the details screen sets after a successful save or delete,
        // reloads the list; the request code is not inspected, and the back button there returns
        // 0.
        if (resultCode == 1) {
            LoadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    Handler edt_exp_handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // The list is cleared for every message, so an error reply or a parse failure
                // leaves it empty once the adapter is refreshed.
                list.clear();
                switch (msg.what) {
                    case 0:
                        dialog.dismiss();
                        Map map = null;
                        try {
                            map = JsonUtil.getMapByJsonStr(msg.obj.toString());

                            String dataStr = map.get("data").toString();
                            // An empty or "null" data value only raises the toast; the JSONArray
                            // built next then fails to parse and the inner catch keeps the list
                            // empty.
                            if ("".equals(dataStr) || dataStr.equals("null")) {
                                Alert("您还没有添加过教育经历");
                            }

                            JSONArray ja = new JSONArray(map.get("data").toString());

                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                EducationExperience ee = new EducationExperience();
                                // getInt and getString throw when a key is absent, which ends the
                                // loop in the inner catch; rows added before that record stay in
                                // the list.
                                ee.setId(jo.getInt("id"));
                                ee.setStart_time(jo.getString("start_time"));
                                ee.setUserinfo_id(jo.getInt("userinfo_id"));
                                ee.setSchool_name(jo.getString("school_name"));
                                ee.setEducation(jo.getString("education"));
                                ee.setProfessional(jo.getString("professional"));
                                ee.setEnd_time(jo.getString("end_time"));
                                list.add(ee);
                            }
                        } catch (Exception e) {

                        }

                        break;
                    default:
                        dialog.dismiss();
                        // For non-zero codes msg.obj carries text, which is shown as it is.
                        Alert(msg.obj.toString());
                        break;
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                dialog.dismiss();
                e.printStackTrace();
                System.out.println(msg.obj.toString());
            }
        }
    };

    public void Alert(String msg) {
        Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
    }
}
