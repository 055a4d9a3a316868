package com.oblania.utils;

/**
 * What an order list's buttons ask of the screen that shows the list (OrderListAdapter and
 * ServiceOrderListAdapter call it when a dialog is confirmed; OrderFragment and
 * ServiceOrderFragment send the requests).
 */
public interface OnOrderButtonListener {

	/** 更改订单状态: move the order to orderStatus. */
	void onDetermineOrder(String orderStatus, String orderId);

	/** 取消订单, with the reason typed. */
	void onCancelOrder(String content, String orderId);

	/** 催款: remind the buyer to pay. */
	void onReminderMoney(String empUserId, String orderId, String method_type);

	/** 延长时间: time hours more, with the reason typed. */
	void onExtendedTime(String empUserId, String orderId, String content, int time);

	/** 强制取消: cancel, giving up the bond price. */
	void onCompulsoryCancelOrder(String userId, String content, String price, String orderId, String order_type);

	/** 删除订单 */
	void onDelectOrder(String orderId);

	/** 评价买家: level "5", "3" or "0". */
	void onEvaluation(String empUserId, String content, String level, String orderId, String orderType);

	/** 服务完成 */
	void onServiceCompletion(String empUserId, String orderId);

	/** 确认退款 */
	void onConfirmationRefund(String orderId);

	/** 服务商确认订单 */
	void onConfirmOrder(String orderId);

	/** 服务商出发 */
	void onStarting(String orderId);

	/** 退押金: give back price of the deposit. */
	void onReturnDeposit(String orderId, String price);
}
