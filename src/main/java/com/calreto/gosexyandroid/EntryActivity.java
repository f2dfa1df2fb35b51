/*
 * Builds a button above a picture in code. The picker's answer leads on to the editor, and the
 * editor's answer leads to the saved photo being shown here. The static imageUri carries the photo
 * between the activities, so it must be set before the editor starts. saveBitmap is static and
 * needs only a Context.
 */
package com.calreto.gosexyandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calreto.gosexyandroid.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Launcher screen. A photo is picked and opened in the editor; after "Done" the saved photo shows
 * here. imageUri is the photo that the editor opens and, after "Done", the one that it saved.
 */
public class EntryActivity extends Activity {
	public static Uri imageUri;
	/**
	 * Request codes that let onActivityResult tell the picker's answer from the editor's.
	 */
	private static final int PICK_PHOTO = 1, EDIT_PHOTO = 2;
	private ImageView photoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button pickButton = new Button(this);
		pickButton.setText("Pick a photo");
		pickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
			}
		});
		photoView = new ImageView(this);
		layout.addView(pickButton);
		layout.addView(photoView);
		setContentView(layout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a cancelled edit leaves this screen as it was.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == PICK_PHOTO) {
			imageUri = data.getData();
			startActivityForResult(new Intent(this, EditorActivity.class), EDIT_PHOTO);
		} else if (requestCode == EDIT_PHOTO) {
			// A count of 0 decodes the saved file at the largest power-of-two size that fits the
			// screen.
			photoView.setImageBitmap(ImageUtils.loadBitmap(this, imageUri, 0));
		}
	}

	/**
	 * Writes the bitmap as a JPEG into the app's pictures folder and returns its file Uri, or null
	 * when it can't be written.
	 */
	public static Uri saveBitmap(Context context, Bitmap bitmap) {
		// The name carries the current time in milliseconds, so saves made at different times get
		// different files in the app's own pictures folder.
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "edited_" + System.currentTimeMillis() + ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			// Quality 95 JPEG loses a little detail. The try block closes the stream, and an
			// IOException from opening or closing the file ends in the catch.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			return Uri.fromFile(file);
		} catch (IOException e) {
			Log.e("EntryActivity", "cannot save " + file, e);
			return null;
		}
	}
}
