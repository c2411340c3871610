/*
 * Base for listed posts: id, author, time in seconds, a comma-separated label string, and the
 * flower, egg, favorite and comment counters with the current user's flags. The add and delete
 * methods change a counter and its flag together, locally only. Label parsing turns the string
 * into display text, and copyItem lets subclasses take over these shared fields from another item.
 * Two items are equal only when they have the same concrete class and the same id.
 */
package com.landedor.model;

/**
 * 列表条目（帖子）的基类：发布者、时间、标签、评论数、鲜花、鸡蛋、收藏
 */
public class Item extends BaseModel {

	private static final long serialVersionUID = 1L;

	private long id;
	private User user;
	private long time;// 发布时间（秒）
	private String label;// 标签，逗号分隔
	private int comment_count;
	private int flower_count;
	private int egg_count;
	private int favorite_count;
	private boolean is_flower;
	private boolean is_egg;
	private boolean is_favorite;

	/**
	 * Nothing checks is_flower first, so a second call adds a second flower; addEgg behaves the
	 * same way.
	 */
	public void addFlower() {
		flower_count++;
		is_flower = true;
	}

	public void addEgg() {
		egg_count++;
		is_egg = true;
	}

	/**
	 * 收藏或取消收藏
	 */
	public void addFavorite(boolean isCancel) {
		// The count follows the flag in both directions without a bound, so cancelling at 0 gives
		// -1.
		if (isCancel) {
			is_favorite = false;
			favorite_count--;
		} else {
			is_favorite = true;
			favorite_count++;
		}
	}

	public void deleteComment_count() {
		// Also unbounded: calling this at 0 gives -1.
		comment_count--;
	}

	public String getFormatTime() {
		return formatTime(time);
	}

	public String[] getLabels() {
		// A null, empty or all-whitespace label gives an empty array, so callers can loop without
		// a null check.
		if (label == null || label.trim().length() == 0) {
			return new String[0];
		}
		// split keeps empty pieces in the middle but drops trailing ones; for example, "a,,b,"
		// gives "a", "", "b".
		return label.split(",");
	}

	public String getLabelString() {
		// Joins with single spaces: "a,b" becomes "a b", and "a,,b" becomes "a  b" with two
		// spaces.
		String[] labels = getLabels();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < labels.length; i++) {
			if (i > 0) {
				sb.append(" ");
			}
			sb.append(labels[i]);
		}
		return sb.toString();
	}

	public String getNickname() {
		return user == null ? "" : user.getNickname();
	}

	public String getAvatar() {
		return user == null ? "" : user.getAvatar();
	}

	public long getUserID() {
		// 0 stands for no author, the same way getNickname and getAvatar return "".
		return user == null ? 0 : user.getId();
	}

	/**
	 * 复制另一个条目的字段
	 */
	protected void copyItem(Item other) {
		// References are copied, so afterwards this item and other share the same User object.
		id = other.id;
		user = other.user;
		time = other.time;
		label = other.label;
		comment_count = other.comment_count;
		flower_count = other.flower_count;
		egg_count = other.egg_count;
		favorite_count = other.favorite_count;
		is_flower = other.is_flower;
		is_egg = other.is_egg;
		is_favorite = other.is_favorite;
	}

	@Override
	public boolean equals(Object o) {
		// The getClass comparison, unlike Comment's instanceof, keeps two different Item
		// subclasses with the same id unequal.
		return o != null && o.getClass() == getClass() && ((Item) o).id == id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int; for example, id 4294967297 (high word 1, low word 1)
		// hashes to 0.
		return (int) (id ^ (id >>> 32));
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getFlower_count() {
		return flower_count;
	}

	public void setFlower_count(int flower_count) {
		this.flower_count = flower_count;
	}

	public int getEgg_count() {
		return egg_count;
	}

	public void setEgg_count(int egg_count) {
		this.egg_count = egg_count;
	}

	public int getFavorite_count() {
		return favorite_count;
	}

	public void setFavorite_count(int favorite_count) {
		this.favorite_count = favorite_count;
	}

	public boolean isIs_flower() {
		return is_flower;
	}

	public void setIs_flower(boolean is_flower) {
		this.is_flower = is_flower;
	}

	public boolean isIs_egg() {
		return is_egg;
	}

	public void setIs_egg(boolean is_egg) {
		this.is_egg = is_egg;
	}

	public boolean isIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(boolean is_favorite) {
		this.is_favorite = is_favorite;
	}
}
