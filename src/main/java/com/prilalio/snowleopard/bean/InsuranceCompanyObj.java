package com.prilalio.snowleopard.bean;

/**
 * 保险公司
 */
public class InsuranceCompanyObj {
	public String ID;
	public String NameAbbr;
}
