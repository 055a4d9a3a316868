/*
 * Stand-in of the app's business server, for the tests and the README start command (see StubServer):
 * commodities, services and works (add, edit, delete, list, detail), their reviews, and the
 * categories and specs that come from the seed data.
 */
package com.oblania.stubserver;

import static com.oblania.stubserver.StubServer.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Goods {

	/** Request fields that are not stored as they come: they are turned into lists or are the call's own. */
	private static final Set<String> NOT_STORED = new HashSet<String>(Arrays.asList("type", "page", "size",
			"image_urls", "file_urls", "op_produce_type"));
	private static final Set<String> AUDIO = new HashSet<String>(Arrays.asList("amr", "mp3", "aac", "m4a", "wav", "ogg"));

	private final StubServer s;

	Goods(StubServer s) {
		this.s = s;
	}

	/** Name of the item in messages, and the key of its first picture in list rows. */
	private static String what(String table) {
		return table.equals("commodity") ? "商品" : table.equals("service") ? "服务" : "作品";
	}

	private static String picKey(String table) {
		return table.equals("commodity") ? "produce_picurl" : table + "_picurl";
	}

	private Map<String, Object> item(Req r, String table) {
		String key = idKey(table);
		return s.need(table, what(table) + "不存在", key, r.need(key));
	}

	/** Add (no id field) or edit (id field sent) a commodity, service or work. */
	Object save(Req r, String table) {
		String key = idKey(table);
		boolean edit = r.f.containsKey(key);
		Map<String, Object> item = edit ? item(r, table) : row("create_time", now());
		for (Map.Entry<String, String> e : r.f.entrySet()) {
			if (!NOT_STORED.contains(e.getKey())) {
				item.put(e.getKey(), e.getValue());
			}
		}
		List<Map<String, Object>> pictures = jsonList(r.get("image_urls"));
		item.put("picList", pictures);
		item.put(picKey(table), firstUrl(pictures));
		List<Map<String, Object>> files = jsonList(r.get("file_urls"));
		for (Map<String, Object> f : files) {
			String url = str(f.get("url"));
			f.put("file_type", AUDIO.contains(url.substring(url.lastIndexOf('.') + 1).toLowerCase()) ? 1 : 2);
		}
		item.put("fileList", files);
		if (table.equals("commodity")) {
			prices(item, jsonList(r.get("op_produce_type")));
		}
		item.put("update_time", now());
		if (!edit) {
			s.add(table, item);
		}
		r.message = (edit ? "修改" : "添加") + "成功";
		return row();
	}

	/** StorageList from op_produce_type; the commodity's price, deposit and rent_price are the lowest of them. */
	private static void prices(Map<String, Object> item, List<Map<String, Object>> types) {
		List<Map<String, Object>> store = new ArrayList<Map<String, Object>>();
		String[] keys = { "price", "deposit", "rent_price" };
		for (Map<String, Object> t : types) {
			Map<String, Object> p = row("produce_type_children_id", str(t.get("produce_type")), "storage_num",
					num(t.get("storage_num")));
			for (String k : keys) {
				p.put(k, money(t.get(k)).doubleValue());
			}
			store.add(p);
		}
		item.put("StorageList", store);
		for (String k : keys) {
			Double low = null;
			for (Map<String, Object> p : store) {
				low = low == null ? (Double) p.get(k) : Math.min(low, (Double) p.get(k));
			}
			item.put(k, low == null ? "0.00" : fmt(money(low)));
		}
		int stock = 0;
		for (Map<String, Object> p : store) {
			stock += (Integer) p.get("storage_num");
		}
		item.put("storage_num", String.valueOf(stock));
	}

	Object delete(Req r, String table) {
		String key = idKey(table);
		s.remove(table, what(table) + "不存在", key, r.need(key));
		r.message = "删除成功";
		return row();
	}

	Object list(Req r, String table) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : newest(s.where(table, "user_id", r.need("user_id")))) {
			out.add(view(table, item));
		}
		return page(r, out);
	}

	/** 14, 21, 29: the item with its shop and the first page of its reviews (services and commodities). */
	Object detail(Req r, String table) {
		Map<String, Object> v = view(table, item(r, table));
		if (!table.equals("work")) {
			Map<String, Object> shop = s.find("shop", "shop_id", v.get("shop_id"));
			v.put("shopinfo", shop == null ? row() : s.accounts.shopView(shop));
			List<Map<String, Object>> evals = newest(s.where("eval", "foreign_id", v.get(idKey(table)), "kind", table));
			Map<String, Object> evalList = page(r, evals);
			evalList.put("totalRow", evals.size());
			v.put("evalList", evalList);
		}
		return v;
	}

	/** An item as the beans read it: with type names, and for services the shop's and the orders' figures. */
	private Map<String, Object> view(String table, Map<String, Object> item) {
		Map<String, Object> v = copy(item);
		if (table.equals("commodity")) {
			Map<String, Object> kind = map(s.find("produce_kind", "produce_type_children_id", item.get("produce_kind")));
			v.put("produce_children_kind_name", str(kind.get("produce_type_children_name")));
			v.put("produce_parent_kind_name", str(map(s.find("produce_kind", "produce_type_children_id",
					kind.get("parent_id"))).get("produce_type_children_name")));
			Set<String> chosen = new HashSet<String>();
			for (Map<String, Object> p : castList(item.get("StorageList"))) {
				chosen.addAll(Arrays.asList(str(p.get("produce_type_children_id")).split(",")));
			}
			v.put("ProduceTypeList", specs(s.where("produce_spec", "produce_kind", item.get("produce_kind")), chosen, true));
			v.put("evalnum", String.valueOf(s.where("eval", "foreign_id", item.get("produce_id"), "kind", "commodity").size()));
		} else if (table.equals("service")) {
			v.put("id", item.get("service_id"));
			v.put("service_name", str(map(s.find("service_type", "produce_type_children_id",
					item.get("service_type"))).get("produce_type_children_name")));
			Map<String, Object> shop = map(s.find("shop", "shop_id", item.get("shop_id")));
			v.put("shop_name", str(shop.get("shop_name")));
			v.put("level", num(shop.get("level")));
			v.put("is_vip", num(shop.get("is_vip")));
			v.put("doneOrderNum", s.where("service_order", "service_id", item.get("service_id"), "order_status", "8").size());
			v.put("niceOrderPercent", goodPercent(s.where("eval", "foreign_id", item.get("service_id"), "kind", "service")));
		} else {
			v.put("work_type_name", str(map(s.find("service_type", "produce_type_children_id",
					item.get("work_type"))).get("produce_type_children_name")));
		}
		return v;
	}

	/** Share (0-100) of reviews with level 4 or more ("5" good, "3" middle, "0" bad); 0 without reviews. */
	static int goodPercent(List<Map<String, Object>> evals) {
		int good = 0;
		for (Map<String, Object> e : evals) {
			good += num(e.get("level")) >= 4 ? 1 : 0;
		}
		return evals.isEmpty() ? 0 : good * 100 / evals.size();
	}

	/** 15 names no kind (a commodity's reviews are asked for with its produce_id as service_id): any kind. */
	Object reviews(Req r) {
		return page(r, newest(s.where("eval", "foreign_id", r.need("service_id"))));
	}

	// ---------------------------------------------------------------- seed: categories and specs

	Object serviceTypes(Req r) {
		return s.rows("service_type");
	}

	/** Commodity categories under one parent ("0" = the top ones). */
	Object kinds(Req r, String parent) {
		return s.where("produce_kind", "parent_id", parent);
	}

	Object specs(Req r) {
		return specs(s.where("produce_spec", "produce_kind", r.need("produce_kind_id")), new ArrayList<String>(), false);
	}

	/** SPEC groups (copies) with each child's ischoose set from the chosen ids; onlyChosen keeps just those. */
	static List<Map<String, Object>> specs(List<Map<String, Object>> groups, Collection<String> chosen, boolean onlyChosen) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : groups) {
			List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : castList(g.get("childrenlist"))) {
				boolean choose = chosen.contains(str(c.get("produce_type_children_id")));
				if (choose || !onlyChosen) {
					Map<String, Object> child = copy(c);
					child.put("ischoose", choose);
					children.add(child);
				}
			}
			if (!children.isEmpty() || !onlyChosen) {
				Map<String, Object> group = copy(g);
				group.put("childrenlist", children);
				out.add(group);
			}
		}
		return out;
	}
}
