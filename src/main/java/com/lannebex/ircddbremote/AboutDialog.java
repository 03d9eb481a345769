/*
 * Dialogs that fill their layout's text views with the whole text of raw resources, read by the
 * helper here, which HelpDialog also uses.
 */
package com.lannebex.ircddbremote;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows R.raw.info and R.raw.legal in R.layout.about.
 */
public class AboutDialog extends Dialog {

	public AboutDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null and
		// setText throws.
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.info_text)).setText(readRawTextFile(getContext(), R.raw.info));
		((TextView) findViewById(R.id.legal_text)).setText(readRawTextFile(getContext(), R.raw.legal));
	}

	/**
	 * The whole text of a raw resource, or "" when it can't be read.
	 */
	static String readRawTextFile(Context context, int id) {
		// A Scanner split on \A (start of input) returns the whole stream as one token. An empty
		// resource has no token and also yields "". try-with-resources closes both the scanner and
		// the stream.
		try (InputStream in = context.getResources().openRawResource(id);
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return scanner.hasNext() ? scanner.next() : "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
