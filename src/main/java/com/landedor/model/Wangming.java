/*
 * Adds nothing to TextItem except a fixed serialization version number.
 */
package com.landedor.model;

/**
 * 网名
 */
public class Wangming extends TextItem {

	private static final long serialVersionUID = 1L;
}
