/*
 * Holds a user's account, company and driver details as string properties defaulting to "", plus a
 * login flag defaulting to false. The class extends DataResult, parameterised with itself, and is
 * Serializable. None of its fields carries @Expose, so a Gson instance configured to require that
 * annotation skips every one of them. No method cross-checks fields, so isLogin reflects only the
 * last setLogin call, independent of whether a token or id has been stored.
 */
package com.belrimex.logistics.bean;

import com.belrimex.base.DataResult;

import java.io.Serializable;

public class UserMod extends DataResult<UserMod> implements Serializable {
	/**
	 * Serialized UserMod objects can only be read back while this value matches the one they were
	 * written with; a change raises InvalidClassException on reading.
	 */
	private static final long serialVersionUID = 1456455445L;
	/**
	 * isLogin is a primitive flag held only in this object. Its accessors isLogin/setLogin name
	 * the bean property login, while Gson's default key would be the field name isLogin.
	 */
	private boolean isLogin = false;
	
	/**
	 * c_user_companyNameLike is stored separately from c_user_companyName, and no setter copies
	 * one into the other, so each must be set on its own.
	 */
	private String c_user_companyNameLike = "";
	private String c_user_id = "";
	private String c_user_phone = "";
	private String c_user_vip = "";
	private String c_user_headurl = "";
	private String c_user_linkphone = "";
	/**
	 * c_user_password is a non-transient field of a Serializable class, so default Java
	 * serialization writes it out with the rest of the object.
	 */
	private String c_user_password = "";
	private String c_user_companyName = "";
	private String c_user_companyurl = "";
	private String c_user_yyzz = "";
	private String c_user_dlxkz = "";
	private String c_user_swdjz = "";
	private String c_user_zzjgdmz = "";
	private String c_user_bxd = "";
	private String c_user_info = "";
	private String c_user_token = "";
	private String c_user_isused = "";
	private String c_user_isonline = "";
	private String c_user_pushid = "";
	private String c_user_isallowpush = "";
	private String c_user_createtime = "";
	private String c_user_lasttime = "";
	private String company_id = "";
	private String role_id = "";
	/**
	 * DriverName, DriverTel and DriverCar begin with a capital letter, so their setters assign
	 * without this, relying on the lowercase parameter names to avoid shadowing.
	 */
	private String DriverName = "";
	private String DriverTel = "";
	private String DriverCar = "";
	private String company_per = "";

	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	public String getC_user_companyNameLike() {
		return c_user_companyNameLike;
	}
	/**
	 * As with every setter here, the argument is stored unchanged, null included, which overrides
	 * the "" default.
	 */
	public void setC_user_companyNameLike(String c_user_companyNameLike) {
		this.c_user_companyNameLike = c_user_companyNameLike;
	}
	public String getC_user_id() {
		return c_user_id;
	}
	public void setC_user_id(String c_user_id) {
		this.c_user_id = c_user_id;
	}
	public String getC_user_phone() {
		return c_user_phone;
	}
	public void setC_user_phone(String c_user_phone) {
		this.c_user_phone = c_user_phone;
	}
	public String getC_user_vip() {
		return c_user_vip;
	}
	public void setC_user_vip(String c_user_vip) {
		this.c_user_vip = c_user_vip;
	}
	public String getC_user_linkphone() {
		return c_user_linkphone;
	}
	public void setC_user_linkphone(String c_user_linkphone) {
		this.c_user_linkphone = c_user_linkphone;
	}
	public String getC_user_password() {
		return c_user_password;
	}
	public void setC_user_password(String c_user_password) {
		this.c_user_password = c_user_password;
	}
	public String getC_user_companyName() {
		return c_user_companyName;
	}
	public void setC_user_companyName(String c_user_companyName) {
		this.c_user_companyName = c_user_companyName;
	}
	public String getC_user_companyurl() {
		return c_user_companyurl;
	}
	public void setC_user_companyurl(String c_user_companyurl) {
		this.c_user_companyurl = c_user_companyurl;
	}
	public String getC_user_yyzz() {
		return c_user_yyzz;
	}
	public void setC_user_yyzz(String c_user_yyzz) {
		this.c_user_yyzz = c_user_yyzz;
	}
	public String getC_user_dlxkz() {
		return c_user_dlxkz;
	}
	public void setC_user_dlxkz(String c_user_dlxkz) {
		this.c_user_dlxkz = c_user_dlxkz;
	}
	public String getC_user_swdjz() {
		return c_user_swdjz;
	}
	public void setC_user_swdjz(String c_user_swdjz) {
		this.c_user_swdjz = c_user_swdjz;
	}
	public String getC_user_zzjgdmz() {
		return c_user_zzjgdmz;
	}
	public void setC_user_zzjgdmz(String c_user_zzjgdmz) {
		this.c_user_zzjgdmz = c_user_zzjgdmz;
	}
	public String getC_user_bxd() {
		return c_user_bxd;
	}
	public void setC_user_bxd(String c_user_bxd) {
		this.c_user_bxd = c_user_bxd;
	}
	public String getC_user_info() {
		return c_user_info;
	}
	public void setC_user_info(String c_user_info) {
		this.c_user_info = c_user_info;
	}
	public String getC_user_token() {
		return c_user_token;
	}
	public void setC_user_token(String c_user_token) {
		this.c_user_token = c_user_token;
	}
	public String getC_user_isused() {
		return c_user_isused;
	}
	public void setC_user_isused(String c_user_isused) {
		this.c_user_isused = c_user_isused;
	}
	public String getC_user_isonline() {
		return c_user_isonline;
	}
	public void setC_user_isonline(String c_user_isonline) {
		this.c_user_isonline = c_user_isonline;
	}
	public String getC_user_pushid() {
		return c_user_pushid;
	}
	public void setC_user_pushid(String c_user_pushid) {
		this.c_user_pushid = c_user_pushid;
	}
	public String getC_user_isallowpush() {
		return c_user_isallowpush;
	}
	public void setC_user_isallowpush(String c_user_isallowpush) {
		this.c_user_isallowpush = c_user_isallowpush;
	}
	public String getC_user_createtime() {
		return c_user_createtime;
	}
	public void setC_user_createtime(String c_user_createtime) {
		this.c_user_createtime = c_user_createtime;
	}
	public String getC_user_lasttime() {
		return c_user_lasttime;
	}
	public void setC_user_lasttime(String c_user_lasttime) {
		this.c_user_lasttime = c_user_lasttime;
	}
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	/**
	 * The c_user_headurl accessors sit after company_id's rather than in field order; the order
	 * has no effect on behaviour.
	 */
	public String getC_user_headurl() {
		return c_user_headurl;
	}
	public void setC_user_headurl(String c_user_headurl) {
		this.c_user_headurl = c_user_headurl;
	}
	public String getRole_id() {
		return role_id;
	}
	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}
	public String getDriverName() {
		return DriverName;
	}
	public void setDriverName(String driverName) {
		DriverName = driverName;
	}
	public String getDriverTel() {
		return DriverTel;
	}
	public void setDriverTel(String driverTel) {
		DriverTel = driverTel;
	}
	public String getDriverCar() {
		return DriverCar;
	}
	public void setDriverCar(String driverCar) {
		DriverCar = driverCar;
	}
	/**
	 * The returned String is immutable, so the stored value changes only through setCompany_per.
	 */
	public String getCompany_per() {
		return company_per;
	}
	public void setCompany_per(String company_per) {
		this.company_per = company_per;
	}
}
