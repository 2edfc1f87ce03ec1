// Part of the stand-in for the app's server, which cannot be had: carriers' routes ("haulway"), their
// messages and counters.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Routes. */
class RouteHandler extends Handler {

	RouteHandler(State st) {
		super(st);
	}

	@Override
	JsonObject handle(String m, Map<String, String> p, Model.User u) {
		if (m.equals("GetHaulwayListWL"))
			return published(p);
		if (m.equals("GetMyHaulwayList"))
			return mine(p, u);
		if (m.equals("GetHaulwayMsg"))
			return messages(p);
		if (m.equals("StatisticsHaulway_browse") || m.equals("StatisticsHaulway_tel")) {
			Model.Route r = st.route(p(p, "haulway_id"));
			if (r == null)
				return fail("路线不存在");
			if (m.endsWith("browse"))
				r.haulway_browse_total++;
			else
				r.haulway_tel_total++;
			return ok("");
		}
		if (m.equals("HaulwaySendPhone"))
			return sendPhone(p, u);
		return null;
	}

	/** The route as MyrouteMod reads it (counters as integer text). */
	private static JsonObject routeJson(Model.Route r) {
		JsonObject o = tree(r);
		o.addProperty("haulway_browse_total", String.valueOf(r.haulway_browse_total));
		o.addProperty("haulway_tel_total", String.valueOf(r.haulway_tel_total));
		return o;
	}

	/** A city filter: "" matches all, else either name contains the other ("北京" / "北京市"). */
	private static boolean city(String filter, String city) {
		return filter.isEmpty() || city.contains(filter) || filter.contains(city);
	}

	/** Published routes (state "1") of every carrier, filtered by start and end city, newest first. */
	private JsonObject published(Map<String, String> p) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int i = st.routes.size() - 1; i >= 0; i--) {
			Model.Route r = st.routes.get(i);
			if (r.haulway_state.equals("1") && city(p(p, "start"), r.haulway_start) && city(p(p, "end"), r.haulway_end))
				rows.add(routeJson(r));
		}
		return page(rows, p);
	}

	/** The routes of the user's company in every review state, newest first. */
	private JsonObject mine(Map<String, String> p, Model.User u) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int i = st.routes.size() - 1; i >= 0; i--)
			if (st.routes.get(i).company_id.equals(u.company_id))
				rows.add(routeJson(st.routes.get(i)));
		return page(rows, p);
	}

	/** The route's messages, newest first. */
	private JsonObject messages(Map<String, String> p) {
		String id = p(p, "haulway_id");
		if (st.route(id) == null)
			return fail("路线不存在");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int i = st.messages.size() - 1; i >= 0; i--)
			if (st.messages.get(i).haulway_id.equals(id))
				rows.add(tree(st.messages.get(i)));
		return page(rows, p);
	}

	/** Records a request to text the number link_phone to the user ("sent" by logging it). */
	private JsonObject sendPhone(Map<String, String> p, Model.User u) {
		if (p(p, "link_phone").isEmpty())
			return fail("联系电话为空");
		Model.PhoneRequest r = new Model.PhoneRequest();
		r.phone = u.c_user_phone;
		r.link_phone = p(p, "link_phone");
		r.user_type = p(p, "user_type");
		r.time = State.now();
		st.phoneRequests.add(r);
		System.out.println("[stubserver] SMS to " + r.phone + ": 联系电话 " + r.link_phone);
		return ok("联系电话已发送到您的手机");
	}
}
