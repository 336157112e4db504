/*
 * Shows guide articles from raw maps: one row each with title, intro, date and an optional image.
 * Images arrive through a listener from ImageLoaders. getView stores the wanted url in the
 * ImageView's tag before asking for the image. The listener applies a bitmap only if its url still
 * equals that tag, so a recycled row never shows an earlier row's picture.
 */
package com.jw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.app.R;
import com.jw.util.ImageLoaders;

import java.util.ArrayList;
import java.util.Map;

/**
 * Job-hunting guide articles: title, intro, publish time and the title image (keys title,
 * intro, publish_date, title_image; all values are Strings).
 */
public class JobGuideAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Raw Map rows. Every key read in getView must be present, because each value is turned into
	 * text with toString.
	 */
	private ArrayList<Map> list = new ArrayList<Map>();
	private ImageLoaders imageLoaders;

	class JobGuideViewHolder{
		TextView tv_item_title;
		TextView tv_item_desc;
		TextView tv_item_time;
		ImageView img_item_img;
	}

	public JobGuideAdapter(Context context, ArrayList<Map> list) {
		this.context = context;
		this.list = list;
		this.imageLoaders = new ImageLoaders(context, new ImageLoaders.ImageLoaderListener() {
			@Override
			public void onImageLoad(View v, Bitmap bmp, String url) {
				// A recycled row may have moved on to another image meanwhile.
				if (bmp != null && url != null && url.equals(v.getTag())) {
					((ImageView) v).setImageBitmap(bmp);
				}
			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JobGuideViewHolder holder;
		Map info = list.get(position);
		if(convertView == null){
			holder = new JobGuideViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.act_job_guide_item, parent, false);
			holder.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
			holder.tv_item_desc = (TextView) convertView.findViewById(R.id.tv_item_desc);
			holder.tv_item_time = (TextView) convertView.findViewById(R.id.tv_item_time);
			holder.img_item_img = (ImageView) convertView.findViewById(R.id.img_item_img);
			convertView.setTag(holder);
		}else{
			holder = (JobGuideViewHolder) convertView.getTag();
		}
		holder.tv_item_title.setText(info.get("title").toString());
		holder.tv_item_desc.setText(info.get("intro").toString());
		holder.tv_item_time.setText(info.get("publish_date").toString());
		String url = info.get("title_image").toString();
		// Clearing the old picture first stops a reused row from showing the previous article's
		// image until its own arrives.
		holder.img_item_img.setImageDrawable(null);
		holder.img_item_img.setTag(url);
		// Both an empty url and the text "null" count as no image. Those rows collapse the image
		// view with GONE, and the VISIBLE below undoes that when the view is reused.
		if("".equals(url) || "null".equals(url)){
			holder.img_item_img.setVisibility(View.GONE);
		}else{
			holder.img_item_img.setVisibility(View.VISIBLE);
			imageLoaders.loadImage(holder.img_item_img, url);
		}
		return convertView;
	}

}
