/*
 * Drives the launcher-to-editor flow in one pass: it taps the launcher's first button, answers its
 * pick request with a local file, and starts the editor from the intent the launcher then issues.
 * It then taps done and copies the output out of Robolectric's folders. Each step reads the intent
 * or state the previous one left, so the order is fixed.
 */
package com.calreto.gosexyandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app under Robolectric on the photo named by -Dphoto: the launcher's photo request is
 * answered with it as the system picker would, the editor opens on it and "done" is tapped. The saved
 * photo is copied into target/, since Robolectric's folders go when it ends.
 * Run: mvn -q test -Dtest=EditorRun -Dphoto=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class EditorRun {
	@Test
	public void run() throws Exception {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		ViewGroup content = entry.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		Intent pick = shadowOf(entry).getNextStartedActivityForResult().intent;
		// Without -Dphoto the property is null and the File constructor throws.
		File photo = new File(System.getProperty("photo"));
		shadowOf(entry).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The editor intent exists only because the result above was delivered.
		Intent edit = shadowOf(entry).getNextStartedActivityForResult().intent;
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit).setup().get();
		Drawable shown = ((ImageView) editor.findViewById(R.id.image_view)).getDrawable();
		System.out.println("The editor shows " + photo + " at " + shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());
		editor.findViewById(R.id.done).performClick();
		File saved = new File(EntryActivity.imageUri.getPath()), copy = new File("target", saved.getName());
		// Overwrites any earlier copy, so repeated runs keep only the latest output.
		Files.copy(saved.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.out.println("Saved: " + copy.getAbsolutePath());
	}
}
