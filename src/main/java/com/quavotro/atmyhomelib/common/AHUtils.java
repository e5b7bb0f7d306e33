/*
 * Reports the application build type, which is always Release regardless of any runtime condition.
 */
package com.quavotro.atmyhomelib.common;

import com.quavotro.atmyhomelib.activity.AHMainActivity;

public class AHUtils
{
	public static AHMainActivity.AppType appType()
	{
		return AHMainActivity.AppType.Release;
	}
}
