/*
 * Home screen: on creation it loads saved settings, measures the screen, binds the menu views,
 * shows any cached banner and asks the server for current banner data. Two background threads then
 * fill the city table once from a bundled JSON string resource and silently log in with the stored
 * phone and password. Server replies arrive on Handlers that run on the main thread. handler_login
 * copies the profile into AppConfig.Instance and then requests the unread job-message count.
 * banner decides whether a newer image must be downloaded, and showImage decodes the file, sizes
 * the banner view and records the banner name and version. AppConfig.Instance and the static
 * AppConfig.isLogin are the state shared with other screens.
 */
package com.jw.acts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.bean.City;
import com.jw.sqlite.GetCity;
import com.jw.util.BannerImage;
import com.jw.util.JsonUtil;
import com.jw.util.NetFactory;
import com.jw.util.TextHttpPost;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActFirstPage extends ActBase implements View.OnClickListener{
	RelativeLayout	llayout_menu_work;
	LinearLayout	llayout_menu_black;
	ImageView 		img_setting;
	ImageView		img_user;
	ImageView 		imageView1;
	LinearLayout	llayout_menu_jobmsg;
	LinearLayout 	llayout_menu_shop;
	LinearLayout	ll_in_blackList;
	TextView		tv_msgCount;
	BannerImage bi_img;
	Context context;

	//刷新图片
	boolean refreshImg = false;


    /**
     * Starts at 4.0 and is replaced in onCreate by the measured diagonal in inches.
     */
    double screenStyle=4.0;
	//获取屏幕的物理尺寸
	public static double getScreenPhysicalSize(Activity ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double diagonalPixels = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2));
		// The diagonal in pixels is divided by pixels per inch, taken as 160 × density. For
		// example, 1080×1920 at density 3.0 gives about 2202.9 / 480 ≈ 4.59 inches.
		return diagonalPixels / (DisplayMetrics.DENSITY_DEFAULT * dm.density);
	}
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.act_first_page);
        initSystemBar(this);

        context =  this;
        // Must run before loadView and initData, because they read the stored banner, version and
        // user id.
        AppConfig.Instance.getParameters(context);

        screenStyle= ActFirstPage.getScreenPhysicalSize(this);

		loadView();

		initData();

		// Fills the city table only while IsInitCitys is false. The flag is saved after the last
		// row, so later launches skip this. A JSON error leaves the flag false, and the next
		// launch tries again.
		new Thread(){

			public void run() {
				if(!AppConfig.Instance.IsInitCitys)
				{
					String cityStr = getResources().getString(R.string.citys);
					GetCity gc = new GetCity(context);
					JSONArray citys;
					try {
						citys = new JSONArray(cityStr);

						City city = new City();
						for(int i=0;i<citys.length();i++)
						{
							JSONObject c = citys.getJSONObject(i);
							city.setId(c.getInt("id"));
							city.setPid(c.getInt("pid"));
							city.setName(c.getString("name"));

							gc.add(city);
						}
						AppConfig.Instance.IsInitCitys =true;
						AppConfig.Instance.saveParameters();
						System.out.println("城市初始化完成");
					} catch (JSONException e) {
						System.out.println("城市初始化失败："+e.getMessage());
					}
				}
			};
		}.start();

		//自动登录
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LoginMethod();
				} catch (Exception e) {
				}
			}
		}).start();
    }

	//加载数据
	private void initData() {
		// Sends nothing when logged out. The reply goes to handler, which shows or hides the
		// badge.
		if(AppConfig.isLogin)
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",AppConfig.Instance.userId));

			NetFactory.instance().commonHttpCilent(handler, AppConfig.Instance.URL, "getUnreadJobMessageCount", params);
		}
	}

	private void LoginMethod() throws Exception {
		String userName="",passWord="";
		try {
			 userName=AppConfig.Instance.userName;
			 passWord=AppConfig.Instance.password;
		} catch (Exception e) {
		}
		// Both stored values must be non-empty, or no request is made and isLogin keeps its
		// current value.
		if(!userName.equals("")&&!passWord.equals(""))
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile",userName));
			params.add(new BasicNameValuePair("password",passWord));

			NetFactory.instance().commonHttpCilent(handler_login, AppConfig.Instance.URL, "login", params);
		}
	}

	/**
	 * Runs the same steps as the city thread in onCreate, but on the calling thread.
	 */
	private void initCitys() {
		if(!AppConfig.Instance.IsInitCitys)
		{
			String cityStr = getResources().getString(R.string.citys);
			GetCity gc = new GetCity(context);
			JSONArray citys;
			try {
				citys = new JSONArray(cityStr);

				City city = new City();
				for(int i=0;i<citys.length();i++)
				{
					JSONObject c = citys.getJSONObject(i);
					city.setId(c.getInt("id"));
					city.setPid(c.getInt("pid"));
					city.setName(c.getString("name"));

					gc.add(city);
				}
				AppConfig.Instance.IsInitCitys =true;
				AppConfig.Instance.saveParameters();
				System.out.println("城市初始化完成");
			} catch (JSONException e) {
				System.out.println("城市初始化失败："+e.getMessage());
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and it may touch views.
	 */
	Handler handler_login =new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					//信息表
					Map map = JsonUtil.getMapByJsonStr(((Map<String, Object>)msg.obj).get("data").toString());

					AppConfig.Instance.userName = map.get("phone").toString();//联系方式
					AppConfig.Instance.realName = map.get("name").toString();//企业名称姓名
					AppConfig.Instance.userId = map.get("id").toString();	//登录信息的id
					AppConfig.Instance.areaId = map.get("area_id").toString();	//城市地区id

					AppConfig.Instance.invite_code = map.get("invite_code").toString();	//邀请码

					String img = map.get("avatar")==null?"":map.get("avatar").toString();
					AppConfig.Instance.userFaceImagePath = img;		//企业标识图
					// Only the exact text "1" counts as certified.
					AppConfig.Instance.is_certification =map.get("is_certification").toString().equals("1")?true:false;	//是否通过认证

					// A missing avatar gives "", and a JSON null can arrive as the text "null". In
					// both cases the cached face path is left as it was.
					if(!img.equals("")&&!img.equals("null"))
					{
						AppConfig.Instance.userFaceCachePath = AppConfig.Instance.FaceURL + img;
					}

					AppConfig.Instance.saveParameters();
					AppConfig.isLogin=true;

					// An area id of "0" opens ActRegSelectCity with request code 100. initData
					// runs either way.
					if(AppConfig.Instance.areaId.equals("0"))
					{
						Intent intent = new Intent(context ,ActRegSelectCity.class);
						intent.putExtra("phone", AppConfig.Instance.userName);
						startActivityForResult(intent, 100);
					}
					initData();
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Hold the server's latest version and file name until showImage has displayed the image, and
	 * only then are they written to AppConfig.
	 */
	private int version=0;
	private String bannerName="";
	Handler banner =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Map<String, Object> _data =(Map<String, Object>)msg.obj;
					if(_data.get("status").toString().equals("success"))
					{
						//成功
						String dataStr = ""+_data.get("data");
						try {
							JSONObject jo = new JSONObject(dataStr);
							// The value is discarded, but a missing or non-integer "id" throws
							// JSONException and abandons this reply.
							jo.getInt("id");
							String banner = jo.getString("banner");
							int ver = jo.getInt("ver");
							version = ver;
							bannerName = banner;

							// A version of 0 or an empty file name means there is no banner to
							// handle.
							if(ver!=0&&!banner.equals(""))
							{
								String dir = getSDCardPath()+"/jw/banner/";
								// A newer server version is downloaded unless the file is already
								// present. Otherwise the stored banner is downloaded again only if
								// its file has gone.
								if(AppConfig.Instance.ver<ver)
								{
									boolean isExists = IsLocalImgExists(banner);
									// isInsideDir rejects names that resolve outside the banner
									// directory, such as "../x.png".
									if(!isExists && isInsideDir(dir, banner))
									{
										// The download runs off the main thread, and
										// checkAndUploadImage posts the finished path back to
										// showImage.
										new Thread(
												new Runnable() {
													@Override
													public void run() {
														String webImgPath = AppConfig.Instance.BannerURl+banner;
														checkAndUploadImage(webImgPath,dir,banner);
													}
												}
										).start();
									}
								}
								else
								{
									//判断APP文件里是否有此图片，没有的话重新下载
									File file = new File(dir+AppConfig.Instance.banner);
									if(!file.exists() && isInsideDir(dir, AppConfig.Instance.banner))
									{
										new Thread(
												new Runnable() {
													@Override
													public void run() {
														String webImgPath = AppConfig.Instance.BannerURl+ AppConfig.Instance.banner;
														checkAndUploadImage(webImgPath,dir, AppConfig.Instance.banner);
													}
												}
										).start();
									}
								}
							}
						} catch (JSONException e) {
							System.out.println(e.getMessage());
						}
					}
					break;
				default:
					break;
			}
		}
	};

	Handler showImage =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try
			{
				String path = msg.obj.toString();
				//文件读取
				Bitmap bmp =BitmapFactory.decodeFile(path);

				//获取图片宽和高
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				System.out.println(width+"_"+height);

				int height_img = 0;
				WindowManager wm = ActFirstPage.this.getWindowManager();
				int width_screen = wm.getDefaultDisplay().getWidth();

				// The view height is 0.72 × the screen width, truncated. For example, 1080 px wide
				// gives 777 px.
				height_img = new Double(width_screen*0.72).intValue();

				RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) bi_img.getLayoutParams(); //取图片控件当前的布局参数
				linearParams.height = height_img;// 控件的高设为屏幕宽度的0.72倍
				bi_img.setLayoutParams(linearParams);


				bi_img.setVisibility(View.VISIBLE);
				bi_img.setImageBitmap(bmp);
				// The banner is recorded only after it was shown, so a failed download or decode
				// is retried on the next reply.
				AppConfig.Instance.banner = bannerName;
				AppConfig.Instance.ver = version;
				AppConfig.Instance.saveParameters();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					try {
						Map<String, Object> map =(Map<String, Object>)msg.obj;
						// A reply of "5" shows a badge of 5, while "0" or a negative number hides
						// it. Non-numeric or missing data throws and also hides the badge.
						int msgCount = Integer.parseInt(""+map.get("data"));
						if(msgCount>0)
						{
							//显示
							tv_msgCount.setText(msgCount+"");
							tv_msgCount.setVisibility(View.VISIBLE);
						}else{
							tv_msgCount.setText("0");
							tv_msgCount.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						tv_msgCount.setText("0");
						tv_msgCount.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}
		}
	};

	private void loadView(){
		llayout_menu_work=(RelativeLayout)findViewById(R.id.llayout_menu_work);
		llayout_menu_work.setOnClickListener(this);

		llayout_menu_black=(LinearLayout)findViewById(R.id.llayout_menu_black);
		llayout_menu_black.setOnClickListener(this);

		llayout_menu_shop=(LinearLayout)findViewById(R.id.llayout_menu_shop);
		llayout_menu_shop.setOnClickListener(this);


		ll_in_blackList=(LinearLayout)findViewById(R.id.ll_in_blackList);
		ll_in_blackList.setOnClickListener(this);

		tv_msgCount = (TextView) findViewById(R.id.tv_msgCount);
		tv_msgCount.setText("0");
		
		bi_img = (BannerImage) findViewById(R.id.bi_img);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setVisibility(View.GONE);
		
		img_setting = (ImageView) findViewById(R.id.img_setting);
		img_setting.setOnClickListener(this);
		
		img_user = (ImageView) findViewById(R.id.img_user);
		img_user.setOnClickListener(this);

		// The cached image is shown first, then the server is asked whether a newer one exists.
		initImageView();

		refreshImage();
	}

	//获取图片
	private void refreshImage() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NetFactory.instance().commonHttpCilent(banner, AppConfig.Instance.URL, "getAppBanner", params);
	}

	@Override
	protected void onPause() {
		// Makes the next onResume fetch the banner again. The first onResume after onCreate skips
		// this, because loadView has already fetched it.
		refreshImg = true;
		super.onPause();
	}

	private void initImageView() {
		//首先判断是否有图片记录，如果有则在工作目录下判定文件是否存在
		if(AppConfig.Instance.ver>0)
		{
			String banner =getSDCardPath()+"/jw/banner/"+AppConfig.Instance.banner;
			File file = new File(banner);
			if(file.exists())
			{
				Message msg =showImage.obtainMessage();
				msg.obj = banner;
				showImage.sendMessage(msg);
			}
		}
	}

	/**
	 * Called on a worker thread. A null file or any exception shows nothing and leaves the stored
	 * banner as it was.
	 */
	private void checkAndUploadImage(String webImgPath,String dir,String name)
	{
		try
		{
			File fi = TextHttpPost.getImageFile(webImgPath, dir, name);
			if(fi!=null)
			{
				Message msg =showImage.obtainMessage();
				msg.obj = dir+name;
				showImage.sendMessage(msg);
			}
		}
		catch (Exception e) {
		}
	}

	protected boolean IsLocalImgExists(String banner) {
		String dir = getSDCardPath()+"\\jw\\banner\\"+banner;
		File file = new File(dir);
		return file.exists();
	}

	private String getSDCardPath(){
		return Environment.getExternalStorageDirectory().toString();
	}

	private boolean isInsideDir(String dir, String name) {
		try {
			File base = new File(dir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			// The trailing separator stops a sibling such as "/jw/banner2" from passing, and the
			// directory itself fails too. "a.png" resolves to ".../banner/a.png" and passes, while
			// "../x" resolves to ".../jw/x" and fails. An IOException also gives false.
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
    @Override
	public void onClick(View view) {
		// Uses request codes 101, 102 and 103, but onActivityResult only acts on 102.
		switch (view.getId()) {
		case R.id.img_setting:
			Intent settIntent = new Intent(context ,ActSetting.class);
			startActivityForResult(settIntent,102);
			break;
		case R.id.img_user:
			// A logged-in user goes to the profile screen, and anyone else goes to the login
			// screen.
			if(AppConfig.isLogin)
			{
				Intent userIntent = new Intent(context ,ActSelfInfomation.class);
				userIntent.putExtra("flag", 1);
				startActivity(userIntent);
			}
			else
			{
				Intent intent = new Intent(context,LoginActivity.class);
				startActivityForResult(intent,101);
			}
			break;
		case R.id.ll_in_blackList:
			showShare();
			break;
		case R.id.llayout_menu_work:	//兼职管理
			Intent workIntent = new Intent(context ,ActSecondMain.class);
			startActivity(workIntent);
			break;
		case R.id.llayout_menu_shop:	//商户管理
			if(AppConfig.isLogin)
			{
				Intent menuMainIntent = new Intent(context,ActMain.class);
				startActivity(menuMainIntent);
			}
			else
			{
				Intent intent = new Intent(context,LoginActivity.class);
				startActivityForResult(intent,103);
			}
			break;
		case R.id.llayout_menu_black:	//黑名单
			Intent blackIntent = new Intent(context ,ActBlacklist.class);
			startActivity(blackIntent);
			break;
		default:
			break;
		}
	}
	
	
	//分享
	private void showShare() {

		ShareSDK.initSDK(context);
		
		OnekeyShare oks = new OnekeyShare();
		 
		oks.setTitle(getResources().getString(R.string.yaoqingzhuce_title));
		
		oks.setText(getResources().getString(R.string.yaoqingzhuce_context));
		
		// The stored invite code is appended to the shared registration link.
		oks.setTitleUrl(getResources().getString(R.string.yaoqingzhuce_url)+AppConfig.Instance.invite_code);
		oks.setImageUrl(getResources().getString(R.string.yaoqingzhuce_pic));
		oks.setVenueName("zhuce");
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		
		// 启动分享GUI
		oks.show(context);
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to this screen, so the unread badge reflects changes made
		// elsewhere.
		initData();

		if(refreshImg)
		{
			refreshImage();
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Settings returns 10 to mark a logout. Only the in-memory flag is cleared here.
		if(requestCode == 102 && resultCode == 10)
		{
			//设置界面注销状态码
			AppConfig.isLogin =false;
		}
	}

	/**
	 * Time of the last back press that showed the hint, in milliseconds.
	 */
	private long firstime=0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)// 监控/拦截/屏蔽返回键
		{
			long secondtime = System.currentTimeMillis();
			// firstime starts at 0, so the first press always shows the hint and is consumed. A
			// second press within 3 seconds falls through to the exit dialog, for example presses
			// at t and t+1.5 s.
			if (secondtime - firstime > 3000) {// 如果两次按键时间间隔大于3秒，则不退出
				Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
				firstime = System.currentTimeMillis();// 更新firstTime
				return true;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("操作提示");
			builder.setMessage("确定要退出吗？");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Sends the task to the background instead of finishing the activity.
							moveTaskToBack(true);
						}
					});
			builder.setPositiveButton("取消", null);
			builder.create().show();
			return true;
		}
		return false;
	}

	public void alert(String msg)
	{
		// Relies on context, which is set in onCreate.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
