/*
 * Lists every video on external storage, newest first, in a grid whose cells show a frame decoded
 * from each file. Paths are copied out of a MediaStore cursor, which is closed right after. A
 * single MediaMetadataRetriever made with the grid serves every cell and is released with the
 * view. Tapping a cell stores its position and notifies the host; the back button notifies it with
 * false.
 */
package com.galnolia.fragment.topic;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.galnolia.fragment.HandledFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.view.SmartGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectAviFragment extends HandledFragment implements View.OnClickListener {

	
	@ViewInject(R.id.head_back)
	private ImageButton head_back;
	@ViewInject(R.id.head_title)
	private TextView head_title;
	@ViewInject(R.id.head_right)
	private Button head_right;
	@ViewInject(R.id.avi_gride)
            private SmartGridView avi_gride;
	public Integer position;
	 private Cursor mCursor;
	 private int mDataColumnIndex;
	 public List<String> aviList;
	 MediaMetadataRetriever retriever; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_work_group_select_avi, null);		
		mBackHandledInterface.setSelectedFragment(this,3);
		ViewUtils.inject(this, view);		
		head_right.setVisibility(View.GONE);
		head_back.setOnClickListener(this);
		head_title.setText(R.string.work_group_topic_avi);
		initAviData();
		return view;
	}
	
	 /**
	  * Any failure, including a null cursor, is caught and printed, leaving the grid with no
	  * adapter.
	  */
	 private void initAviData() {
	        try {
	            final String[] proj = { MediaStore.Video.Media.DATA ,MediaStore.Video.Media._ID  };
	    	mCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
	            	setAdapter();
	            	mCursor.close();
	        }catch (Exception e) {
	            e.printStackTrace();	        }

	    }
	 private void setAdapter() {
	        final int count = mCursor.getCount();
	        // With no videos, aviList stays null and no adapter is set.
	        if (count > 0) {
	            // Images.Media.DATA names the same column as Video.Media.DATA, since both come
	            // from MediaColumns.DATA.
	            mDataColumnIndex = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
	            mCursor.moveToFirst();
	            aviList=new ArrayList<String>();
	            for (int i = 0; i < count; i++) {
	            	mCursor.moveToPosition(i);
	               String url = mCursor.getString(mDataColumnIndex);
	                aviList.add(url);	            }
	            setGrideView();
	        }

	    }
	 /**
	  * One retriever is reused, so each bound cell runs setDataSource and then decodes a frame on
	  * the calling thread.
	  */
	 public  void setGrideView(){
		 retriever = new MediaMetadataRetriever();  	
		 CommonAdapter<String> adapter = new CommonAdapter<String>(getActivity(), aviList, R.layout.layout_item_gride) {
			@Override
			public void convert(ViewHolder helper, String item) {
				retriever.setDataSource(item);		
				Bitmap bitmap = retriever.getFrameAtTime();
  				helper.setImageBitmap(R.id.item_gride_image, bitmap);
			}
		};
		avi_gride.setAdapter(adapter);
		avi_gride.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // The host reads this position to look up the chosen path in aviList.
				 SelectAviFragment.this.position=position;
				 actiontListener.onAction(SelectAviFragment.this,3, null);
			}
		});
	 }

	@Override
	public void onDestroyView() {
		// The retriever is made with the grid, so it is released with the grid's view.
		if (retriever != null) {
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			retriever = null;
		}
		super.onDestroyView();
	}

	boolean hadIntercept;
	/**
	 * Only the first back press is consumed; every later one returns false.
	 */
	@Override
	public boolean onBackPressed() {
		if (hadIntercept) {
			return false;
		}
		hadIntercept = true;
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.head_back:
			actiontListener.onAction(this,3,false);
			break;
		default:
			break;
		}
	}

}
