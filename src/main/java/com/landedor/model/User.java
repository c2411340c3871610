/*
 * Holds a user's profile, location and per-category counters as a serializable bean, mostly plain
 * getters and setters over the fields below. A few accessors derive values instead of returning a
 * field: getPosition joins the four location parts, getFormatBirthday reformats the stored
 * birthday, and getBei_collection_count clamps negatives. Gender is kept as an int code.
 * getGenderString turns that code into a label, and getGenderId and getGenderById map it to and
 * from the profile-edit radio buttons. copyForSet makes a partial copy that holds only the
 * editable profile fields.
 */
package com.landedor.model;

import com.landedor.zipai.ui.R;

import java.io.Serializable;

public class User extends BaseModel implements Serializable {
	private String nickname;// 昵称
	private String avatar;// 头像
	private long id;// 用户ID

	private String verify;// 认证

	private int notice_count;// 新通知

	private int wangming_collection_count;// 我收藏的网名
	private int zipai_collection_count;// 字牌收藏
	private int bizhi_collection_count;// 手机壁纸收藏
	private int single_touxiang_collection_count;

	private int message_count;// 私信
	private int egg_count;// 彩蛋

	private String declaration;// 个性签名
	/**
	 * Codes 0, 1 and 2; see getGenderString for the labels and for the fallback on any other
	 * value.
	 */
	private int gender;// 性别
	private String constellation;// 星座
	/**
	 * getFormatBirthday reads the first four characters as the year and the next two as the month,
	 * and treats everything after that as the day.
	 */
	private String birthday;// 生日
	private String label;// 标签
	private int qqpifu_collection_count;// 我收藏的qq皮肤

	/**
	 * The four location parts default to the empty string so getPosition can join them before any
	 * setter runs; on a fresh object it returns an empty result.
	 */
	private String country = "";// 国家
	private String province = "";// 省份
	private String city = "";// 城市
	private String area = "";// 区域

	/**
	 * Overwritten by every getPosition call, so a value given to setPosition only lasts until the
	 * next read.
	 */
	private String position = "";// 地区
	private boolean is_followed;// 是否关注

	private int bei_favorite_count;// 被收藏数
	private int fans_count;// 粉丝
	private int follow_count;// 关注数
	/**
	 * May hold a negative value as received; only the getter clamps it.
	 */
	private int bei_collection_count;
	private int shaitu_count;// 晒图
	private int riji_count;// 日记数
	private int touxiang_count;// 头像
	private int qianming_count;// 签名
	private int wangming_count;// 网名
	private int fenzu_count;// 分组

	private int qqpifu_count;// qq皮肤

	private int zipai_count;// 字牌
	private int bizhi_count;// 手机壁纸

	private int collection_count;

	private int qianming_collection_count;// 我收藏的签名

	private int riji_collection_count;// 我收藏的日记

	public int getQqpifu_collection_count() {
		return qqpifu_collection_count;
	}

	public void setQqpifu_collection_count(int qqpifu_collection_count) {
		this.qqpifu_collection_count = qqpifu_collection_count;
	}

	public int getQqpifu_count() {
		return qqpifu_count;
	}

	public void setQqpifu_count(int qqpifu_count) {
		this.qqpifu_count = qqpifu_count;
	}

	private int shaitu_collection_count;// 我收藏的晒图

	private int touxiang_collection_count;// 我收藏的头像

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPosition() {
		// Joins with single spaces and trims only the ends: parts "A", "B", "C", "" give "A B C "
		// and then "A B C"; an empty middle part leaves a double space inside.
		position = this.country + " " + this.province + " " + this.city + " " + this.area;
		return position.trim();
	}

	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * Maps 0 to 女, 1 to 男 and 2 to 保密; any other code falls back to 男, the same default that
	 * getGenderId and getGenderById use.
	 */
	public String getGenderString() {
		String genderStr = "";
		switch (gender) {
		case 0:
			genderStr = "女";
			break;
		case 1:
			genderStr = "男";
			break;
		case 2:
			genderStr = "保密";
			break;
		default:
			genderStr = "男";
			break;
		}
		return genderStr;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getFormatBirthday() {
		// Strings shorter than eight characters give an empty result; birthday must not be null,
		// since length() is called on it.
		if (this.birthday.length() < 8) {
			return "";
		}
		// Example: "19900215" becomes "1990-02-15"; characters past the eighth stay in the day
		// part because substring(6) runs to the end.
		return this.birthday.substring(0, 4) + "-" + this.birthday.substring(4, 6) + "-" + this.birthday.substring(6);
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getDeclaration() {
		return declaration;
	}

	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}

	public boolean isIs_followed() {
		return is_followed;
	}

	public void setIs_followed(boolean is_followed) {
		this.is_followed = is_followed;
	}

	public int getBei_favorite_count() {
		return bei_favorite_count;
	}

	public void setBei_favorite_count(int bei_favorite_count) {
		this.bei_favorite_count = bei_favorite_count;
	}

	public int getFans_count() {
		return fans_count;
	}

	public void setFans_count(int fans_count) {
		this.fans_count = fans_count;
	}

	public int getFollow_count() {
		return follow_count;
	}

	public void setFollow_count(int follow_count) {
		this.follow_count = follow_count;
	}

	public int getBei_collection_count() {
		// Negative stored values read as 0, so -3 returns 0 while 7 returns 7.
		return bei_collection_count < 0 ? 0 : bei_collection_count;
	}

	public void setBei_collection_count(int bei_collection_count) {
		this.bei_collection_count = bei_collection_count;
	}

	public int getShaitu_count() {
		return shaitu_count;
	}

	public void setShaitu_count(int shaitu_count) {
		this.shaitu_count = shaitu_count;
	}

	public int getRiji_count() {
		return riji_count;
	}

	public void setRiji_count(int riji_count) {
		this.riji_count = riji_count;
	}

	public int getTouxiang_count() {
		return touxiang_count;
	}

	public void setTouxiang_count(int touxiang_count) {
		this.touxiang_count = touxiang_count;
	}

	public int getQianming_count() {
		return qianming_count;
	}

	public void setQianming_count(int qianming_count) {
		this.qianming_count = qianming_count;
	}

	public int getWangming_count() {
		return wangming_count;
	}

	public void setWangming_count(int wangming_count) {
		this.wangming_count = wangming_count;
	}

	public int getFenzu_count() {
		return fenzu_count;
	}

	public void setFenzu_count(int fenzu_count) {
		this.fenzu_count = fenzu_count;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getVerify() {
		return verify;
	}

	public void setMessage_count(int message_count) {
		this.message_count = message_count;
	}

	public int getMessage_count() {
		return message_count;
	}

	public void setEgg_count(int egg_count) {
		this.egg_count = egg_count;
	}

	public int getEgg_count() {
		return egg_count;
	}

	/**
	 * Copies only avatar, nickname, declaration, gender and the four location parts. id, birthday,
	 * label, every counter and the follow flag stay at their defaults (0, false or null), so code
	 * that reads those fields from the copy sees the defaults.
	 */
	public User copyForSet() {
		User user = new User();
		user.setAvatar(this.getAvatar());
		user.setNickname(this.getNickname());
		user.setDeclaration(this.getDeclaration());
		user.setGender(this.getGender());
		// The parts are copied one by one rather than through position, since getPosition rebuilds
		// position from them anyway.
		user.setCountry(this.getCountry());
		user.setProvince(this.getProvince());
		user.setCity(this.getCity());
		user.setArea(this.getArea());
		return user;
	}

	public int getGenderId() {
		// Starts at the man button so codes outside 0 to 2 select it, matching getGenderString's
		// fallback.
		int id = R.id.infoset_rb_man;
		switch (gender) {
		case 0:
			id = R.id.infoset_rb_weman;
			break;
		case 1:
			id = R.id.infoset_rb_man;
			break;
		case 2:
			id = R.id.infoset_rb_secret;
			break;
		default:
			break;
		}
		return id;
	}

	/**
	 * Inverse of getGenderId: it reads no field and only maps the given view id, returning 1 for
	 * any id that is none of the three buttons. The local gender shadows the field, which stays
	 * unchanged.
	 */
	public int getGenderById(int id) {
		int gender = 1;
		switch (id) {
		case R.id.infoset_rb_man:
			gender = 1;
			break;
		case R.id.infoset_rb_weman:
			gender = 0;
			break;
		case R.id.infoset_rb_secret:
			gender = 2;
			break;
		default:
			break;
		}
		return gender;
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

	public int getCollection_count() {
		return collection_count;
	}

	public void setCollection_count(int collection_count) {
		this.collection_count = collection_count;
	}

	public int getShaitu_collection_count() {
		return shaitu_collection_count;
	}

	public void setShaitu_collection_count(int shaitu_collection_count) {
		this.shaitu_collection_count = shaitu_collection_count;
	}

	public int getRiji_collection_count() {
		return riji_collection_count;
	}

	public void setRiji_collection_count(int riji_collection_count) {
		this.riji_collection_count = riji_collection_count;
	}

	public int getTouxiang_collection_count() {
		return touxiang_collection_count;
	}

	public void setTouxiang_collection_count(int touxiang_collection_count) {
		this.touxiang_collection_count = touxiang_collection_count;
	}

	public int getQianming_collection_count() {
		return qianming_collection_count;
	}

	public void setQianming_collection_count(int qianming_collection_count) {
		this.qianming_collection_count = qianming_collection_count;
	}

	public void setWangming_collection_count(int wangming_collection_count) {
		this.wangming_collection_count = wangming_collection_count;
	}

	public int getWangming_collection_count() {
		return wangming_collection_count;
	}

	public void setNotice_count(int notice_count) {
		this.notice_count = notice_count;
	}

	public int getNotice_count() {
		return notice_count;
	}

	public void setZipai_count(int zipai_count) {
		this.zipai_count = zipai_count;
	}

	public int getZipai_count() {
		return zipai_count;
	}

	public void setBizhi_count(int bizhi_count) {
		this.bizhi_count = bizhi_count;
	}

	public int getBizhi_count() {
		return bizhi_count;
	}

	public void setZipai_collection_count(int zipai_collection_count) {
		this.zipai_collection_count = zipai_collection_count;
	}

	public int getZipai_collection_count() {
		return zipai_collection_count;
	}

	public void setBizhi_collection_count(int bizhi_collection_count) {
		this.bizhi_collection_count = bizhi_collection_count;
	}

	public int getBizhi_collection_count() {
		return bizhi_collection_count;
	}

	public void setSingle_touxiang_collection_count(int single_touxiang_collection_count) {
		this.single_touxiang_collection_count = single_touxiang_collection_count;
	}

	public int getSingle_touxiang_collection_count() {
		return single_touxiang_collection_count;
	}

}
