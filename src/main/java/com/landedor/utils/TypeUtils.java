/*
 * Maps a content type string to its display name, model class, topic adapter class and share URL.
 * Each mapping is a chain of equals checks that also accepts null, and each has its own fallback
 * for types it does not list.
 */
package com.landedor.utils;

import com.landedor.config.Urls;
import com.landedor.model.Item;
import com.landedor.model.QQGroup;
import com.landedor.model.Qianming;
import com.landedor.model.Riji;
import com.landedor.model.Shaitu;
import com.landedor.model.Touxiang;
import com.landedor.model.Wangming;
import com.landedor.ui.adapter.zhuanti.MeituZhuantiAdapter;
import com.landedor.ui.adapter.zhuanti.RijiZhuantiAdapter;
import com.landedor.ui.adapter.zhuanti.TextZhuantiAdapter;
import com.landedor.ui.adapter.zhuanti.TouxiangZhuantiAdapter;

/**
 * 内容类型（touxiang、qianming、wangming、shaitu、zipai、riji、bizhi、qqpifu、fenzu）对应的名称和类
 */
public class TypeUtils {

	/**
	 * 类型的中文名称
	 */
	public static String getTypeName(String type) {
		if ("touxiang".equals(type))
			return "个性头像";
		else if ("qianming".equals(type))
			return "个性签名";
		else if ("wangming".equals(type))
			return "个性网名";
		else if ("shaitu".equals(type))
			return "美图";
		else if ("zipai".equals(type))
			return "自拍";
		else if ("riji".equals(type))
			return "日记";
		else if ("bizhi".equals(type))
			return "壁纸";
		else if ("qqpifu".equals(type))
			return "QQ皮肤";
		else if ("fenzu".equals(type))
			return "QQ分组";
		else if ("hot".equals(type))
			return "最热门";
		else if ("new".equals(type))
			return "最新";
		// Any other type, or null, gives an empty name.
		return "";
	}

	/**
	 * 类型的内容model类
	 */
	public static Class getModelClass(String type) {
		if ("touxiang".equals(type))
			return Touxiang.class;
		else if ("qianming".equals(type))
			return Qianming.class;
		else if ("wangming".equals(type))
			return Wangming.class;
		else if ("riji".equals(type))
			return Riji.class;
		else if ("fenzu".equals(type))
			return QQGroup.class;
		// shaitu, zipai, bizhi, qqpifu and any unlisted or null type all share the Shaitu model.
		return Shaitu.class;
	}

	/**
	 * 专题页的adapter类，构造方法为(Context, Zhuanti, ListView)；没有专题的类型返回null
	 */
	public static Class getAdapterModelClass(String type) {
		if ("touxiang".equals(type))
			return TouxiangZhuantiAdapter.class;
		else if ("qianming".equals(type) || "wangming".equals(type))
			return TextZhuantiAdapter.class;
		else if ("riji".equals(type))
			return RijiZhuantiAdapter.class;
		else if ("fenzu".equals(type))
			return null;
		// Only fenzu has no topic adapter. Every other unlisted type falls back to
		// MeituZhuantiAdapter.
		return MeituZhuantiAdapter.class;
	}

	/**
	 * 内容在手机站上的网址（分享用）
	 */
	public static String getItemUrl(String type, Item item) {
		// type and the id are appended without encoding, and item must not be null.
		return Urls.Z_MOBILE_GEXING_COM + "?type=" + type + "&id=" + item.getId();
	}
}
