/*
 * Gives every placed widget the flower_3d_widget layout, whose image opens Flower_Mainmenu_Page
 * when tapped.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class Flower_widget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.flower_3d_widget);
		final Intent intent = new Intent(context, Flower_Mainmenu_Page.class);
		// Request code 0 and flags 0 mean every widget receives the same PendingIntent for this
		// intent.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.image, pi);
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

	}

}
