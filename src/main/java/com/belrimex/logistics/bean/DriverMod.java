/*
 * Carries one driver record as seven exposed string fields with plain accessors, and extends
 * DataResult parameterised with this same class. Because every field has @Expose, a Gson that
 * requires the annotation still maps each one.
 */
package com.belrimex.logistics.bean;

import com.belrimex.base.DataResult;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@SuppressWarnings("serial")
public class DriverMod extends DataResult<DriverMod> implements Serializable {
	/**
	 * Must stay unchanged for earlier Java-serialized copies of this class to keep deserializing.
	 */
	private static final long serialVersionUID = 154454545L;
	@Expose
	private String driver_id = "";
	@Expose
	private String driver_name = "";
	@Expose
	private String driver_tel = "";
	@Expose
	private String driver_platenumber = "";
	@Expose
	private String demand_id = "";
	@Expose
	private String driver_type = "";
	@Expose
	private String c_user_id = "";

	public String getDriver_id() {
		return driver_id;
	}

	public void setDriver_id(String driver_id) {
		this.driver_id = driver_id;
	}

	public String getDriver_name() {
		return driver_name;
	}

	public void setDriver_name(String driver_name) {
		this.driver_name = driver_name;
	}

	public String getDriver_tel() {
		return driver_tel;
	}

	public void setDriver_tel(String driver_tel) {
		this.driver_tel = driver_tel;
	}

	public String getDriver_platenumber() {
		return driver_platenumber;
	}

	public void setDriver_platenumber(String driver_platenumber) {
		this.driver_platenumber = driver_platenumber;
	}

	public String getDemand_id() {
		return demand_id;
	}

	public void setDemand_id(String demand_id) {
		this.demand_id = demand_id;
	}

	public String getDriver_type() {
		return driver_type;
	}

	public void setDriver_type(String driver_type) {
		this.driver_type = driver_type;
	}

	public String getC_user_id() {
		return c_user_id;
	}

	public void setC_user_id(String c_user_id) {
		this.c_user_id = c_user_id;
	}

}
