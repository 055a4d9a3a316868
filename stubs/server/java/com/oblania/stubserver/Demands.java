/*
 * Stand-in of the app's business server, for the tests and the README start command (see StubServer):
 * customers' demands (tenders) and the provider's bids on them, other providers' quotes, customer
 * profiles and system messages.
 * Demands, customers and messages are made by the customers' app: tests add them with insert().
 */
package com.oblania.stubserver;

import static com.oblania.stubserver.StubServer.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Demands {

	private final StubServer s;

	Demands(StubServer s) {
		this.s = s;
	}

	/** A filter value that means "any": "", "0" or "不限". */
	private static String any(String v) {
		return v.isEmpty() || v.equals("0") || v.equals("不限") ? null : v;
	}

	/** 34: demands filtered by foreign_type, business_way, budget (wed_budget at most price) and address. */
	Object list(Req r) {
		String price = any(r.get("price")), address = any(r.get("address"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : newest(s.where("demand", "foreign_type", any(r.get("foreign_type")),
				"business_way", any(r.get("business_way"))))) {
			int budget = num(d.get("wed_budget"));
			if ((price == null || budget > 0 && budget <= num(price))
					&& (address == null || str(d.get("address")).contains(address))) {
				out.add(d);
			}
		}
		return page(r, out);
	}

	Object detail(Req r) {
		return s.need("demand", "需求不存在", "order_id", r.need("order_id"));
	}

	/**
	 * 39: one bid per provider and demand; the demand's bidnum goes up by one. Price "0" on a demand with a
	 * fixed price (wed_budget) is the one-click bid: it takes that price.
	 */
	Object bid(Req r) {
		Map<String, Object> u = s.accounts.user(r);
		Map<String, Object> d = s.need("demand", "需求不存在", "order_id", r.need("foreign_id"));
		if (s.find("bid", "foreign_id", d.get("order_id"), "user_id", u.get("user_id")) != null) {
			throw new Fail("您已经投过标了");
		}
		BigDecimal price = money(r.get("price"));
		if (price.signum() == 0 && money(d.get("wed_budget")).signum() > 0) {
			price = money(d.get("wed_budget"));
		}
		s.add("bid", row("user_id", u.get("user_id"), "shop_id", u.get("shop_id"), "foreign_id", d.get("order_id"),
				"price", fmt(price), "create_time", now()));
		d.put("bidnum", num(d.get("bidnum")) + 1);
		r.message = "投标成功";
		return row();
	}

	/** 99: the demands that the user bid on, latest bid first. */
	Object myBids(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : newest(s.where("bid", "user_id", r.need("user_id")))) {
			Map<String, Object> d = s.find("demand", "order_id", b.get("foreign_id"));
			if (d != null) {
				out.add(d);
			}
		}
		return page(r, out);
	}

	/** 110: the bids on the demand as MerchantQuotationBean, with the bidder's shop. */
	Object quotes(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : newest(s.where("bid", "foreign_id", r.need("order_id")))) {
			Map<String, Object> shop = map(s.find("shop", "shop_id", b.get("shop_id")));
			out.add(row("shop_name", str(shop.get("shop_name")), "header_url", str(shop.get("header_url")),
					"create_time", b.get("create_time"), "price", b.get("price")));
		}
		return page(r, out);
	}

	/** 33: the customer, with the number of orders between them and the provider and the provider's ratings of them. */
	Object customer(Req r) {
		String emp = r.need("emp_user_id"), ser = r.get("ser_user_id");
		Map<String, Object> v = copy(s.need("user", "用户不存在", "user_id", emp));
		v.put("order_num", s.where("commodity_order", "emp_user_id", emp, "ser_user_id", ser).size()
				+ s.where("service_order", "emp_user_id", emp, "ser_user_id", ser).size());
		List<Map<String, Object>> ratings = s.where("buyer_eval", "emp_user_id", emp);
		if (!ratings.isEmpty()) {
			v.put("niceevalpercent", Goods.goodPercent(ratings) + "%");
		}
		for (String k : new String[] { "level", "emp_level", "ser_level" }) {
			v.put(k, num(v.get(k)));
		}
		v.remove("password");
		return v;
	}

	Object messages(Req r) {
		return page(r, newest(s.where("message", "user_id", r.need("user_id"), "message_type",
				any(r.get("message_type")))));
	}
}
