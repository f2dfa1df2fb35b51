/*
 * Shows no screen of its own. It sends imageUri as a JPEG stream to the package
 * com.facebook.katana only, shows a toast when no such app can take it, and finishes either way.
 */
package com.calreto.gosexyandroid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in for sharing through the Facebook SDK, a sign-in service that this build leaves out: it
 * hands the photo at EntryActivity.imageUri to the Facebook app and finishes.
 */
public class FacebookShareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage("com.facebook.katana")
				.putExtra(Intent.EXTRA_STREAM, EntryActivity.imageUri);
		try {
			startActivity(share);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Facebook is not installed.", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
