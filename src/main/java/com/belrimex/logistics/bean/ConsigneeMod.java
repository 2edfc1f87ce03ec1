/*
 * Holds one consignee record as seven string fields with plain getters and setters. Every field
 * carries @Expose, so even a Gson built with excludeFieldsWithoutExposeAnnotation reads and writes
 * all seven.
 */
package com.belrimex.logistics.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ConsigneeMod implements Serializable {
	/**
	 * Java serialization checks this value when reading, so changing it makes previously
	 * serialized instances fail to load.
	 */
	private static final long serialVersionUID = 154545454L;
	@Expose
	private String con_id = "";
	@Expose
	private String con_name = "";
	@Expose
	private String con_phone = "";
	@Expose
	private String con_sfz = "";
	@Expose
	private String con_time = "";
	@Expose
	private String c_user_id = "";
	@Expose
	private String demand_id = "";

	public String getCon_id() {
		return con_id;
	}

	public void setCon_id(String con_id) {
		this.con_id = con_id;
	}

	public String getCon_name() {
		return con_name;
	}

	public void setCon_name(String con_name) {
		this.con_name = con_name;
	}

	public String getCon_phone() {
		return con_phone;
	}

	public void setCon_phone(String con_phone) {
		this.con_phone = con_phone;
	}

	public String getCon_sfz() {
		return con_sfz;
	}

	public void setCon_sfz(String con_sfz) {
		this.con_sfz = con_sfz;
	}

	public String getCon_time() {
		return con_time;
	}

	public void setCon_time(String con_time) {
		this.con_time = con_time;
	}

	public String getC_user_id() {
		return c_user_id;
	}

	public void setC_user_id(String c_user_id) {
		this.c_user_id = c_user_id;
	}

	public String getDemand_id() {
		return demand_id;
	}

	public void setDemand_id(String demand_id) {
		this.demand_id = demand_id;
	}
}
