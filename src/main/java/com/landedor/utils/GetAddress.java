/*
 * Loads the province, city and district table from the address.json asset into an AddressItem. On
 * any error it logs the exception and returns an empty AddressItem instead of throwing.
 */
package com.landedor.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.landedor.kj.model.AddressItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 省市区地址表，来自assets/address.json
 */
public class GetAddress {

	public static AddressItem getShortJSON(Context context) {
		try {
			InputStream in = context.getAssets().open("address.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The whole asset is read before decoding, so a multi-byte character split across two
			// 4096-byte reads is still decoded whole.
			return JSON.parseObject(out.toString("UTF-8"), AddressItem.class);
		} catch (Exception e) {
			DebugUtils.exception(e);
			return new AddressItem();
		}
	}
}
