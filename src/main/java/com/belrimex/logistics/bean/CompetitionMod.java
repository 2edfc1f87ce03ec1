/*
 * Serializable holder of demand, company, price and user strings, each with a plain getter and
 * setter. String fields start as "", so getters return non-null until a setter stores null. All
 * fields but com_serviceprice and com_feeprice carry @Expose, which matters only to a Gson built
 * with excludeFieldsWithoutExposeAnnotation.
 */
package com.belrimex.logistics.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CompetitionMod implements Serializable {

    /**
     * Changing this value breaks reading of instances serialized under the old one.
     */
    private static final long serialVersionUID = 151451544L;

    /**
     * The Demand_ fields start with a capital D, so Gson's default mapping expects keys such as
     * "Demand_weight"; a lowercase "demand_weight" would not fill them.
     */
    @Expose
    private String Demand_weight = "";

    @Expose
    private String Demand_cube = "";

    @Expose
    private String Demand_name = "";

    @Expose
    private String Demand_destination = "";

    /**
     * Chosenprice is capitalized here, while BiddingMod names its field chosenprice, so the two
     * beans read different JSON keys.
     */
    @Expose
    private String Chosenprice = "";

    @Expose
    private String User_truename = "";

    @Expose
    private String com_id = "";

    @Expose
    private String com_companyname = "";

    @Expose
    private String com_contacts = "";

    @Expose
    private String com_linkphone = "";

    @Expose
    private String com_createtime = "";

    /**
     * c_user_id and user_id are separate fields; setting one leaves the other untouched.
     */
    @Expose
    private String c_user_id = "";

    @Expose
    private String user_id = "";

    @Expose
    private String com_price = "";

    /**
     * demand_id and demand_type are lowercase, unlike the Demand_ fields above, so their keys are
     * lowercase too.
     */
    @Expose
    private String demand_id = "";

    @Expose
    private String com_chosen = "";

    @Expose
    private String com_islast = "";

    @Expose
    private String company_id = "";

    @Expose
    private String com_chosentime = "";

    @Expose
    private String demand_type = "";

    private String com_serviceprice = "";

    private String com_feeprice = "";

    /**
     * The getter name is lowercase while the field is capitalized, so the accessor name does not
     * show the JSON key.
     */
    public String getDemand_weight() {
        return Demand_weight;
    }

    public void setDemand_weight(String demand_weight) {
        // Assigns without this. because the parameter name differs from the field by case.
        Demand_weight = demand_weight;
    }

    public String getDemand_cube() {
        return Demand_cube;
    }

    public void setDemand_cube(String demand_cube) {
        Demand_cube = demand_cube;
    }

    public String getDemand_name() {
        return Demand_name;
    }

    public void setDemand_name(String demand_name) {
        Demand_name = demand_name;
    }

    public String getDemand_destination() {
        return Demand_destination;
    }

    public void setDemand_destination(String demand_destination) {
        Demand_destination = demand_destination;
    }

    public String getChosenprice() {
        return Chosenprice;
    }

    public void setChosenprice(String chosenprice) {
        Chosenprice = chosenprice;
    }

    public String getUser_truename() {
        return User_truename;
    }

    public void setUser_truename(String user_truename) {
        User_truename = user_truename;
    }

    public String getCom_id() {
        return com_id;
    }

    public void setCom_id(String com_id) {
        this.com_id = com_id;
    }

    public String getCom_companyname() {
        return com_companyname;
    }

    public void setCom_companyname(String com_companyname) {
        this.com_companyname = com_companyname;
    }

    public String getCom_contacts() {
        return com_contacts;
    }

    public void setCom_contacts(String com_contacts) {
        this.com_contacts = com_contacts;
    }

    public String getCom_linkphone() {
        return com_linkphone;
    }

    public void setCom_linkphone(String com_linkphone) {
        this.com_linkphone = com_linkphone;
    }

    public String getCom_createtime() {
        return com_createtime;
    }

    public void setCom_createtime(String com_createtime) {
        this.com_createtime = com_createtime;
    }

    public String getC_user_id() {
        return c_user_id;
    }

    public void setC_user_id(String c_user_id) {
        this.c_user_id = c_user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Prices are kept as text; nothing here parses or compares them.
     */
    public String getCom_price() {
        return com_price;
    }

    public void setCom_price(String com_price) {
        this.com_price = com_price;
    }

    public String getDemand_id() {
        return demand_id;
    }

    public void setDemand_id(String demand_id) {
        this.demand_id = demand_id;
    }

    /**
     * com_chosen and com_islast are strings, not booleans; no value is checked here.
     */
    public String getCom_chosen() {
        return com_chosen;
    }

    public void setCom_chosen(String com_chosen) {
        this.com_chosen = com_chosen;
    }

    public String getCom_islast() {
        return com_islast;
    }

    public void setCom_islast(String com_islast) {
        this.com_islast = com_islast;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCom_chosentime() {
        return com_chosentime;
    }

    public void setCom_chosentime(String com_chosentime) {
        this.com_chosentime = com_chosentime;
    }

    public String getDemand_type() {
        return demand_type;
    }

    public void setDemand_type(String demand_type) {
        this.demand_type = demand_type;
    }

    public String getCom_serviceprice() {
        return com_serviceprice;
    }

    /**
     * Stores the given value as is, null included.
     */
    public void setCom_serviceprice(String com_serviceprice) {
        this.com_serviceprice = com_serviceprice;
    }

    public String getCom_feeprice() {
        return com_feeprice;
    }

    /**
     * Last setter; like the others it neither trims nor validates.
     */
    public void setCom_feeprice(String com_feeprice) {
        this.com_feeprice = com_feeprice;
    }
}
