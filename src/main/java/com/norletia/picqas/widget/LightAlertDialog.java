/*
 * Builds alert dialogs and dialog builders that pass the theme value 3 to the platform
 * constructors on API level 14 and above. On older levels they fall back to the default theme.
 */
package com.norletia.picqas.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

public class LightAlertDialog extends AlertDialog {
	/**
	 * The private constructors force callers through this factory, so the version check cannot be
	 * skipped.
	 */
	public static AlertDialog create(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new LightAlertDialog(context, 3);
		}

		return new LightAlertDialog(context);
	}

	private LightAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	private LightAlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends AlertDialog.Builder {
		public static LightAlertDialog.Builder create(Context context) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				return new LightAlertDialog.Builder(context, 3);
			return new LightAlertDialog.Builder(context);
		}

		private Builder(Context context) {
			super(context);
		}

		private Builder(Context context, int theme) {
			super(context, theme);
		}
	}
}
