/*
 * Runs the photo editor screen: it loads the picture named by EntryActivity.imageUri, lets the
 * user open one tool at a time from the scroll bar, and saves the result back through
 * EntryActivity when Done is chosen. Opening a tool stores a Filter in currentTool and swaps the
 * Done menu item for OK. For shape tools it shows the start_here button, which drops an overlay
 * into child slot 2 of the editor frame. OK confirms a filter directly, while every other tool
 * goes through ApplyTask, which for rotation only tidies up and for the rest applies the tool with
 * that overlay; back cancels the tool instead. Filter and rotate sessions push the prior bitmap
 * when they start, and overlay tools push it after a successful apply; that stack feeds undo and
 * the press-and-hold compare view. First-use help images and timed hint bubbles are driven by
 * stored preference flags and DelayTask.
 */
package com.calreto.gosexyandroid;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calreto.filter.CircleOverlay;
import com.calreto.filter.CropOverlay;
import com.calreto.filter.CropTool;
import com.calreto.filter.FilterTool;
import com.calreto.filter.Filter;
import com.calreto.filter.GoCheekTool;
import com.calreto.filter.GoFitTool;
import com.calreto.filter.GoLipsTool;
import com.calreto.filter.GuideView;
import com.calreto.filter.NoseFilter;
import com.calreto.filter.RotateTool;
import com.calreto.filter.SexyFilter;
import com.calreto.filter.SliderView;
import com.calreto.filter.TallFilter;
import com.calreto.gosexyandroid.util.BoundedStack;
import com.calreto.gosexyandroid.util.CircleTouchListener;
import com.calreto.gosexyandroid.util.ImageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import magick.MagickException;

public class EditorActivity extends Activity {
	/**
	 * The image being edited; rotate, flip, FilterTask and ApplyTask replace it, undo and back
	 * restore it from history, and finishWithResult saves it.
	 */
	private Bitmap currentBitmap;
	/**
	 * Active tool, or null when the toolbar is idle; applyChanges, onBackPressed and
	 * restoreToolbar branch on its exact class, so a subclass of those tool classes takes the
	 * generic path.
	 */
	private Filter currentTool;
	/**
	 * Both menu items stay null until onCreateOptionsMenu runs, and the methods that swap OK and
	 * Done depend on them.
	 */
	private MenuItem okMenuItem;
	private MenuItem doneMenuItem;
	private boolean filterPending = false;
	public static int instanceCount = 0;
	private int loadCount = 0;
	
	/**
	 * Stores the tool; the preference key used below is the tool's class name, read with a default
	 * of true.
	 */
	private void setCurrentTool(Filter tool){
		currentTool = tool;
		
		// the first time a tool with a help image is picked, remember it as seen
		if(ImageUtils.loadBoolean(this, tool.getClass().getName(), true)){
			if(tool.getIconResId() > 0)
				ImageUtils.saveBoolean(this, tool.getClass().getName(), false);
		}
	}
	
	/**
	 * Hint bubble currently on screen, if any; showPopup overwrites this reference without
	 * dismissing the old window, so callers dismiss first.
	 */
	PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_editor);
		
		loadImage();
		bindListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back with a hint showing closes it and stops the pending okay-bubble timer, then still
		// passes the key on, so the usual back handling also runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
			if(delayTask != null){
				delayTask.cancel(true);
				delayTask = null;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void loadImage(){
		ImageView imageView = findViewById(R.id.image_view);
		// loadCount is 0 on the single call from onCreate and is incremented afterwards.
		currentBitmap = ImageUtils.loadBitmap(this, EntryActivity.imageUri, loadCount);
		imageView.setImageBitmap(currentBitmap);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		loadCount++;
	}
	
	private void bindListeners(){
		final FrameLayout frame = findViewById(R.id.editor_frame);
		
		frame.setOnClickListener(null);
		frame.setOnTouchListener(new CircleTouchListener());
		
		LinearLayout gosexyButton = (LinearLayout) findViewById(R.id.tool_gosexy).getParent();  
		gosexyButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				startGoSexyTool();
				// readAndClearFlag returns true only the first time a key is read, so each tool's
				// help image appears once; these keys are separate from the class-name keys
				// setCurrentTool uses.
				if(readAndClearFlag("GoSexy"))
					showHelpDialog();
			}
		});
		LinearLayout gofitButton = (LinearLayout) findViewById(R.id.tool_gofit).getParent();  
		gofitButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				startGoFitTool();
				if(readAndClearFlag("GoSlim"))
					showHelpDialog();
			}
		});
		LinearLayout gonoseButton = (LinearLayout) findViewById(R.id.tool_gonose).getParent();  
		gonoseButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				startGoNoseTool();
				if(readAndClearFlag("GoNose"))
					showHelpDialog();
			}
		});
		LinearLayout golipsButton = (LinearLayout) findViewById(R.id.tool_golips).getParent();  
		golipsButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				startGoLipsTool();
				if(readAndClearFlag("GoLipsy"))
					showHelpDialog();
			}
		});
		LinearLayout gocheekButton = (LinearLayout) findViewById(R.id.tool_gocheek).getParent();  
		gocheekButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				startGoCheekTool();
				if(readAndClearFlag("GoCheek"))
					showHelpDialog();
			}
		});
		LinearLayout cropButton = (LinearLayout) findViewById(R.id.tool_crop).getParent();  
		cropButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				startCropTool();
				// Crop keeps the help image but drops the start-here bubble that showHelpDialog
				// just opened, since startCropTool never shows the start layout.
				if(readAndClearFlag("Crop")){
					showHelpDialog();
					if(popupWindow != null){
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			}
		});
		LinearLayout gotallButton = (LinearLayout) findViewById(R.id.tool_gotall).getParent();  
		gotallButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				startGoTallTool();
				if(readAndClearFlag("GoTall")){
					showHelpDialog();
					// GoTall hides start_here, so the bubble is moved above the scroll bar and,
					// after DelayTask's two-second wait, replaced by the okay bubble.
					if(popupWindow != null){
						popupWindow.dismiss();
						showPopup(R.drawable.popcircle ,(int)(findViewById(R.id.scrollBar).getX() - 10),(int)(findViewById(R.id.start_layout).getY() - 250) , 250, findViewById(R.id.scrollBar).getWidth());
						delayTask = new DelayTask();
						delayTask.execute("");
					}
				}
			}
		});
		LinearLayout undoButton = (LinearLayout) findViewById(R.id.tool_undo).getParent();  
		undoButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Undo pops the bitmap saved before the last change; with an empty stack the tap
				// does nothing.
				if (!history.isEmpty()) {
					currentBitmap = history.pop();
					refreshImage();
				}
			}
		});
		LinearLayout rotateButton = (LinearLayout) findViewById(R.id.tool_rotate).getParent();  
		rotateButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				startRotateTool();
			}
		});
		LinearLayout filterButton = (LinearLayout) findViewById(R.id.tool_filter).getParent();  
		filterButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				startFilterTool();
			}
		});
		
		findViewById(R.id.start_here).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fills the overlay slot with a circle centred in the frame, radius a quarter of
				// the frame width (a 1080-pixel-wide frame gives centre x 540 and radius 270),
				// only while slot 2 is empty, so repeated taps add one overlay.
				if(frame.getChildAt(2) == null)
					frame.addView(new CircleOverlay(frame.getContext(), frame.getWidth()/2, frame.getHeight()/2, frame.getWidth()/4));
				// Then the start bubble gives way to one above the scroll bar and, two seconds
				// later, the okay bubble.
				if(popupWindow != null){
					popupWindow.dismiss();
					showPopup(R.drawable.popcircle ,(int)(findViewById(R.id.scrollBar).getX() - 10),(int)(findViewById(R.id.start_layout).getY() - 250) , 250, findViewById(R.id.scrollBar).getWidth());
					delayTask = new DelayTask();
					delayTask.execute("");
				}
			}
		});

		findViewById(R.id.help_tool).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelpDialog();
			}
		});
		
		findViewById(R.id.rotateseekbar_image)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Edit: Rotate");
				rotateImage();
			}
		});
				
		findViewById(R.id.flip_image)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipImage();
			}
		});
		
		findViewById(R.id.filter_aged)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Edit: FilterAged");
					// Filter buttons are only shown after startFilterTool, so currentTool is a
					// FilterTool here; each tap sets the tool's id and reruns FilterTask.
					filterId = 10;
					((FilterTool) currentTool).setFilterId(filterId);
					new FilterTask().execute();
				}
			});
		
		findViewById(R.id.filter_bluenight)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Edit: FilterBlueNight");
				filterId = 19;
				((FilterTool) currentTool).setFilterId(filterId);
				new FilterTask().execute();
			}
		});
		
		findViewById(R.id.filter_HDR)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Edit: FilterHDR");
				filterId = 14;
				((FilterTool) currentTool).setFilterId(filterId);
				new FilterTask().execute();
			}
		});
		
		findViewById(R.id.filter_lomo)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Edit: FilterLomo");
				filterId = 13;
				((FilterTool) currentTool).setFilterId(filterId);
				new FilterTask().execute();
			}
		});

		findViewById(R.id.filter_sharp)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Edit: FilterSharp");
				filterId = 11;
				((FilterTool) currentTool).setFilterId(filterId);
				new FilterTask().execute();
			}
		});
	}
	
	/**
	 * Round-trips the bitmap through JPEG at quality 90 and decodes a new bitmap from those bytes.
	 */
	private Bitmap recompress(Bitmap b){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}
	
	private void showFilterLayouts() {
		findViewById(R.id.filter_sharp_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.filter_aged_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.filter_bluenight_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.filter_lomo_layout).setVisibility(View.VISIBLE);
	}
	
	private void showShareDialog(String title){
		 final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setItems(new CharSequence[]
                { "Share on Facebook", "Cancel" },
                new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens FacebookShareActivity, and item 1 closes the list.
                        switch (which) {
                            case 0:
                            	Intent intent = new Intent(builder.getContext(), FacebookShareActivity.class);
                            	startActivity(intent);
                                break;
                            case 1:
                                dialog.cancel();
                                break;
                            default:
                                break;
                        }
                    }
                });

        builder.create().show();
	}
	
	private void showRateDialog(String title){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setItems(new CharSequence[]
                { "Rate us", "Cancel" },
                new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                            	// Choosing Rate us only records RatedOnMarket as true in stored
                            	// preferences.
                            	ImageUtils.saveBoolean(builder.getContext(), "RatedOnMarket", true);
                                break;
                            case 1:
                                dialog.cancel();
                                break;
                            default:
                                break;
                        }
                    }
                });

        builder.create().show();
	}
	
	/**
	 * Counts compare touches in stored preferences; enableCompareTouch calls this on every touch
	 * event, so one press with movement adds several.
	 */
	private void incrementCompareCount(){
		int count = ImageUtils.loadInt(this, "CompareMessage", 0);
		ImageUtils.saveInt(this, "CompareMessage", count + 1);
	}
	
	private void maybeShowCompareHint(){
		// The hint shows while the stored count is at most 5; once it reaches 6 the toast stops.
		if(ImageUtils.loadInt(this, "CompareMessage", 0) <= 5){
			showToast(R.string.compareimage);
		}
	}
	
	public void rotateImage () {
		// Each tap turns by 90 degrees; the pre-rotation bitmap was pushed once in
		// startRotateTool, so back or undo return to the state before the whole session.
		currentBitmap = ((RotateTool)currentTool).rotate(currentBitmap, 90);
		refreshImage();
	}

	private void showToast(int resource){
		    Toast toast = Toast.makeText(this, resource, Toast.LENGTH_SHORT);
		    toast.show();
	}
	
	public void flipImage() {
		FlurryAgent.logEvent("Edit: ClickedFlip");
		currentBitmap = ((RotateTool)currentTool).flip(currentBitmap);
		refreshImage();
	}
	
	/**
	 * Size of the image view the first time captureImageSize runs; refreshImage pins the view to
	 * it, so a rotated or cropped bitmap is fitted into the same box.
	 */
	private Point imageSize;
	
	private void refreshImage(){
		captureImageSize();
		ImageView view = findViewById(R.id.image_view);		
		view.setImageBitmap(currentBitmap);
		view.getLayoutParams().width = imageSize.x;
		view.getLayoutParams().height = imageSize.y;
	}
	
	private void captureImageSize(){
		// Set once and never updated, so a later layout change of the view does not alter the
		// pinned size.
		if(imageSize == null){
			ImageView view = findViewById(R.id.image_view);
			imageSize = new Point(view.getWidth(), view.getHeight());
		}
	}
	
	private void animateScrollBar(){
		// Called from ApplyTask, and the counter is saved only while it animates, so the
		// scroll-bar slide plays on the first five applies, for stored counts 0 to 4.
		int openCount = ImageUtils.loadInt(this, "EditorOpenCount", 0);
		int newCount = openCount + 1;
		
		if(openCount < 5){
			final HorizontalScrollView horizontalScrollView = findViewById(R.id.scrollBar);
			ObjectAnimator mover = ObjectAnimator.ofInt(horizontalScrollView, "scrollX", horizontalScrollView.getRight()); 
			mover.setDuration(2000);
			mover.start();
			mover.start();
			ImageUtils.saveInt(this, "EditorOpenCount", newCount);
		}
	}
	
	private void enableCompareTouch(){
			findViewById(R.id.image_view).setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true only for handled events matters: if ACTION_DOWN is not consumed,
				// as with an empty history, Android sends the view no further events of that
				// gesture.
				boolean ret = false;
				incrementCompareCount();
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Pressing shows the bitmap on top of history, the one before the last change;
					// releasing shows the current bitmap again.
					if(!history.isEmpty()){					
						((ImageView) v).setImageBitmap(history.peek());
						ret = true;
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					((ImageView) v).setImageBitmap(currentBitmap);
					ret = true;
				}
				
				return ret;
			}
		});
	}
	
	private void showStartLayout(){
		findViewById(R.id.scrollBarLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.start_layout).setVisibility(View.VISIBLE);
	}
	
	private void showSeekBarLayout(){
		findViewById(R.id.scrollBarLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.seekBar_layout).setVisibility(View.VISIBLE);
	}
	
	private void showFilterOptions(){
		findViewById(R.id.scrollBarLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.filteroptions_layout).setVisibility(View.VISIBLE);
	}
	
	private void showScrollBarOnly(){
		findViewById(R.id.scrollBarLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.filteroptions_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.seekBar_layout).setVisibility(View.INVISIBLE);
	}
	
	private void showOkeyHideDone(){
		doneMenuItem.setVisible(false);
		okMenuItem.setVisible(true);
		// While a tool is open the compare listener is removed, so presses on the image do not
		// swap it.
		findViewById(R.id.image_view).setOnTouchListener(null);
	}
	
	private void showDoneHideOkey(){
		doneMenuItem.setVisible(true);
		okMenuItem.setVisible(false);
		enableCompareTouch();
	}
	
	private void startRotateTool(){
		FlurryAgent.logEvent("Edit: ClickedRotateTool");
		showSeekBarLayout();
		showOkeyHideDone();
		// Rotation changes currentBitmap directly, so the pre-rotation bitmap is saved here;
		// onBackPressed pops it to cancel.
		history.push(currentBitmap);
		setCurrentTool(new RotateTool());
	}
	
	private void startFilterTool(){
		FlurryAgent.logEvent("Edit: ClickedFilterTool");
		showFilterOptions();
		showOkeyHideDone();
		history.push(currentBitmap);
		// FilterTool is built with the bitmap at this point; FilterTask later calls apply with
		// null arguments and uses what the tool holds.
		setCurrentTool(new FilterTool(currentBitmap));
	}
	
	private void startGoTallTool(){
		FlurryAgent.logEvent("Edit: ClickedGoTallTool");
		final FrameLayout frame = findViewById(R.id.editor_frame);
		// Slot 2 of the frame holds the tool overlay; the tool starts only if it is empty, but the
		// image size is captured either way.
		if(frame.getChildAt(2) == null){
			// The SliderView is centred in the frame, gets the frame width as its last argument
			// and is inserted explicitly at index 2.
			frame.addView(new SliderView(frame.getContext(), frame.getWidth()/2, frame.getHeight()/2, frame.getWidth()), 2);
			showOkeyHideDone();
			setCurrentTool(new TallFilter());
			findViewById(R.id.scrollBarLayout).setVisibility(View.INVISIBLE);
			showStartLayout();
			// start_here is hidden because the slider is already placed; restoreToolbar shows it
			// again.
			findViewById(R.id.start_here).setVisibility(View.INVISIBLE);
		}
		captureImageSize();
	}
	
	private void startCropTool(){
		FlurryAgent.logEvent("Edit: ClickedCropTool");
		final FrameLayout frame = findViewById(R.id.editor_frame);
		ImageView imageView = findViewById(R.id.image_view);

		if(frame.getChildAt(2) == null){
			 // Crop box inset from the image view: for a 1080x1500 frame and a 1080x1200 image
			 // view, left is 0+100=100, top 150+100=250, and the size 830x950.
			 frame.addView(new CropOverlay(frame.getContext(), ((frame.getWidth() - imageView.getWidth())/2) + 100, ((frame.getHeight() - imageView.getHeight())/2) + 100, imageView.getWidth() - 250, imageView.getHeight() - 250), 2);
			showOkeyHideDone();
			setCurrentTool(new CropTool());
			
			findViewById(R.id.scrollBarLayout).setVisibility(View.INVISIBLE);
		}

		captureImageSize();
	}
	
	private void startGoSexyTool(){
		FlurryAgent.logEvent("Edit: ClickedGoSexyTool");
		showStartLayout();
		showOkeyHideDone();
		// Shape tools only open the start layout here; their overlay is added later by the
		// start_here button.
		setCurrentTool(new SexyFilter());
	}
	
	private void startGoFitTool(){
		FlurryAgent.logEvent("Edit: ClickedGoFitTool");
		showStartLayout();
		showOkeyHideDone();
		setCurrentTool(new GoFitTool());		
	}

	private void startGoNoseTool(){
		FlurryAgent.logEvent("Edit: ClickedGoNoseTool");
		showStartLayout();
		showOkeyHideDone();
		setCurrentTool(new NoseFilter());
	}

	
	private void startGoLipsTool(){
		FlurryAgent.logEvent("Edit: ClickedGoLipsTool");
		showStartLayout();
		showOkeyHideDone();
		setCurrentTool(new GoLipsTool());
	}
	private void startGoCheekTool(){
		FlurryAgent.logEvent("Edit: ClickedGoCheekTool");
		showStartLayout();
		showOkeyHideDone();
		setCurrentTool(new GoCheekTool());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.editor, menu);
		
		okMenuItem = menu.findItem(R.id.okey);
		doneMenuItem = menu.findItem(R.id.done);
		// OK starts hidden and Done shown; opening and closing tools swap them.
		okMenuItem.setVisible(false);
		doneMenuItem.setVisible(true);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		// Any menu choice closes a hint bubble and cancels the timer that would show the okay
		// bubble.
		if(popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
		}
		
		if(delayTask != null){
			delayTask.cancel(true);
			delayTask = null;
		}
		
		if(id == R.id.done){
			finishWithResult();
		}else if(id == R.id.okey){
			applyChanges();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * A FilterTool result is already in currentBitmap and is only confirmed here. Every other tool
	 * is applied through ApplyTask, using its overlay.
	 */
	private void applyChanges(){
		if(currentTool.getClass() == FilterTool.class){
			Log.d("filterOK", "ok");
			if(filterPending){
				filterPending = false;
				Log.e("loglama mesaji", "gotan calisiyor");
				filterId=14;
				((FilterTool) currentTool).setFilterId(filterId);
				new FilterTask().execute();
				findViewById(R.id.filteroptions_layout).setVisibility(View.INVISIBLE);
			}
			// Whether or not a filter was pending, the toolbar returns; the push from
			// startFilterTool stays on history, so undo can still restore the unfiltered image.
			findViewById(R.id.filteroptions_layout).setVisibility(View.INVISIBLE);
			findViewById(R.id.scrollBarLayout).setVisibility(View.VISIBLE);
			doneMenuItem.setVisible(true);
			okMenuItem.setVisible(false);
			// Cleared directly, without restoreToolbar, since the filter tool has no overlay in
			// the frame to remove.
			currentTool = null;
		}else{
			new ApplyTask().execute();			
		}
	}
	
	private void finishWithResult(){
		final Intent intent = new Intent();
		// Saves the edited bitmap and stores its uri in EntryActivity's static field; the result
		// intent itself carries no data.
		EntryActivity.imageUri = EntryActivity.saveBitmap(this, currentBitmap);
		// When embedded in a parent activity, the result is set on the parent so it reaches the
		// caller.
		if(getParent() == null){
		   this.setResult(Activity.RESULT_OK, intent);
		}else{
		   this.getParent().setResult(Activity.RESULT_OK, intent);
		}
		this.finish();
	}
	
	private void showHelpDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.helplayout);
		ImageView image = dialog.findViewById(R.id.help_view);
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// Needs a current tool, because the help image is that tool's icon resource.
		image.setImageResource(currentTool.getIconResId());
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		// The old bubble and timer are stopped but their fields stay set; showPopup then replaces
		// popupWindow with the start bubble next to start_here.
		if(popupWindow != null){
			popupWindow.dismiss();
		}
		
		if(delayTask != null){
			delayTask.cancel(true);
		}
		showPopup(R.drawable.popupstart, (int)findViewById(R.id.start_here).getX() + 40, (int)findViewById(R.id.start_layout).getY() - 75 , 175, 175);
		 
	}
	
	private void showMessage(String title, String text){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		@SuppressLint("NewApi")
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			}
		});

		builder.create().show();
	}
	
	private void restoreToolbar(){
		// Idle or rotate: show the scroll bar and hide the filter and seek-bar rows.
		if(currentTool == null || currentTool.getClass() == RotateTool.class){
			showScrollBarOnly();
		}else{
			// Crop never shows the start layout, so only other tools hide it again.
			if(currentTool.getClass() != CropTool.class)
				findViewById(R.id.start_layout).setVisibility(View.INVISIBLE);
			findViewById(R.id.scrollBarLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.filteroptions_layout).setVisibility(View.INVISIBLE);
			findViewById(R.id.start_here).setVisibility(View.VISIBLE);
			
			FrameLayout frame = findViewById(R.id.editor_frame);
			// Removes the overlay that a shape, slider or crop tool placed in slot 2.
			if(frame.getChildAt(2) != null)
				frame.removeViewAt(2);
		}
	}
	
	@Override
	public void onBackPressed(){
		// With a tool active, back cancels that tool instead of leaving. For a filter or rotation, it
		// restores the bitmap pushed in startFilterTool or startRotateTool.
		if(currentTool != null){
			if(currentTool.getClass() == FilterTool.class || currentTool.getClass() == RotateTool.class){
				currentBitmap = history.pop();
				refreshImage();
			}
			// showDoneHideOkey and restoreToolbar run before currentTool is cleared, because
			// restoreToolbar picks its layout by the tool's class.
			showDoneHideOkey();
			restoreToolbar();
			
			currentTool = null;
		}else{
			final Intent intent = new Intent();
			if(getParent() == null){
				// Without a tool, back leaves the editor with RESULT_CANCELED, set on the parent
				// when embedded.
				this.setResult(Activity.RESULT_CANCELED, intent);
			}else{
			   this.getParent().setResult(Activity.RESULT_CANCELED, intent);
			}
			super.onBackPressed();
		}
	}
	private final int historySize = 2;
	private int filterId = 0;
	/**
	 * The undo stack is backed by a two-slot array.
	 */
	private BoundedStack<Bitmap> history = new BoundedStack<Bitmap>(new Bitmap[historySize]);
	/**
	 * Runs the FilterTool off the UI thread, with OK disabled and the progress bar shown until it
	 * finishes.
	 */
	private class FilterTask extends AsyncTask<Void, Void, Void>{
		final ProgressBar progressBar;
		
		public FilterTask(){
			progressBar = findViewById(R.id.progressBar);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				captureImageSize();
				// Exceptions are only printed; currentBitmap then keeps its previous value.
				currentBitmap = currentTool.apply(null, null);
			} catch (MagickException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			findViewById(R.id.okey).setEnabled(true);
			// Compare touch is re-enabled, so a press shows the pre-filter bitmap pushed by
			// startFilterTool.
			enableCompareTouch();
			maybeShowCompareHint();
			refreshImage();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			findViewById(R.id.okey).setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Applies an overlay tool to currentBitmap in the background, then returns the editor to its
	 * idle toolbar.
	 */
	private class ApplyTask extends AsyncTask<Void, Void, Void>{
		final ProgressBar progressBar;
		
		public ApplyTask(){
			progressBar = findViewById(R.id.progressBar);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			captureImageSize();
			FrameLayout frame = findViewById(R.id.editor_frame);
			ImageView imageView = findViewById(R.id.image_view);
			
			try {
				// Rotation already changed currentBitmap, so OK only runs the cleanup in
				// onPostExecute; without an overlay in slot 2 nothing is applied either.
				if(currentTool.getClass() != RotateTool.class){
					if(frame.getChildAt(2) != null){
						GuideView view = (GuideView) frame.getChildAt(2);
						// Hands the overlay the frame, image view and bitmap sizes before the tool
						// reads it.
						view.setBounds(frame.getWidth(), frame.getHeight(), imageView.getWidth(), imageView.getHeight(), currentBitmap.getWidth(), currentBitmap.getHeight());
						// The push comes after apply, so a failed apply leaves the undo stack as it was.
						Bitmap before = currentBitmap;
						currentBitmap = currentTool.apply(currentBitmap, view);
						history.push(before);
					}
				}
			} catch (MagickException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMessage("Oops!", "Crop area is out of picture.");
					}
				});
			}
	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			// restoreToolbar runs before currentTool is cleared, since it chooses by the tool's
			// class and removes the overlay.
			restoreToolbar();
			showDoneHideOkey();
			currentTool = null;
			animateScrollBar();
			refreshImage();
			maybeShowCompareHint();
		}
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Parameters are height then width; the drawable becomes the background of an image in a new
	 * popup placed at absolute window offsets with no gravity, and any exception is only logged.
	 */
	protected void showPopup(int image, int xOffSet,int yOffSet, int height, int width) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popup, null);
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					ImageView showImage = popupView.findViewById(R.id.imagepopup);
					showImage.getLayoutParams().height = height;
					showImage.getLayoutParams().width = width;
					Drawable bg = getResources().getDrawable(image);
					showImage.setBackground(bg);
			popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, xOffSet, yOffSet);
		
		} catch (Exception e) {
			Log.e("Popup Menu View", e.toString(), e);
		}

	}
	
	 /**
	  * Returns the flag stored in ForHelpPreferences, default true, then stores false, so the
	  * first call for a key gives true and every later call false.
	  */
	 public Boolean readAndClearFlag(String key){
         SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("ForHelpPreferences", MODE_PRIVATE);
        Boolean ret = prefs.getBoolean(key, true);
         writeFlag(key, false);
        
        return ret;
    }

    /**
     * Removes and rewrites the key, committing synchronously each time and logging the stored
     * state after each step.
     */
    public void writeFlag(String key, boolean value){
         SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("ForHelpPreferences",MODE_PRIVATE);
         SharedPreferences.Editor editor = prefs.edit();
         Log.e("Preferencesss", prefs.contains(key) + "-" + prefs.getBoolean(key, false));
         editor.remove(key);
         editor.commit();
         Log.e("Preferencesss", prefs.contains(key) + "-" + prefs.getBoolean(key, false));
         editor.putBoolean(key, value);
         editor.commit();
         Log.e("Preferencesss", prefs.contains(key) + "-" + prefs.getBoolean(key, false));
     }
	/**
	 * Timer that swaps the current bubble for the okay bubble; the GoTall and start_here listeners
	 * start it, and back, menu choices and the help dialog cancel it.
	 */
	private DelayTask delayTask;
	private class DelayTask extends AsyncTask<String, Void, String>{
	@Override
	protected String doInBackground(String... params) {
			return waitAndReturn(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showOkayPopup(result);
		}
		
		
		protected String waitAndReturn(String... params)
		{
			// Two one-second sleeps; an interrupt only clears the flag and moves on to the next
			// sleep, so cancel(true) shortens the wait without an exception.
			for(int i=0; i<2 ; i++)
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					Thread.interrupted();
				}
				return "Executed";
		}
		
		protected void showOkayPopup(String result){
			// Expects popupWindow to be set; the okay bubble goes 120 pixels in from the frame's
			// right edge and 80 below the OK item's y position.
			popupWindow.dismiss();
			showPopup(R.drawable.popupokay, findViewById(R.id.editor_frame).getWidth() - 120 , (int)findViewById(R.id.okey).getY() + 80 , 175, 175);
		}
	}
	
	public void showRateUsDialog(){
		// Full-screen dialog without a title; the rate button records RatedOnMarket as true, and
		// the cancel button closes it.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.rate_us_for_gotan);
		dialog.findViewById(R.id.rateUsGoTan).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ImageUtils.saveBoolean(dialog.getContext(), "RatedOnMarket", true);
			}
		});
		dialog.findViewById(R.id.cancelRateFoGoTan).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}
}
