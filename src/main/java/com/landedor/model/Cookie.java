/*
 * Empty serializable cookie holder; the fixed serialVersionUID keeps stored copies readable.
 */
package com.landedor.model;

import java.io.Serializable;

/**
 * 会话cookie，随MainService.storeObj/restoreObj存取
 */
public class Cookie implements Serializable {
	private static final long serialVersionUID = 1L;
}
