// Part of the stand-in for the app's server, which cannot be had: the entities it keeps in memory.
// Field names are the JSON keys of the app's beans, so a reply is mostly the entity itself; the few
// fields the app never sees are marked "server only" and left out of replies.
package stubserver;

/** The entities of the stand-in server (loaded from seed.json, changed by the requests). */
public class Model {

	/** A carrier's login (the keys of UserMod). */
	public static class User {
		public String c_user_id = "", c_user_phone = "", c_user_password = "", c_user_vip = "0", c_user_headurl = "",
				c_user_linkphone = "", c_user_companyName = "", c_user_companyNameLike = "", c_user_companyurl = "",
				c_user_yyzz = "", c_user_dlxkz = "", c_user_swdjz = "", c_user_zzjgdmz = "", c_user_bxd = "",
				c_user_info = "", c_user_token = "", c_user_isused = "1", c_user_isonline = "0", c_user_pushid = "",
				c_user_isallowpush = "1", c_user_createtime = "", c_user_lasttime = "", company_id = "", role_id = "1",
				DriverName = "", DriverTel = "", DriverCar = "", company_per = "0.05";
		/** Server only: GetUserState ("-1" incomplete, "1" approved, "2" under review, "3" refused). */
		public String review_state = "-1";
		/** Server only: the person's name (used as com_contacts of the bids), the papers' address and ID photos. */
		public String contacts = "", company_address = "", idcard_photos = "";
	}

	/** A shipper company that publishes demands (the "big customers" of the bills). */
	public static class Shipper {
		public String company_id = "", company_name = "", truename = "", contacts = "", linkphone = "", user_id = "";
	}

	/**
	 * A shipper's demand; once awarded it is an order of the winning carrier: demand_type is then the order
	 * state ("1-1" ... "3"), company_id/c_user_id the carrier and chosenprice/com_* the winning bid.
	 * An open demand has demand_type "-1".
	 */
	public static class Demand {
		public String demand_id = "", demand_name = "", demand_goodtype = "1", demand_addr = "", demand_destination = "",
				demand_consignee = "", demand_consignee_tel = "", demand_weight = "", demand_cube = "", demand_endtime = "",
				demand_thtime = "", demand_arrivaltime = "", demand_maxprice = "", demand_taxtype = "0",
				demand_resulttype = "0", demand_mark = "", demand_createtime = "", demand_state = "1", demand_way = "0",
				demand_type = "-1", chosenprice = "", com_id = "", com_linkphone = "", com_contacts = "", company_id = "",
				c_user_id = "", isplatformpay = "0", awaki = "", addr_log = "", addr_lat = "", destination_log = "",
				destination_lat = "";
		/** The demand's photos (top-level list_photo of the detail replies). */
		public String[] list_photo = new String[0];
		/** Server only: the publishing shipper (Shipper.company_id). */
		public String shipper_id = "";
	}

	/** A carrier's bid (the keys of CompetitionMod); demand_type "-1" = live, "0" = ended. */
	public static class Bid {
		public String com_id = "", demand_id = "", c_user_id = "", company_id = "", com_companyname = "",
				com_contacts = "", com_linkphone = "", com_price = "", com_serviceprice = "0", com_feeprice = "0",
				com_createtime = "", com_chosen = "0", com_chosentime = "", com_islast = "1", demand_type = "-1";
	}

	/** The pickup person (driver_type "0") or the driver ("1") of an order. */
	public static class Driver {
		public String driver_id = "", driver_name = "", driver_tel = "", driver_platenumber = "", demand_id = "",
				driver_type = "", c_user_id = "";
	}

	/** A position update of an order in transit. */
	public static class Position {
		public String position_id = "", position_info = "", demand_id = "", c_user_id = "", position_time = "";
	}

	/** The consignee and receipt photos of a finished order (ConsigneeMod keys plus the photos). */
	public static class Receipt {
		public String con_id = "", con_name = "", con_phone = "", con_sfz = "", con_time = "", c_user_id = "",
				demand_id = "";
		public String[] photos = new String[0];
	}

	/** A notice to a user; notice_type 0 系统通知, 1 竞标通知, 2 报价, 3 结标, 4 完成订单. */
	public static class Notice {
		public String notice_id = "", notice_type = "0", notice_title = "", notice_content = "",
				notice_createtime = "";
		/** Server only: the owner and the read flag. */
		public String c_user_id = "";
		public boolean read;
	}

	/** A carrier's route (the keys of MyrouteMod); haulway_state "1" = published. */
	public static class Route {
		public String haulway_id = "", haulway_start = "", haulway_end = "", haulway_companyname = "",
				haulway_weight = "", haulway_cube = "", haulway_companyaddr = "", haulway_contacts = "",
				haulway_linkphone = "", haulway_createtime = "", haulway_state = "1", haulway_order = "0",
				company_id = "", Authentication = "0";
		public int haulway_browse_total, haulway_tel_total;
		public String[] List_photo = new String[0];
	}

	/** A message left on a route (MessageMod / MsgInfo keys plus its ids). */
	public static class RouteMsg {
		public String msg_id = "", haulway_id = "", msg_name = "", msg_content = "", msg_createtime = "";
	}

	/** A HaulwaySendPhone request: send link_phone to the user's phone by SMS. */
	public static class PhoneRequest {
		public String phone = "", link_phone = "", user_type = "", time = "";
	}

	/** The update file (app_update/android_update_company.txt). */
	public static class Update {
		public String verName = "1.0", apkUrl = "", updateContent = "";
		public int lastVerCode, force;
	}
}
