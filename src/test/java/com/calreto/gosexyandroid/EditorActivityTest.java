/*
 * Drives EntryActivity and EditorActivity under Robolectric. A 400x300 photo is written to a
 * temporary PNG, picked through the launcher and opened in the editor. Each test then clicks,
 * touches and presses back on the real views, runs the main looper, and checks the shown bitmap,
 * the activity result, dialogs, popups and toasts. Expected pixels come from the photo's block
 * colours, and every test that touches the picture assumes it is shown unscaled in the frame's
 * centre.
 */
package com.calreto.gosexyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calreto.gosexyandroid.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The editor driven through the activities as a person would, on a photo of 4 x 3 coloured blocks. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
	private final Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
	private EntryActivity entry;
	private Intent editorIntent;
	private EditorActivity editor;

	/** Picks the photo in the launcher, as the system picker would answer, and opens the editor on it. */
	private void open() throws Exception {
		// Any AsyncTask the activities start runs to its end on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The photo is made of 100-pixel blocks: red is 0, 80, 160 or 240 across, green is 0, 120
		// or 240 down, and blue falls by 60 per block column, so each block has its own colour.
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 400; x++)
				photo.setPixel(x, y, Color.rgb(x / 100 * 80, y / 100 * 120, 250 - x / 100 * 60));
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG keeps every pixel, so what the editor decodes can be compared exactly with
			// photo.
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		ViewGroup content = entry.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		Intent pick = shadowOf(entry).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
		// The picker's answer carries the temporary PNG's file Uri. EntryActivity then starts the
		// editor, and that intent is built into a live activity.
		shadowOf(entry).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		editorIntent = shadowOf(entry).getNextStartedActivityForResult().intent;
		editor = Robolectric.buildActivity(EditorActivity.class, editorIntent).setup().get();
	}

	/** Clicks the view, or the tool cell that holds it, and lets the posted work run. */
	private void click(int id, boolean cell) {
		View view = editor.findViewById(id);
		(cell ? (View) view.getParent() : view).performClick();
		// Clicks may post work to the main looper, which Robolectric's paused looper runs only
		// when idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the filter tool, previews the filter and keeps it with OK. */
	private void applyFilter(int filter) {
		click(R.id.tool_filter, true);
		click(filter, false);
		click(R.id.okey, false);
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are 0; x and y are in the touched view's
		// coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Touches the frame at a photo pixel: the picture is shown unscaled, centred in the frame. */
	private void touchPhoto(int x, int y) {
		View frame = editor.findViewById(R.id.editor_frame);
		// Holds only while the 400x300 photo fits unscaled; the offset centres it in the frame.
		touch(frame, MotionEvent.ACTION_DOWN, x + (frame.getWidth() - 400) / 2f, y + (frame.getHeight() - 300) / 2f);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image_view)).getDrawable()).getBitmap();
	}

	private static void assertSamePixels(Bitmap expected, Bitmap actual) {
		assertEquals(expected.getWidth() + "x" + expected.getHeight(), actual.getWidth() + "x" + actual.getHeight());
		assertTrue(Arrays.equals(ImageUtils.pixels(expected), ImageUtils.pixels(actual)));
	}

	private void pressBack() {
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int shownResId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void startOpensThePickedPhotoInTheEditor() throws Exception {
		open();
		assertEquals(EditorActivity.class.getName(), editorIntent.getComponent().getClassName());
		// Equal pixels mean the editor showed the photo without scaling it.
		assertSamePixels(photo, shown());
	}

	@Test
	public void doneSavesThePhotoAndTheLauncherShowsIt() throws Exception {
		open();
		click(R.id.done, false);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
		// After Done, imageUri points to the saved file.
		Bitmap saved = BitmapFactory.decodeFile(EntryActivity.imageUri.getPath());
		assertEquals("400x300", saved.getWidth() + "x" + saved.getHeight());
		// Red 240 in the bottom-right block may move by up to 8 through JPEG compression.
		assertEquals(Color.red(photo.getPixel(350, 250)), Color.red(saved.getPixel(350, 250)), 8);
		// Hands the editor's result to the launcher, which decodes imageUri again and shows it.
		shadowOf(entry).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		ViewGroup content = entry.findViewById(android.R.id.content);
		Drawable launcherPhoto = ((ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(1)).getDrawable();
		assertSamePixels(saved, ((BitmapDrawable) launcherPhoto).getBitmap());
	}

	@Test
	public void backWithNoToolCancels() throws Exception {
		open();
		pressBack();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void circleToolsReshapeOnlyUnderTheCircle() throws Exception {
		for (int tool : new int[] {R.id.tool_gosexy, R.id.tool_gofit, R.id.tool_gonose, R.id.tool_golips, R.id.tool_gocheek}) {
			// A fresh editor for each tool, so each warp starts from the untouched photo.
			open();
			click(tool, true);
			click(R.id.start_here, false);
			// Moves the circle's centre to photo pixel (150, 150).
			touchPhoto(150, 150);
			click(R.id.okey, false);
			// The test takes the circle's radius as a quarter of the frame width, and the extra
			// pixel allows for rounding at the rim.
			int radius = editor.findViewById(R.id.editor_frame).getWidth() / 4, changed = 0;
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 400; x++) {
					if (Math.hypot(x - 150, y - 150) > radius + 1)
						assertEquals(photo.getPixel(x, y), shown().getPixel(x, y));
					else if (photo.getPixel(x, y) != shown().getPixel(x, y))
						changed++;
				}
			}
			assertTrue(changed > 100);
		}
		// Without start_here or a touch, GoSexy followed by OK is expected to leave the photo
		// unchanged.
		open();
		click(R.id.tool_gosexy, true);
		click(R.id.okey, false);
		assertSamePixels(photo, shown());
	}

	@Test
	public void tallStretchesTheMarkedBand() throws Exception {
		open();
		click(R.id.tool_gotall, true);
		// Moves whichever slider line is nearer to photo row 250.
		touchPhoto(200, 250);
		click(R.id.okey, false);
		Bitmap tall = shown();
		int extra = tall.getHeight() - 300;
		assertTrue(extra > 50);
		for (int x = 0; x < 400; x += 50) {
			// Row 80 lies above the band and stays; row 260 lies below it and moves down by the
			// whole stretch.
			assertEquals(photo.getPixel(x, 80), tall.getPixel(x, 80));
			assertEquals(photo.getPixel(x, 260), tall.getPixel(x, 260 + extra));
		}
		// the block edge at row 200, inside the band, moves down by more than half the stretch
		assertEquals(photo.getPixel(0, 190), tall.getPixel(0, 200 + extra / 2));
	}

	@Test
	public void cropCutsThePhotoToTheBox() throws Exception {
		open();
		click(R.id.tool_crop, true);
		// Drags the crop box's nearest corner to photo pixel (90, 80). The expected 160x70 cut
		// puts the opposite corner at (250, 150).
		touchPhoto(90, 80);
		click(R.id.okey, false);
		assertSamePixels(Bitmap.createBitmap(photo, 90, 80, 160, 70), shown());
	}

	@Test
	public void cropOutsideThePictureKeepsThePhoto() throws Exception {
		open();
		click(R.id.tool_crop, true);
		// x = 420 lies 20 pixels right of the 400-wide picture, so the box leaves it.
		touchPhoto(420, 80);
		click(R.id.okey, false);
		// The editor is expected to warn in a dialog and keep the photo.
		assertEquals("Crop area is out of picture.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertSamePixels(photo, shown());
	}

	@Test
	public void rotateTurnsAndFlipsAtOnce() throws Exception {
		open();
		click(R.id.tool_rotate, true);
		click(R.id.rotateseekbar_image, false);
		// One click turns the picture 90 degrees clockwise: photo (0, 0) moves to (299, 0) and
		// photo (399, 0) to (299, 399).
		assertEquals("300x400 " + photo.getPixel(0, 0), shown().getWidth() + "x" + shown().getHeight() + " " + shown().getPixel(299, 0));
		assertEquals(photo.getPixel(399, 0), shown().getPixel(299, 399));
		click(R.id.flip_image, false);
		// Mirroring the turned picture brings photo (0, 0) back to (0, 0).
		assertEquals(photo.getPixel(0, 0), shown().getPixel(0, 0));
		click(R.id.okey, false);
		// After OK, scrollBarLayout is expected to be visible again.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.scrollBarLayout).getVisibility());
	}

	@Test
	public void filtersPreviewTheOpeningPhotoOkKeepsBackDrops() throws Exception {
		open();
		click(R.id.tool_filter, true);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.filteroptions_layout).getVisibility());
		click(R.id.filter_aged, false);
		Bitmap first = shown();
		// Pixel (350, 50) lies in the block with red 240, green 0 and blue 70, which sepia
		// changes.
		assertNotEquals(photo.getPixel(350, 50), first.getPixel(350, 50));
		click(R.id.filter_sharp, false);
		click(R.id.filter_aged, false);
		Bitmap aged = shown();
		// Sharp and then Aged again equals the first Aged preview, so each preview is built from
		// the opening photo and not from the last preview.
		assertSamePixels(first, aged);
		click(R.id.okey, false);
		assertSame(aged, shown());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.scrollBarLayout).getVisibility());
		click(R.id.tool_filter, true);
		click(R.id.filter_lomo, false);
		pressBack();
		// Back drops the Lomo preview and leaves the editor open, still showing the kept Aged
		// picture.
		assertSame(aged, shown());
		assertTrue(!editor.isFinishing());
	}

	@Test
	public void undoStepsBackAtMostTwice() throws Exception {
		open();
		Bitmap first = shown();
		applyFilter(R.id.filter_HDR);
		Bitmap second = shown();
		applyFilter(R.id.filter_bluenight);
		click(R.id.tool_undo, true);
		assertSame(second, shown());
		click(R.id.tool_undo, true);
		assertSame(first, shown());
		click(R.id.tool_undo, true);
		// The third undo finds no older step and keeps the first picture.
		assertSame(first, shown());
	}

	@Test
	public void holdingThePictureComparesWithTheStepBefore() throws Exception {
		open();
		Bitmap before = shown();
		applyFilter(R.id.filter_lomo);
		// Applying a tool is expected to show the compareimage hint as a toast.
		assertEquals(editor.getString(R.string.compareimage), ShadowToast.getTextOfLatestToast());
		Bitmap after = shown();
		View picture = editor.findViewById(R.id.image_view);
		touch(picture, MotionEvent.ACTION_DOWN, 10, 10);
		// Touching down on the picture shows the bitmap from before the filter, and lifting the
		// finger brings back the filtered one.
		assertSame(before, shown());
		touch(picture, MotionEvent.ACTION_UP, 10, 10);
		assertSame(after, shown());
	}

	@Test
	public void firstUseOfAToolShowsItsHelpAndHints() throws Exception {
		open();
		click(R.id.tool_gosexy, true);
		Dialog help = ShadowDialog.getLatestDialog();
		// A tool's first use shows its help picture and the popupstart hint.
		assertEquals(R.drawable.help_gosexy, shownResId(((ImageView) help.findViewById(R.id.help_view)).getDrawable()));
		assertEquals(R.drawable.popupstart, popupPicture());
		pressBack();
		click(R.id.tool_gosexy, true);
		// A second use shows no new dialog, so the latest dialog is still the first help.
		assertSame(help, ShadowDialog.getLatestDialog());
		click(R.id.help_tool, false);
		// help_tool opens the help again on demand.
		assertNotSame(help, ShadowDialog.getLatestDialog());
		pressBack();
		click(R.id.tool_gotall, true);
		assertEquals(R.drawable.help_gotall, shownResId(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.help_view)).getDrawable()));
		// GoTall's first use shows its own help together with the popupokay hint.
		assertEquals(R.drawable.popupokay, popupPicture());
	}

	private int popupPicture() {
		View popup = shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView();
		// The hint picture is the popup view's background, read back as a resource id.
		return shownResId(popup.findViewById(R.id.imagepopup).getBackground());
	}

	@Test
	public void rateUsRemembersTheRatingAndCancelCloses() throws Exception {
		open();
		editor.showRateUsDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.rateUsGoTan).performClick();
		// The rate button stores RatedOnMarket as true in the default preferences.
		assertTrue(ImageUtils.loadBoolean(editor, "RatedOnMarket", false));
		dialog.findViewById(R.id.cancelRateFoGoTan).performClick();
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void facebookShareSendsThePhotoAndFinishes() {
		// Set directly, because the share activity reads only this static field.
		EntryActivity.imageUri = Uri.parse("file:///photo.jpg");
		FacebookShareActivity share = Robolectric.buildActivity(FacebookShareActivity.class).setup().get();
		Intent sent = shadowOf(share).getNextStartedActivity();
		// Robolectric records the started intent, so no such app needs to be installed.
		assertEquals(Intent.ACTION_SEND + " com.facebook.katana", sent.getAction() + " " + sent.getPackage());
		assertEquals(EntryActivity.imageUri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(share.isFinishing());
	}
}
