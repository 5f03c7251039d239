// Stand-in for the support library activity that Flower_Mainmenu_Page was compiled against under
// its obfuscated name: a plain Activity whose f() hands out the platform action bar.
package android.support.v7.app;

import android.app.Activity;

public class b extends Activity {

	public a f() {
		android.app.ActionBar actionBar = getActionBar();
		return actionBar == null ? null : new a(actionBar);
	}
}
