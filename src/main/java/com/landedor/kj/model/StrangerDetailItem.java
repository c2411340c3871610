/*
 * Serializable profile of one user, held as strings except the follow flag and gender code.
 * Nothing is derived here: xingzuo is stored apart from birth, and country, province, city and
 * area are independent strings.
 */
package com.landedor.kj.model;

import java.io.Serializable;

/**
 * 一个用户的资料
 */
public class StrangerDetailItem implements Serializable {
	/**
	 * Fixed at 1; changing it makes profiles serialized earlier fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A String here, though CircleItemUser and LiuyanUser hold user ids as long.
	 */
	private String uid;// 用户ID
	private String nickname;// 昵称
	private String avatar;// 头像
	/**
	 * Primitive, so it reads false until set.
	 */
	private boolean is_followed;// 是否已关注
	/**
	 * A new object starts at 0, which the listed codes read as female, not private.
	 */
	private int gender;// 0 女，1 男，其他保密
	private String intro;// 宣言
	/**
	 * Kept as the raw eight-character string; no date parsing happens here.
	 */
	private String birth;// 生日 yyyyMMdd
	private String xingzuo;// 星座
	private String country;// 国家
	private String province;// 省份
	private String city;// 城市
	private String area;// 区县
	private String blood;// 血型

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isIs_followed() {
		return is_followed;
	}

	public void setIs_followed(boolean is_followed) {
		this.is_followed = is_followed;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getXingzuo() {
		return xingzuo;
	}

	public void setXingzuo(String xingzuo) {
		this.xingzuo = xingzuo;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getBlood() {
		return blood;
	}

	public void setBlood(String blood) {
		this.blood = blood;
	}
}
