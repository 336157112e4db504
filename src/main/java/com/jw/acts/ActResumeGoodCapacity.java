/*
 * Loads and edits the self-summary part of the user's resume. onCreate shows a progress dialog and
 * binds the views, then LoadData requests the current text, which getResumeGoodCapacity writes
 * into the edit box before closing the dialog. The update button posts the box's text as is, and
 * updateResumeGoodCapacity reports the result, closing the screen on success.
 */
package com.jw.acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.JsonUtil;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActResumeGoodCapacity extends ActBase implements View.OnClickListener {

    Context context;

    Button btn_update_good_capacity;//点击修改
    ImageView img_back;//返回按钮
    ProgressDialog dialog;
    EditText et_self_good_capacity;

    /**
     * Reads the reply as a JSON string whose data field is an object holding good_capacity; bad
     * JSON or a missing key lands in the catch, which still closes the dialog and prints the
     * reply.
     */
    Handler getResumeGoodCapacity = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                dialog.dismiss();
                Map map = JsonUtil.getMapByJsonStr(msg.obj.toString());
                JSONObject jo = new JSONObject(map.get("data").toString());
                // getString on a JSON null yields the text null, which nullToStr turns into an
                // empty box.
                et_self_good_capacity.setText(nullToStr(jo.getString("good_capacity")));

                // Puts the cursor after the loaded text so typing continues at the end.
                CharSequence text = et_self_good_capacity.getText();
                if (text instanceof Spannable) {
                    Spannable sptext = (Spannable) text;
                    Selection.setSelection(sptext, text.length());
                }

            } catch (Exception e) {
                dialog.dismiss();
                e.printStackTrace();
                System.out.println(msg.obj.toString());
            }
        }
    };

    /**
     * Unlike the load handler, this one expects msg.obj to be a Map; a failed cast or missing
     * status shows the generic failure toast.
     */
    Handler updateResumeGoodCapacity = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Map map = null;
            try {
                map = (Map) msg.obj;
                if (map.get("status").toString().equals("success")) {
                    Alert("修改成功");
                    // On success the screen closes and the previous one shows again.
                    finish();
                } else {
                    Alert("修改失败");
                }


            } catch (Exception e) {
                Alert("修改个人总结失败");
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_resume_good_capacity);
        initSystemBar(this);//设施沉侵式
        context = this;

        LoadView();

        LoadData();
    }

    private void LoadData() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Appending an empty string makes the user id a String for the parameter value.
        params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId + ""));
        NetFactory.instance().commonHttpCilent(getResumeGoodCapacity, AppConfig.Instance.URL,
                "getResumeGoodCapacity", params);
    }

    /**
     * The dialog is created before the views are bound and before LoadData runs, since the load
     * handler dismisses it on every path.
     */
    private void LoadView() {
        dialog = ProgressDialog.show(context, "", "");
        dialog.setContentView(R.layout.progressbar_model);
        dialog.setCancelable(true);
        dialog.show();


        et_self_good_capacity = (EditText) findViewById(R.id.et_self_good_capacity);
        btn_update_good_capacity = (Button) findViewById(R.id.btn_update_good_capacity);
        img_back = (ImageView) findViewById(R.id.img_back);

        btn_update_good_capacity.setOnClickListener(this);
        img_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.btn_update_good_capacity:
                updateSelfGoogCapacity();
                break;
            default:
                break;
        }

    }


    //更新简历自我评价信息
    private void updateSelfGoogCapacity() {
        // No check is made here; an empty box is sent as an empty good_capacity.
        String selfInfo = et_self_good_capacity.getText().toString();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId + ""));
        params.add(new BasicNameValuePair("good_capacity", selfInfo));
        NetFactory.instance().commonHttpCilent(updateResumeGoodCapacity, AppConfig.Instance.URL,
                "updateResumeGoodCapacity", params);

    }

    private void Alert(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same rule as in ActResume: null or the text null becomes empty, anything else its toString.
     */
    private String nullToStr(Object obj) {
        if (obj == null || obj.toString().equals("null")) {
            return "";
        } else {
            return obj.toString();
        }

    }

}
