/*
 * Holds one order record: twenty-nine exposed string fields covering the demand, consignee, prices
 * and chosen company, plus seven string fields without @Expose. The two groups differ only under a
 * Gson built with excludeFieldsWithoutExposeAnnotation, which skips the seven, while a default
 * Gson maps all of them. Every member is a plain getter or setter, and each value stays as text
 * with no parsing. The class extends DataResult parameterised with itself.
 */
package com.belrimex.logistics.bean;

import com.belrimex.base.DataResult;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MyorderMod extends DataResult<MyorderMod> implements Serializable {
	/**
	 * Keep this constant fixed so that previously serialized orders can still be read back.
	 */
	private static final long serialVersionUID = 154454554L;
	/**
	 * The key is Competition_total with a capital C. With default Gson naming the match is
	 * case-sensitive, so input using competition_total leaves this field at "".
	 */
	@Expose
	private String Competition_total = "";
	@Expose
	private String demand_id = "";
	@Expose
	private String demand_name = "";
	@Expose
	private String demand_goodtype="";
	/**
	 * Gson matches this field only to a key spelled exactly demang_enterprise, and the getter and
	 * setter carry that same spelling.
	 */
	@Expose
	private String demang_enterprise="";
	@Expose
	private String demand_addr = "";
	@Expose
	private String demand_contacts = "";
	@Expose
	private String demand_destination = "";
	@Expose
	private String demand_consignee = "";
	@Expose
	private String demand_consignee_tel = "";
	@Expose
	private String demand_weight = "";
	@Expose
	private String demand_cube = "";
	@Expose
	private String demand_endtime = "";
	@Expose
	private String demand_thtime = "";
	@Expose
	private String demand_arrivaltime = "";
	/**
	 * Prices are held as text. Comparing demand_maxprice with chosenprice needs parsing first, and
	 * this class does not do that.
	 */
	@Expose
	private String demand_maxprice = "";
	@Expose
	private String demand_taxtype = "";
	@Expose
	private String demand_resulttype = "";
	@Expose
	private String demand_mark = "";
	@Expose
	private String demand_createtime = "";
	@Expose
	private String demand_state = "";
	@Expose
	private String demand_way = "";
	@Expose
	private String demand_type = "";
	@Expose
	private String user_id = "";
	/**
	 * This field is lower case here, unlike Chosenprice in MybiddingMod, so under default naming
	 * the two classes read different JSON keys for what looks like the same value.
	 */
	@Expose
	private String chosenprice = "";
	@Expose
	private String com_id = "";
	@Expose
	private String com_linkphone = "";
	@Expose
	private String com_contacts = "";
	@Expose
	private String company_id = "";
	private String awaki = "";
	private String isplatformpay = "";
	private String userdeputies="";
	/**
	 * addr_log/addr_lat and destination_log/destination_lat form pairs of text values. Nothing
	 * here converts them to numbers or checks that both halves of a pair are set.
	 */
	private String addr_log="";
	private String addr_lat="";
	private String destination_log="";
	private String destination_lat="";
	
	public String getCompetition_total() {
		return Competition_total;
	}

	/**
	 * The parameter name differs from the field only by case, so the bare assignment already
	 * targets the field.
	 */
	public void setCompetition_total(String competition_total) {
		Competition_total = competition_total;
	}

	public String getDemand_id() {
		return demand_id;
	}

	public void setDemand_id(String demand_id) {
		this.demand_id = demand_id;
	}

	public String getDemand_name() {
		return demand_name;
	}

	public void setDemand_name(String demand_name) {
		this.demand_name = demand_name;
	}

	public String getDemand_goodtype() {
		return demand_goodtype;
	}

	public void setDemand_goodtype(String demand_goodtype) {
		this.demand_goodtype = demand_goodtype;
	}

	public String getDemang_enterprise() {
		return demang_enterprise;
	}

	public void setDemang_enterprise(String demang_enterprise) {
		this.demang_enterprise = demang_enterprise;
	}

	public String getDemand_addr() {
		return demand_addr;
	}

	public void setDemand_addr(String demand_addr) {
		this.demand_addr = demand_addr;
	}

	public String getDemand_contacts() {
		return demand_contacts;
	}

	public void setDemand_contacts(String demand_contacts) {
		this.demand_contacts = demand_contacts;
	}

	public String getDemand_destination() {
		return demand_destination;
	}

	public void setDemand_destination(String demand_destination) {
		this.demand_destination = demand_destination;
	}

	public String getDemand_consignee() {
		return demand_consignee;
	}

	public void setDemand_consignee(String demand_consignee) {
		this.demand_consignee = demand_consignee;
	}

	public String getDemand_consignee_tel() {
		return demand_consignee_tel;
	}

	public void setDemand_consignee_tel(String demand_consignee_tel) {
		this.demand_consignee_tel = demand_consignee_tel;
	}

	public String getDemand_weight() {
		return demand_weight;
	}

	public void setDemand_weight(String demand_weight) {
		this.demand_weight = demand_weight;
	}

	public String getDemand_cube() {
		return demand_cube;
	}

	public void setDemand_cube(String demand_cube) {
		this.demand_cube = demand_cube;
	}

	public String getDemand_endtime() {
		return demand_endtime;
	}

	public void setDemand_endtime(String demand_endtime) {
		this.demand_endtime = demand_endtime;
	}

	public String getDemand_thtime() {
		return demand_thtime;
	}

	public void setDemand_thtime(String demand_thtime) {
		this.demand_thtime = demand_thtime;
	}

	public String getDemand_arrivaltime() {
		return demand_arrivaltime;
	}

	public void setDemand_arrivaltime(String demand_arrivaltime) {
		this.demand_arrivaltime = demand_arrivaltime;
	}

	public String getDemand_maxprice() {
		return demand_maxprice;
	}

	public void setDemand_maxprice(String demand_maxprice) {
		this.demand_maxprice = demand_maxprice;
	}

	public String getDemand_taxtype() {
		return demand_taxtype;
	}

	public void setDemand_taxtype(String demand_taxtype) {
		this.demand_taxtype = demand_taxtype;
	}

	public String getDemand_resulttype() {
		return demand_resulttype;
	}

	public void setDemand_resulttype(String demand_resulttype) {
		this.demand_resulttype = demand_resulttype;
	}

	public String getDemand_mark() {
		return demand_mark;
	}

	public void setDemand_mark(String demand_mark) {
		this.demand_mark = demand_mark;
	}

	public String getDemand_createtime() {
		return demand_createtime;
	}

	public void setDemand_createtime(String demand_createtime) {
		this.demand_createtime = demand_createtime;
	}

	public String getDemand_state() {
		return demand_state;
	}

	public void setDemand_state(String demand_state) {
		this.demand_state = demand_state;
	}

	public String getDemand_way() {
		return demand_way;
	}

	public void setDemand_way(String demand_way) {
		this.demand_way = demand_way;
	}

	public String getDemand_type() {
		return demand_type;
	}

	public void setDemand_type(String demand_type) {
		this.demand_type = demand_type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getChosenprice() {
		return chosenprice;
	}

	public void setChosenprice(String chosenprice) {
		this.chosenprice = chosenprice;
	}

	public String getCom_id() {
		return com_id;
	}

	public void setCom_id(String com_id) {
		this.com_id = com_id;
	}

	public String getCom_linkphone() {
		return com_linkphone;
	}

	public void setCom_linkphone(String com_linkphone) {
		this.com_linkphone = com_linkphone;
	}

	public String getCom_contacts() {
		return com_contacts;
	}

	public void setCom_contacts(String com_contacts) {
		this.com_contacts = com_contacts;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getAwaki() {
		return awaki;
	}

	public void setAwaki(String awaki) {
		this.awaki = awaki;
	}

	public String getIsplatformpay() {
		return isplatformpay;
	}

	public void setIsplatformpay(String isplatformpay) {
		this.isplatformpay = isplatformpay;
	}

	public String getUserdeputies() {
		return userdeputies;
	}

	public void setUserdeputies(String userdeputies) {
		this.userdeputies = userdeputies;
	}

	public String getAddr_log() {
		return addr_log;
	}

	public void setAddr_log(String addr_log) {
		this.addr_log = addr_log;
	}

	public String getAddr_lat() {
		return addr_lat;
	}

	public void setAddr_lat(String addr_lat) {
		this.addr_lat = addr_lat;
	}

	public String getDestination_log() {
		return destination_log;
	}

	public void setDestination_log(String destination_log) {
		this.destination_log = destination_log;
	}

	public String getDestination_lat() {
		return destination_lat;
	}

	public void setDestination_lat(String destination_lat) {
		this.destination_lat = destination_lat;
	}
	
	
}
