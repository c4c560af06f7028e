/*
 * Serializable holder for a device parameter set of eighteen private string fields, including
 * IMEI, domain, IP, port, APN and several short-named values. Each field is stored and returned
 * unchanged through a getter and setter, with no parsing or validation.
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class MDTparams implements Serializable {
	/**
	 * Fixed version number; changing it stops earlier serialized parameter sets from
	 * deserializing.
	 */
	private static final long serialVersionUID = -8874336049681360826L;
	/**
	 * Every value, including the IP and port, is held as text and starts null, so any numeric use
	 * requires parsing and a null check first.
	 */
	private String IMEI;
	private String V;
	private String Domain;
	private String IP;
	private String Port;
	private String APN;
	private String SPEED;
	private String DD;
	private String JT;
	private String CLOSE;
	private String OBD;
	private String NUM;
	private String CSQ;
	private String SMS;
	private String GPRS;
	private String PACC;
	private String ACC;
	private String T;

	public String getIMEI() {
		return IMEI;
	}

	/**
	 * The assignment omits this. and works only because the parameter name differs in case from
	 * the field. Renaming a parameter to match its field exactly would turn the line into a
	 * self-assignment and leave the field null.
	 */
	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public String getV() {
		return V;
	}

	public void setV(String v) {
		V = v;
	}

	public String getDomain() {
		return Domain;
	}

	public void setDomain(String domain) {
		Domain = domain;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public String getPort() {
		return Port;
	}

	public void setPort(String port) {
		Port = port;
	}

	public String getAPN() {
		return APN;
	}

	public void setAPN(String aPN) {
		APN = aPN;
	}

	public String getSPEED() {
		return SPEED;
	}

	public void setSPEED(String sPEED) {
		SPEED = sPEED;
	}

	public String getDD() {
		return DD;
	}

	public void setDD(String dD) {
		DD = dD;
	}

	public String getJT() {
		return JT;
	}

	public void setJT(String jT) {
		JT = jT;
	}

	public String getCLOSE() {
		return CLOSE;
	}

	public void setCLOSE(String cLOSE) {
		CLOSE = cLOSE;
	}

	public String getOBD() {
		return OBD;
	}

	public void setOBD(String oBD) {
		OBD = oBD;
	}

	public String getNUM() {
		return NUM;
	}

	public void setNUM(String nUM) {
		NUM = nUM;
	}

	public String getCSQ() {
		return CSQ;
	}

	public void setCSQ(String cSQ) {
		CSQ = cSQ;
	}

	public String getSMS() {
		return SMS;
	}

	public void setSMS(String sMS) {
		SMS = sMS;
	}

	public String getGPRS() {
		return GPRS;
	}

	public void setGPRS(String gPRS) {
		GPRS = gPRS;
	}

	public String getPACC() {
		return PACC;
	}

	public void setPACC(String pACC) {
		PACC = pACC;
	}

	public String getACC() {
		return ACC;
	}

	public void setACC(String aCC) {
		ACC = aCC;
	}

	public String getT() {
		return T;
	}

	public void setT(String t) {
		T = t;
	}
}
