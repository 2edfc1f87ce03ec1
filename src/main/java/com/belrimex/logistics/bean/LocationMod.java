/*
 * Holds one position record as five exposed string fields with plain accessors, on top of
 * DataResult parameterised with this same class.
 */
package com.belrimex.logistics.bean;

import com.belrimex.base.DataResult;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@SuppressWarnings("serial")
public class LocationMod extends DataResult<LocationMod> implements
		Serializable {
	/**
	 * Changing this value stops earlier Java-serialized instances from loading.
	 */
	private static final long serialVersionUID = 1569877845L;
	@Expose
	private String position_id = "";
	@Expose
	private String position_info = "";
	@Expose
	private String demand_id = "";
	@Expose
	private String c_user_id = "";
	/**
	 * The time is kept as text; nothing here parses it or checks its format.
	 */
	@Expose
	private String position_time = "";

	public String getPosition_id() {
		return position_id;
	}

	public void setPosition_id(String position_id) {
		this.position_id = position_id;
	}

	public String getPosition_info() {
		return position_info;
	}

	public void setPosition_info(String position_info) {
		this.position_info = position_info;
	}

	public String getDemand_id() {
		return demand_id;
	}

	public void setDemand_id(String demand_id) {
		this.demand_id = demand_id;
	}

	public String getC_user_id() {
		return c_user_id;
	}

	public void setC_user_id(String c_user_id) {
		this.c_user_id = c_user_id;
	}

	public String getPosition_time() {
		return position_time;
	}

	public void setPosition_time(String position_time) {
		this.position_time = position_time;
	}

}
