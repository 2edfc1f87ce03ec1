// Part of the stand-in for the app's server, which cannot be had: the carrier's orders and their moves
// 1-1 → 1-2 → 2-1 → 2-2 → 2-3 → 3 (pickup person, pickup, driver, positions, arrival, receipt).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Orders, drivers, positions and receipts. */
class OrderHandler extends Handler {

	OrderHandler(State st) {
		super(st);
	}

	@Override
	JsonObject handle(String m, Map<String, String> p, Model.User u) {
		if (m.equals("GetOrderList"))
			return orderList(p, u);
		if (m.equals("AddDriverInfo"))
			return addDriver(p, u);
		if (m.equals("GetDriverInfo"))
			return driver(p);
		if (m.equals("ConfirmGoods"))
			return confirmGoods(p, u);
		if (m.equals("AddGoodsPosition"))
			return addPosition(p, u);
		if (m.equals("GoodsPositionList"))
			return positionList(p);
		if (m.equals("ConfirmReceipt"))
			return confirmReceipt(p, u);
		if (m.equals("GetReceiptPhotoUrls"))
			return receipt(p);
		return null;
	}

	/** Tab "1" = 1-1, 1-2; "2" = 2-1, 2-2, 2-3; "3" = 3; orders of the user's company, newest first. */
	private JsonObject orderList(Map<String, String> p, Model.User u) {
		String type = p(p, "type");
		if (!type.equals("1") && !type.equals("2") && !type.equals("3"))
			return fail("类型有误");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int i = st.demands.size() - 1; i >= 0; i--) {
			Model.Demand d = st.demands.get(i);
			if (d.company_id.equals(u.company_id) && d.demand_type.startsWith(type))
				rows.add(demandJson(d));
		}
		return page(rows, p);
	}

	/** Moves the order from one state to the next, or answers why not (null = moved). */
	private static JsonObject move(Model.Demand d, String from, String to) {
		if (d == null)
			return fail("订单不存在");
		if (!d.demand_type.equals(from))
			return fail("订单状态已变化，请刷新");
		d.demand_type = to;
		return null;
	}

	/** driver_type "0" (pickup person) moves 1-1 → 1-2, "1" (driver) moves 2-1 → 2-2. */
	private JsonObject addDriver(Map<String, String> p, Model.User u) {
		String type = p(p, "driver_type");
		if (!type.equals("0") && !type.equals("1"))
			return fail("类型有误");
		if (p(p, "driver_name").isEmpty() || !isPhone(p(p, "driver_tel")) || p(p, "driver_platenumber").isEmpty())
			return fail("请填写完整的信息");
		Model.Demand d = order(p(p, "demand_id"), u);
		JsonObject no = type.equals("0") ? move(d, "1-1", "1-2") : move(d, "2-1", "2-2");
		if (no != null)
			return no;
		Model.Driver old = driverOf(d.demand_id, type);
		if (old != null)
			st.drivers.remove(old);
		Model.Driver x = new Model.Driver();
		x.driver_id = st.nextId();
		x.demand_id = d.demand_id;
		x.driver_type = type;
		x.driver_name = p(p, "driver_name");
		x.driver_tel = p(p, "driver_tel");
		x.driver_platenumber = p(p, "driver_platenumber");
		x.c_user_id = u.c_user_id;
		st.drivers.add(x);
		return ok("提交成功");
	}

	private Model.Driver driverOf(String demandId, String type) {
		for (Model.Driver x : st.drivers)
			if (x.demand_id.equals(demandId) && x.driver_type.equals(type))
				return x;
		return null;
	}

	private JsonObject driver(Map<String, String> p) {
		Model.Driver x = driverOf(p(p, "demand_id"), p(p, "drivertype"));
		return x == null ? fail("暂无信息") : ok("", tree(x));
	}

	/** type "1" (picked up) moves 1-2 → 2-1, type "3" (arrived) moves 2-2 → 2-3. */
	private JsonObject confirmGoods(Map<String, String> p, Model.User u) {
		String type = p(p, "type");
		Model.Demand d = order(p(p, "demand_id"), u);
		JsonObject no = type.equals("1") ? move(d, "1-2", "2-1") : type.equals("3") ? move(d, "2-2", "2-3")
				: fail("类型有误");
		return no != null ? no : ok(type.equals("1") ? "已确认提货" : "已确认到达");
	}

	private JsonObject addPosition(Map<String, String> p, Model.User u) {
		Model.Demand d = order(p(p, "demand_id"), u);
		if (d == null)
			return fail("订单不存在");
		if (!d.demand_type.equals("2-2"))
			return fail("订单不在运输途中");
		if (p(p, "position_info").isEmpty())
			return fail("请填写位置信息");
		Model.Position x = new Model.Position();
		x.position_id = st.nextId();
		x.position_info = p(p, "position_info");
		x.demand_id = d.demand_id;
		x.c_user_id = u.c_user_id;
		x.position_time = State.now();
		st.positions.add(x);
		return ok("更新成功");
	}

	/** The order's positions, newest first. */
	private JsonObject positionList(Map<String, String> p) {
		if (st.demand(p(p, "demand_id")) == null)
			return fail("订单不存在");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int i = st.positions.size() - 1; i >= 0; i--)
			if (st.positions.get(i).demand_id.equals(p(p, "demand_id")))
				rows.add(tree(st.positions.get(i)));
		return page(rows, p);
	}

	/** Stores the consignee and the receipt photos (1-5, comma-joined); moves 2-3 → 3. */
	private JsonObject confirmReceipt(Map<String, String> p, Model.User u) {
		List<String> photos = new ArrayList<String>();
		for (String s : p(p, "photourl").split(","))
			if (s.trim().length() > 3)
				photos.add(s.trim());
		if (p(p, "con_name").isEmpty() || !isPhone(p(p, "con_phone")))
			return fail("请填写收货人姓名和手机号");
		if (p(p, "con_time").isEmpty())
			return fail("请选择收货时间");
		if (photos.isEmpty() || photos.size() > 5)
			return fail("请上传1-5张回单照片");
		Model.Demand d = order(p(p, "demand_id"), u);
		JsonObject no = move(d, "2-3", "3");
		if (no != null)
			return no;
		Model.Receipt r = new Model.Receipt();
		r.con_id = st.nextId();
		r.con_name = p(p, "con_name");
		r.con_phone = p(p, "con_phone");
		r.con_sfz = p(p, "con_sfz");
		r.con_time = p(p, "con_time");
		r.c_user_id = u.c_user_id;
		r.demand_id = d.demand_id;
		r.photos = photos.toArray(new String[0]);
		st.receipts.add(r);
		notice(u, "4", "订单已完成", "订单「" + d.demand_name + "」已确认收货，运费" + d.chosenprice.replace(".00", "") + "元。");
		return ok("确认收货成功");
	}

	/** ReceiptMod: the photos in data, the consignee in consigneeMod. */
	private JsonObject receipt(Map<String, String> p) {
		Model.Receipt r = st.receipt(p(p, "demand_id"));
		if (r == null)
			return fail("暂无回单");
		JsonObject o = ok("", Arrays.asList(r.photos));
		o.add("consigneeMod", tree(r, "photos"));
		return o;
	}
}
