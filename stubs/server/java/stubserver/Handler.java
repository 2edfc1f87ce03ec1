// Part of the stand-in for the app's server, which cannot be had: what every area's handler shares
// (reply envelopes, paging, entity to JSON).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** One area of methods; handle answers null for a methodname that is not its own. */
abstract class Handler {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	final State st;

	Handler(State st) {
		this.st = st;
	}

	/**
	 * Answers one methodname. u is the caller when the method sends a token (already checked), else null.
	 */
	abstract JsonObject handle(String method, Map<String, String> p, Model.User u);

	static JsonObject reply(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("rescode", code);
		o.addProperty("msg", msg);
		return o;
	}

	static JsonObject ok(String msg) {
		return reply("200", msg);
	}

	static JsonObject fail(String msg) {
		return reply("400", msg);
	}

	/** 200 with the entity (or JSON) in data. */
	static JsonObject ok(String msg, Object data) {
		JsonObject o = ok(msg);
		o.add("data", data instanceof JsonObject ? (JsonObject) data : GSON.toJsonTree(data));
		return o;
	}

	/** 200 with one page of the rows ("pageindex" from 1, "pagesize") and total = all rows. */
	static JsonObject page(List<JsonObject> rows, Map<String, String> p) {
		int index = Math.max(1, num(p.get("pageindex"), 1));
		int size = Math.max(1, num(p.get("pagesize"), 10));
		JsonArray data = new JsonArray();
		for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++)
			data.add(rows.get(i));
		JsonObject o = ok("");
		o.add("data", data);
		o.addProperty("total", String.valueOf(rows.size()));
		return o;
	}

	/** The entity as JSON, without the named server-only keys. */
	static JsonObject tree(Object entity, String... drop) {
		JsonObject o = GSON.toJsonTree(entity).getAsJsonObject();
		for (String k : drop)
			o.remove(k);
		return o;
	}

	/**
	 * A demand or order with its shipper's keys, as ShipperdemandMod / OrderMod / MyorderMod / BiddingMod read it
	 * (Competition_total = the bids on it).
	 */
	JsonObject demandJson(Model.Demand d) {
		JsonObject o = tree(d, "shipper_id");
		Model.Shipper s = st.shipper(d.shipper_id);
		if (s == null)
			s = new Model.Shipper();
		o.addProperty("User_truename", s.truename);
		o.addProperty("Company_name", s.company_name);
		o.addProperty("demang_enterprise", s.company_name);
		o.addProperty("userdeputies", s.contacts);
		o.addProperty("demand_contacts", s.linkphone);
		o.addProperty("user_id", s.user_id);
		int n = 0;
		for (Model.Bid b : st.bids)
			if (b.demand_id.equals(d.demand_id))
				n++;
		o.addProperty("Competition_total", String.valueOf(n));
		return o;
	}

	/** An order of the user's company, or null. */
	Model.Demand order(String demandId, Model.User u) {
		Model.Demand d = st.demand(demandId);
		return d != null && !d.demand_type.equals("-1") && d.company_id.equals(u.company_id) ? d : null;
	}

	/** Adds a notice for a user. */
	void notice(Model.User u, String type, String title, String content) {
		Model.Notice n = new Model.Notice();
		n.notice_id = st.nextId();
		n.c_user_id = u.c_user_id;
		n.notice_type = type;
		n.notice_title = title;
		n.notice_content = content;
		n.notice_createtime = State.now();
		st.notices.add(n);
	}

	/** A parameter, trimmed, "" when absent. */
	static String p(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	static boolean isPhone(String s) {
		return s.matches("1\\d{10}");
	}

	/** A positive whole amount of yuan, as the app sends it ("1200"; "1200.00" is accepted). */
	static boolean isPrice(String s) {
		return s.replace(".00", "").matches("[1-9]\\d{0,8}");
	}
}
