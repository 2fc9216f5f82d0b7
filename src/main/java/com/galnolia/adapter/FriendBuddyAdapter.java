/*
 * Shows groups of doctors in an expandable list. Each group row shows the group name, its member
 * count and an up or down arrow. Each child row shows one doctor's avatar, name with job, and
 * hospital with department. The adapter keeps a reference to the caller's list of groups, so the
 * list view reflects changes to that list once it is told the data changed. Both row builders
 * inflate a new view on every call and ignore the passed-in convertView. Group and child ids are
 * plain positions.
 */
package com.galnolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolia.R;
import com.galnolia.data.OSSService;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.GroupEntity;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.CircleImg;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import java.util.List;

public class FriendBuddyAdapter extends BaseExpandableListAdapter {
    /**
     * Each group's user list may be null here; the methods below check for that before reading it.
     */
    private List<GroupEntity> group;
    LayoutInflater inflater;


    public FriendBuddyAdapter(Context context, List<GroupEntity> group) {
        inflater = LayoutInflater.from(context);
        this.group = group;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes the group's user list is non-null and childPosition is within it; getChildView
        // casts the result to Doctor.
        return group.get(groupPosition).getUserList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the index inside its group, so children of different groups share ids.
        return childPosition;
    }

    //重写getChildView方法来定制组内对象的信息显示
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so no state carries over from a recycled view.
        convertView = inflater.inflate(R.layout.layout_list_item5_pal, null);
        final Doctor entity = (Doctor) getChild(groupPosition, childPosition);
        CircleImg circleImg = (CircleImg) convertView.findViewById(R.id.list_item_left_hint);
        // The head path is turned into a full URL by OSSService, and the image loader fills the
        // circle view asynchronously using the shared display options.
        ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(entity.getHeadurl()), circleImg, MyUtils.getOptions());
        TextView nick = (TextView) convertView.findViewById(R.id.list_item);
        TextView hosp = (TextView) convertView.findViewById(R.id.my_item_next);
        // Real name is concatenated directly, so a null name prints as the text "null", while job
        // goes through obj2String.
        nick.setText(entity.getRealname() + "\t\t" + MyUtils.obj2String(entity.getJob()));
        hosp.setText(MyUtils.obj2String(entity.getHospital()) + "\t" + MyUtils.obj2String(entity.getDept()));
        return convertView;
    }

    //获取组中子项数 -- 即获取提供给每个组的孩子（组员）数量
    @Override
    public int getChildrenCount(int groupPosition) {
        // Null and empty user lists both give 0. For example, a group whose list is null reports
        // no children rather than throwing.
        return group.get(groupPosition).getUserList() != null && !group.get(groupPosition).getUserList().isEmpty() ? group.get(groupPosition).getUserList().size() : 0;
    }

    //返回组的对象
    @Override
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    //返回组的数量
    @Override
    public int getGroupCount() {
        return group.size();
    }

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
        // Only the first group explicitly shows the arrow icon; other groups keep whatever
        // visibility the layout declares.
        if (groupPosition == 0) {
            convertView.findViewById(R.id.patient_group_image_icon).setVisibility(View.VISIBLE);
        }
        TextView numer = (TextView) convertView.findViewById(R.id.patient_group_numer);
        // The count is set only for a non-null list; otherwise the layout's default text stays.
        if (main.getUserList() != null) {
            numer.setText(main.getUserList().size() + "");
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.patient_group_image_icon);
        // Defaults to the down arrow. It switches to up only when the group has members and is
        // expanded, so an empty group shows down even while expanded.
        img.setImageResource(R.drawable.group_down);
        if (main.getUserList() != null) {
            if (!main.getUserList().isEmpty()) {
                if (isExpanded) {
                    img.setImageResource(R.drawable.group_up);
                } else {
                    img.setImageResource(R.drawable.group_down);
                }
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


}
