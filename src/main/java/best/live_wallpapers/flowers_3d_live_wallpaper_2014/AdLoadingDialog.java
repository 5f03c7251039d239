package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Loading dialog shown while the exit page's ad loads.
 */
public class AdLoadingDialog extends ProgressDialog {

	public AdLoadingDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.ad_loading));
	}
}
