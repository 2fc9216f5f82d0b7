/*
 * Shows order records as list rows with title, category and price. Each row switches between
 * pay/cancel buttons and a status text, according to the record's status and ispay fields. Paying
 * opens a payment activity with the order number and price, and the detail area opens a web page
 * activity for the order number. Cancelling first asks for confirmation, then posts a request
 * built in the shared Constant.map. On success it calls the CRRecorIfc given to setmCrRecorIfc so
 * the host can reload the list.
 */
package com.galnolia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.activity.ProtocolActibty;
import com.galnolia.activity.pay.CRRecordActivity;
import com.galnolia.activity.pay.WeChatPayActivity;
import com.galnolia.data.DataManger;
import com.galnolia.entity.CRRecordEntity;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.interfaces.CRRecorIfc;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import info.wangchen.simplehud.SimpleHUD;

import java.util.List;

import okhttp3.Request;

/**
 * 订单适配器
 */
public class CRRecordAdapter extends BaseAdapter {

    private List<CRRecordEntity> crrList;
    private Context mContext;
    /**
     * Holds a row's views so a recycled convertView skips the findViewById lookups; getView stores
     * it as the view's tag.
     */
    class ViewHolder {
        TextView txt_crr_title;
        TextView txt_crr_type;
        TextView txt_crr_price;
        TextView txt_crr_pay;// 支付状态

        Button btn_to_pay;// 去支付
        Button btn_cancel_pay;// 取消订单
        RelativeLayout re_order_state;
        LinearLayout lin_order_detals;//详情
    }

    public CRRecordAdapter(Context mContext, List<CRRecordEntity> maps) {
        this.mContext = mContext;
        this.crrList = maps;
    }

    @Override
    public int getCount() {
        return crrList.size();
    }

    @Override
    public Object getItem(int position) {
        return crrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_crrecord, null);
            holder.txt_crr_title = (TextView) convertView.findViewById(R.id.txt_crr_title);
            holder.txt_crr_type = (TextView) convertView.findViewById(R.id.txt_crr_type);
            holder.txt_crr_price = (TextView) convertView.findViewById(R.id.txt_crr_price);
            holder.txt_crr_pay = (TextView) convertView.findViewById(R.id.txt_crr_pay);
            holder.re_order_state = (RelativeLayout) convertView.findViewById(R.id.re_order_state);
            holder.btn_to_pay = (Button) convertView.findViewById(R.id.btn_to_pay);
            holder.btn_cancel_pay = (Button) convertView.findViewById(R.id.btn_cancel_pay);
            holder.lin_order_detals = (LinearLayout) convertView.findViewById(R.id.lin_order_detals);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the anonymous listeners below can capture this row's record.
        final CRRecordEntity mCrRecordEntity = crrList.get(position);
        holder.txt_crr_title.setText("标题：" + mCrRecordEntity.getGoods());
        holder.txt_crr_type.setText("类型：" + mCrRecordEntity.getCategory());
        holder.txt_crr_price.setText("￥" + mCrRecordEntity.getPrice());

        // 监听：去支付
        holder.btn_to_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPay(mCrRecordEntity);
            }
        });

        // 监听：取消订单
        holder.btn_cancel_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消订单请求
                  MyAlertDialog myAlertDialog = new MyAlertDialog(mContext,R.style.mystyle,"确定要取消订单？");
                  myAlertDialog.show();
                  // A which of 1 sends the cancel request for this row's record; any other value
                  // only dismisses the dialog.
                  myAlertDialog.setListener(new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          if (which==1){
                              cancelOrder(mCrRecordEntity);
                          }else{
                              myAlertDialog.dismiss();
                          }
                      }
                  });

            }
        });

        // 监听：订单详情
        holder.lin_order_detals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(mContext, ProtocolActibty.class);
                in.putExtra("target","http://www.shop.example/enroll/particulars.html?no="+mCrRecordEntity.getNo());
                in.putExtra("backInteger", 3);
                mContext.startActivity(in);
                // The cast requires this adapter to be built with a CRRecordActivity as its
                // context; inActicity is handed that activity right after the detail page is
                // started.
                MyUtils.inActicity((CRRecordActivity)mContext);
            }
        });

        // Status decides the row. A status of 0 shows the cancelled text and 2 shows the invalid
        // text. A status of 1 depends on ispay: 0 or 2 shows the pay and cancel buttons, and 1
        // shows the paid text. Each branch sets both views, hiding one and showing the other,
        // because a recycled row may arrive with the other layout visible.
        if (mCrRecordEntity.getStatus()==0){
            holder.re_order_state.setVisibility(View.GONE);
            holder.txt_crr_pay.setVisibility(View.VISIBLE);
            holder.txt_crr_pay.setText(R.string.crr_canceled);
        }else if (mCrRecordEntity.getStatus()==1){
            if (mCrRecordEntity.getIspay()==0){
                holder.re_order_state.setVisibility(View.VISIBLE);
                holder.txt_crr_pay.setVisibility(View.GONE);
            }else if (mCrRecordEntity.getIspay()==1){
                holder.re_order_state.setVisibility(View.GONE);
                holder.txt_crr_pay.setVisibility(View.VISIBLE);
                holder.txt_crr_pay.setText(R.string.crr_payed);
            }else if (mCrRecordEntity.getIspay()==2){
                holder.re_order_state.setVisibility(View.VISIBLE);
                holder.txt_crr_pay.setVisibility(View.GONE);
            }

        }else if (mCrRecordEntity.getStatus()==2){
            holder.re_order_state.setVisibility(View.GONE);
            holder.txt_crr_pay.setVisibility(View.VISIBLE);
            holder.txt_crr_pay.setText(R.string.crr_order_invalid);
        }
        return convertView;
    }

    /**
     * Receives refreshLV after a successful cancel. It must be set before any cancel succeeds,
     * because onResponse calls it without a null check.
     */
    private CRRecorIfc mCrRecorIfc;
    public void setmCrRecorIfc(CRRecorIfc mCrRecorIfc) {
        this.mCrRecorIfc = mCrRecorIfc;
    }
    /**
     * 取消订单，发送请求
     */
    private void cancelOrder(final CRRecordEntity mCrRecordEntity) {
        SimpleHUD.showLoadingMessage(mContext, "正在取消...", false);
        // Constant.map is shared static state, so it is cleared first to drop parameters left by
        // any earlier request. The user id, order number and reason are then added, and
        // getMapParam turns them into the POST parameters.
        Constant.map.clear();
        Constant.map.put("userid", DataManger.doctor.getUserid());
        Constant.map.put("no", mCrRecordEntity.getNo());//订单号
        Constant.map.put("reason", "劳资愿意");// 取消原因
        OkHttpUtils.post().url("https://api.shop.example/client_b/v1.5/cancel?token=YOUR_API_TOKEN").params(Constant.getMapParam()).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // Called when the request fails before a response arrives, which the message
                // reports as a network problem.
                SimpleHUD.showErrorMessage(mContext, "取消失败，请检查您的网络");
            }

            @Override
            public void onResponse(String response) {
                // A result of 0 from verifJsonGetResult counts as a successful cancel: the user
                // sees a success HUD and a toast, and the host list is refreshed. Any other result
                // shows a failure message.
                if (JsonType.verifJsonGetResult(response) == 0) {
                    SimpleHUD.showSuccessMessage(mContext, "取消成功");
                    Toast.makeText(mContext,R.string.crr_canceled,Toast.LENGTH_LONG).show();
                    mCrRecorIfc.refreshLV();
                } else {
                    SimpleHUD.showErrorMessage(mContext, "取消失败");
                }
            }
        });
    }

    /**
     * 去支付
     */
    public void toPay(CRRecordEntity mCrRecordEntity) {
        Intent intent=new Intent(mContext,WeChatPayActivity.class);
        intent.putExtra("order_id",mCrRecordEntity.getNo());
        intent.putExtra("order_price",mCrRecordEntity.getPrice());
        mContext.startActivity(intent);
    }

}
