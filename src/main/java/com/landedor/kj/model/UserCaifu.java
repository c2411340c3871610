package com.landedor.kj.model;

import java.io.Serializable;

/**
 * 用户的等级和财富
 */
public class UserCaifu implements Serializable {
	private static final long serialVersionUID = 1L;

	private int level;// 等级
	private int exp;// 经验
	private int gold_exp;// 升级所需经验
	private int gold;// 金币
	private int fans_num;// 粉丝数
	private int viste_num;// 访问数
	private int favorited;// 被收藏数
	private int post_num;// 发表数
	private int be_like;// 被喜欢数
	private int chat_num;// 聊天数

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public int getGold_exp() {
		return gold_exp;
	}

	public void setGold_exp(int gold_exp) {
		this.gold_exp = gold_exp;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getFans_num() {
		return fans_num;
	}

	public void setFans_num(int fans_num) {
		this.fans_num = fans_num;
	}

	public int getViste_num() {
		return viste_num;
	}

	public void setViste_num(int viste_num) {
		this.viste_num = viste_num;
	}

	public int getFavorited() {
		return favorited;
	}

	public void setFavorited(int favorited) {
		this.favorited = favorited;
	}

	public int getPost_num() {
		return post_num;
	}

	public void setPost_num(int post_num) {
		this.post_num = post_num;
	}

	public int getBe_like() {
		return be_like;
	}

	public void setBe_like(int be_like) {
		this.be_like = be_like;
	}

	public int getChat_num() {
		return chat_num;
	}

	public void setChat_num(int chat_num) {
		this.chat_num = chat_num;
	}
}
