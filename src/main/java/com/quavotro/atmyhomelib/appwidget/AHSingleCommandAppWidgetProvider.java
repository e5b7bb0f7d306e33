/*
 * Home-screen widget provider whose onUpdate callback receives the ids of widgets to refresh but
 * does nothing with them.
 */
package com.quavotro.atmyhomelib.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class AHSingleCommandAppWidgetProvider extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context,  AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
	}
}
