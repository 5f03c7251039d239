// Stand-in for the support library action bar under its obfuscated name, over the platform's.
package android.support.v7.app;

import android.app.ActionBar;

public class a {
	private final ActionBar actionBar;

	a(ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void a(int iconRes) {
		actionBar.setIcon(iconRes);
	}

	public void a(boolean showHome) {
		actionBar.setDisplayShowHomeEnabled(showHome);
	}

	public void b(boolean useLogo) {
		actionBar.setDisplayUseLogoEnabled(useLogo);
	}
}
