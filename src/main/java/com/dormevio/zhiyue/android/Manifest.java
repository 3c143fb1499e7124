/*
 * Exposes one permission name as a nested compile-time string constant.
 */
package com.dormevio.zhiyue.android;

public final class Manifest {	
	
	public static final class permission {
		public static final String android = "getui.permission.GetuiService.com.cutt.zhiyue.android";
	}
}
