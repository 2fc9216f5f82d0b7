/*
 * Shows the province list from DataManger.regions with only a back button, and reports the tapped
 * item's proid to the host. The showinteger given to the constructor is reused as the code for
 * back-handler registration, for item clicks and for the back button, so all of them reach the
 * host under one code. Views are injected in onCreateView before initdata builds the adapter.
 */
package com.galnolia.fragment.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnolia.R;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.ViewHolder;
import com.galnolia.data.DataManger;
import com.galnolia.fragment.HandledFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.view.SmartListView;

/**
 * 
 * @ClassName: FragmentRegion1
 * @Description: 省份
 *
 */
public class FragmentRegion1 extends HandledFragment implements View.OnClickListener{
	View view;
	@ViewInject(R.id.head_back) ImageButton btnBcak;
	@ViewInject(R.id.head_right) Button btn;
	@ViewInject(R.id.head_title) TextView textView;
	@ViewInject(R.id.list_region) SmartListView list;
	boolean hadIntercept;
	
	CommonAdapter<DataManger.Region> adapter;
	
	/**
	 * Code this screen registers and reports under. The no-argument constructor leaves it null,
	 * and it is then passed along as null.
	 */
	Integer showinteger;
	/**
	 * True on the first call only; false on every later call.
	 */
	public boolean onBackPressed() {
		final boolean result = !hadIntercept;
		hadIntercept = true;
		return result;
	}
	
	
	@SuppressLint("ValidFragment")
	public FragmentRegion1(Integer showinteger) {
		this.showinteger=showinteger;
	}
	public FragmentRegion1(){}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_my_region1, null);
		ViewUtils.inject(this, view);
		// The header's right button is hidden because a selection is made by tapping a row, not by
		// confirming.
		btn.setVisibility(View.GONE);
		btnBcak.setOnClickListener(this);//返回
		textView.setText(R.string.my_data_shengfen);
		onShowFragment(showinteger);
		initdata();
		return view;
	}
	
	public void onShowFragment(Integer showinteger) {  
		mBackHandledInterface.setSelectedFragment(this,showinteger);
	}
	
	private void initdata(){
		adapter=new CommonAdapter<DataManger.Region>(getActivity(), DataManger.regions, R.layout.layout_list_item) {
			
			@Override
			public void convert(ViewHolder helper, DataManger.Region item) {			
				// Each row shows only the region's shortname.
				helper.setText(R.id.my_list_item, item.shortname);
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes DataManger.regions directly, which is the same list the
				// adapter renders. The host receives the proid and null, not the fragment.
				actiontListener.onAction(DataManger.regions.get(position).proid, showinteger, null);
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back://返回
			// Back passes the fragment itself with false, unlike a row tap, which passes a proid
			// with null.
			actiontListener.onAction(this, showinteger, false);
			break;
		default:
			break;
		}
		
	}
}
