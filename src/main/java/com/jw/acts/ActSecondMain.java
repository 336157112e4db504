/*
 * Hosts a three-tab home screen whose tabs show the ActEmploy, ActMessage and ActMySelf
 * activities, switched through a custom bar of three layouts instead of the TabHost indicators.
 * Tapping a bar item recolors it through changeColor and selects the matching tab by tag. The
 * message and self items switch only when AppConfig.isLogin is set; otherwise checkUserLogin shows
 * a dialog that leads to LoginActivity. Each onResume asks the server for the unread job message
 * count when logged in, and handler turns the reply into the badge on tv_msgCount.
 */
package com.jw.acts;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.NetFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class ActSecondMain extends TabActivity implements View.OnClickListener {
	/**
	 * Only assigned in loadView, so onClick depends on onCreate having run loadView first.
	 */
	private TabHost tabHost;
	LinearLayout ll_zhiwei;
	LinearLayout ll_myself;
	RelativeLayout ll_message;
	TextView tv_zhiwei,tv_message,tv_myself,tv_msgCount;
	ImageView img_zhiwei,img_message,img_myself;
	Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setContentView(R.layout.act_second_main);
		ActBase.initSystemBar(this);
		context = this;
		// loadView needs the content view and context set above, because it finds the bar views
		// and builds the tabs.
		loadView();
	}
	
	
	/**
	 * Runs on every onResume, so the badge is refreshed whenever the screen comes back to the
	 * front. When logged out, no request is sent and the badge keeps whatever it last showed.
	 */
	private void initData(){
		if(AppConfig.isLogin){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",AppConfig.Instance.userId));
			
			NetFactory.instance().commonHttpCilent(
					handler, AppConfig.Instance.URL,
					"getUnreadJobMessageCount", params);
		}
		
	}
	
	
	
	/**
	 * Takes the id of a bar item, not of a text view. The matching item gets the orange text color
	 * and the highlight tint, and the other two get gray_888 and the shared gray tint. Any other
	 * id changes nothing except the system bar, which is set up again first.
	 */
	private void changeColor(int txtId) {
		ActBase.initSystemBar(this);
		switch (txtId) {
		case R.id.ll_zhiwei:
			tv_zhiwei.setTextColor(getResources().getColor(R.color.orange));
			tv_message.setTextColor(this.getResources().getColor(R.color.gray_888));
			tv_myself.setTextColor(this.getResources().getColor(R.color.gray_888));
			
			img_zhiwei.setColorFilter(Color.argb(255, 255, 165,0));
			img_message.setColorFilter(Color.argb(255, 136,136,136));
			img_myself.setColorFilter(Color.argb(255, 136,136,136));
			break;
		case R.id.ll_message:
			tv_zhiwei.setTextColor(getResources().getColor(R.color.gray_888));
			tv_message.setTextColor(this.getResources().getColor(R.color.orange));
			tv_myself.setTextColor(this.getResources().getColor(R.color.gray_888));
			
			img_zhiwei.setColorFilter(Color.argb(255, 136,136,136));
			img_message.setColorFilter(Color.argb(255, 255, 165,0));
			img_myself.setColorFilter(Color.argb(255, 136,136,136));
			break;
		case R.id.ll_myself:
			tv_zhiwei.setTextColor(getResources().getColor(R.color.gray_888));
			tv_message.setTextColor(this.getResources().getColor(R.color.gray_888));
			tv_myself.setTextColor(this.getResources().getColor(R.color.orange));
			
			img_zhiwei.setColorFilter(Color.argb(255, 136,136,136));
			img_message.setColorFilter(Color.argb(255, 136,136,136));
			img_myself.setColorFilter(Color.argb(255, 255, 165,0));
			break;
		}
	}

	private void loadView() {
		ll_zhiwei = (LinearLayout) findViewById(R.id.ll_zhiwei);
		ll_message = (RelativeLayout) findViewById(R.id.ll_message);
		ll_myself = (LinearLayout) findViewById(R.id.ll_myself);
		tv_zhiwei = (TextView) findViewById(R.id.tv_zhiwei);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_msgCount = (TextView) findViewById(R.id.tv_msgCount);
		tv_myself = (TextView) findViewById(R.id.tv_myself);
		tv_zhiwei = (TextView) findViewById(R.id.tv_zhiwei);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_myself = (TextView) findViewById(R.id.tv_myself);
		
		img_zhiwei = (ImageView) findViewById(R.id.img_zhiwei);
		img_message = (ImageView) findViewById(R.id.img_message);
		img_myself = (ImageView) findViewById(R.id.img_myself);
		
		ll_zhiwei.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		ll_myself.setOnClickListener(this);

		// The tags given to newTabSpec are the same strings that onClick passes to
		// setCurrentTabByTag, so the two places must stay in step.
		tabHost = getTabHost();
		Intent intent = new Intent().setClass(this, ActEmploy.class);
		TabHost.TabSpec spec = tabHost.newTabSpec("职位").setIndicator("职位")
				.setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, ActMessage.class);
		spec = tabHost.newTabSpec("消息").setIndicator("消息").setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, ActMySelf.class);
		spec = tabHost.newTabSpec("我").setIndicator("我").setContent(intent);
		tabHost.addTab(spec);
		
		// Matches the bar to the first tab added, which is the tab the TabHost shows at start.
		changeColor(R.id.ll_zhiwei);
		
	}

	public void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		initData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_zhiwei) {
			changeColor(v.getId());
			tabHost.setCurrentTabByTag("职位");
		} else if (v.getId() == R.id.ll_message) {
			// When logged out, the color and the current tab stay as they are and only the login
			// dialog appears.
			if (AppConfig.isLogin) {
				changeColor(v.getId());
				tabHost.setCurrentTabByTag("消息");
			}else {
				checkUserLogin();
			}
		} else if (v.getId() == R.id.ll_myself) {
			if (AppConfig.isLogin) {
				changeColor(v.getId());
				tabHost.setCurrentTabByTag("我");
			}else {
				checkUserLogin();
			}
		} 
	}

	/**
	 * Only message code 0 is handled, and it is read as a map whose data entry holds the count.
	 * The value is turned into text before parsing: 3 shows the badge with 3. Zero, a negative
	 * number, a missing entry (parsed as the text null) or any cast or parse failure hides the
	 * badge and resets it to 0.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);		
			switch (msg.what) {
			case 0:	
				try {
					Map<String,Object> map = (Map<String, Object>) msg.obj;
					int msgCount = Integer.parseInt(""+map.get("data"));
					if (msgCount>0) {
						tv_msgCount.setText(msgCount+"");
						tv_msgCount.setVisibility(View.VISIBLE);
					}else {
						tv_msgCount.setText("0");
						tv_msgCount.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					tv_msgCount.setText("0");
					tv_msgCount.setVisibility(View.GONE);
				}
				
				break;
			}
		}
	};
	
	/**
     * 检查用户是否登录
     */
    private void checkUserLogin() {
        // The login check is repeated here, so calling this while logged in does nothing. Only the
        // dialog's button opens LoginActivity; cancelling the dialog leaves the user on this
        // screen.
        if (!AppConfig.isLogin) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("系统提示");
            builder.setMessage("请登录后再进行操作...");
            builder.setNegativeButton("我知道了",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
            builder.create().show();
        }
    }
}
