/*
 * Dialog that puts the whole raw help text into its layout, read through AboutDialog's helper,
 * which gives "" when the resource can't be read.
 */
package com.lannebex.ircddbremote;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows R.raw.help in R.layout.help.
 */
public class HelpDialog extends Dialog {

	public HelpDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		((TextView) findViewById(R.id.help)).setText(AboutDialog.readRawTextFile(getContext(), R.raw.help));
	}
}
