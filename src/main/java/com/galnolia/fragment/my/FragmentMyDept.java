/*
 * Lets the user pick an entry for the field named by text from two lists, the dict and other lists
 * of the MyCommEntity passed in, or type a new one. A picked HospitalEntity is sent to the host
 * through actiontListener.onAction with ShowInteger as the code. A typed entry is sent with the
 * negated code instead. The same ShowInteger also registers this fragment with
 * mBackHandledInterface when the view is built.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnolia.R;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.ViewHolder;
import com.galnolia.entity.HospitalEntity;
import com.galnolia.entity.MyCommEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.dialog.AddEditFragment;
import com.galnolia.view.CustomListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FragmentMyDept extends HandledFragment {

	View view;
	/**
	 * Set by the first onBackPressed call and not cleared, so only the first back press returns
	 * true.
	 */
	boolean hadIntercept;

	@ViewInject(R.id.head_title)
	TextView title;
	@ViewInject(R.id.head_back)
	ImageButton btnBack;
	@ViewInject(R.id.head_right)
	Button btnRgint;

	@ViewInject(R.id.list_region1)
	CustomListView list1;
	@ViewInject(R.id.list_region2)
	CustomListView list2;
	CommonAdapter<HospitalEntity> adapter;
	CommonAdapter<HospitalEntity> adapter1;
	String text;
	@ViewInject(R.id.my_list_item_add)
	LinearLayout itemAdd;
	@ViewInject(R.id.my_list_item_add_txt)
	TextView btnAdd;
	@ViewInject(R.id.list_else_)
	TextView textElse;
	MyCommEntity commEntity;
	/**
	 * Screen code supplied by the four-argument constructor and reused for back registration and
	 * every callback.
	 */
	Integer ShowInteger;
	private String addhint;

	@Override
	public boolean onBackPressed() {

		if (!hadIntercept) {
			hadIntercept = true;
			return true;
		}
		return false;
	}

	public FragmentMyDept() {
	};

	@SuppressLint("ValidFragment")
	public FragmentMyDept(String text, String hint, Integer integer,
			MyCommEntity commEntity) {
		// Null text becomes empty, so the title and add label read just their fixed prefixes.
		this.text = text == null ? "" : text;
		this.commEntity = commEntity;
		this.ShowInteger = integer;
		this.addhint = hint;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_my_region_item, null);
		mBackHandledInterface.setSelectedFragment(this, ShowInteger);
		ViewUtils.inject(this, view);
		btnRgint.setVisibility(View.GONE);
		initView();
		return view;
	}

	private void initView() {
		title.setText("选择" + text);
		btnAdd.setText("添加" + text);
		textElse.setText("其他");
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actiontListener.onAction(FragmentMyDept.this, ShowInteger,false);
			}
		});
		itemAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showadDialog();
			}
		});
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position indexes the same dict list the adapter was built from, so row n maps to
				// getDict().get(n).
				actiontListener.onAction(commEntity.getDict().get(position),
						ShowInteger, null);

			}
		});
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Rows of the second list map by position onto getOther(), the list bound to
				// adapter1.
				actiontListener.onAction(commEntity.getOther().get(position),
						ShowInteger, null);
			}
		});
		initData();
	}

	private void showadDialog() {
		// The dialog title is the add label, with an empty initial value and addhint as its hint.
		AddEditFragment fragment = new AddEditFragment(getActivity(), btnAdd
				.getText().toString(), "", addhint);
		fragment.setListener(new AddEditFragment.OnClickListener() {

			@Override
			public void onClick(AddEditFragment fragment, Boolean flag,
					String text) {
				// Only a confirmed entry is forwarded, with the negated code: with ShowInteger 3
				// the host receives (text, -3, null); the dialog closes either way.
				if (flag)
					actiontListener.onAction(text, -ShowInteger, null);
				fragment.dismiss();
			}
		});
		fragment.show();
	}

	private void initData() {
		// Both lists use the same row layout showing only the entity name, with the next indicator
		// in each row hidden.
		adapter = new CommonAdapter<HospitalEntity>(getActivity(),
				commEntity.getDict(), R.layout.layout_list_item) {

			@Override
			public void convert(ViewHolder helper, HospitalEntity item) {
				helper.setText(R.id.my_list_item, item.getName());
				helper.getView(R.id.my_list_item_next).setVisibility(View.GONE);
			}
		};
		list1.setAdapter(adapter);
		adapter1 = new CommonAdapter<HospitalEntity>(getActivity(),
				commEntity.getOther(), R.layout.layout_list_item) {

			@Override
			public void convert(ViewHolder helper, HospitalEntity item) {
				helper.setText(R.id.my_list_item, item.getName());
				helper.getView(R.id.my_list_item_next).setVisibility(View.GONE);
			}
		};
		list2.setAdapter(adapter1);
	}

}
