package com.prilalio.snowleopard.bean;

/**
 * 首页广告: 图片和点击打开的网页
 */
public class Banner {
	private String imgurl;
	private String htmlurl;

	public String getImgurl() { return imgurl; }
	public void setImgurl(String imgurl) { this.imgurl = imgurl; }
	public String getHtmlurl() { return htmlurl; }
	public void setHtmlurl(String htmlurl) { this.htmlurl = htmlurl; }
}
