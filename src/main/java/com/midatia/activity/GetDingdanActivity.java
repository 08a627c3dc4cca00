/*
 * Fetches the signed-in user's orders from a server on a background thread and lists them so one
 * can be picked for sharing. onCreate applies the stored title theme, wires the listeners, shows a
 * cancelable progress dialog and then starts UpdateFailureHandler. That runnable posts the stored
 * credentials, parses the reply and sends the order list to the getOrderList handler. The handler
 * runs on the main thread, sets listsize and listype and attaches the adapter. Tapping a real
 * order passes its fields to Share2Activity and closes this screen.
 */
package com.midatia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantafen.bean.OrderConn;
import com.lantafen.conn.FnuoConn;
import com.lantafen.conn.HttpConn;
import com.lantafen.model.DatabaseModel;
import com.lantafen.model.OrderMedel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class GetDingdanActivity extends Activity{
	
	private ListView orderlist; //列表
	private DatabaseModel database = new DatabaseModel();	//数据库
	private ArrayList<OrderMedel> orders = new ArrayList<OrderMedel>(); //订单（每一条）
	private OrderListAdapter olAdpter= new OrderListAdapter();	//订单列表适配器
	private SharedPreferences share;	//配置存储
	private ProgressDialog proDialog;	//进度条
	private Animation inAnim;	//动画
	private ImageButton back;	//回退按钮
	/**
	 * Drives getCount; stays 0 until getOrderList runs, so the list is empty while loading.
	 */
	private int listsize; //列表条数（无订单时为1，显示提示行）
	/**
	 * Set only in getOrderList; when the reply is null neither this nor the adapter is set, so no
	 * rows are drawn or tapped.
	 */
	private Boolean listype;	//是否有订单
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置显示的界面
		setContentView(R.layout.activity_getdingdan);
		
		//主题
		/****************************   主题设置   ********************************/
		// 得到主题参数
		share = getSharedPreferences(database.returnTag(), Context.MODE_PRIVATE);
		// Theme value defaults to "1"; any value other than "1" to "4" keeps the layout's own
		// title background.
		String head = share.getString(database.returnTheme(), "1");
		TextView title = (TextView) findViewById(R.id.login_title);
		if(head.equals("1")) {
			title.setBackgroundResource(R.drawable.head);
		} else if(head.equals("2")) {
			title.setBackgroundResource(R.drawable.head2);
		} else if(head.equals("3")) {
			title.setBackgroundResource(R.drawable.head3);
		} else if(head.equals("4")) {
			title.setBackgroundResource(R.drawable.head4);
		}
		title.setText("请选择订单");
		
		//初始化和监听事件
		findViewsById();
		setListener();
		
		// 显示加载进度
		proDialog = ProgressDialog.show(this, "正在加载数据", "获取订单中..请稍后....",
		true, true);
		
		// 开启线程读取列表信息
		Thread updateThread = new Thread(
		new UpdateFailureHandler());
		// Started after proDialog is assigned, because the handler dismisses it when the result
		// arrives.
		updateThread.start();
	}

	//初始化类
	private void findViewsById(){
		orderlist  = (ListView)findViewById(R.id.ping_mylist);	//订单列表
		back = (ImageButton)findViewById(R.id.register_btn_back);	//回退按钮
		inAnim = AnimationUtils.loadAnimation(this, R.anim.in_uc_alpha);	//加载动画
	}
	
	private void setListener(){
		back.setOnClickListener(backList);	//回退按钮
		orderlist.setOnItemClickListener(listList);	//列表按钮
	}
	
	//按钮事件
	//返回按钮
	private View.OnClickListener backList = new View.OnClickListener() {
		public void onClick(View arg0) {
			// 关闭当前界面
			GetDingdanActivity.this.finish();
		}
	};
	
	//处理订单列表
	@SuppressLint("HandlerLeak")
	private Handler getOrderList = new Handler() {
		// Runs on the main thread, since the Handler was created there during field
		// initialisation, so touching views here is allowed.
		public void handleMessage(Message orderMsg) {
			//加载动画
			orderlist.setDividerHeight(0);
			proDialog.dismiss();
			orderlist.setAnimation(inAnim);
			//读取订单
			orders = (ArrayList<OrderMedel>) orderMsg.obj;
			if (orders == null) {
				Toast.makeText(GetDingdanActivity.this, "服务器无返回，请稍后再试",
				Toast.LENGTH_SHORT).show();
			} else if (orders.size() == 0){
				// One row is reported so the adapter can render a single hint row in place of
				// orders.
				listsize = 1;
				listype = false;
				olAdpter.notifyDataSetChanged();
				orderlist.setAdapter(olAdpter);
				Toast.makeText(GetDingdanActivity.this, "无订单存在",
				Toast.LENGTH_SHORT).show();
			}else {
				listsize = orders.size();
				listype = true;
				olAdpter.notifyDataSetChanged();
				orderlist.setAdapter(olAdpter);	//订单适配器
			}
		}
	};

	//适配器，获取订单
	public  class  OrderListAdapter extends BaseAdapter { 	 
		@Override 
		public int getCount() { 
		    // Count comes from listsize rather than orders.size(), so an empty result still yields
		    // one hint row.
		    return listsize; 
		} 	 
		@Override 
		public Object getItem(int position) { 
		    // Rows read their data straight from orders by position instead of going through
		    // getItem.
		    return null; 
		} 	 
		@Override 
		public long getItemId(int position) { 
		    return 0; 
		}
		@Override 
		public View getView(final int position, View convertView,ViewGroup parent) {
			View view;
			// When true, each position maps to orders.get(position); when false, the single row
			// shows a fixed message.
			if(listype){
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, null);
				TextView order_id = (TextView)view.findViewById(R.id.order_num);
				TextView order_shop_name = (TextView)view.findViewById(R.id.order_shop_name);
				TextView order_item_title = (TextView)view.findViewById(R.id.order_item_title);
				TextView order_item_price = (TextView)view.findViewById(R.id.order_item_price);
				TextView order_deal_num = (TextView)view.findViewById(R.id.order_deal_num);
				TextView order_deal_date = (TextView)view.findViewById(R.id.order_deal_date);
				TextView order_state = (TextView)view.findViewById(R.id.order_state);
				order_id.setText("  订单编号："+orders.get(position).getDealid());
				order_shop_name.setText(orders.get(position).getShopname()); 
				order_item_title.setText(orders.get(position).getTitle());
				order_item_price.setText("￥"+orders.get(position).getDeal_price());
				order_deal_num.setText("数量："+orders.get(position).getComm_num()); 
				order_deal_date.setText(orders.get(position).getDeal_time());
				order_state.setText(orders.get(position).getStatus());
			}else {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, null);
				TextView tv_name = (TextView) view .findViewById(R.id.tv_item);
				tv_name.setText("你没有可以晒单的商品，赶快去淘一下吧~"); 
			}
		return view;
		}		
	}
	
	//列表按钮
	private AdapterView.OnItemClickListener listList = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
		int position, long id) {
			// 列表内容已被读取
			if(listype){
				// Only real order rows react; the hint row is ignored because listype is false.
				Intent intent = new Intent(GetDingdanActivity.this, Share2Activity.class);	
				Bundle item_data = new Bundle();
				//把选中订单的信息传给下一个activity
				item_data.putString("dealid", orders.get(position).getDealid());
				item_data.putString("shopname", orders.get(position).getShopname());
				item_data.putString("title", orders.get(position).getTitle());
				item_data.putString("deal_price", orders.get(position).getDeal_price());
				item_data.putString("comm_num", orders.get(position).getComm_num());
				item_data.putString("deal_time", orders.get(position).getDeal_time());
				item_data.putString("uid", orders.get(position).getUid());
				item_data.putString("num_iid", orders.get(position).getNum_iid());
				// Bundle keys mirror the OrderMedel getters, eight string fields in all, including
				// uid and num_iid, which are not shown in the row.
				intent.putExtras(item_data);
				startActivity(intent);	//跳转
				// Closing this screen means going back from Share2Activity skips the order list.
				GetDingdanActivity.this.finish();
			}
		}
	};
	
	// 获取订单列表的内部类
	class UpdateFailureHandler implements Runnable {
		public void run() {
			// 对接口进行设置
			FnuoConn conn = new FnuoConn();
			// Credentials come from the same preferences file as the theme and default to empty
			// strings when none are saved.
			String userName = share.getString(database.returnUsername(), "");
			String password = share.getString(database.returnPwd(), "");
			// 设置服务器通信参数
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// The form carries four parameters: the key from FnuoConn, the fixed type
			// "selectorder", then username and pwd.
			NameValuePair pair = new BasicNameValuePair("key",
					conn.returnKey());
			NameValuePair pair1 = new BasicNameValuePair("type",
					"selectorder");
			NameValuePair pair2 = new BasicNameValuePair("username",
					userName);
			NameValuePair pair3 = new BasicNameValuePair("pwd",
					password);
			list.add(pair);
			list.add(pair1);
			list.add(pair2);
			list.add(pair3);
			// 服务器返回值
			HttpConn http = new HttpConn();
			// dopost is a network call, so it must stay on this worker thread and not on the main
			// thread.
			String data = http.dopost(conn.returnURL(), list);

			Message orderMsg = new Message();
			OrderConn orderConn = new OrderConn();
			// A null or empty reply becomes a null obj, which the handler reports as no server
			// response. A parsed empty list instead becomes the no-orders case.
			if (data == null || data.equals("")) {
				orderMsg.obj = null;
			} else {
				ArrayList<OrderMedel> return_orders = orderConn
				.getOrderList(data);
				orderMsg.obj = return_orders;
			}
			// Sending through the Handler moves the result to the main thread before orders and
			// the views are changed.
			getOrderList.sendMessage(orderMsg);
		}
	}
}
