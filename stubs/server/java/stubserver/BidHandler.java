// Part of the stand-in for the app's server, which cannot be had: shippers' open demands and the
// carriers' bids on them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Demands and bids. */
class BidHandler extends Handler {

	BidHandler(State st) {
		super(st);
	}

	@Override
	JsonObject handle(String m, Map<String, String> p, Model.User u) {
		if (m.equals("GetUserDemandList"))
			return demandList(p, u);
		if (m.equals("GetDemandDetaile"))
			return demandDetail(p, u);
		if (m.equals("CheckCompetition"))
			return check(p, u);
		if (m.equals("AddCompetition"))
			return add(p, u);
		if (m.equals("UpdateCompetition"))
			return change(p, u);
		if (m.equals("CancleCompetition") || m.equals("DelCompetition"))
			return remove(m.equals("CancleCompetition"), p, u);
		if (m.equals("GetCompetitionList"))
			return bidList(p, u);
		if (m.equals("GetDemandAndCompetitionDetaile"))
			return bidDetail(p, u);
		return null;
	}

	/** Open for bids: not awarded and the end time still ahead. */
	static boolean open(Model.Demand d) {
		LocalDateTime end = State.parse(d.demand_endtime);
		return d.demand_type.equals("-1") && end != null && end.isAfter(LocalDateTime.now());
	}

	/** The live bid of the company on the demand, or null. */
	private Model.Bid liveBid(String demandId, String companyId) {
		for (Model.Bid b : st.bids)
			if (b.demand_id.equals(demandId) && b.company_id.equals(companyId) && b.demand_type.equals("-1"))
				return b;
		return null;
	}

	/** The bid as MybiddingMod / CompetitionMod read it (with its demand's keys). */
	private JsonObject bidJson(Model.Bid b) {
		JsonObject o = tree(b);
		Model.Demand d = st.demand(b.demand_id);
		Model.Shipper s = d == null ? null : st.shipper(d.shipper_id);
		o.addProperty("Demand_name", d == null ? "" : d.demand_name);
		o.addProperty("Demand_weight", d == null ? "" : d.demand_weight);
		o.addProperty("Demand_cube", d == null ? "" : d.demand_cube);
		o.addProperty("Demand_destination", d == null ? "" : d.demand_destination);
		o.addProperty("Chosenprice", d == null || b.demand_type.equals("-1") ? "" : d.chosenprice);
		o.addProperty("User_truename", s == null ? "" : s.truename);
		o.addProperty("user_id", s == null ? "" : s.user_id);
		o.addProperty("Bidtime", b.com_chosentime);
		return o;
	}

	/** Open demands, the one ending first at the top; isCompeted = the company has a live bid on it. */
	private JsonObject demandList(Map<String, String> p, Model.User u) {
		List<Model.Demand> open = new ArrayList<Model.Demand>();
		for (Model.Demand d : st.demands)
			if (open(d))
				open.add(d);
		Collections.sort(open, new Comparator<Model.Demand>() {
			@Override
			public int compare(Model.Demand a, Model.Demand b) {
				return State.parse(a.demand_endtime).compareTo(State.parse(b.demand_endtime));
			}
		});
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Model.Demand d : open) {
			JsonObject o = demandJson(d);
			o.addProperty("isCompeted", liveBid(d.demand_id, u.company_id) != null);
			rows.add(o);
		}
		JsonObject o = page(rows, p);
		o.addProperty("ServerTime", State.now());
		return o;
	}

	/** A demand, or an order of the user's company, with its photos in the top-level list_photo. */
	private JsonObject demandDetail(Map<String, String> p, Model.User u) {
		Model.Demand d = st.demand(p(p, "demand_id"));
		if (d == null || !d.demand_type.equals("-1") && !d.company_id.equals(u.company_id))
			return fail("需求不存在");
		JsonObject o = ok("", demandJson(d));
		o.add("list_photo", GSON.toJsonTree(d.list_photo));
		return o;
	}

	/** 201 with the bidder's login phone in msg when the user's company has a live bid on the demand. */
	private JsonObject check(Map<String, String> p, Model.User u) {
		if (st.demand(p(p, "demand_id")) == null)
			return fail("需求不存在");
		Model.Bid b = liveBid(p(p, "demand_id"), u.company_id);
		if (b == null)
			return ok("可以报价");
		Model.User bidder = st.userById(b.c_user_id);
		return reply("201", bidder == null ? b.com_linkphone : bidder.c_user_phone);
	}

	private JsonObject add(Map<String, String> p, Model.User u) {
		Model.Demand d = st.demand(p(p, "demand_id"));
		if (d == null)
			return fail("需求不存在");
		if (!open(d))
			return fail("该需求已截止报价");
		if (!u.review_state.equals("1"))
			return fail("资料审核通过后才能报价");
		if (liveBid(d.demand_id, u.company_id) != null)
			return fail("贵公司已对该需求报价");
		String price = p(p, "com_price"), service = p(p, "serviceprice");
		if (!isPrice(price))
			return fail("请输入正确的报价");
		Model.Bid b = new Model.Bid();
		b.com_id = st.nextId();
		b.demand_id = d.demand_id;
		b.c_user_id = u.c_user_id;
		b.company_id = u.company_id;
		b.com_companyname = p(p, "com_companyname").isEmpty() ? u.c_user_companyName : p(p, "com_companyname");
		b.com_linkphone = p(p, "com_linkphone").isEmpty() ? u.c_user_phone : p(p, "com_linkphone");
		b.com_contacts = u.contacts;
		b.com_price = price.replace(".00", "");
		b.com_serviceprice = service.isEmpty() ? "0" : service;
		b.com_feeprice = p(p, "feeprice").isEmpty() ? "0" : p(p, "feeprice");
		b.com_createtime = State.now();
		st.bids.add(b);
		notice(u, "2", "报价成功", "您已对「" + d.demand_name + "」报价" + b.com_price + "元，请等待货主选标。");
		return ok("报价成功");
	}

	/** The user's own bid, or null. */
	private Model.Bid ownBid(Map<String, String> p, Model.User u) {
		Model.Bid b = st.bid(p(p, "com_id"));
		return b != null && b.c_user_id.equals(u.c_user_id) ? b : null;
	}

	private JsonObject change(Map<String, String> p, Model.User u) {
		Model.Bid b = ownBid(p, u);
		if (b == null)
			return fail("竞标不存在");
		Model.Demand d = st.demand(b.demand_id);
		if (!b.demand_type.equals("-1") || d == null || !open(d))
			return fail("竞标已结束，不能修改");
		String price = p(p, "com_price");
		if (!isPrice(price))
			return fail("请输入正确的报价");
		b.com_price = price.replace(".00", "");
		b.com_serviceprice = p(p, "serviceprice").isEmpty() ? "0" : p(p, "serviceprice");
		b.com_feeprice = p(p, "feeprice").isEmpty() ? "0" : p(p, "feeprice");
		return ok("修改成功");
	}

	/** Cancel withdraws a live bid; Del removes an ended one from the list. */
	private JsonObject remove(boolean cancel, Map<String, String> p, Model.User u) {
		Model.Bid b = ownBid(p, u);
		if (b == null)
			return fail("竞标不存在");
		boolean live = b.demand_type.equals("-1");
		if (cancel && !live)
			return fail("竞标已结束，不能取消");
		if (!cancel && live)
			return fail("竞标中的记录不能删除");
		st.bids.remove(b);
		return ok(cancel ? "已取消竞标" : "删除成功");
	}

	/** The user's bids of that state ("-1" live, "0" ended), newest first. */
	private JsonObject bidList(Map<String, String> p, Model.User u) {
		String type = p(p, "type");
		if (!type.equals("-1") && !type.equals("0"))
			return fail("类型有误");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int i = st.bids.size() - 1; i >= 0; i--) {
			Model.Bid b = st.bids.get(i);
			if (b.c_user_id.equals(u.c_user_id) && b.demand_type.equals(type))
				rows.add(bidJson(b));
		}
		return page(rows, p);
	}

	/** The demand (BiddingMod), the user's bid on it (live first) and the demand's photos. */
	private JsonObject bidDetail(Map<String, String> p, Model.User u) {
		Model.Demand d = st.demand(p(p, "demand_id"));
		Model.Bid mine = null;
		for (Model.Bid b : st.bids)
			if (d != null && b.demand_id.equals(d.demand_id) && b.c_user_id.equals(u.c_user_id)
					&& (mine == null || b.demand_type.equals("-1")))
				mine = b;
		if (mine == null)
			return fail("未找到您的竞标");
		JsonObject o = ok("", demandJson(d));
		o.add("competition", bidJson(mine));
		JsonArray photos = GSON.toJsonTree(d.list_photo).getAsJsonArray();
		o.add("list_photo", photos);
		return o;
	}
}
