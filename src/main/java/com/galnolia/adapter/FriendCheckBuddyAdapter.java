/*
 * Shows groups of doctors in an expandable list where each doctor row carries a checkbox for
 * picking members. When an enabled checkbox is toggled, the change is reported through an
 * OnResultListener as a map holding isChecked, groupPosition and childPosition. Doctors with
 * status 1 are drawn grayed out, checked and not clickable, and they report nothing. The group
 * list and inflater can be swapped through setters. setListener must be called before the user
 * toggles any checkbox, because the callback calls the listener directly. Unlike the plain buddy
 * adapter, every group's user list is read without a null check.
 */
package com.galnolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolia.R;
import com.galnolia.data.OSSService;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.GroupEntity;
import com.galnolia.utils.interfaces.OnResultListener;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.CircleImg;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendCheckBuddyAdapter extends BaseExpandableListAdapter {
    private List<GroupEntity> group;
    LayoutInflater inflater;
    /**
     * Stays null until setListener is called.
     */
    public OnResultListener listener;

    public void setGroup(List<GroupEntity> group) {
        // Replaces only the reference; the list view shows the new groups after it is told the
        // data changed.
        this.group = group;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public FriendCheckBuddyAdapter(Context context, List<GroupEntity> group) {
        inflater = LayoutInflater.from(context);
        this.group = group;
    }

    //获取指定组中的指定子元素数据
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return group.get(groupPosition).getUserList().get(childPosition);
    }

    //获取指定组中的指定子元素ID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The index within its group, so ids repeat across groups.
        return childPosition;
    }

    //获取指定组中的子元素个数
    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if the group's user list is null; an empty list gives 0.
        return group.get(groupPosition).getUserList().size();
    }


    //重写getChildView方法来定制组内对象的信息显示
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Each call builds a new row, so the checkbox below starts with no listener attached.
        convertView = inflater.inflate(R.layout.layout_list_item8_checkbox_right2, null);
        // Reads the doctor straight from the group's list, which must hold Doctor objects.
        final Doctor entity = group.get(groupPosition).getUserList().get(childPosition);
        final CheckBox cb = (CheckBox) convertView.findViewById(R.id.list_checkbox);
        TextView item_text = (TextView) convertView.findViewById(R.id.list_item_text);
        TextView nick = (TextView) convertView.findViewById(R.id.list_item);
        //设置选择项的状态
        cb.setChecked(entity.getCheckbox());
        //加载头像
        CircleImg headImage = (CircleImg) convertView.findViewById(R.id.list_item_left_hint);
        ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(entity.getHeadurl()), headImage, MyUtils.getOptions());
        // Status 1 locks the row: it is forced checked, both the row and the checkbox ignore
        // clicks, and no listener is set, so this forced check is never reported.
        if (entity.getStatus() == 1) {
            convertView.setClickable(false);
            cb.setClickable(false);
            cb.setChecked(true);
            convertView.setBackgroundResource(R.color.gray_board_list);
        } else {
            // Only reports the toggle. The entity's checkbox flag is not updated here, and the
            // next rebuild of this row reads that flag again.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The positions are the final parameters captured when the row was built, so
                    // the map identifies the doctor as the receiver can look it up in the group
                    // list.
                    Map<String, Object> maps = new HashMap<String, Object>();
                    maps.put("isChecked", isChecked);
                    maps.put("groupPosition", groupPosition);
                    maps.put("childPosition", childPosition);
                    listener.onResult(maps);
                }
            });
        }
        nick.setText(MyUtils.obj2String(entity.getRealname()) + "\t" + MyUtils.obj2String(entity.getJob()));
        item_text.setText(MyUtils.obj2String(entity.getHospital()) + "\t" + MyUtils.obj2String(entity.getDept()));
        return convertView;
    }


    //获取指定的组
    @Override
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    //获取组别个数
    @Override
    public int getGroupCount() {
        return group.size();
    }

    //获取指定组的ID，这个组ID必须是唯一的
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    //重写getGroupView方法来定制组对象的显示
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.layout_patient_group_item, null);
        TextView tv = (TextView) convertView.findViewById(R.id.patient_group_name);
        GroupEntity main = group.get(groupPosition);
        tv.setText(main.getName());
        if (groupPosition == 0) {
            convertView.findViewById(R.id.patient_group_image_icon).setVisibility(View.VISIBLE);
        }
        TextView numer = (TextView) convertView.findViewById(R.id.patient_group_numer);
        // Throws on a null user list, for example a group created without members.
        numer.setText(main.getUserList().size() + "");
        ImageView img = (ImageView) convertView.findViewById(R.id.patient_group_image_icon);
        img.setImageResource(R.drawable.group_down);
        // Down arrow by default; up only for a non-empty group that is expanded.
        if (!main.getUserList().isEmpty()) {
            if (isExpanded) {
                img.setImageResource(R.drawable.group_up);
            } else {
                img.setImageResource(R.drawable.group_down);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setListener(OnResultListener onResultListener) {
        this.listener = onResultListener;
    }

}
