/*
 * Turns a tapped notification into the page to open, using the int extra "action" to pick the
 * target. With no user held in DataManger, every tap goes to LoadActivty. Unknown actions, and
 * action 8 or 21 without a teamid, also fall back to LoadActivty.
 */
package com.galnolia.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnolia.activity.group.GroupTopicActivity;
import com.galnolia.activity.group.WorkGroupMainActivity;
import com.galnolia.activity.login.LoadActivty;
import com.galnolia.activity.news.NewActivity;
import com.galnolia.activity.pal.FriendActivity;
import com.galnolia.data.DataManger;

/**
 * 点击通知栏消息：按通知的action打开对应页面
 * 3 好友申请，4 好友消息，5 入群申请/邀请，8、21 群话题回复/@我（teamid为所在群）
 */
public class NextBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent next;
		// An absent extra gives -1, which matches no branch and so opens LoadActivty.
		int action = intent.getIntExtra("action", -1);
		if (DataManger.doctor == null || DataManger.doctor.getUserid() == null) {
			// 进程已重启、会话数据不在：先经启动页登录
			next = new Intent(context, LoadActivty.class);
		} else if (action == 3) {
			next = new Intent(context, FriendActivity.class).putExtra("backInteger", 2);
		} else if (action == 4) {
			next = new Intent(context, NewActivity.class).putExtra("backInteger", 0);
		} else if (action == 5 || action == 6) {
			// Actions 5 and 6 both open the same group page with backInteger 1.
			next = new Intent(context, WorkGroupMainActivity.class).putExtra("backInteger", 1);
		} else if ((action == 8 || action == 21) && intent.getStringExtra("teamid") != null) {
			next = new Intent(context, GroupTopicActivity.class).putExtra("teaid", intent.getStringExtra("teamid"))
					.putExtra("isSeek", 0);
		} else {
			next = new Intent(context, LoadActivty.class);
		}
		// A receiver's Context is not an Activity, and starting an Activity from such a Context
		// without a new task fails.
		next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(next);
	}
}
