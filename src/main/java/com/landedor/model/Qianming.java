/*
 * Signature post; a separate TextItem subclass, so Item.equals keeps it apart from other kinds
 * with the same id.
 */
package com.landedor.model;

/**
 * 签名
 */
public class Qianming extends TextItem {

	private static final long serialVersionUID = 1L;
}
