package com.ma.trackingsdk.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ma.trackingsdk.Objects.Notification;
import com.ma.trackingsdk.Objects.NotificationTheme;
import com.ma.trackingsdk.R;
import com.ma.trackingsdk.Utilities.Logcat;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter
{
	
	private static final String TAG = "NotificationAdapter";
	private LayoutInflater mInflater; 
	private ArrayList<Notification> mNotificationList;
	private NotificationTheme mNF;
	
	public NotificationAdapter(Context context, ArrayList<Notification> entries,NotificationTheme nf) 
	{
		mNotificationList = entries;
		mInflater = LayoutInflater.from(context);
		mNF = nf;
	}

	@Override
	public int getCount() {
		int size =0;
		try
		{
			Logcat.e(TAG,"getview mNotificationList size :"+mNotificationList.size());	
			size = mNotificationList.size();
		}
		catch (Exception e) {
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return mNotificationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row.  
        ViewHolder holder;
        Logcat.e(TAG,"getview called"+position);
		try
		{
	        // When convertView is not null, we can reuse it directly, 
	        // there is no need to re-inflate it. We only inflate a new
	        // View when the convertView supplied by ListView is null.
	        if (convertView == null) 
	        {
	            convertView = mInflater.inflate(R.layout.item_notification, null);
	            
	            // Creates a ViewHolder and store references to the two children views.
	            holder = new ViewHolder();
	            holder.textTitle= (TextView) convertView.findViewById(R.id.text_title);
	            holder.textDesc = (TextView) convertView.findViewById(R.id.text_desc);
	            convertView.setTag(holder);
	            
	        }
	        else 
	        {
	            // Get the ViewHolder back to bind the data. 
	            holder = (ViewHolder) convertView.getTag();
	        }
	       
	        // Bind the data efficiently with the holder.
	        holder.textTitle.setText(mNotificationList.get(position).getmTitle());
	        holder.textDesc.setText(mNotificationList.get(position).getmDescription());
	        convertView.setBackgroundColor(Color.parseColor(mNF.getmPanelBackgroundColor()));
	        holder.textTitle.setTextColor(Color.parseColor(mNF.getmTitleFontColor()));
	        holder.textTitle.setTypeface(Typeface.create(mNF.getmTitleFontFamily(), Typeface.NORMAL));
	        holder.textTitle.setTextSize(  Float.parseFloat(mNF.getmTitleFontSize()));
	        holder.textTitle.setBackgroundColor(Color.parseColor(mNF.getmTitleBackgroundColor()));
	        
	        holder.textDesc.setTextColor(Color.parseColor(mNF.getmDescriptionFontColor()));
	        holder.textDesc.setTypeface(Typeface.create(mNF.getmDescriptionFontFamily(), Typeface.NORMAL));
	        holder.textDesc.setTextSize(  Float.parseFloat(mNF.getmDescriptionFontSize()));
		}
		catch (Exception e) {
			Logcat.e(TAG,"some error: "+e.toString());
		}
		return convertView;
	}

	//pojo class
	private class ViewHolder
	{

		TextView textTitle,textDesc;
	}

}
