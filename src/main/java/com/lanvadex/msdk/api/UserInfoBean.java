/*
 * Serializable holder for one user's profile and login data, filled and read through plain setters
 * and getters. Its natural ordering puts the most recent loginTime first, so sorting a list of
 * these yields newest logins at the front.
 */
package com.lanvadex.msdk.api;

import java.io.Serializable;

public class UserInfoBean implements Serializable, Comparable<UserInfoBean>{

	private String disname;
	private String nick;
	private String sex;
	private String phone;
	private String birth;
	private String bp;
	private String bm;
	// 最新登录时间
	private String loginTime;

	// 账号
	private String account;
	// 登录密码
	private String upwd;

	// 是否临时账号
	private boolean istemp;

	public UserInfoBean() {

	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setIstemp(boolean istemp) {
		this.istemp = istemp;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public void setUpwd(String upwd) {
		this.upwd = upwd;
	}

	/**
	 * Lists every field except istemp.
	 */
	@Override
	public String toString() {
		return "UserInfoBean [disname=" + disname + ", nick=" + nick + ", sex="
				+ sex + ", phone=" + phone + ", birth=" + birth + ", bp="
				+ bp + ", bm=" + bm + ", loginTime=" + loginTime + ", account="
				+ account + ", upwd=" + upwd + "]";
	}

	public void setDisname(String disname) {
		this.disname = disname;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setBp(String bp) {
		this.bp = bp;
	}

	public void setBm(String bm) {
		this.bm = bm;
	}

	@Override
	public int compareTo(UserInfoBean another) {
		// The operands are reversed, so larger loginTime strings sort first. For example, this
		// "20" against another "19" gives "19".compareTo("20") < 0, placing this earlier. String
		// comparison is lexicographic, so this matches time order only for equal-width strings. A
		// null loginTime on either side throws NullPointerException.
		return another.loginTime.compareTo(loginTime);
	}

	public String getAccount() {
		return account;
	}
	public String getBirth() {
		return birth;
	}
	public String getBm() {
		return bm;
	}
	public String getBp() {
		return bp;
	}
	public String getDisname() {
		return disname;
	}

	/**
	 * Returns the same flag as isIstemp.
	 */
	public boolean getIstemp() {
		return istemp;
	}
	public String getLoginTime() {
		return loginTime;
	}
	public String getNick() {
		return nick;
	}
	public String getPhone() {
		return phone;
	}
	public String getSex() {
		return sex;
	}

	public String getUpwd() {
		return upwd;
	}

	public boolean isIstemp() {
		return istemp;
	}
}
