/*
 * Two-list city picker. The left list holds the top-level entries (parent id 0) from GetCity, and
 * picking one fills the right list with its children. The starting selection comes from the pid
 * and id intent extras. The chosen city is handed back through the public static fields rather
 * than as result data, with result code 10 marking a choice.
 */
package com.jw.acts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jw.adapter.CityAdapter;
import com.jw.adapter.PCityAdapter;
import com.jw.app.R;
import com.jw.bean.City;
import com.jw.sqlite.GetCity;

import java.util.ArrayList;
import java.util.List;

public class ActSelectCity extends ActBase{

	/**
	 * These act as the picker's output, so callers read them after result code 10. pid already
	 * changes when a top-level entry is tapped, even if the user then leaves through img_back.
	 */
	public static int pid=0,id=0;//ID全局参数
	public static String name="",pName="";
	ListView lv_pcity,lv_city;
	ImageView img_back;
	
	Context context;
	GetCity gc;
	ArrayList<City> list=new ArrayList<City>();
	CityAdapter ca;
	ArrayList<City> plist=new ArrayList<City>();
	PCityAdapter pca;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.act_select_city);
		// Example: started with pid 5 and id 12, LoadData highlights and scrolls to entry 5 and
		// loads its children with 12 marked. A pid missing from the top-level list leaves the
		// right list empty.
		pid=getIntent().getIntExtra("pid", 0);
		id=getIntent().getIntExtra("id", 0);	
		gc=new GetCity(context);
		// LoadView must run first, because LoadData uses the adapters it creates.
		LoadView();
		LoadData();
	}
	
	@Override
	protected void onDestroy() {
		try {
			gc.closeDB();
		} catch (Exception e) {
			
		}		
		super.onDestroy();
	}
	
	
	private void LoadData(){		
		List<City>  lc=gc.queryCitysByPid(0);
		plist.addAll(lc);		
		pca.setSelectItemId(pid);
		pca.notifyDataSetChanged();
		
		for (int x = 0; x < plist.size(); x++) {
			if(plist.get(x).getId()==pid){
				lv_pcity.setSelection(x);
				loadChildCity(plist.get(x));
				break;
			}
		}		
	}
	
	private void loadChildCity(City city){	
		pName=city.getName();
		List<City> lc=gc.queryCitysByPid(city.getId());
		list.clear();
		ca.setSelectItem(id);
		
		// A top-level entry with no children is offered as its own single choice, so picking it
		// returns that entry's own id and pid.
		if(lc.size()!=0){
			list.addAll(lc);
		}else{
			list.add(city);
		}		
		ca.notifyDataSetChanged();
	}

	private void LoadView() {
		img_back = (ImageView) findViewById(R.id.img_back);
				
		lv_pcity=(ListView) findViewById(R.id.lv_pcity);
		pca=new PCityAdapter(context,plist);
		lv_pcity.setAdapter(pca);		
		lv_pcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {		
				pid=plist.get(arg2).getId();
				pca.setSelectItemId(pid);
				loadChildCity(plist.get(arg2));
				pca.notifyDataSetChanged();
			}
		});
		
		lv_city=(ListView) findViewById(R.id.lv_city);
		ca=new CityAdapter(context,list);
		lv_city.setAdapter(ca);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {				
				pid=list.get(arg2).getPid();
				id=list.get(arg2).getId();
				name=list.get(arg2).getName();
				setResult(10);
				finish();
			}
		});
		
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}
}
