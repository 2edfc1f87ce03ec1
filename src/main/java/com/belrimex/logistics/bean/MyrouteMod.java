/*
 * Holds one haulway record as fifteen string fields, a photo array and an Authentication string,
 * all marked @Expose, with plain getters and setters. Unlike the other beans here, it extends
 * DataResult2, again parameterised with itself. Apart from the array, which starts null, and
 * Authentication, which starts at "0", every field starts as an empty string.
 */
package com.belrimex.logistics.bean;

import com.belrimex.base.DataResult2;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MyrouteMod extends DataResult2<MyrouteMod> implements Serializable {
	/**
	 * Changing this value breaks reading of earlier Java-serialized instances.
	 */
	private static final long serialVersionUID = 1589444554L;
	@Expose
	private String haulway_id = "";
	@Expose
	private String haulway_start = "";
	@Expose
	private String haulway_end = "";
	@Expose
	private String haulway_companyname = "";
	@Expose
	private String haulway_weight = "";
	@Expose
	private String haulway_cube = "";
	@Expose
	private String haulway_companyaddr = "";
	@Expose
	private String haulway_contacts = "";
	@Expose
	private String haulway_linkphone = "";
	@Expose
	private String haulway_createtime = "";
	@Expose
	private String haulway_state = "";
	/**
	 * Both totals are stored as text, so raising one means parsing it, adding to it and storing
	 * the new string through the setter.
	 */
	@Expose
	private String haulway_browse_total = "";
	@Expose
	private String haulway_tel_total = "";
	@Expose
	private String haulway_order = "";
	@Expose
	private String company_id = "";
	/**
	 * This field has no initializer, so it stays null until set and callers must check before
	 * reading its length. Gson maps a JSON array of strings onto it under the key List_photo, with
	 * the capital L.
	 */
	@Expose
	private String[] List_photo;
	/**
	 * Defaults to "0" rather than "", so a new object reports "0" until input or setAuthentication
	 * replaces it. Under Gson, an explicit JSON null overwrites it with null.
	 */
	@Expose
	private String Authentication="0";
	public String getHaulway_id() {
		return haulway_id;
	}

	public void setHaulway_id(String haulway_id) {
		this.haulway_id = haulway_id;
	}

	public String getHaulway_start() {
		return haulway_start;
	}

	public void setHaulway_start(String haulway_start) {
		this.haulway_start = haulway_start;
	}

	public String getHaulway_end() {
		return haulway_end;
	}

	public void setHaulway_end(String haulway_end) {
		this.haulway_end = haulway_end;
	}

	public String getHaulway_companyname() {
		return haulway_companyname;
	}

	public void setHaulway_companyname(String haulway_companyname) {
		this.haulway_companyname = haulway_companyname;
	}

	public String getHaulway_weight() {
		return haulway_weight;
	}

	public void setHaulway_weight(String haulway_weight) {
		this.haulway_weight = haulway_weight;
	}

	public String getHaulway_cube() {
		return haulway_cube;
	}

	public void setHaulway_cube(String haulway_cube) {
		this.haulway_cube = haulway_cube;
	}

	public String getHaulway_companyaddr() {
		return haulway_companyaddr;
	}

	public void setHaulway_companyaddr(String haulway_companyaddr) {
		this.haulway_companyaddr = haulway_companyaddr;
	}

	public String getHaulway_contacts() {
		return haulway_contacts;
	}

	public void setHaulway_contacts(String haulway_contacts) {
		this.haulway_contacts = haulway_contacts;
	}

	public String getHaulway_linkphone() {
		return haulway_linkphone;
	}

	public void setHaulway_linkphone(String haulway_linkphone) {
		this.haulway_linkphone = haulway_linkphone;
	}

	public String getHaulway_createtime() {
		return haulway_createtime;
	}

	public void setHaulway_createtime(String haulway_createtime) {
		this.haulway_createtime = haulway_createtime;
	}

	public String getHaulway_state() {
		return haulway_state;
	}

	public void setHaulway_state(String haulway_state) {
		this.haulway_state = haulway_state;
	}

	public String getHaulway_browse_total() {
		return haulway_browse_total;
	}

	public void setHaulway_browse_total(String haulway_browse_total) {
		this.haulway_browse_total = haulway_browse_total;
	}

	public String getHaulway_tel_total() {
		return haulway_tel_total;
	}

	public void setHaulway_tel_total(String haulway_tel_total) {
		this.haulway_tel_total = haulway_tel_total;
	}

	public String getHaulway_order() {
		return haulway_order;
	}

	public void setHaulway_order(String haulway_order) {
		this.haulway_order = haulway_order;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	/**
	 * Returns the stored array itself, not a copy, so a caller that edits its elements changes
	 * this object.
	 */
	public String[] getList_photo() {
		return List_photo;
	}

	/**
	 * Keeps the caller's array reference; later edits to that array through the caller also show
	 * up here.
	 */
	public void setList_photo(String[] list_photo) {
		List_photo = list_photo;
	}

	public String getAuthentication() {
		return Authentication;
	}

	/**
	 * Stores any value given, null included, and that replaces the "0" default.
	 */
	public void setAuthentication(String authentication) {
		Authentication = authentication;
	}

	
	
}
