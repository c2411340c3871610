/*
 * Checks the text rules of StringUtils: weighted length, cutting text to a limit, e-mail format
 * and blank text.
 */
package com.landedor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void inputRulesOfTheWriteAndRegisterScreens() {
		// a Chinese character counts 1, an ASCII character half
		assertEquals(3.0f, StringUtils.getTextCount("ab中文"), 0f);
		// over the limit the text is cut back to at most the limit, with nothing appended,
		// so the text watcher that sets it again is not triggered a second time
		assertEquals("ab中", StringUtils.getSubStringIfCountOut("ab中文", 2));
		// a plus 中 is 1.5, and adding 文 gives 2.5, which is over 2.
		assertEquals("a中", StringUtils.getSubStringIfCountOut("a中文", 2));
		assertEquals("ab中文", StringUtils.getSubStringIfCountOut("ab中文", 3));

		assertTrue(StringUtils.getEmail("user.name@mail.example.com"));
		assertFalse(StringUtils.getEmail("user.example.com"));
		assertFalse(StringUtils.getEmail("user@"));
		assertFalse(StringUtils.getEmail("us er@example.com"));

		assertFalse(StringUtils.isNotBlank(null));
		assertFalse(StringUtils.isNotBlank(" \t"));
		assertTrue(StringUtils.isNotBlank(" a "));
	}
}
