/*
 * Shows one order's details, read from the OrderDetailEntity passed in the intent extra "data",
 * and offers the actions its status allows. onCreate builds the top bar, then initUI fills in the
 * amounts, recipient, logistics and goods list. initUI also sets up the two action buttons from
 * the order status and then from the return flag. The pay button hands the amount to
 * PayUtilActivity. The return button opens a reason dialog, which posts a return request through
 * CxhService and closes this screen when the server answers "ok".
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.R;
import com.valnofen.change.customviews.NoScrollListView;
import com.valnofen.change.cxh.adapter.OrderGoodsAdapter;
import com.valnofen.change.cxh.adapter.PpgExcpressInfoAdapter;
import com.valnofen.change.cxh.entity.OrderDetailEntity;
import com.valnofen.change.cxh.entity.OrderGoodsDetailEntity;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.UserInfoContext;

import java.util.List;

public class CXHOrderListDetailActivity extends Activity
{

	private Activity mActivity;
	private TopBarManager mTopBarManager;

	// 订单状态,订单编号,订单时间,留言
	private TextView order_state, order_num, order_time, order_beizhu_edit;
	// 付款,运费,金额,所有权益【积分】
	private TextView fukuan_money, yunfei_money, all_money;

	private TextView user_name, user_phone, addrss_con;

	private NoScrollListView order_list, order_list_content;

	private Button btn_left, btn_right;

	/**
	 * Set once in onCreate and never replaced; all display and button logic in initUI reads from
	 * it.
	 */
	private OrderDetailEntity orderInfo;
	private String orderId;
	private List<OrderGoodsDetailEntity> goodsInfo;

	// 物流
	private TextView log_name, log_num;
	private RelativeLayout logists;

	private Dialog dialog;
	private OrderGoodsAdapter goodsListAdapter;

	private PpgExcpressInfoAdapter expressAdapter;

	/**
	 * Server flag that, when "yes" or "no", overrides the left button chosen by the order status.
	 */
	private String allow_return_order;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaigo_activity_ppg_orderlist_detail);
		mActivity = this;

		// 获取订单详情传递的值
		Intent mintent = getIntent();
		// Throws if the intent carries no extras, and the cast requires "data" to hold an
		// OrderDetailEntity.
		orderInfo = (OrderDetailEntity) mintent.getExtras().getSerializable(
				"data");

		// init
		initTopBar();
		initUI();
	}

	/**
	 * @Title: initUI
	 * @Description: 数据初始化
	 */
	private void initUI()
	{
		order_state = (TextView) findViewById(R.id.order_state_value);
		order_num = (TextView) findViewById(R.id.order_num_value);
		order_time = (TextView) findViewById(R.id.order_time_value);
		order_beizhu_edit = (TextView) findViewById(R.id.order_beizhu_edit);
		fukuan_money = (TextView) findViewById(R.id.fukuan_money);
		yunfei_money = (TextView) findViewById(R.id.yunfei_money);
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);
		addrss_con = (TextView) findViewById(R.id.addrss_con);
		order_list = (NoScrollListView) findViewById(R.id.order_list);
		order_list_content = (NoScrollListView) findViewById(R.id.order_list_content);
		logists = (RelativeLayout) findViewById(R.id.logistic_layout);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);

		log_name = (TextView) findViewById(R.id.log_name);
		log_num = (TextView) findViewById(R.id.log_num);
		all_money = (TextView) findViewById(R.id.all_money);
		// 传递金额积分
		double integral = 0d;
		double goods_amount = 0;
		double order_amount = 0d;
		// Parsing stops at the first bad value, and whatever is not parsed stays 0. For example,
		// goods "50" with order "abc" gives goods_amount 50.0 and order_amount 0.
		try
		{
			goods_amount = Double.valueOf(orderInfo.getGoodsAmount());
			order_amount = Double.valueOf(orderInfo.getOrder_amount());
		}
		catch (NumberFormatException e2)
		{
			e2.printStackTrace();
		}
		// With integral at 0, a nonzero order_amount takes the second branch, so 58.5 shows ¥58.5.
		// An order_amount of 0 falls to the last branch and shows 0.0积分+¥0.0.
		if (integral != 0d && order_amount == 0d)
		{
			all_money.setText(Html
					.fromHtml("实付款：<font color='#ff6600'><big>" + integral
							+ "</big><small>积分</small></font>"));
		}
		else if (integral == 0d && order_amount != 0d)
		{
			all_money
					.setText(Html
							.fromHtml("实付款：<font color='#ff6600'><small>¥</small><big>"
									+ order_amount + "</big></font>"));
		}
		else
		{
			all_money
					.setText(Html
							.fromHtml("实付款：<font color='#ff6600'><big>"
									+ integral
									+ "</big><small>积分</small><small>+</small></font><small>¥</small><big>"
									+ order_amount + "</big>"));
		}

		// 订单状态,订单号,订单时间,留言
		order_state.setText(orderInfo.getOrderStatus());
		order_num.setText(orderInfo.getOrderNum());
		order_time.setText("下单时间：" + orderInfo.getOrderTime());
		order_beizhu_edit.setText(orderInfo.getPostscript());
		allow_return_order = orderInfo.getAllow_return_order();

		// 付款金额
		if (integral != 0d && goods_amount == 0d)
		{
			fukuan_money.setText(Html
					.fromHtml("<font color='#ff6600'><big>" + integral
							+ "</big><small>积分</small></font>"));
		}
		else if (integral == 0d && goods_amount != 0d)
		{
			fukuan_money
					.setText(Html
							.fromHtml("<font color='#ff6600'><small>¥</small><big>"
									+ goods_amount + "</big></font>"));
		}
		else
		{
			fukuan_money
					.setText(Html
							.fromHtml("<font color='#ff6600'><big>"
									+ integral
									+ "</big><small>积分</small><small>+</small></font><small>¥</small><big>"
									+ goods_amount + "</big>"));
		}
		// The shipping fee is shown as its raw string, without the parsing applied to the two
		// amounts.
		yunfei_money.setText("¥" + orderInfo.getShippingFee());

		user_name.setText(orderInfo.getRecvName());
		user_phone.setText(orderInfo.getRecvTel());
		addrss_con.setText(orderInfo.getRecvAddress());

		orderId = orderInfo.getOrderId();
		goodsInfo = orderInfo.getGoodsList();

		// 如果物流单号不为空则显示物流
		if (goodsInfo.get(0).getExpressNo() != null
				&& !"null".equals(goodsInfo.get(0).getExpressNo()))
		{
			log_name.setText("信息来源：" + goodsInfo.get(0).getExpress_name());
			log_num.setText("运单编号：" + goodsInfo.get(0).getExpressNo());

			// 订单物流
			if (!CkxTrans.isNull(goodsInfo.get(0).getExpress_content()))
			{
				expressAdapter = new PpgExcpressInfoAdapter(mActivity, CkxTrans
						.getList(goodsInfo.get(0).getExpress_content()));
				order_list_content.setAdapter(expressAdapter);
			}
		}
		else
		{
			logists.setVisibility(View.GONE);
		}

		// 判断订单状态显示相应的操作
		if ("未付款".equals(orderInfo.getOrderStatus()))
		{
			btn_left.setVisibility(View.GONE);
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setText("立即支付");
			btn_right.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 调用支付方式接口,传入金额
					Intent intent = new Intent(mActivity, PayUtilActivity.class);
					intent.putExtra("goods_name",
							goodsInfo.get(0).getGoodsName());
					// Pays goods plus shipping, so "100" and "10" send "110.0". Either string
					// being non-numeric throws NumberFormatException inside this click handler.
					intent.putExtra("order_amount", "" + (Double.valueOf(orderInfo.getGoodsAmount())
							+ Double.valueOf(orderInfo.getShippingFee())));
					// 传递积分
					intent.putExtra("integral", "0");
					intent.putExtra("order_sn", orderInfo.getOrderNum());
					// Integer.valueOf requires orderId to be a decimal integer string.
					intent.putExtra("order_id", Integer.valueOf(orderId));
					intent.putExtra("sel", 2);
					startActivity(intent);
					// Closing the detail screen means the user returns past it after paying, not
					// back to stale unpaid details.
					finish();
				}
			});
		}
		else if ("待发货".equals(orderInfo.getOrderStatus()))
		{
			btn_left.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.GONE);
			btn_left.setText("申请退单");
			btn_left.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 申请退单
					returnReasonDialog(orderId);
				}
			});
		}
		else if ("确认收货".equals(orderInfo.getOrderStatus()))
		{
			btn_left.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.GONE);
			btn_left.setText("申请退单");
			btn_left.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 申请退单
					returnReasonDialog(orderId);
				}
			});
		}
		else if ("退货".equals(orderInfo.getOrderStatus()))
		{
			btn_left.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
		}
		else if ("取消".equals(orderInfo.getOrderStatus()))
		{
			btn_left.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
		}
		else if ("已发货".equals(orderInfo.getOrderStatus()))
		{
			btn_left.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.GONE);
			btn_left.setText("申请退单");
			btn_left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 申请退单
					returnReasonDialog(orderId);
				}
			});
		}
		else
		{
			btn_left.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
		}

		// Runs after the status branches so it can override them. "yes" shows and wires the return
		// button even for statuses like 取消. Any other value leaves the status decision in place.
		if ("yes".equals(allow_return_order))
		{
			btn_left.setVisibility(View.VISIBLE);
			btn_left.setText("申请退单");
			btn_left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 申请退单
					returnReasonDialog(orderId);
				}
			});
		}
		else if ("no".equals(allow_return_order))
		{
			btn_left.setVisibility(View.GONE);
		}

		goodsListAdapter = new OrderGoodsAdapter(mActivity, goodsInfo, 2);
		order_list.setAdapter(goodsListAdapter);
	}

	// 头部初始化
	private void initTopBar()
	{
		// The left icon closes the screen, and the right icon is kept invisible so it still takes
		// its layout space.
		View view = findViewById(R.id.topbar_my);
		mTopBarManager = new TopBarManager(view, this);
		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		mTopBarManager.setChannelText(R.string.order_info);
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
	}

	// 退单理由
	private void returnReasonDialog(final String orderId)
	{
		// A fresh dialog is built on each call and stored in the field, so the commit and cancel
		// handlers dismiss the one currently shown.
		dialog = new Dialog(mActivity, R.style.myDialogTheme);
		View layout = getLayoutInflater().inflate(
				R.layout.activity_my_order_dialog, null);
		final EditText edit_msg_al = (EditText) layout
				.findViewById(R.id.edit_msg_al);
		edit_msg_al.setHint(mActivity.getString(R.string.myorder_dialog_msg));
		TextView commit = (TextView) layout.findViewById(R.id.commit);
		commit.setText("提交");

		TextView dismiss = (TextView) layout.findViewById(R.id.dismiss);
		dismiss.setText("取消");

		commit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only a completely empty box is rejected; whitespace-only text passes and is
				// submitted as the reason.
				if ("".equals(edit_msg_al.getText().toString()))
				{
					Toast.makeText(mActivity, "请您填写退货原因或者要求",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The dialog closes before the request starts, so a failure is reported only by
				// toast and the typed reason is not kept.
				dialog.dismiss();
				ComitExitOrder(orderId, edit_msg_al.getText().toString());
			}
		});

		dismiss.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * @Title: ComitExitOrder
	 * @Description: 提交退单申请
	 * @param orderId
	 * @param reason
	 */
	private void ComitExitOrder(final String orderId, final String reason)
	{
		HttpUtil.postTask(this, new HttpUtil.NetTask<String>()
		{
			@Override
			public String execute() throws Exception
			{
				// The user id is read when the task runs, not when the dialog was submitted.
				String ID = UserInfoContext.getAigo_ID(mActivity);
				return CxhService.getInstance().newMyOrderReturnApply(ID,
						orderId, reason);
			}
		}, new HttpUtil.UiTask<String>()
		{

			@Override
			public void execute(String result, Exception e)
			{
				try
				{
					// A null or empty result, including one caused by a request exception, shows
					// the failure message too.
					if (!CkxTrans.isNull(result))
					{
						// Success needs the parsed map's "code" to be exactly "ok". Finishing then
						// removes the now-outdated detail screen.
						if ("ok".equals(CkxTrans.getMap(result).get("code")))
						{
							Toast.makeText(getApplicationContext(),
									"您的退单申请已经提交。", Toast.LENGTH_LONG).show();
							CXHOrderListDetailActivity.this.finish();
						}
						else
						{
							Toast.makeText(getApplicationContext(), "您的退单申请提交失败",
									Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), "您的退单申请提交失败",
								Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e2)
				{
					// Parsing errors in the result land here and give the same failure toast as a
					// non-ok code.
					e2.printStackTrace();
					Toast.makeText(getApplicationContext(), "您的退单申请提交失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}, false);
	}
}
