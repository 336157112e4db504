/*
 * Shows the user's promotable products under three header rows and lets the user start, change or
 * stop a promotion price for one of them. onCreate sets up the list and a loading dialog, then
 * initData posts a "getPromotion" request. Its reply reaches promotionHandler, which calls
 * makeDate to rebuild promotionList and refresh the adapter. Tapping a row stores it in
 * promotionInfo_click and opens a bottom sheet; onClick routes the sheet's actions to one of three
 * price dialogs, and confirmed prices go out through updatePrice as a "setPromotion" request. A
 * successful reply calls initData again, so the list is reloaded from the server.
 */
package com.jw.acts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.adapter.PromotionAdapter;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.bean.PromotionInfo;
import com.jw.util.JsonUtil;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the rows of the bottom sheet built in alert, which
 * is how onClick receives their ids.
 */
public class PromotionActivity extends ActBase implements View.OnClickListener{
	Context context;
	private TextView tvMessageViewTitle;
	LinearLayout llayout_edit_price,llayout_del_price,
	llayout_start_price,llayout_cancel;
	Dialog dialog;
	TextView tv_name;
	/**
	 * The adapter is given this same list object, so makeDate refills it in place rather than
	 * replacing it. Header rows in it carry productId "-1".
	 */
	ArrayList<PromotionInfo> promotionList = new ArrayList<PromotionInfo>();
	private PromotionAdapter promotionAdapter;
	private ListView lvPromotion;
	/**
	 * The loading dialog is shown by init and dismissed at the end of makeDate, which runs on
	 * every path once the list reply arrives.
	 */
	ProgressDialog pd;
    private ImageView img_back;

	// 自定义一个返回按钮
    private View.OnClickListener img_backOnClickListener = new View.OnClickListener()
    {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.promotion_list);
		initSystemBar(this);
		context = this;
		// init assigns tvMessageViewTitle, so it must run before the title text is set on the next
		// line.
		init();
		tvMessageViewTitle.setText("推广管理");
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(img_backOnClickListener);
		
		// The request is sent last, after the adapter is attached, so the reply can refresh a list
		// that is already wired up.
		initData();
	}

	private void init() {
		// The custom layout replaces the dialog's default content. Making it cancelable lets the
		// user close it if the list reply never comes.
		pd = ProgressDialog.show(context, "", "");
		pd.setContentView(R.layout.progressbar_model);
		pd.setCancelable(true);
		pd.show();
		tvMessageViewTitle = (TextView) findViewById(R.id.tv_title);
		lvPromotion =(ListView) findViewById(R.id.lvPromotion);
		promotionAdapter = new PromotionAdapter(this,this,promotionList);
		lvPromotion.setAdapter(promotionAdapter);
		lvPromotion.setCacheColorHint(Color.TRANSPARENT);
		lvPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The tapped position is used directly as an index into promotionList, the list
				// the adapter was built on.
				promotionInfo_click = promotionList.get(arg2);
				alert();
			}
		});
	}
	/**
	 * The row last tapped. The sheet, the three price dialogs, errorMsg and updatePrice all read
	 * it, so it has to be set before any of them runs.
	 */
	PromotionInfo promotionInfo_click;
	public void alert(){
		// Header rows made by makeDate have id "-1", so tapping a header opens nothing.
		if(promotionInfo_click.getProductId().equals("-1")){
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.alert_tuiguang, null);
		dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Anchoring the window to the bottom and setting its width to the full display width below
		// turns the dialog into a bottom sheet.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// 设置布局宽度为屏幕宽度
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = wm.getDefaultDisplay().getWidth();
		dialogWindow.setAttributes(lp);

		llayout_edit_price = (LinearLayout) view.findViewById(R.id.llayout_edit_price);
		llayout_del_price = (LinearLayout) view.findViewById(R.id.llayout_del_price);

		llayout_start_price = (LinearLayout) view.findViewById(R.id.llayout_start_price);
		llayout_cancel = (LinearLayout) view.findViewById(R.id.llayout_cancel);
		

		tv_name = (TextView) view.findViewById(R.id.tv_name);
		llayout_edit_price.setOnClickListener(this);
		llayout_del_price.setOnClickListener(this);
		llayout_start_price.setOnClickListener(this);
		llayout_cancel.setOnClickListener(this);
		tv_name.setText(promotionInfo_click.getProductTitle());
		// A promoted product offers edit and stop, and an unpromoted one offers only start. The
		// cancel row is left visible in both cases.
		if(promotionInfo_click.getIsPromotion()){
			llayout_start_price.setVisibility(View.GONE);
		}else{
			llayout_edit_price.setVisibility(View.GONE);
			llayout_del_price.setVisibility(View.GONE);
		}
		dialog.show();
	}
	
	
	/**
	 * When isUpdate is 2, the price field is hidden and currentPrice is sent unchanged. Otherwise
	 * the field is prefilled and checked before sending. The reply goes to setPromotionHandler,
	 * not updatePriceHandler.
	 */
	public void alertPromotion(String title,final String id,final String currentPrice,
			final String lowPrice,final int type,final int isUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog,  null);
		final EditText etPrice =  (EditText) view.findViewById(R.id.etAlertPrice);
		if(isUpdate == 2){
			etPrice.setVisibility(View.GONE);
		}else{
			etPrice.setText(currentPrice);
		}
		builder.setView(view);
		// lowPrice is parsed as an integer before the dialog is shown, so a value such as "10.5"
		// throws here.
		final int diPrice = Integer.parseInt(lowPrice);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String curPrice = currentPrice;
				if(isUpdate!=2){
					curPrice = etPrice.getText().toString();
					if(curPrice.equals("")){
						Toast toast = Toast.makeText(
								PromotionActivity.this,
								"请输入推广低价！",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					// With lowPrice "50" and "40" entered, the toast shows and nothing is sent.
					// The dialog still closes, because builder buttons dismiss it after their
					// listener returns.
					if (Integer.parseInt(curPrice) < diPrice) {
						Toast toast = Toast.makeText(
								PromotionActivity.this,
								"出价不能低于推广低价！",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("productid", id));
				params.add(new BasicNameValuePair("price", curPrice));//价格
				params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
				params.add(new BasicNameValuePair("type", String.valueOf(type)));
				params.add(new BasicNameValuePair("isupdate", String.valueOf(isUpdate)));
				NetFactory.instance().commonHttpCilent(setPromotionHandler, AppConfig.Instance.URL, "setPromotion",params);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes(); 
		// An alpha of 0.8 makes the whole dialog window slightly translucent.
		lp.alpha = 0.8f; 
		window.setAttributes(lp);
	}

	/** 所有推广信息 **/
	private void initData(){
		// Called at start-up and after every successful change. The reply is delivered to
		// promotionHandler.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		params.add(new BasicNameValuePair("areaid", AppConfig.Instance.areaId));
		NetFactory.instance().commonHttpCilent(promotionHandler, AppConfig.Instance.URL, "getPromotion",params);
	}
	
	/**
	 * A reply with what 0 carries a map. A "data" value of 1 or more counts as success, and "info"
	 * echoes isupdate to pick the message. For example, data "1" with info "2" shows the
	 * cancellation text and reloads the list.
	 */
	private Handler setPromotionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Map map = (Map) msg.obj;
				int data = Integer.parseInt(map.get("data").toString());
				int isupdate = Integer.parseInt(map.get("info").toString());
				if (data >= 1) {
					String message = "推广价格设定成功";
					if(isupdate == 2){
						message = "推广价格取消成功";
					}
					
					initData();
					Toast toast = Toast.makeText(PromotionActivity.this, message, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			default:
				break;
			}
			System.out.println("机构产品推广列表更新完成");
		};
	};
	/**
	 *接收所有推广信息
	 **/
	private Handler promotionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Map map = (Map) msg.obj;
				makeDate(map);
				break;
			default:
				break;
			}
			System.out.println("机构产品推广列表更新完成");
		};
	};
	/**
	 * Builds the rows in a fixed order: the "机构产品" header with the agency items, the "个人产品" header
	 * with the credit items, then the "店铺" header with the shop items. If the map is null or
	 * empty, nothing is rebuilt, but the adapter is still notified and the loading dialog is still
	 * dismissed.
	 */
	public void makeDate(Map map) {
		if (map == null || map.size() == 0) {

		} else {
			Map tempMap = JsonUtil.getMapByJsonStr(map.get("data").toString());
			
			// Joining with "" turns a missing key into the text "null". The next test turns that
			// into an empty string, so the agency loop is skipped.
			String json = tempMap.get("agency") + "";
			if(json==null||json.equals("null")){
				json = "";
			}
			// Clearing happens only once the reply has been read, so an empty reply leaves the
			// previous rows in place.
			promotionList.clear();
			try {
				PromotionInfo info_;
				info_ = new PromotionInfo();
				info_.setProductId("-1");
				info_.setProductTitle("机构产品");
				promotionList.add(info_);
				
				if(!json.equals("")){	
				 JSONArray ja = new JSONArray(json);
				 for (int i = 0; i < ja.length(); i++) {
					 JSONObject obj = ja.getJSONObject(i);
					 PromotionInfo info = new PromotionInfo();
					 info.setProductId(obj.getString("id"));
					 info.setProductTitle(obj.getString("title"));
					 info.setLowPrice(obj.getString("lowPrice"));
					 info.setMaxPrice(obj.getString("maxPrice"));
					 info.setPrice(obj.getString("price"));
					 info.setType(obj.getInt("type"));
					 // For agency items, a price of "null" or "0" means not promoted. Credit and
					 // shop items test only for "null", so a price of "0" there counts as promoted
					 // and the sheet offers edit and stop instead of start.
					 if(!obj.getString("price").equals("null")&&!obj.getString("price").equals("0")){
						 info.setIsPromotion(true);
					 }else{
						 info.setIsPromotion(false);
					 }
					 promotionList.add(info);
				 }
				}
				
				info_ = new PromotionInfo();
				info_.setProductId("-1");
				info_.setProductTitle("个人产品");
				promotionList.add(info_);
				
				json = tempMap.get("credit") + "";
				if(json==null||json.equals("null")){
					json = "";
				}
				if(!json.equals("")){
					 JSONArray ja = new JSONArray(json);
					 for (int i = 0; i < ja.length(); i++) {
						 JSONObject obj = ja.getJSONObject(i);
						 PromotionInfo info = new PromotionInfo();
						 info.setProductId(obj.getString("id"));
						 info.setProductTitle(obj.getString("title"));
						 info.setLowPrice(obj.getString("lowPrice"));
						 info.setMaxPrice(obj.getString("maxPrice"));
						 info.setPrice(obj.getString("price"));
						 info.setType(obj.getInt("type"));
						 if(!obj.getString("price").equals("null")){
							 info.setIsPromotion(true);
						 }else{
							 info.setIsPromotion(false);
						 }
						 promotionList.add(info);
					 }
				}
				
				json = tempMap.get("shop") + "";
				if(json.equals("null")){
					// A missing shop entry becomes an empty array, so the shop header is still
					// added and the loop runs zero times.
					json = "[]";
				}
				// The array is parsed before the shop header is added. A malformed shop string
				// therefore throws before the header appears.
				JSONArray ja = new JSONArray(json);
				info_ = new PromotionInfo();
				info_.setProductId("-1");
				info_.setProductTitle("店铺");
				promotionList.add(info_);
				 for (int i = 0; i < ja.length(); i++) {
					 JSONObject obj = ja.getJSONObject(i);
					 PromotionInfo info = new PromotionInfo();
					 info.setProductId(obj.getString("id"));
					 info.setProductTitle(obj.getString("title"));
					 info.setLowPrice(obj.getString("lowPrice"));
					 info.setMaxPrice(obj.getString("maxPrice"));
					 info.setPrice(obj.getString("price"));
					 info.setType(obj.getInt("type"));
					 if(!obj.getString("price").equals("null")){
						 info.setIsPromotion(true);
					 }else{
						 info.setIsPromotion(false);
					 }
					 promotionList.add(info);
				 }
			} catch (JSONException e) {
				e.printStackTrace();
				String res = JsonUtil.returnResErrJson(e.getMessage());
				System.out.println(res);
			}
		}
		promotionAdapter.notifyDataSetChanged();
		pd.dismiss();
	}
	
	
	@Override
	public void onClick(View view) {
		// Every action closes the bottom sheet first, then opens the matching price dialog.
		// promotionInfo_click still holds the tapped row when that dialog opens.
		switch (view.getId()) {
		case R.id.llayout_edit_price://更改推广价格
			dialog.dismiss();
			alert_editPrice();			
			break;
		case R.id.llayout_del_price://停止推广
			dialog.dismiss();
			alert_stopPrice();
			break;
		case R.id.llayout_start_price://开始推广
			dialog.dismiss();
			alert_startPrice();
			break;
		case R.id.llayout_cancel://取消
			dialog.dismiss();
			break;

		default:
			break;
		}
	}
	/**
	 * Stopping sends the row's current price with flag 2. The dialog is not cancelable, so only
	 * its two buttons close it.
	 */
	public void alert_stopPrice(){
		final TextView msg = new TextView(context);
		msg.setInputType(InputType.TYPE_CLASS_NUMBER);
		msg.setText("您确定停止推广吗？停止后将无法接到咨询订单！");
		msg.setSingleLine(false);
		msg.setMinLines(2);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(20);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("操作提示");
		builder.setView(msg);
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				updatePrice(promotionInfo_click.getPrice(), 2);
			}
		});
		builder.create().show();
	}
	
	public void alert_startPrice(){
		// The title always states the low price. The highest bid is added only when it exceeds the
		// low price; for example, low "10" and max "25" appends 25. If either value is not
		// numeric, the NumberFormatException leaves the base message unchanged.
		String msg = "请输入推广价格,底价"+promotionInfo_click.getLowPrice()+"元起";
		try{
			double low =Double.valueOf(promotionInfo_click.getLowPrice());
			double max =Double.valueOf(promotionInfo_click.getMaxPrice());
			if(max>low){
				msg+=",当前最高出价"+promotionInfo_click.getMaxPrice()+"元";
			}
		}catch(NumberFormatException e){
			
		}
		final EditText view_price = new EditText(context);
		view_price.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The field is prefilled with the low price, and the selection is moved to the end of the
		// text so typing continues after it.
		view_price.setText(promotionInfo_click.getLowPrice());
		view_price.setHint("请输入价格");
		view_price.setMaxLines(1);
		final CharSequence text = view_price.getText();
		if(text instanceof Spannable){
			Spannable sptext = (Spannable) text;
			Selection.setSelection(sptext, text.length());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(msg);
		builder.setView(view_price);
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				String new_price = view_price.getText().toString().trim();
				// An empty entry becomes "0", which fails the check below unless the low price is
				// 0 or less. For example, entering 8 against a low price of 10 opens errorMsg with
				// flag 0, which reopens this dialog.
				if(new_price.equals("")){
					new_price = "0";
				}
				if(Double.parseDouble(promotionInfo_click.getLowPrice())>Double.parseDouble(new_price)){
					errorMsg("价格输入错误，不能低于最低价"+promotionInfo_click.getLowPrice()+"元",0);
				}else{
					updatePrice(new_price, 0);
				}
				
			}
		});
		builder.create().show();
		
	}
	
	public void alert_editPrice(){
		String msg = "请输入推广价格,底价"+promotionInfo_click.getLowPrice()+"元起";
		
		try{
			// Unlike the start dialog, the highest bid is compared with the current price, not the
			// low price.
			double price =Double.valueOf(promotionInfo_click.getPrice());
			double max =Double.valueOf(promotionInfo_click.getMaxPrice());
			if(max>price){
				msg+=",当前最高出价"+promotionInfo_click.getMaxPrice()+"元";
			}
		}catch(NumberFormatException e){
			
		}
		final EditText view_price = new EditText(context);
		view_price.setInputType(InputType.TYPE_CLASS_NUMBER);
		view_price.setText(promotionInfo_click.getPrice());
		view_price.setHint("请输入价格");
		view_price.setMaxLines(1);
		final CharSequence text = view_price.getText();
		if(text instanceof Spannable){
			Spannable sptext = (Spannable) text;
			Selection.setSelection(sptext, text.length());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(msg);
		builder.setView(view_price);
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				String new_price = view_price.getText().toString().trim();
				if(new_price.equals("")){
					new_price = "0";
				}
				if(Double.parseDouble(promotionInfo_click.getLowPrice())>Double.parseDouble(new_price)){
					errorMsg("价格输入错误，不能低于最低价"+promotionInfo_click.getLowPrice()+"元",1);
				}else{
					// Entering the same value as the current price sends nothing. For example,
					// price "30" with 30 entered just closes the dialog.
					if(Double.parseDouble(promotionInfo_click.getPrice())!=Double.parseDouble(new_price)){
						updatePrice(new_price, 1);
					}else{
						return;
					}
				}
				
			}
		});
		builder.create().show();
		
	}
	
	/**
	 * flag is sent as isupdate: 0 starts a promotion, 1 changes the price and 2 stops it. The
	 * product id and type come from the tapped row, and the reply goes to updatePriceHandler.
	 */
	public void updatePrice(String newPrice,int flag){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("productid",promotionInfo_click.getProductId()));//产品id
		params.add(new BasicNameValuePair("price", newPrice));//价格
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		params.add(new BasicNameValuePair("type", promotionInfo_click.getType()+""));
		params.add(new BasicNameValuePair("isupdate", flag+""));
		NetFactory.instance().commonHttpCilent(updatePriceHandler, AppConfig.Instance.URL, "setPromotion",params);
	}
	/**
	 * flag picks the dialog to reopen: 1 for edit, any other value for start. Closing the alert
	 * with the back key does not run the button listener, so no dialog is reopened.
	 */
	public void errorMsg(String msg,final int flag){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(msg);
		builder.setCancelable(true);
		builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if(flag==1){
					alert_editPrice();
				}else{
					alert_startPrice();
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * A reply with what 0 reloads the list without looking at its data value, unlike
	 * setPromotionHandler. Any other reply shows the text of msg.obj in a toast.
	 */
	Handler updatePriceHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				initData();
				break;
			default:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
