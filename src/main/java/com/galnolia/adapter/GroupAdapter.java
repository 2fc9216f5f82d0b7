/*
 * Renders the work-group list, where each item's teaid picks one of three row kinds. An empty
 * teaid gives a header line showing the item's name. "-1" gives a placeholder prompt whose
 * clickable part leads either to group creation or to the group main screen. Any other value gives
 * a full group card with avatar, id, internal tag, name, owner, member and topic counts, and an
 * unread badge. Rows are recycled through a ViewHolder stored in the view's tag, and every branch
 * sets the visibility of all three sections. The context must be an Activity, because the prompt's
 * click handler casts it.
 */
package com.galnolia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.activity.group.CreateGroupActivity;
import com.galnolia.activity.group.WorkGroupMainActivity;
import com.galnolia.data.OSSService;
import com.galnolia.entity.WorkGroupsEntity;
import com.galnolia.fragment.BaseFragemnt;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.CircleImg;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import java.util.List;

/**
 * 工作组适配器
 **/
public class GroupAdapter extends BaseAdapter {
    /**
     * Used for inflating rows, loading strings and showing toasts, and is cast to Activity when
     * the prompt link is tapped.
     */
    Context context;
    List<WorkGroupsEntity> list;

    public GroupAdapter(Context context, List<WorkGroupsEntity> list) {
        this.context = context;
        this.list = list;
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
    public int getViewTypeCount() {
        // Declares five view types, although every row here comes from the same layout.
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is built only when there is nothing to recycle; otherwise the cached holder
        // avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_list_item10_group, null);
            holder = new ViewHolder();
            holder.group_head = (CircleImg) convertView.findViewById(R.id.group_head);
            holder.insideTag = (ImageView) convertView.findViewById(R.id.inside_tag);
            holder.group_name = (TextView) convertView.findViewById(R.id.group_name);
            holder.group_master = (TextView) convertView.findViewById(R.id.group_master);
            holder.group_member = (TextView) convertView.findViewById(R.id.group_member);
            holder.msg_num = (TextView) convertView.findViewById(R.id.group_msg_num);
            holder.group_topic = (TextView) convertView.findViewById(R.id.group_topic);
            holder.group_numBer = (TextView) convertView.findViewById(R.id.work_group_my_number);
            holder.group_body = (LinearLayout) convertView.findViewById(R.id.groups_member_layout);
            holder.group_empty = (TextView) convertView.findViewById(R.id.work_group_empty);
            holder.group_id = (TextView) convertView.findViewById(R.id.work_group_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WorkGroupsEntity bean = list.get(position);
        // teaid must be non-null, because equals is called on it.
        if (bean.getTeaid().equals("")) {
            // Because views are recycled, each branch resets all three sections; otherwise a
            // header could still show a card left over from a previous row.
            holder.group_body.setVisibility(View.GONE);
            holder.group_numBer.setVisibility(View.VISIBLE);
            holder.group_empty.setVisibility(View.GONE);
            holder.group_numBer.setText(bean.getName());
        } else if (bean.getTeaid().equals("-1")) {
            holder.group_empty.setVisibility(View.VISIBLE);
            // The prompt must be at least 14 characters long for the clickable range used by
            // initMyJoinNull.
            initMyJoinNull(holder.group_empty, bean.getName(), bean.getIsjoin());
            holder.group_body.setVisibility(View.GONE);
            holder.group_numBer.setVisibility(View.GONE);
        } else {
            holder.group_empty.setVisibility(View.GONE);
            holder.group_numBer.setVisibility(View.GONE);
            holder.group_body.setVisibility(View.VISIBLE);
            holder.group_id.setText(bean.getTeaid());
            // The inside tag is shown only when isallow is exactly 1.
            holder.insideTag.setVisibility(bean.getIsallow() == 1 ? View.VISIBLE : View.GONE);
            // The avatar view is tagged with its row position, so code that reads this tag can
            // tell which row it belongs to.
            holder.group_head.setTag(position);
            holder.group_name.setText(bean.getName());
            holder.group_master.setText(context.getString(R.string.work_group_master) + "\t" + bean.getRealname() + "\t\t" + MyUtils.obj2String(bean.getJob()));
            holder.group_member.setText(bean.getMember() + "");
            holder.group_topic.setText(bean.getTopic() + "");

            // Badge rule: counts above 99 show "99", so 150 displays as "99". Zero or a negative
            // count hides the badge with INVISIBLE, which keeps its space in the layout.
            if (bean.getNum() > 0) {
                holder.msg_num.setVisibility(View.VISIBLE);
                if (bean.getNum() > 99) {
                    holder.msg_num.setText("99");
                } else {
                    holder.msg_num.setText(bean.getNum() + "");
                }
            } else {
                holder.msg_num.setText("0");
                holder.msg_num.setVisibility(View.INVISIBLE);
            }
            // A fixed suffix is appended to the OSS image URL before loading the avatar.
            ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(bean.getHeadurl()) + "@100w_100h_100q.jpg", holder.group_head, MyUtils.getOptions());

        }
        return convertView;
    }

    /**
     * Makes characters 11 to 14 of the text clickable; the prompt must be at least 14 characters
     * long. isJoin 0 opens group creation, any other value opens the group main screen.
     */
    private void initMyJoinNull(TextView tv, String prompt, final Integer isJoin) {
        tv.setText(MyUtils.getClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A perfect value of 0 blocks both actions and shows a toast asking the user to
                // complete their profile first.
                if (BaseFragemnt.perfect == 0) {
                    Toast.makeText(context, "请先完善个人资料", Toast.LENGTH_SHORT).show();
                } else {
                    // isJoin is unboxed here, so a null isjoin throws when the link is tapped.
                    if (isJoin == 0)//创建工作组
                    {
                        Intent intent = new Intent(context, CreateGroupActivity.class);
                        ((Activity) context).startActivityForResult(intent, 101);
                        MyUtils.inActicity((Activity) context);
                    } else {
                        MyUtils.intentActivity((Activity) context, WorkGroupMainActivity.class, 0);
                    }
                }
            }
        }, prompt, 11, 14));
        // Without LinkMovementMethod the clickable span would not receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Caches one row's views; the fields are filled once when the row is inflated and reused on
     * every rebind.
     */
    class ViewHolder {
        private LinearLayout group_body;

        private CircleImg group_head;
        private TextView group_id;
        private ImageView insideTag;// 是否内部群
        private TextView group_name;
        private TextView group_master;
        private TextView group_member;
        private TextView group_topic;
        private TextView msg_num;// 未读信息数量
        private TextView group_empty;
        private TextView group_numBer;
    }
}
