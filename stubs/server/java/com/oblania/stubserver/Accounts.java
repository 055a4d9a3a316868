/*
 * Stand-in of the app's business server, for the tests and the README start command (see StubServer):
 * accounts (SMS codes, register, log in, passwords, phone binding, sub-accounts, certification,
 * shop-opening checklist), the shop, skills and wedding cars, and money (balance lines, withdrawal,
 * bank card).
 */
package com.oblania.stubserver;

import static com.oblania.stubserver.StubServer.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each handler reads its request through Req (need for fields it requires, get otherwise), changes
 * rows in the StubServer's tables, may set r.message for the reply and returns the reply body; a
 * refusal throws Fail with the text shown to the user.
 */
class Accounts {

	/** foreign_type of a skill and its key in SkillProfileBean; the wedding car ("car") is kept apart. */
	private static final String[][] SKILLS = { { "1", "plan" }, { "3", "plan_whole" }, { "4", "compere" },
			{ "5", "makeup" }, { "6", "photo" }, { "7", "scenes" }, { "8", "camera" } };

	/**
	 * All rows live in this server's tables; this class keeps no state of its own.
	 */
	private final StubServer s;

	Accounts(StubServer s) {
		this.s = s;
	}

	// ---------------------------------------------------------------- users

	/** The provider (user_type "1") who logs in with this account. */
	private Map<String, Object> provider(String account) {
		return s.find("user", "account", account, "user_type", "1");
	}

	Map<String, Object> user(Req r) {
		// Every handler that acts for "the user" goes through here, so a missing or unknown
		// user_id fails the same way everywhere.
		return s.need("user", "用户不存在", "user_id", r.need("user_id"));
	}

	/** A new provider; a main account (shopId null) gets its own new shop. */
	private Map<String, Object> newUser(String account, String mobile, String password, String name, String parentId,
			String shopId) {
		// A new provider starts uncertified (status 0) with a balance of "0.00" and a random hex
		// token.
		Map<String, Object> u = s.add("user", row("account", account, "password", password, "user_name", name,
				"mobile", mobile, "header_url", "", "user_type", "1", "status", 0, "parent_id", parentId,
				"balance", "0.00", "token", Long.toHexString(s.random.nextLong()), "group_id", "1", "user_id_qq", "",
				"user_id_weixin", "", "view_price_status", "0", "shop_id", shopId));
		// the chat service's token names the user it connects
		u.put("token", u.get("user_id") + ":" + u.get("token"));
		// A sub-account passes its parent's shop_id and so shares that shop; only a main account
		// gets a new level-1, non-VIP shop.
		if (shopId == null) {
			Map<String, Object> shop = s.add("shop", row("user_id", u.get("user_id"), "shop_name", name,
					"header_url", "", "shop_summary", "", "shop_mobile", mobile, "level", 1, "is_vip", 0, "postage", "",
					"isPostage", false, "pictureList", new ArrayList<Object>(), "create_time", now()));
			u.put("shop_id", shop.get("shop_id"));
		}
		return u;
	}

	private void checkCode(String mobile, String code) {
		// With no code sent to this mobile the lookup gives null and the check fails; a sent code
		// stays valid until the next sendCode for that mobile replaces it.
		if (!code.equals(s.smsCodes.get(mobile))) {
			throw new Fail("验证码错误");
		}
	}

	Object sendCode(Req r) {
		String mobile = r.need("mobile");
		// method_type "1" is sending for registration, so a registered number is refused only
		// then; other purposes, such as a password reset, need the number to exist.
		if ("1".equals(r.get("method_type")) && provider(mobile) != null) {
			throw new Fail("该手机号已注册");
		}
		// nextInt gives 0 to 999999 and %06d pads it to six digits, e.g. 4821 becomes "004821".
		s.smsCodes.put(mobile, String.format("%06d", s.random.nextInt(1000000)));
		r.message = "验证码已发送";
		return row();
	}

	Object register(Req r) {
		String mobile = r.need("mobile");
		if (provider(mobile) != null) {
			throw new Fail("该手机号已注册");
		}
		checkCode(mobile, r.need("code"));
		r.message = "注册成功";
		// Registration uses the mobile as account and name; parent_id "0" marks a main account.
		return newUser(mobile, mobile, r.need("password"), mobile, "0", null);
	}

	Object resetPassword(Req r) {
		Map<String, Object> u = provider(r.need("mobile"));
		if (u == null) {
			throw new Fail("该手机号未注册");
		}
		checkCode(r.get("mobile"), r.need("code"));
		u.put("password", r.need("password"));
		r.message = "密码重置成功";
		return row();
	}

	Object login(Req r) {
		Map<String, Object> u;
		// login_type "2" is a third-party sign-in, matched on user_id_qq whatever the platform;
		// the first sign-in creates a provider with empty account, mobile and password.
		if ("2".equals(r.get("login_type"))) {
			String openid = r.need("openid");
			u = s.find("user", "user_id_qq", openid);
			if (u == null) {
				u = newUser("", "", "", r.get("user_name").isEmpty() ? "用户" + openid : r.get("user_name"), "0", null);
				u.put("user_id_qq", openid);
			}
		} else {
			// A password sign-in needs a provider whose account equals the sent mobile, so a
			// sub-account signs in with its own account name in that field.
			u = provider(r.need("mobile"));
			if (u == null) {
				throw new Fail("该账号未注册");
			}
			if (!str(u.get("password")).equals(r.get("password"))) {
				throw new Fail("密码错误");
			}
		}
		// Location is stored only when the client sends a longitude.
		if (!r.get("longitude").isEmpty()) {
			u.put("longitude", r.get("longitude"));
			u.put("latitude", r.get("latitude"));
		}
		// an approved certification gives its status: 2 personal (check_type "1"), 4 enterprise
		Map<String, Object> c = s.find("certification", "user_id", u.get("user_id"), "status", "2");
		if (c != null) {
			u.put("status", "1".equals(str(c.get("check_type"))) ? 2 : 4);
		}
		r.message = "登录成功";
		return u;
	}

	Object changePassword(Req r) {
		Map<String, Object> u = user(r);
		if (!str(u.get("password")).equals(r.need("oldpassword"))) {
			throw new Fail("原密码错误");
		}
		u.put("password", r.need("newpassword"));
		r.message = "密码修改成功";
		return row();
	}

	Object bindPhone(Req r) {
		Map<String, Object> u = user(r);
		String mobile = r.need("mobile");
		checkCode(mobile, r.need("code"));
		u.put("mobile", mobile);
		// A third-party user binding a phone gets the mobile as account, so later password
		// sign-ins with that mobile find it.
		if (str(u.get("account")).isEmpty()) {
			u.put("account", mobile);
		}
		r.message = "绑定成功";
		return row();
	}

	Object subAccounts(Req r) {
		// Sub-accounts are the users whose parent_id is this user's id.
		return s.where("user", "parent_id", r.need("user_id"));
	}

	Object addSubAccount(Req r) {
		Map<String, Object> parent = user(r);
		String account = r.need("account");
		if (provider(account) != null) {
			throw new Fail("该账号已存在");
		}
		r.message = "添加成功";
		// The parent's shop_id makes newUser skip creating a shop, so the sub-account works in the
		// parent's shop.
		return newUser(account, "", r.need("password"), r.get("user_name"), str(parent.get("user_id")),
				str(parent.get("shop_id")));
	}

	// ---------------------------------------------------------------- certification, checklist

	Object certify(Req r) {
		Map<String, Object> u = user(r);
		// Each user keeps one certification: a new submission overwrites type and pictures and
		// resets status to "1", pending, while login only reads an approved "2".
		Map<String, Object> c = s.find("certification", "user_id", u.get("user_id"));
		if (c == null) {
			c = s.add("certification", row("user_id", u.get("user_id")));
		}
		c.put("check_type", r.need("check_type"));
		c.put("picList", jsonList(r.need("image_urls")));
		c.put("status", "1");
		c.put("content", "");
		c.put("create_time", now());
		r.message = "提交成功，请等待审核";
		return u;
	}

	Object certImages(Req r) {
		String checkType = r.get("check_type");
		Map<String, Object> c = s.find("certification", "user_id", r.need("user_id"), "check_type",
				checkType.isEmpty() ? null : checkType);
		// A user who never submitted gets an empty picture list rather than a failure.
		return c == null ? new ArrayList<Object>() : castList(c.get("picList"));
	}

	/**
	 * Shop-opening checklist: phone bound, bond paid (user field bond_paid), shop summary written, certification;
	 * a sub-account works in its main account's shop, so it gets the main account's checklist.
	 */
	Object checklist(Req r) {
		Map<String, Object> u = user(r);
		// parent_id other than "0" means a sub-account, whose checklist is its main account's.
		if (!"0".equals(str(u.get("parent_id")))) {
			u = s.need("user", "用户不存在", "user_id", u.get("parent_id"));
		}
		Map<String, Object> shop = s.find("shop", "shop_id", u.get("shop_id"));
		Map<String, Object> c = s.find("certification", "user_id", u.get("user_id"));
		// addname is 4 when nothing was ever submitted, otherwise the certification's own status.
		Map<String, Object> nameAuth = row("addname", c == null ? 4 : num(c.get("status")), "info", c == null ? null
				: row("status", str(c.get("status")), "content", str(c.get("content")), "check_type", str(c.get("check_type"))));
		return row("ismobileauth", !str(u.get("mobile")).isEmpty(), "isbondauth", truth(u.get("bond_paid")),
				"isshopdetailauth", shop != null && !str(shop.get("shop_summary")).isEmpty(), "isnameauth", nameAuth);
	}

	// ---------------------------------------------------------------- shop

	private Map<String, Object> shop(Req r) {
		return s.need("shop", "店铺不存在", "shop_id", r.need("shop_id"));
	}

	/** ShopsBean: the stored shop with its delivery methods, finished orders and share of good reviews. */
	Map<String, Object> shopView(Map<String, Object> shop) {
		Map<String, Object> v = copy(shop);
		Map<String, Object> prices = map(v.remove("distribution"));
		List<Map<String, Object>> dis = new ArrayList<Map<String, Object>>();
		// Every delivery method is listed; only those the shop saved carry price and bssId, e.g.
		// saved {"2":"10"} gives method 2 the price "10".
		for (Map<String, Object> d : s.rows("distribution")) {
			Map<String, Object> m = row("distribution_id", d.get("distribution_id"), "distribution_name",
					d.get("distribution_name"));
			if (prices.containsKey(str(d.get("distribution_id")))) {
				m.put("price", prices.get(str(d.get("distribution_id"))));
				m.put("bssId", shop.get("shop_id"));
			}
			dis.add(m);
		}
		v.put("disList", dis);
		Object owner = shop.get("user_id");
		// Finished orders are those in status "8" in both order tables where the shop's owner is
		// the serving user.
		v.put("doneOrderNum", s.where("commodity_order", "ser_user_id", owner, "order_status", "8").size()
				+ s.where("service_order", "ser_user_id", owner, "order_status", "8").size());
		List<Map<String, Object>> evals = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : s.where("commodity", "shop_id", shop.get("shop_id"))) {
			evals.addAll(s.where("eval", "foreign_id", c.get("produce_id"), "kind", "commodity"));
		}
		for (Map<String, Object> c : s.where("service", "shop_id", shop.get("shop_id"))) {
			evals.addAll(s.where("eval", "foreign_id", c.get("service_id"), "kind", "service"));
		}
		// Without any review the share is "" rather than "0%".
		v.put("niceevalpercent", evals.isEmpty() ? "" : Goods.goodPercent(evals) + "%");
		return v;
	}

	Object shopOfUser(Req r) {
		Map<String, Object> u = user(r);
		return shopView(s.need("shop", "店铺不存在", "shop_id", u.get("shop_id")));
	}

	Object news(Req r) {
		return page(r, newest(s.where("news", "user_id", r.need("user_id"))));
	}

	Object saveShopProfile(Req r) {
		Map<String, Object> shop = shop(r);
		shop.put("shop_summary", r.get("content"));
		shop.put("pictureList", jsonList(r.get("image_urls")));
		r.message = "保存成功";
		return row();
	}

	Object saveShopPhone(Req r) {
		shop(r).put("shop_mobile", r.need("mobile"));
		r.message = "保存成功";
		return row();
	}

	/** header_url comes as an IMG JSON string: the shop keeps its first key. */
	Object updateShopHead(Req r) {
		Map<String, Object> shop = s.need("shop", "店铺不存在", "shop_id", user(r).get("shop_id"));
		if (!r.get("shop_name").isEmpty()) {
			shop.put("shop_name", r.get("shop_name"));
		}
		String head = r.get("header_url");
		if (!head.isEmpty()) {
			// A value beginning with "[" is parsed as a JSON list and its first URL kept; any
			// other value is stored as sent.
			shop.put("header_url", head.trim().startsWith("[") ? firstUrl(jsonList(head)) : head);
		}
		r.message = "修改成功";
		return row();
	}

	/** shopSetting "distribution_id:price,...": the shop's delivery methods and their prices. */
	Object saveDistribution(Req r) {
		Map<String, Object> shop = shop(r);
		Map<String, Object> prices = new LinkedHashMap<String, Object>();
		// Example: "2:10, 3" gives {"2":"10","3":"0"}; an unknown id fails inside the loop, before
		// the shop's map is replaced, so the shop keeps its old methods.
		for (String pair : r.need("shopSetting").split(",")) {
			String[] p = pair.split(":");
			s.need("distribution", "配送方式不存在", "distribution_id", p[0].trim());
			prices.put(p[0].trim(), p.length > 1 ? p[1].trim() : "0");
		}
		shop.put("distribution", prices);
		r.message = "保存成功";
		return row();
	}

	/** postage is the free-shipping threshold: a shop without free shipping keeps none (""). */
	Object freeShipping(Req r) {
		Map<String, Object> shop = shop(r);
		boolean on = "true".equals(r.get("isPostage"));
		// Only the exact text "true" turns free shipping on; otherwise the threshold is cleared,
		// e.g. "true" with postage "99" keeps "99".
		shop.put("postage", on ? r.get("postage") : "");
		shop.put("isPostage", on);
		r.message = "保存成功";
		return row();
	}

	// ---------------------------------------------------------------- skills and wedding cars

	/** The produce_type_children_ids that the shop marked for one skill (46). */
	private List<String> marks(Object shopId, String foreignType) {
		List<String> ids = new ArrayList<String>();
		Map<String, Object> m = s.find("skill", "shop_id", shopId, "foreign_type", foreignType);
		// mark is a comma list; blanks are dropped, e.g. "12, ,15" gives ["12","15"], and a shop
		// with no row for the skill gets none.
		for (String id : m == null ? new String[0] : str(m.get("mark")).split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	Object skillSpecs(Req r) {
		String type = r.need("foreign_type");
		return Goods.specs(s.where("skill_spec", "foreign_type", type), marks(r.need("shop_id"), type), false);
	}

	Object saveMarks(Req r) {
		String shopId = r.need("shop_id"), type = r.need("foreign_type");
		// One skill row per shop and foreign_type; saving again replaces its whole mark list.
		Map<String, Object> m = s.find("skill", "shop_id", shopId, "foreign_type", type);
		if (m == null) {
			m = s.add("skill", row("shop_id", shopId, "user_id", r.get("user_id"), "foreign_type", type));
		}
		m.put("mark", r.get("mark"));
		r.message = "保存成功";
		return row();
	}

	/** SkillProfileBean: for each skill whether it is set and the names of its marks; cars as one line each. */
	Object skillOverview(Req r) {
		String shopId = r.need("shop_id");
		Map<String, Object> profile = new LinkedHashMap<String, Object>();
		for (String[] skill : SKILLS) {
			List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : Goods.specs(s.where("skill_spec", "foreign_type", skill[0]), marks(shopId, skill[0]), true)) {
				for (Map<String, Object> c : castList(g.get("childrenlist"))) {
					tags.add(row("content", c.get("produce_type_children_name")));
				}
			}
			// Example: for "makeup" the keys are makeup_result and makeup_list, and the result is
			// true once any marked name was found.
			profile.put(skill[1], row(skill[1] + "_result", !tags.isEmpty(), skill[1] + "_list", tags));
		}
		List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : cars(shopId)) {
			cars.add(row("content", c.get("car_name") + " " + c.get("car_type") + " " + c.get("car_year") + " " + c.get("color_name")));
		}
		profile.put("car", row("car_result", !cars.isEmpty(), "car_list", cars));
		return profile;
	}

	/** car_id [{"car_id":model}] and car_color_id [{"car_color_id":id},...]: one stored car per model. */
	Object addCar(Req r) {
		String shopId = r.need("shop_id");
		List<String> colors = new ArrayList<String>();
		// All colours are checked before any car is stored, so an unknown colour adds nothing;
		// each listed model then gets its own row with the same colours.
		for (Map<String, Object> c : jsonList(r.get("car_color_id"))) {
			colors.add(str(s.need("car_color", "颜色不存在", "id", c.get("car_color_id")).get("id")));
		}
		for (Map<String, Object> c : jsonList(r.need("car_id"))) {
			s.need("car_model", "车型不存在", "car_id", c.get("car_id"));
			s.add("shop_car", row("shop_id", shopId, "user_id", r.get("user_id"), "car_id", str(c.get("car_id")),
					"color_ids", colors));
		}
		r.message = "添加成功";
		return row();
	}

	Object myCars(Req r) {
		return cars(r.need("shop_id"));
	}

	/** WeddingCarBean of each of the shop's cars: brand, model, year and colour names joined with "、". */
	private List<Map<String, Object>> cars(Object shopId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : s.where("shop_car", "shop_id", shopId)) {
			Map<String, Object> model = map(s.find("car_model", "car_id", c.get("car_id")));
			// The brand is found by matching car_brand's car_id to the model's brand_id.
			Map<String, Object> brand = map(s.find("car_brand", "car_id", model.get("brand_id")));
			StringBuilder colors = new StringBuilder();
			for (Object id : c.get("color_ids") == null ? new ArrayList<Object>() : (List<?>) c.get("color_ids")) {
				Map<String, Object> color = s.find("car_color", "id", id);
				if (color != null) {
					// Colour ids no longer in car_color are skipped; e.g. red and white give
					// "红、白".
					colors.append(colors.length() == 0 ? "" : "、").append(str(color.get("color_name")));
				}
			}
			out.add(row("id", c.get("id"), "car_id", c.get("car_id"), "car_name", str(brand.get("car_name")),
					"car_type", str(model.get("car_type")), "car_year", str(model.get("car_year")), "color_name",
					colors.toString()));
		}
		return out;
	}

	// ---------------------------------------------------------------- money

	Object balanceLines(Req r) {
		return page(r, newest(s.where("expenditure", "user_id", r.need("user_id"))));
	}

	Object withdraw(Req r) {
		Map<String, Object> u = user(r);
		BigDecimal price = money(r.need("price"));
		// Zero or negative amounts are refused first, then more than the balance, e.g. a balance
		// of 100.00 refuses 100.01 but allows 100.00.
		if (price.signum() <= 0) {
			throw new Fail("请输入正确的提现金额");
		}
		if (price.compareTo(money(u.get("balance"))) > 0) {
			throw new Fail("余额不足");
		}
		spend(u, price, "提现");
		r.message = "提现申请已提交";
		return row();
	}

	/** Lowers the user's balance and writes the expenditure line (status "0" = money out). */
	void spend(Map<String, Object> u, BigDecimal amount, String content) {
		// spend checks nothing itself; callers such as withdraw must check the balance before
		// calling.
		u.put("balance", fmt(money(u.get("balance")).subtract(amount)));
		s.add("expenditure", row("user_id", u.get("user_id"), "price", fmt(amount), "status", "0", "content", content,
				"create_time", now()));
	}

	Object bindCard(Req r) {
		Map<String, Object> u = user(r);
		// Only a bank name present in the bank table may be bound.
		s.need("bank", "不支持该银行", "bank_name", r.need("bank"));
		Map<String, Object> card = s.find("bank_card", "user_id", u.get("user_id"));
		if (card == null) {
			card = s.add("bank_card", row("user_id", u.get("user_id")));
		}
		// Each user keeps one card; binding again overwrites all four fields.
		for (String k : new String[] { "bank", "open_bank", "card_number", "card_username" }) {
			card.put(k, r.need(k));
		}
		r.message = "绑定成功";
		return row();
	}

	Object myCard(Req r) {
		Map<String, Object> card = s.find("bank_card", "user_id", r.need("user_id"));
		if (card == null) {
			r.message = "尚未绑定银行卡";
		}
		// A user without a card gets an empty body with the "not bound" message, not a failure.
		return card == null ? row() : card;
	}
}
