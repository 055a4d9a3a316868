/*
 * Stand-in of the app's business server, for the tests and the README start command (see StubServer):
 * commodity and service orders (lists, detail, the status moves of each action, shipping, pictures,
 * logs), their counts, arbitration.
 *
 * order_status, commodity orders (order_type "1" sale, "2" rent): 1 to confirm, 2 to pay, 3 to ship,
 * 4 to receive (rent: to return), 7 to review, 8 done, 9 after-sales, 6 cancelled, 17 refunded.
 * Service orders: 1 to confirm, 15 to pay, 16 to depart (is_setout "1" once departed), 5 arrived,
 * 25 to settle, 7 to review, 8 done, 9 after-sales, 6 cancelled, 17 refunded.
 * The provider of an order is its ser_user_id, the customer its emp_user_id.
 */
package com.oblania.stubserver;

import static com.oblania.stubserver.StubServer.*;

import java.util.List;
import java.util.Map;

class Orders {

	/** OrderNumberBean field and the order_status it counts, commodity orders and service orders. */
	private static final String[][] COMMODITY_COUNTS = { { "confirm", "1" }, { "payment", "2" }, { "send", "3" },
			{ "receive", "4" }, { "back", "4" }, { "eval", "7" }, { "success", "8" }, { "sale_service", "9" } };
	private static final String[][] SERVICE_COUNTS = { { "confirm", "1" }, { "payment", "15" }, { "send", "16" },
			{ "receive", "5" }, { "settlement", "25" }, { "eval", "7" }, { "success", "8" }, { "sale_service", "9" } };

	private final StubServer s;

	Orders(StubServer s) {
		this.s = s;
	}

	/** Whether the call is about a service order, read from its type and its order_type/method_type. */
	private static boolean isService(Req r) {
		switch (r.type) {
		case 10: case 11: case 68:
			return "2".equals(r.get("order_type"));
		case 74: case 77:
			return "3".equals(r.get("order_type"));
		case 70:
			return "3".equals(r.get("method_type"));
		case 37: case 76: case 80: case 81: case 82: case 95: case 108: case 109:
			return true;
		default:
			return false;
		}
	}

	private static String table(boolean service) {
		return service ? "service_order" : "commodity_order";
	}

	/** The order named by order_id, looked up first in the table that the call is about. */
	private Map<String, Object> order(Req r) {
		String id = r.need("order_id");
		boolean service = isService(r);
		Map<String, Object> o = s.find(table(service), "order_id", id);
		if (o == null) {
			o = s.need(table(!service), "订单不存在", "order_id", id);
		}
		return o;
	}

	private boolean inService(Map<String, Object> order) {
		return s.rows("service_order").contains(order);
	}

	/** Sets one field of the order: the status moves and the simple changes (37, 67, 80, 82, 85, 89, 108, 109). */
	Object update(Req r, String field, Object value) {
		order(r).put(field, value);
		return row();
	}

	/** 55: a new freight moves the order's total (allprice) by the difference. */
	Object freight(Req r) {
		Map<String, Object> o = order(r);
		String price = r.need("price");
		o.put("allprice", fmt(money(o.get("allprice")).add(money(price)).subtract(money(o.get("fre_price")))));
		o.put("fre_price", price);
		return row();
	}

	Object list(Req r) {
		String type = r.get("order_type"), status = r.get("order_status");
		String uid = r.need("user_id");
		status = status.isEmpty() || status.equals("0") ? null : status;
		if (type.equals("3")) {
			return page(r, newest(s.where("service_order", "ser_user_id", uid, "order_status", status)));
		}
		return page(r, newest(s.where("commodity_order", "ser_user_id", uid, "order_type",
				type.isEmpty() || type.equals("0") ? null : type, "order_status", status)));
	}

	Object awaitingConfirmation(Req r) {
		return page(r, newest(s.where("service_order", "ser_user_id", r.need("user_id"), "order_status", "1")));
	}

	Object delete(Req r) {
		Map<String, Object> o = order(r);
		s.rows(inService(o) ? "service_order" : "commodity_order").remove(o);
		r.message = "删除成功";
		return row();
	}

	/** OrderDetailBean / ServiceOrderDetailBean: the order with its shop name, delivery method and log lines. */
	Object detail(Req r) {
		Map<String, Object> o = order(r);
		Map<String, Object> v = copy(o);
		Map<String, Object> shop = s.find("shop", "shop_id", o.get("shop_id"));
		if (shop == null) {
			shop = map(s.find("shop", "user_id", o.get("ser_user_id")));
		}
		v.put("shop_name", str(shop.get("shop_name")));
		v.put(inService(o) ? "dealList" : "logistics", s.where("log", "order_id", o.get("order_id")));
		if (!inService(o)) {
			v.put("distribution_name", str(map(s.find("distribution", "distribution_id", o.get("distribution_id")))
					.get("distribution_name")));
		}
		return v;
	}

	Object deliveryMethod(Req r) {
		Map<String, Object> d = s.need("distribution", "配送方式不存在", "distribution_id", r.need("distribution_id"));
		Map<String, Object> o = order(r);
		o.put("distribution_id", d.get("distribution_id"));
		o.put("distribution_name", d.get("distribution_name"));
		return row();
	}

	/** Cancel (68): status 6 and the reason. */
	Object cancel(Req r) {
		Map<String, Object> o = order(r);
		o.put("order_status", "6");
		o.put("cancel_reason", r.get("content"));
		r.message = "订单已取消";
		return row();
	}

	/** Forced cancel (74): cancelled, and the bond (price, from 73) taken from the provider's balance. */
	Object forceCancel(Req r) {
		Map<String, Object> u = s.accounts.user(r);
		cancel(r);
		s.accounts.spend(u, money(r.need("price")), "强制取消订单扣除保证金（订单" + r.get("order_id") + "）");
		return row();
	}

	/** The order's bond: its own bond field, else the seed setting order_bond. */
	Object bond(Req r) {
		Map<String, Object> o = order(r);
		return row("price", str(o.get("bond")).isEmpty() ? s.setting("order_bond") : str(o.get("bond")));
	}

	Object extendShipping(Req r) {
		Map<String, Object> o = order(r);
		o.put("extend_time", r.need("time"));
		o.put("extend_content", r.get("content"));
		r.message = "已申请延长时间，等待买家确认";
		return row();
	}

	Object moreServiceTime(Req r) {
		Map<String, Object> o = order(r);
		o.put("extend_status", "1");
		o.put("extend_minute", r.need("minute"));
		o.put("extend_content", r.get("content"));
		r.message = "已申请延长服务时间，等待雇主确认";
		return row();
	}

	/** Remind to pay (70): a system message to the customer. */
	Object remind(Req r) {
		Map<String, Object> o = order(r);
		s.add("message", row("user_id", r.need("emp_user_id"), "message_type", "1", "title", "付款提醒", "content",
				"您的订单" + o.get("order_id") + "尚未付款，请尽快付款", "create_time", now()));
		r.message = "已提醒买家付款";
		return row();
	}

	/** Ship (71): courier and waybill; the order moves to "to receive" (4). */
	Object ship(Req r) {
		Map<String, Object> express = s.need("express", "快递公司不存在", "com", r.need("com"));
		Map<String, Object> o = order(r);
		o.put("com", express.get("com"));
		o.put("com_name", express.get("com_name"));
		o.put("awb_num", r.need("awb_num"));
		o.put("order_status", "4");
		r.message = "发货成功";
		return row();
	}

	Object shipment(Req r) {
		Map<String, Object> o = order(r);
		return row("com", str(o.get("com")), "awb_num", str(o.get("awb_num")));
	}

	/** Delivery pictures (78): kept on the order; a first shipment (3) moves it on to 4, as 71 does. */
	Object shipPictures(Req r) {
		Map<String, Object> o = order(r);
		o.put("deliverPictureList", jsonList(r.get("image_urls")));
		if ("3".equals(str(o.get("order_status")))) {
			o.put("order_status", "4");
		}
		return row();
	}

	Object shippingPictures(Req r) {
		return castList(order(r).get("deliverPictureList"));
	}

	/** Rate the buyer (77): a buyer_eval row, and the order is done (8). */
	Object rateBuyer(Req r) {
		Map<String, Object> o = order(r);
		s.add("buyer_eval", row("order_id", o.get("order_id"), "emp_user_id", r.need("emp_user_id"), "ser_user_id",
				r.get("ser_user_id"), "order_type", r.get("order_type"), "level", r.need("level"), "content",
				r.get("content"), "create_time", now()));
		o.put("order_status", "8");
		r.message = "评价成功";
		return row();
	}

	Object returnDeposit(Req r) {
		Map<String, Object> o = order(r);
		o.put("is_return", "1");
		o.put("returnPrice", fmt(money(r.need("price"))));
		r.message = "押金已退还";
		return row();
	}

	Object tradeLog(Req r) {
		Map<String, Object> o = order(r);
		s.add("log", row("order_id", o.get("order_id"), "time", now(), "context", r.need("content")));
		return row();
	}

	/** 81 (service) and 84 (commodity): an arbitration of the order with the reason and pictures. */
	Object openArbitration(Req r) {
		Map<String, Object> o = order(r);
		boolean service = inService(o);
		if (s.find("arbitration", "order_id", o.get("order_id")) != null) {
			throw new Fail("该订单已申请仲裁");
		}
		Map<String, Object> buyer = map(s.find("user", "user_id", o.get("emp_user_id")));
		s.add("arbitration", row("order_id", o.get("order_id"), "user_id", o.get("ser_user_id"),
				"order_num", first(o.get("order_num"), o.get("order_id")),
				"user_name", first(buyer.get("user_name"), o.get("user_name"), o.get("receive_username")),
				"header_url", first(buyer.get("header_url"), o.get("emp_header_url"), o.get("header_url")),
				"after_sales_type", service ? "2" : "1", "reason", r.need("content"),
				"pictureList", jsonList(r.get("image_urls")), "title", str(o.get("title")),
				"bid_num", str(o.get("bid_num")), "detail_demind", str(o.get("bz")), "create_time", now()));
		r.message = "仲裁申请已提交";
		return row();
	}

	Object arbitrations(Req r) {
		return page(r, newest(s.where("arbitration", "user_id", r.need("user_id"))));
	}

	Object arbitration(Req r) {
		return s.need("arbitration", "仲裁不存在", "order_id", r.need("order_id"), "after_sales_type",
				r.get("after_sales_type").isEmpty() ? null : r.get("after_sales_type"));
	}

	/** OrderNumberListBean: the user's orders counted per status. */
	Object counts(Req r) {
		String uid = r.need("user_id");
		return row("produce_sale_map", count(s.where("commodity_order", "ser_user_id", uid, "order_type", "1"), COMMODITY_COUNTS),
				"produce_rent_map", count(s.where("commodity_order", "ser_user_id", uid, "order_type", "2"), COMMODITY_COUNTS),
				"service_map", count(s.where("service_order", "ser_user_id", uid), SERVICE_COUNTS));
	}

	private static Map<String, Object> count(List<Map<String, Object>> orders, String[][] fields) {
		Map<String, Object> counts = row();
		for (String[] f : fields) {
			int n = 0;
			for (Map<String, Object> o : orders) {
				n += f[1].equals(str(o.get("order_status"))) ? 1 : 0;
			}
			counts.put(f[0], n);
		}
		return counts;
	}

	/** LayoutIsVisiblBean: a section shows when the user offers that kind (sale, rent, service) or has such orders. */
	Object sections(Req r) {
		String uid = r.need("user_id");
		return row("issaleorder", !s.where("commodity", "user_id", uid, "is_sale", "1").isEmpty()
				|| !s.where("commodity_order", "ser_user_id", uid, "order_type", "1").isEmpty(),
				"isrentorder", !s.where("commodity", "user_id", uid, "is_rent", "1").isEmpty()
				|| !s.where("commodity_order", "ser_user_id", uid, "order_type", "2").isEmpty(),
				"isserverorder", !s.where("service", "user_id", uid).isEmpty()
				|| !s.where("service_order", "ser_user_id", uid).isEmpty());
	}
}
