/*
 * Lets the user pick an entry such as a hospital from a list, search for one by name, or submit a
 * new name. Entries come from a MyCommEntity: dict entries, a separator row, the other entries,
 * and one null row added at view creation that acts as the "add" row. All results go to
 * actiontListener.onAction with an action code based on showInteger. A picked entity is sent with
 * showInteger, search text with -showInteger, and a new name with -showInteger*10. The
 * four-argument constructor must run before onCreateView, because it creates listCount.
 */
package com.galnolia.fragment.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnolia.R;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.ViewHolder;
import com.galnolia.entity.HospitalEntity;
import com.galnolia.entity.MyCommEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.dialog.AddEditFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyHospital extends HandledFragment {

	@ViewInject(R.id.head_title)
	TextView title;
	/**
	 * text is the entry kind shown in the title, the hints and the add labels. textAdd is built
	 * once in the constructor from text.
	 */
	String text,hint,textAdd;
	/**
	 * Action code passed to the back-handler interface and to every onAction call. Its sign and
	 * size tell apart select, search and add.
	 */
	Integer showInteger;
	@ViewInject(R.id.list_region1)
	ListView listView;
	@ViewInject(R.id.head_back)
	ImageButton btnBack;
	@ViewInject(R.id.head_right)
	public Button btnRgint;
	@ViewInject(R.id.pal_add_seek)
	public EditText btnSeek;
	MyCommEntity hospitals;
	@ViewInject(R.id.my_list_item_add_txt)
	TextView btnAdd;
	CommonAdapter<HospitalEntity> adapter;
	List<HospitalEntity> listCount;
	View view;
	@ViewInject(R.id.my_list_item_add)
	LinearLayout lin_list_add;
	String hintdaglog,textElse;
	private InputMethodManager mInputMethodManager;
	
	/**
	 * Needs onCreateView to have run first, because adapter is only created in initData.
	 */
	public void update(MyCommEntity hospitals){
		dataUpdate(hospitals);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Rebuilds the list in a fixed order: dict entries, then the empty-hosid separator, then
	 * getOther(). A null hospitals still leaves the separator, so the list is never empty.
	 */
	private void dataUpdate(MyCommEntity hospitals){
		listCount.clear();
		if(hospitals!=null&&hospitals.getDict()!=null)
			listCount.addAll(hospitals.getDict());
		HospitalEntity hospitalEntity=new HospitalEntity();
		hospitalEntity.setHosid("");
		listCount.add(hospitalEntity);
		if(hospitals!=null)
			listCount.addAll(hospitals.getOther());
	}
	boolean hadIntercept;//是否拦截过back点击
	@Override
	public boolean onBackPressed(){
		// The first back press is consumed by returning true. Every later press returns false,
		// because hadIntercept is only ever set here and is never cleared.
		if(!hadIntercept){
			hadIntercept=true;
			return true;
		}
		return false;
	}
	/**
	 * With this constructor listCount stays null, so dataUpdate, initView and update would fail.
	 * The four-argument constructor is the one that sets up the list.
	 */
	public FragmentMyHospital() {
		super();
	}
	
	@SuppressLint("ValidFragment")
	public FragmentMyHospital(String hit,String titletext,Integer showInteger,MyCommEntity hospitals) {
		// A null title becomes "", so concatenations such as textAdd read as "添加" rather than
		// containing "null".
		if(titletext==null){
			titletext="";
		}
		this.text=titletext;
		this.hint=hit;
		this.showInteger=showInteger;
		this.hospitals=hospitals;
		listCount=new ArrayList<HospitalEntity>();
		textAdd="添加"+text;
		dataUpdate(hospitals);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_my_region_hopstial, null);
		// Registers this fragment with the host before injection. The showInteger code lets the
		// host route back presses.
		mBackHandledInterface.setSelectedFragment(this,showInteger);
		// Fills the @ViewInject fields. btnRgint and everything in initView depend on this running
		// first.
		ViewUtils.inject(this, view);
		btnRgint.setVisibility(View.GONE);
		mInputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		return view;
	}
	private void initView(){
		// Appends the null "add" row once, after the entries from the constructor. dataUpdate
		// clears the list and does not add the null row back.
		listCount.add(null);
		title.setText("选择"+text);
		btnSeek.setHint(hint);
		hintdaglog="请输入"+text+"名称";
		btnAdd.setText("添加这个"+text);
		textElse="其他";
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				actiontListener.onAction(FragmentMyHospital.this,showInteger, false);
			}
		});

		btnSeek.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showHideAdd(s.length());
				// For any non-empty text, the trimmed text is sent as a search with the negated
				// code. Emptying the field sends nothing and only restores the list through
				// showHideAdd.
				if(s!=null&&!s.equals("")&&s.length()>0)
					actiontListener.onAction(s.toString().trim(), -showInteger,null);
			}
		});
		lin_list_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showadDialog(btnSeek.getText().toString());
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long contentvie) {
				// Only real entries, those with a non-empty hosid, are reported as selections.
				// Tapping the separator does nothing, and tapping the null row opens the add
				// dialog with an empty name.
				if(listCount.get(position)!=null
						&&!listCount.get(position).getHosid().equals("")){
					actiontListener.onAction(listCount.get(position), showInteger,null);
				}else {
					if(listCount.get(position)==null){
						showadDialog("");
					}
				}
			}
		});
		initData();
	}
	private void showadDialog(String name){
		// The dialog title comes from btnAdd's label, and the name field is prefilled from the
		// search text when opened from the add bar.
		AddEditFragment editFragment=new AddEditFragment(getActivity(),btnAdd.getText().toString(),name,hintdaglog);
		editFragment.setListener(new AddEditFragment.OnClickListener() {
			@Override
			public void onClick(AddEditFragment editFragment, Boolean flag, String result) {
				if(flag){
					// showInteger times -10 marks a new-name submission, distinct from search
					// (-showInteger) and selection (showInteger); e.g. 7 selects, -7 searches and
					// -70 adds.
					actiontListener.onAction(result, -showInteger*10,null);
				}
				// The dialog is dismissed whether the user confirmed or cancelled.
				editFragment.dismiss();
			}
		});
		editFragment.show();
		mInputMethodManager.showSoftInput(btnSeek,InputMethodManager.SHOW_IMPLICIT);
	}
	private void showHideAdd(int leng){
		// Clearing the search hides the add bar, rebuilds the list from the stored hospitals, and
		// hides the keyboard.
		if(leng==0){
			lin_list_add.setVisibility(View.GONE);
			dataUpdate(hospitals);
			adapter.notifyDataSetChanged();
			assistTool.hideSoftKeyboard(btnSeek);
		}else {
			lin_list_add.setVisibility(View.VISIBLE);
		}
	}
    private void initData() {
    	adapter=new CommonAdapter<HospitalEntity>(getActivity(),listCount,R.layout.layout_list_item) {
    		
    		@Override
    		public void convert(ViewHolder helper, HospitalEntity item) {
    			// Each row is styled according to its item. An empty hosid marks the separator,
    			// shown grey with textElse. A non-empty hosid is a normal entry showing its name.
    			// A null item is the add row, showing textAdd in sky blue.
    			helper.getView(R.id.my_list_item_next).setVisibility(View.GONE);
    			if(item!=null&&item.getHosid().equals("")){
    				((TextView) helper.getView(R.id.my_list_item)).setTextColor(Color.BLACK);
    				helper.getView(R.id.list_item).setBackgroundResource(R.color.lightgray);
    				helper.getView(R.id.my_list_item_add).setVisibility(View.GONE);
					helper.setText(R.id.my_list_item, textElse);
    			}else if(item!=null&&!item.getHosid().equals("")){
    				((TextView) helper.getView(R.id.my_list_item)).setTextColor(Color.BLACK);
    				helper.getConvertView().setBackgroundResource(R.drawable.btn_white_selector);
            		helper.setText(R.id.my_list_item, item.getName());
            		helper.getView(R.id.my_list_item_add).setVisibility(View.GONE);
    			}else if(item==null){
            		helper.getView(R.id.my_list_item_add).setVisibility(View.VISIBLE);
            		helper.getConvertView().setBackgroundResource(R.drawable.btn_white_selector);
            		helper.setText(R.id.my_list_item, textAdd);
					((TextView) helper.getView(R.id.my_list_item)).setTextColor(FragmentMyHospital.this.getResources().getColor(R.color.skyblue));
            	}
			}
		};
		listView.setAdapter(adapter);
    }
}
