/*
 * Wraps a server reply: ret and msg status texts plus three lists of advertising images, price
 * entries and welcome-page images. The constructor stores the given list references as is.
 */
package com.velmelio.mimo.bean;

import java.util.List;

public class PictureUrl {
	String ret;
	String msg;
	List<Ad> adUrlList;// 广告图片集合
	List<Price> priceList;
	List<WelcomePicture> welcomeUrlList;//欢迎页面的图片

	public PictureUrl(String ret, String msg, List<Ad> list,
			List<Price> priceList, List<WelcomePicture> welcomeUrlList) {
		super();
		this.ret = ret;
		this.msg = msg;
		this.adUrlList = list;
		this.priceList = priceList;
		this.welcomeUrlList = welcomeUrlList;
	}

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * The lower-case ad in this method and its setter is part of the accessor name that callers
	 * must use.
	 */
	public List<Ad> getadUrlList() {
		return adUrlList;
	}

	public void setadUrlList(List<Ad> list) {
		this.adUrlList = list;
	}

	public List<Price> getPriceList() {
		return priceList;
	}

	public void setPriceList(List<Price> priceList) {
		this.priceList = priceList;
	}

	public List<WelcomePicture> getWelcomePicList() {
		return welcomeUrlList;
	}

	public void setWelcomePicList(List<WelcomePicture> welcomePicList) {
		this.welcomeUrlList = welcomePicList;
	}

	/**
	 * Prints ret, msg, adUrlList and priceList.
	 */
	@Override
	public String toString() {
		return "PictureUrl{" + "ret='" + ret + '\'' + ", msg='" + msg + '\''
				+ ", adUrlList=" + adUrlList + ", priceList=" + priceList + '}';
	}
}
