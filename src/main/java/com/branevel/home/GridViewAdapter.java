/*
 * Adapter for a grid of eleven category cells, each showing a title and an image. Cell 0 is fixed,
 * with the text "精选" and a bundled drawable. Cells 1 to 10 read their text and image from the
 * arrays passed to setDataList, shifted down by one index. setRefresh records the selected cell,
 * whose title is drawn red while all other titles are black.
 */
package com.branevel.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.branevel.R;

import java.util.List;
import java.util.Map;

class GridViewAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	class Holder {
		ImageView photo;
		TextView title;
	}
	/**
	 * images[i] and titles[i] feed cell i+1, so each array needs at least ten entries and must be
	 * set before those cells are bound.
	 */
	private String[] images;
	private String[] titles;
	/**
	 * Selected cell, defaulting to the fixed first cell. setRefresh does not notify, so the new
	 * color appears only on the next getView.
	 */
	private int currentPostion=0;
	private Context context;
	public GridViewAdapter(Context context) {
		this.context = context;
	}
	public void setDataList(String[] titles,String[] imglists){
		this.titles= titles;
		this.images = imglists;
	}

	@Override
	public int getCount() {
		// Fixed at one built-in cell plus ten cells taken from the arrays.
		return 11;
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    public void setRefresh(int positon){
		currentPostion = positon;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A view is inflated only when none is given to reuse; title, image and highlight are
		// bound on every call, so a reused view shows this position.
		if(convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_goodscat, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.image);
			holder.title =  (TextView)convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		if (position==0){
			holder.title.setText("精选");
			Glide.with(context)
					.load(R.drawable.img_classify_01)
					.placeholder(R.drawable.img_default_contract)
					.into(new GlideDrawableImageViewTarget(holder.photo) );
		}else {
			// Example: position 3 reads titles[2] and images[2].
			holder.title.setText(titles[position-1]);
			// Disk and memory caching are both turned off, so every bind fetches the image again.
			Glide.with(context)
					.load(images[position-1])
					.diskCacheStrategy(DiskCacheStrategy.NONE )//不做磁盘缓存
					.skipMemoryCache(true)//不做内存缓存
					.error(R.drawable.img_default_contract)
					.placeholder(R.drawable.img_default_contract)
					.dontAnimate()
					.into(new GlideDrawableImageViewTarget(holder.photo) );
		}
		// The color is set in both branches so that a recycled view does not keep a stale red
		// title.
		if (currentPostion==position){
			holder.title.setTextColor(context.getResources().getColor(R.color.red));
		}else {
			holder.title.setTextColor(context.getResources().getColor(R.color.black));
		}

		return convertView;
	}
	
}
