// Stand-in for the Umeng feedback SDK: how replies are announced.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
