/*
 * Holds one customer's id and name. A field absent from the reply keeps its empty-string default.
 */
package com.belrimex.logistics.bean;

import com.google.gson.annotations.Expose;

/**
 * 月结客户（GetBigCustomerList 的一项）。company_id 传给账单明细作 companyid。
 */
public class MonthlybillMod {
	@Expose
	private String company_id = "";
	@Expose
	private String company_name = "";

	public String getCompany_id() {
		return company_id;
	}

	public String getCompany_name() {
		return company_name;
	}
}
