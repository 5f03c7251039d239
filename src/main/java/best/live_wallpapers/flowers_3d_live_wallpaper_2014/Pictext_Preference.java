/*
 * A settings row that shows an image and a text, filled from the public imageResId and text fields
 * each time the list binds its view; since isPersistent returns false, it never stores a value.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Pictext_Preference extends Preference {
	private ImageView image;
	private TextView textView;
	public int imageResId;
	public String text;

	@Override
	public boolean isPersistent() {
		return false;
	}

	public Pictext_Preference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Pictext_Preference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Pictext_Preference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		image = (ImageView) view.findViewById(R.id.recommend_image);
		textView = (TextView) view.findViewById(R.id.recommend_text);
		// imageResId and text must be set before the row is bound, and the layout must contain
		// recommend_image and recommend_text, or findViewById returns null.
		image.setImageResource(imageResId);
		textView.setText(text);
	}

}
