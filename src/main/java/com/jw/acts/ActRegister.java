/*
 * Runs the user registration screen, which takes a phone number, a password entered twice, an SMS
 * verification code and an optional invite code. Tapping the send-code view checks the phone,
 * starts a 60-second countdown thread that posts ticks to handlerCountDown, and asks the server
 * for a code; the reply arrives in checkPhone, which stores it in vCode. register checks the
 * fields in a fixed order, compares the typed code with vCode, then posts to "register". On
 * success, regHandler saves the user into AppConfig.Instance and opens ActRegSelectCity, and a
 * result code of 101 from that screen closes this one.
 */
package com.jw.acts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.CheckTextFromat;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户注册
 */
@SuppressLint("ShowToast")
public class ActRegister extends ActBase implements OnClickListener {

    Context context;
    EditText et_phoneNumber, pwd1, pwd2, et_vCode, et_yqm;
    /**
     * True while a countdown runs. It blocks further code requests and keeps the countdown loop
     * going, and is cleared by the loop at zero or by checkPhone on a "phone_used" error.
     */
    boolean validate = false;
    Button btn_register;
    ImageView img_back;
    TextView tv_sendVCode;
    int countDownNumber = 60; // 60秒倒数
    /**
     * Holds the code returned by the server and stays empty until a reply arrives, so any code
     * typed before then fails the comparison in register.
     */
    String vCode = "";

    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pan mode keeps the layout size and shifts the window so the focused field stays above
        // the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // requestWindowFeature must run before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏

        initSystemBar(this);

        // Kept so the anonymous handlers can show toasts and build intents.
        context = this;
        setContentView(R.layout.act_register);
        loadView();
    }

    private void loadView() {
        et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
        pwd1 = (EditText) findViewById(R.id.pwd1);
        pwd2 = (EditText) findViewById(R.id.pwd2);
        btn_register = (Button) findViewById(R.id.btn_register);
        img_back = (ImageView) this.findViewById(R.id.img_back);
        et_vCode = (EditText) findViewById(R.id.et_vCode);
        et_yqm = (EditText) findViewById(R.id.et_yqm);
        tv_sendVCode = (TextView) findViewById(R.id.tv_sendVCode);

        btn_register.setOnClickListener(this);
        img_back.setOnClickListener(this);
        tv_sendVCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.tv_sendVCode:
                checkPhoneAndSendVCode();
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }

    private void checkPhoneAndSendVCode() {
        String phone = et_phoneNumber.getText().toString();
        // The phone must be exactly 11 characters before the format check runs, so "1380013800"
        // (10 digits) goes straight to the else toast.
        if (!phone.equals("") && phone.length() == 11) {
            if (!CheckTextFromat.checkPhoneNumber(phone)) {
                Toast.makeText(ActRegister.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                et_phoneNumber.setFocusable(true);
                et_phoneNumber.requestFocus();
                et_phoneNumber.findFocus();
                // Puts the cursor at the end of the existing text so the user can correct it in
                // place.
                CharSequence text = et_phoneNumber.getText();
                if (text instanceof Spannable) {
                    Spannable sptext = (Spannable) text;
                    Selection.setSelection(sptext, text.length());
                }
            } else {
                // Taps during a running countdown are ignored, so only one request and one
                // countdown thread start per 60 seconds.
                if (!validate) {
                    validate = true;
                    // Reset before the thread starts; its first tick posts 59.
                    countDownNumber = 60;
                    countDown();

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("p", phone));
                    // The response goes to checkPhone: what 0 carries a result map, and what 1
                    // carries an error text in obj.
                    NetFactory.instance().commonHttpCilent(checkPhone, AppConfig.Instance.URL, "sendVCode", params);
                }
            }
        } else {
            Toast.makeText(ActRegister.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
        }
    }

    private void countDown() {
        // The loop posts first and sleeps after, so the label shows 59 down to 0 about a second
        // apart. After the tick for 0 it sleeps once more, sees the count is at most 0, clears
        // validate and posts 2 to restore the label.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (validate) {
                    countDownNumber--;
                    // Label updates go through the Handler because views may only be changed on
                    // the UI thread, not from this background thread.
                    Message msg = handlerCountDown.obtainMessage();
                    msg.obj = countDownNumber;
                    msg.what = 1;
                    handlerCountDown.sendMessage(msg);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    if (countDownNumber <= 0) {
                        validate = false;
                        handlerCountDown.sendEmptyMessage(2);
                        break;
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 发送验证码后返回的验证码
     */
    Handler checkPhone = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Map<String, Object> mapTemp = (Map<String, Object>) msg.obj;
                    // Concatenating with "" turns a missing "data" entry into the text "null"
                    // rather than throwing.
                    vCode = mapTemp.get("data") + "";
                    break;
                case 1:
                    // Only the "phone_used" error, read from AppConfig.errorMsg, stops the
                    // countdown early. Other errors leave it running until it reaches zero.
                    if (AppConfig.errorMsg.equals("phone_used")) {
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        validate = false;
                        handlerCountDown.sendEmptyMessage(2);
                    }
                    break;
            }
        }
    };

    Handler handlerCountDown = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // obj was autoboxed to an Integer by the countdown thread, and the cast
                    // unboxes it.
                    int num = (int) msg.obj;
                    String str = num + "秒后重新获取";
                    tv_sendVCode.setText(str);
                    break;
                case 2:
                    tv_sendVCode.setText("获取验证码");
                    break;
            }
        }
    };

    boolean test = true;

    @SuppressWarnings("unchecked")
    private void register() {
        // While test is false, the register button does nothing.
        if (!test) {
            return;
        }

        String phone = et_phoneNumber.getText().toString();
        String password = pwd1.getText().toString();
        String password1 = pwd2.getText().toString();
        String vcode = et_vCode.getText().toString();
        String yqm = et_yqm.getText().toString();

        // The checks run in order and stop at the first failure, showing a toast and focusing the
        // field at fault where there is one.
        if (phone.equals("") || phone.length() != 11) {
            Toast.makeText(ActRegister.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
        } else {
            if (!CheckTextFromat.checkPhoneNumber(phone)) {
                Toast.makeText(ActRegister.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                et_phoneNumber.setFocusable(true);
                et_phoneNumber.requestFocus();
                et_phoneNumber.findFocus();
                CharSequence text = et_phoneNumber.getText();
                if (text instanceof Spannable) {
                    Spannable sptext = (Spannable) text;
                    Selection.setSelection(sptext, text.length());
                }
            } else if (password.equals("")) {
                Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
                pwd1.setFocusable(true);
                pwd1.requestFocus();
                pwd1.findFocus();
            } else if (password.length() < 6 || password.length() > 20) {
                Toast.makeText(context, "请正确输入6~20位的密码", Toast.LENGTH_LONG).show();
                pwd1.setFocusable(true);
                pwd1.requestFocus();
                pwd1.findFocus();
                CharSequence text = pwd1.getText();
                if (text instanceof Spannable) {
                    Spannable sptext = (Spannable) text;
                    Selection.setSelection(sptext, text.length());
                }
            } else if (!password.equals(password1)) {
                Toast.makeText(context, "两次密码不一致", Toast.LENGTH_LONG).show();
                pwd2.setFocusable(true);
                pwd2.requestFocus();
                pwd2.findFocus();
                CharSequence text = pwd2.getText();
                if (text instanceof Spannable) {
                    Spannable sptext = (Spannable) text;
                    Selection.setSelection(sptext, text.length());
                }
            } else if (vcode.equals("")) {
                Toast.makeText(context, "请获取验证码", Toast.LENGTH_LONG).show();
            } else if (!vCode.equals(vcode)) {
                Toast.makeText(context, "请正确填写验证码信息", Toast.LENGTH_LONG).show();
            } else if (!yqm.equals("") && !yqm.matches("[A-Za-z0-9]{6}")) {
                Toast.makeText(context, "请正确输入邀请码", Toast.LENGTH_LONG).show();
            } else {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("phone", phone));
                params.add(new BasicNameValuePair("password", password));
                // An empty invite code is still sent, as an empty invite_code value.
                params.add(new BasicNameValuePair("invite_code", yqm));
                params.add(new BasicNameValuePair("vcode", vcode));
                NetFactory.instance().commonHttpCilent(regHandler, AppConfig.Instance.URL, "register", params);
            }
        }
    }


    Handler regHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // A non-zero what means the request failed, and obj holds text to show.
            if (msg.what != 0) {
                Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
                return;
            }
            Map<String, Object> msgMap = (Map<String, Object>) msg.obj;

            if (msgMap != null) {
                try {
                    // A status other than "success" does nothing visible. A missing status or a
                    // non-map obj throws and lands in the catch, showing "发生错误".
                    if (msgMap.get("status").toString().equals("success")) {
                        AppConfig.Instance.userName = et_phoneNumber.getText().toString();
                        // The user id comes from the response's "data" entry, and a missing entry
                        // becomes the text "null".
                        AppConfig.Instance.userId = msgMap.get("data") + "";

                        // The user is saved before moving on, so the login holds even if the next
                        // screen is abandoned.
                        AppConfig.Instance.saveParameters();

                        Intent intent = new Intent(context, ActRegSelectCity.class);
                        intent.putExtra("phone", et_phoneNumber.getText().toString());// 传递手机号码
                        // Request code 100 is the one onActivityResult checks for.
                        startActivityForResult(intent, 100);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "发生错误", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 101 from ActRegSelectCity closes registration; any other result, such as
        // backing out, returns to the filled form.
        if (requestCode == 100 && resultCode == 101) {
            finish();
        }
    }
}
