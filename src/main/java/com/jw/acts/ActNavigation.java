/*
 * Shows three buttons that each start another screen (ActEmploy, ActBlacklist, ActMain) without
 * closing this one, and makes leaving a two-step back press. The first back press only shows a
 * toast. A second press within three seconds opens a confirm dialog whose positive button finishes
 * the screen.
 */
package com.jw.acts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.jw.app.R;

/**
 * 导航
 */


public class ActNavigation extends ActBase implements View.OnClickListener{
	Button btn_lt,btn_hmd,btn_cs;
	Context context;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_navigation);
		context=this;
		
		LoadView();
	}

	private void LoadView() {
		btn_lt=(Button) findViewById(R.id.btn_lt);
		btn_hmd=(Button) findViewById(R.id.btn_hmd);
		btn_cs=(Button) findViewById(R.id.btn_cs);
		
		btn_lt.setOnClickListener(this);
		btn_hmd.setOnClickListener(this);
		btn_cs.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lt:
			Intent intent=new Intent(context,ActEmploy.class);
			startActivity(intent);
			break;
			
		case R.id.btn_hmd:
			Intent it=new Intent(context,ActBlacklist.class);
			startActivity(it);
			break;
			
		case R.id.btn_cs:
			Intent i=new Intent(context,ActMain.class);
			startActivity(i);
			break;
			
		

		default:
			break;
		}
	}

	/**
	 * Time of the last warned back press, in milliseconds since the epoch. Starting at 0 makes the
	 * first press always land in the warning branch.
	 */
	private long firstime = 0; 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondtime = System.currentTimeMillis();
			// Example: presses 1000 ms apart give a gap under 3000, so the second one skips this
			// branch and reaches the dialog. A press after more than 3000 ms warns again and
			// resets the timer.
			if (secondtime - firstime > 3000) {
				Toast.makeText(context, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
				firstime = System.currentTimeMillis();
				return true;
			}
		}
       // Repeats from a held back key (repeat count above 0) inside the window skip the dialog and
       // fall through to return false, as do all other keys.
       if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                new AlertDialog.Builder(context)
                        .setTitle("退出")
                        .setMessage("确认要退出吗？")
                        .setPositiveButton("确认",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                             finish();
                                            }

                                        })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                return true;
            }
            
        return false;
	}

	
}
