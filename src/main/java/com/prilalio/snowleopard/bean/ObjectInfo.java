/*
 * Serializable record of one registered vehicle or device: identifiers, model and plate details,
 * mileage and fuel totals, status flags, maintenance, inspection and insurance dates, service
 * contact strings, current position and a nested MDTparams object. It holds no logic, and each
 * field has a getter and setter that store and return values unchanged and accept null. String
 * fields stay null and int fields stay 0 until set, so callers reading a partly filled object must
 * handle both.
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class ObjectInfo implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = -7311736186405049884L;

	private String objectid; //ID号
	private String mdtid; 	 //验证码
	private String clxh;	 //车型代码
	private String clxl;	 //车型系列
	private String clnf;	 //车型年份
	private String clbs;	 //变速箱
	private String clgsd;	 //车辆归属地
	private String cphm;	 //车牌号码
	private String fdjh;	 //发动机号
	private String cjh;		 //车架号
	private String total_mil; //总里程
	private String total_oil; //总油耗
	/**
	 * The flag is a string, so it must be compared as text such as "1" or "0", not as a number.
	 */
	private String xc; /* 巡车标示 ：1 设置巡车参数 0 不是巡车（默认*/
	private String status; //ON停车，OFF运行
	/**
	 * The int fields gzm, transtype, alarmflag and acc read as 0 when they were never set.
	 */
	private int gzm; /*故障码数量*/
	private int transtype; /*双向设备0标准1广东(默认)，100及以上为其他厂商设备*/
	private int alarmflag; /*1有报警标志，0没有（默认）报警需要提醒用户*/
	private int acc; 	//acc状态值 ：0熄火，1开启
	/**
	 * The time is kept as text; parsing it needs the yyyy-MM-dd HH:mm:ss pattern, where HH is the
	 * 24-hour hour.
	 */
	private String activetime; //激活时间（创建时间）格式（yyyy-MM-dd HH:mm:ss)
	private String xcby; //巡车保修 时间 天 里程 
	private String xcbx;
	private String xcnj;
	private String wzcx;
	private String NextMaintainMileage;//下次保养里程
	private String NextMaintainDate;   //下次保养时间
	private String NextInspecDate;     //下次年检时间
	private String NextInsureDate;	//下次保险时间  时间yyyy-MM-dd 表示 此中心不需要该车主的保险业务
	private String InsureCompanyName; //保险公司名称
	/**
	 * The insurance status codes are stored as a string, so checks for values such as 0, 99 or 100
	 * compare text, and "099" would not match "99".
	 */
	private String InsureCompanyID;	//	该车主的保险进行到了 那一步 状态 如果该值为0 则保险业务为获取到，没有出险 99为出险。。等各个状态 100这个状态为 代表 保险数据不在保险服务中心
	//1	拨打我要投保电话
	//2	刚刚开始
	//3	被保险中
	//4	选择计划
	//5	签约中
	//6	签约成功
	//7	出险
	//8	理赔已受理
	//9	理赔中
	//10	撤销
	//11	理赔关闭
	//12	无理赔
	//13	只进行补录
	private String BaoXian;	 //保险
	private String Tel4S;  // 4S店
	private String JiuYuan; //救援
	private String DaiJia;  //代驾
	private String ZuLin;  //租赁
	/**
	 * getMdtparams returns the stored object itself, so changes made through it also change this
	 * record.
	 */
	private MDTparams mdtparams;
	
	/**
	 * isobd is an int that defaults to 0, unlike string flags such as xc.
	 */
	private int isobd;

	/**
	 * Position values are strings; turning them into coordinates is left to the caller.
	 */
	private String curpos;
	private String curlon;
	private String curlat;

	private String ck; // 仓库或公司
	private String jsfx;//机手风险 
	
	/**
	 * Getters return the stored reference; for strings this is the same immutable value that was
	 * set.
	 */
	public String getObjectid() {
		return objectid;
	}
	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}
	public String getMdtid() {
		return mdtid;
	}
	public void setMdtid(String mdtid) {
		this.mdtid = mdtid;
	}
	public int getIsobd() {
		return isobd;
	}
	/**
	 * Any int is accepted, and the field's meaning is not checked here.
	 */
	public void setIsobd(int isobd) {
		this.isobd = isobd;
	}
	public String getActivetime() {
		return activetime;
	}
	public void setActivetime(String activetime) {
		this.activetime = activetime;
	}
	public String getCphm() {
		return cphm;
	}
	public void setCphm(String cphm) {
		this.cphm = cphm;
	}
	public String getClxh() {
		return clxh;
	}
	public void setClxh(String clxh) {
		this.clxh = clxh;
	}
	public String getClxl() {
		return clxl;
	}
	public void setClxl(String clxl) {
		this.clxl = clxl;
	}
	public String getClnf() {
		return clnf;
	}
	public void setClnf(String clnf) {
		this.clnf = clnf;
	}
	public String getClbs() {
		return clbs;
	}
	public void setClbs(String clbs) {
		this.clbs = clbs;
	}
	public String getFdjh() {
		return fdjh;
	}
	public void setFdjh(String fdjh) {
		this.fdjh = fdjh;
	}
	public String getCjh() {
		return cjh;
	}
	public void setCjh(String cjh) {
		this.cjh = cjh;
	}
	public String getClgsd() {
		return clgsd;
	}
	public void setClgsd(String clgsd) {
		this.clgsd = clgsd;
	}
	public String getTotal_mil() {
		return total_mil;
	}
	public void setTotal_mil(String total_mil) {
		this.total_mil = total_mil;
	}
	public String getTotal_oil() {
		return total_oil;
	}
	public void setTotal_oil(String total_oil) {
		this.total_oil = total_oil;
	}
	public String getXc() {
		return xc;
	}
	public void setXc(String xc) {
		this.xc = xc;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * transtype is returned as stored; a caller that tells standard, Guangdong and other-vendor
	 * devices apart must apply the ranges from the field comment, with 100 and above for other
	 * vendors.
	 */
	public int getTranstype() {
		return transtype;
	}
	public void setTranstype(int transtype) {
		this.transtype = transtype;
	}
	public int getAlarmflag() {
		return alarmflag;
	}
	public void setAlarmflag(int alarmflag) {
		this.alarmflag = alarmflag;
	}
	public int getAcc() {
		return acc;
	}
	public void setAcc(int acc) {
		this.acc = acc;
	}
	public String getXcby() {
		return xcby;
	}
	public void setXcby(String xcby) {
		this.xcby = xcby;
	}
	public String getXcbx() {
		return xcbx;
	}
	public void setXcbx(String xcbx) {
		this.xcbx = xcbx;
	}
	public String getXcnj() {
		return xcnj;
	}
	public void setXcnj(String xcnj) {
		this.xcnj = xcnj;
	}
	public String getWzcx() {
		return wzcx;
	}
	public void setWzcx(String wzcx) {
		this.wzcx = wzcx;
	}
	public String getNextMaintainMileage() {
		return NextMaintainMileage;
	}
	/**
	 * Setters for the capitalized fields assign without this because the parameter names differ in
	 * case.
	 */
	public void setNextMaintainMileage(String nextMaintainMileage) {
		NextMaintainMileage = nextMaintainMileage;
	}
	public String getNextMaintainDate() {
		return NextMaintainDate;
	}
	public void setNextMaintainDate(String nextMaintainDate) {
		NextMaintainDate = nextMaintainDate;
	}
	public String getNextInspecDate() {
		return NextInspecDate;
	}
	public void setNextInspecDate(String nextInspecDate) {
		NextInspecDate = nextInspecDate;
	}
	public String getNextInsureDate() {
		return NextInsureDate;
	}
	public void setNextInsureDate(String nextInsureDate) {
		NextInsureDate = nextInsureDate;
	}
	public String getInsureCompanyName() {
		return InsureCompanyName;
	}
	public void setInsureCompanyName(String insureCompanyName) {
		InsureCompanyName = insureCompanyName;
	}
	public String getInsureCompanyID() {
		return InsureCompanyID;
	}
	public void setInsureCompanyID(String insureCompanyID) {
		InsureCompanyID = insureCompanyID;
	}
	public String getBaoXian() {
		return BaoXian;
	}
	public void setBaoXian(String baoXian) {
		BaoXian = baoXian;
	}
	public String getTel4S() {
		return Tel4S;
	}
	/**
	 * The parameter is tel4s in lower case, and it writes Tel4S.
	 */
	public void setTel4S(String tel4s) {
		Tel4S = tel4s;
	}
	public String getJiuYuan() {
		return JiuYuan;
	}
	public void setJiuYuan(String jiuYuan) {
		JiuYuan = jiuYuan;
	}
	public String getDaiJia() {
		return DaiJia;
	}
	public void setDaiJia(String daiJia) {
		DaiJia = daiJia;
	}
	public String getZuLin() {
		return ZuLin;
	}
	public void setZuLin(String zuLin) {
		ZuLin = zuLin;
	}
	public MDTparams getMdtparams() {
		return mdtparams;
	}
	public void setMdtparams(MDTparams mdtparams) {
		this.mdtparams = mdtparams;
	}
	public String getCurpos() {
		return curpos;
	}
	public void setCurpos(String curpos) {
		this.curpos = curpos;
	}
	public String getCurlon() {
		return curlon;
	}
	public void setCurlon(String curlon) {
		this.curlon = curlon;
	}
	public String getCurlat() {
		return curlat;
	}
	public void setCurlat(String curlat) {
		this.curlat = curlat;
	}
	public int getGzm() {
		return gzm;
	}
	/**
	 * There is no range check, so a negative count is stored as given.
	 */
	public void setGzm(int gzm) {
		this.gzm = gzm;
	}
	public String getCk() {
		return ck;
	}
	public void setCk(String ck) {
		this.ck = ck;
	}
	public String getJsfx() {
		return jsfx;
	}
	public void setJsfx(String jsfx) {
		this.jsfx = jsfx;
	}
	
	
	
}
