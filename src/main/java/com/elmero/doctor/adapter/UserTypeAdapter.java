/*
 * Feeds a list of UserType objects to an AdapterView, one row per item, showing getUserTypeName in
 * R.layout.select_job_item.
 */
package com.elmero.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmero.doctor.R;
import com.elmero.doctor.bean.UserType;

import java.util.List;

/**
 * 专业列表适配器：每行显示专业名称。
 */
public class UserTypeAdapter extends BaseAdapter {

	/**
	 * The field holds a reference to the caller's list, so later changes to that list show up
	 * after notifyDataSetChanged.
	 */
	private List<UserType> userTypes;
	private Context context;

	public UserTypeAdapter(List<UserType> userTypes, Context context) {
		this.userTypes = userTypes;
		this.context = context;
	}

	@Override
	public int getCount() {
		return userTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return userTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay fixed when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled row is given; a recycled row just has its text
		// replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.select_job_item, parent, false);
		}
		TextView tv_job_name = (TextView) convertView.findViewById(R.id.tv_job_name);
		tv_job_name.setText(userTypes.get(position).getUserTypeName());
		return convertView;
	}
}
