/*
 * Turns an org.json object into a model by writing it out as text and letting fastjson map its
 * keys onto clazz's properties. jo must not be null.
 */
package com.landedor.utils;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

/**
 * JSON转model
 */
public class BeanUtils {

	/**
	 * 按属性名把JSONObject转成clazz的对象
	 */
	public static <T> T jsonObjectToBean(Class<T> clazz, JSONObject jo) {
		return JSON.parseObject(jo.toString(), clazz);
	}
}
