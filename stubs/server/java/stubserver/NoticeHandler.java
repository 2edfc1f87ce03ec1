// Part of the stand-in for the app's server, which cannot be had: the user's notices and the monthly
// bills (finished orders per shipper company and month).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Notices and bills. */
class NoticeHandler extends Handler {
	private static final Pattern MONTH = Pattern.compile("(\\d{4})\\D{0,2}(\\d{1,2}).*");

	NoticeHandler(State st) {
		super(st);
	}

	@Override
	JsonObject handle(String m, Map<String, String> p, Model.User u) {
		if (m.equals("GetUserNoticeTotal"))
			return ok("", String.valueOf(st.unread(u.c_user_id)));
		if (m.equals("GetMyNoticeList"))
			return noticeList(p, u);
		if (m.equals("ReadNotice")) {
			for (Model.Notice n : st.notices)
				if (n.c_user_id.equals(u.c_user_id))
					n.read = true;
			return ok("");
		}
		if (m.equals("DelMyNotice"))
			return delete(p, u);
		if (m.equals("GetBigCustomerList"))
			return customers(p, u);
		if (m.equals("GetBillList"))
			return bills(p, u);
		return null;
	}

	/** The user's notices, newest first. */
	private JsonObject noticeList(Map<String, String> p, Model.User u) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int i = st.notices.size() - 1; i >= 0; i--)
			if (st.notices.get(i).c_user_id.equals(u.c_user_id))
				rows.add(tree(st.notices.get(i), "c_user_id", "read"));
		return page(rows, p);
	}

	private JsonObject delete(Map<String, String> p, Model.User u) {
		for (Model.Notice n : st.notices)
			if (n.notice_id.equals(p(p, "notice_id")) && n.c_user_id.equals(u.c_user_id)) {
				st.notices.remove(n);
				return ok("删除成功");
			}
		return fail("通知不存在");
	}

	/** Shipper companies with finished orders of the user's company (MonthlybillMod: company_id, company_name). */
	private JsonObject customers(Map<String, String> p, Model.User u) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Model.Shipper s : st.shippers)
			for (Model.Demand d : st.demands)
				if (d.shipper_id.equals(s.company_id) && d.company_id.equals(u.company_id) && d.demand_type.equals("3")) {
					rows.add(tree(s, "truename", "user_id"));
					break;
				}
		return page(rows, p);
	}

	/** Finished orders of the user's company for shipper "companyid" created in month "time" (yyyyMM, yyyy-MM...). */
	private JsonObject bills(Map<String, String> p, Model.User u) {
		Matcher m = MONTH.matcher(p(p, "time"));
		if (!m.matches() || num(m.group(2), 0) < 1 || num(m.group(2), 0) > 12)
			return fail("月份格式有误");
		String month = m.group(1) + "/" + (m.group(2).length() == 1 ? "0" : "") + m.group(2) + "/";
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int i = st.demands.size() - 1; i >= 0; i--) {
			Model.Demand d = st.demands.get(i);
			if (d.demand_type.equals("3") && d.company_id.equals(u.company_id)
					&& d.shipper_id.equals(p(p, "companyid")) && d.demand_createtime.startsWith(month))
				rows.add(demandJson(d));
		}
		return page(rows, p);
	}
}
