/*
 * Shows emoji images from five asset folders in a grid of twelve cells, one page at a time, and
 * opens the tapped emoji in StikerEdit. Category taps and arrow taps go through the
 * select*Category methods or changePage. These share paging state: currentPage, totalItems,
 * emojiSet, assetFolder and the five selection flags. changePage fills emojiSet from cached folder
 * listings and passes the page to showPage, which tags cells with file names and starts
 * asynchronous loads through the shared ImageLoader. Empty listings are first read for all five
 * folders on a background task that calls changePage again, and paging past either end of a
 * category moves into the neighbouring one.
 */
package com.nornevik.life.editor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nornevik.life.editor.R;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nornevik.life.editor.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import com.nornevik.life.editor.CommonDataUtils.stickerview.utils.ImageUriUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * showInterstitial, rotateAd, toggleLoadingView, initAdView, hideAdView and getActivityContext are
 * not defined here and come from BaseAdActivity or its own superclasses.
 */
public class StickerActivity extends BaseAdActivity {
	/**
	 * Tag for every LogUtils call in this class, taken from the runtime class name, so a subclass
	 * would log under its own name.
	 */
	private String logTag3 = this.getClass().getSimpleName();
	private AlertDialogManager stickerSession = new AlertDialogManager();
	/**
	 * Filled in initImageLoader; resetPageViews and showPage both call into it, so it has to be
	 * set before the first page is built.
	 */
	ImageLoader imageLoader;

	/**
	 * The twelve grid cells, filled in order starting at index currentPage * pageSize of emojiSet;
	 * a cell's tag holds its emoji file name, or null when the cell is empty.
	 */
	private ImageView emojiImage01;
	private ImageView emojiImage02;
	private ImageView emojiImage03;
	private ImageView emojiImage04;
	private ImageView emojiImage05;
	private ImageView emojiImage06;
	private ImageView emojiImage07;
	private ImageView emojiImage08;
	private ImageView emojiImage09;
	private ImageView emojiImage10;
	private ImageView emojiImage11;
	private ImageView emojiImage12;


	/**
	 * One spinner per grid cell, with the same numbering as the cells; it is visible only while
	 * that cell's image is loading.
	 */
	private ProgressBar loadingBar01;
	private ProgressBar loadingBar02;
	private ProgressBar loadingBar03;
	private ProgressBar loadingBar04;
	private ProgressBar loadingBar05;
	private ProgressBar loadingBar06;
	private ProgressBar loadingBar07;
	private ProgressBar loadingBar08;
	private ProgressBar loadingBar09;
	private ProgressBar loadingBar10;
	private ProgressBar loadingBar11;
	private ProgressBar loadingBar12;

	/*
	 * ...................
	 * CATEGORIES
	 * ...................
	 */
	private ImageView smiley_emoji_img;
	private ImageView nature_emoji_img;
	private ImageView objects_emoji_img;
	private ImageView places_emoji_img;
	private ImageView symbols_emoji_img;

	/**
	 * Opens the tapped cell's emoji. The tag is the file name that showPage set, and
	 * resetPageViews clears it to null, so a tap on an empty cell only logs.
	 */
	View.OnClickListener pictureClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			String tag = (String) v.getTag();
			if (tag != null) {
				openSticker(tag);
			} else {
				LogUtils.log(logTag3, "No photo");
			}
		}
	};

	/*
	 * ...................
	 * CATEGORIES
	 * ...................
	 */

	View.OnClickListener categoryClickListener = new View.OnClickListener() {
		// Shows an interstitial, then switches to the tapped category; -2 keeps currentPage at the
		// 0 that resetCategory sets, so the new category opens on its first page.
		public void onClick(View v) {

			showInterstitial();

			// Views are compared by identity against the category frames stored in initViews; a
			// click from any other view changes nothing beyond the interstitial.
			if (v == smiley_emoji_frm) {
				selectSmileyCategory(-2);
			} else if (v == nature_emoji_frm) {
				selectNatureCategory(-2);
			} else if (v == objects_emoji_frm) {
				selectObjectsCategory(-2);
			} else if (v == places_emoji_frm) {
				selectPlacesCategory(-2);
			} else if (v == symbols_emoji_frm) {
				selectSymbolsCategory(-2);
			}
		}
	};
	/*
	 * ...................
	 * PAGE NAVIGATION
	 * ...................
	 */
	View.OnClickListener arrowClickListener = new View.OnClickListener() {
		// Steps through pages within a category and, at either end, moves into the neighbouring
		// category; every tap that changes the page also shows an interstitial and rotates the ad.
		public void onClick(View v) {

			// totalItems is 0 while the current category has no list yet, for example while the
			// background listing runs, so the else branch only asks for page 0 again.
			if (totalItems != 0) {
				LogUtils.log(logTag3, "page number:" + totalItems / pageSize);

				if (v == next_emoji_frm) {
					// (totalItems - 1) / pageSize is the index of the last page. For example, 30
					// items gives 29 / 12 = 2, so the pages are 0, 1 and 2; 24 items gives 1.
					if (currentPage == (totalItems - 1) / pageSize) {
						// On the last page the next arrow leaves the category and opens the
						// following one on its first page, instead of being blocked.
						activateNextArrow();
						goToNextCategory();

						showInterstitial();
						rotateAd();
					} else {
						// Both arrows are set back to white before stepping one page forward.
						activatePreviousArrow();
						activateNextArrow();
						changePage(1);

						showInterstitial();
						rotateAd();
					}
				} else if (v == prev_emoji_frm) {
					// On the first page the previous arrow opens the preceding category at its
					// last page.
					if (currentPage == 0) {
						goToPreviousCategory();

						showInterstitial();
						rotateAd();
					} else {
						// Both arrows are set back to white before stepping one page back.
						activateNextArrow();
						activatePreviousArrow();
						changePage(-1);

						showInterstitial();
						rotateAd();
					}
				}
			} else {
				LogUtils.log(logTag3, "total page is " + totalItems);
				// changePage(0) resets to page 0 and, with emojiSet still empty, tries to fill it
				// again from the selected category.
				changePage(0);
			}
		}
	};

	private ImageView next_img;
	private FrameLayout next_emoji_frm;
	private ImageView previous_img;
	private FrameLayout prev_emoji_frm;

	private FrameLayout smiley_emoji_frm;
	private FrameLayout nature_emoji_frm;
	private FrameLayout objects_emoji_frm;
	private FrameLayout places_emoji_frm;
	private FrameLayout symbols_emoji_frm;
	/**
	 * Cells per page; it has to stay equal to the twelve cells, since showPage addresses offsets 0
	 * to 11 from currentPage * pageSize.
	 */
	private int pageSize = 12;
	/**
	 * Zero-based page index into emojiSet; its largest valid value is (totalItems - 1) / pageSize.
	 */
	private int currentPage = 0;
	/**
	 * Number of emoji in the current category once emojiSet is filled; 0 means not filled yet,
	 * which arrowClickListener and changePage both test.
	 */
	private int totalItems = 0;
	/**
	 * File names of the current category in the order the asset listing returned them;
	 * resetCategory clears it on each category change.
	 */
	private ArrayList<String> emojiSet = new ArrayList<>();
	/**
	 * Folder prefix used for asset URIs and for the sticker path; changePage overwrites it with a
	 * value ending in a slash before any cell is tagged.
	 */
	private String assetFolder = "emoji/smiley";
	/**
	 * Category selection flags; after initViews and after every select*Category call exactly one
	 * of them is true, so the differently ordered if-chains that test them all pick the same
	 * category.
	 */
	private boolean smiley_selected = false;
	private boolean places_selected = false;
	private boolean objects_selected = false;
	private boolean symbols_selected = false;
	private boolean nature_selected = false;
	/**
	 * Cached asset listings, one per category. An empty array means the folders have not been
	 * listed yet, which makes changePage start loadEmojiLists.
	 */
	private String smileyFiles[] = {};
	private String symbolsFiles[] = {};
	private String placesFiles[] = {};
	private String objectsFiles[] = {};
	private String natureFiles[] = {};

	/**
	 * Looks up all views, wires the three click listeners, hides the spinners, applies the colors
	 * and finally shows the first page of places. Because that last step already runs changePage,
	 * every cell, spinner and arrow field must be assigned before it, and imageLoader before the
	 * method is called.
	 */
	private void initViews() {

		/*
		 * CATEGORIES
		 */
		smiley_emoji_img = this.findViewById(R.id.img_smiley_emoji);
		smiley_emoji_frm = this.findViewById(R.id.frm_smiley_emoji);
		smiley_emoji_frm.setOnClickListener(categoryClickListener);


		nature_emoji_img = this.findViewById(R.id.img_nature_emoji);
		nature_emoji_frm = this.findViewById(R.id.frm_nature_emoji);
		nature_emoji_frm.setOnClickListener(categoryClickListener);

		objects_emoji_img = this.findViewById(R.id.img_objects_emoji);
		objects_emoji_frm = this.findViewById(R.id.frm_objects_emoji);
		objects_emoji_frm.setOnClickListener(categoryClickListener);


		places_emoji_img = this.findViewById(R.id.img_places_emoji);
		places_emoji_frm = this.findViewById(R.id.frm_places_emoji);
		places_emoji_frm.setOnClickListener(categoryClickListener);


		symbols_emoji_img = this.findViewById(R.id.img_symbols_emoji);
		symbols_emoji_frm = this.findViewById(R.id.frm_symbols_emoji);
		symbols_emoji_frm.setOnClickListener(categoryClickListener);

		/*
		 * ...................
		 * NAVIGATION
		 * ...................
		 */

		/*
		 * NEXT
		 */
		next_img = this.findViewById(R.id.img_next);
		next_emoji_frm = this.findViewById(R.id.frm_next);
		next_emoji_frm.setOnClickListener(arrowClickListener);

		/*
		 * PREVIOUS
		 */
		previous_img = this.findViewById(R.id.img_previous);
		prev_emoji_frm = this.findViewById(R.id.frm_previous);
		prev_emoji_frm.setOnClickListener(arrowClickListener);

		/*
		 * ...................
		 * EMOJIS
		 * ...................
		 */
		emojiImage01 = this.findViewById(R.id.image01);
		emojiImage01.setOnClickListener(pictureClickListener);

		emojiImage02 = this.findViewById(R.id.image02);
		emojiImage02.setOnClickListener(pictureClickListener);

		emojiImage03 = this.findViewById(R.id.image03);
		emojiImage03.setOnClickListener(pictureClickListener);

		emojiImage04 = this.findViewById(R.id.image04);
		emojiImage04.setOnClickListener(pictureClickListener);

		emojiImage05 = this.findViewById(R.id.image05);
		emojiImage05.setOnClickListener(pictureClickListener);

		emojiImage06 = this.findViewById(R.id.image06);
		emojiImage06.setOnClickListener(pictureClickListener);

		emojiImage07 = this.findViewById(R.id.image07);
		emojiImage07.setOnClickListener(pictureClickListener);

		emojiImage08 = this.findViewById(R.id.image08);
		emojiImage08.setOnClickListener(pictureClickListener);

		emojiImage09 = this.findViewById(R.id.image09);
		emojiImage09.setOnClickListener(pictureClickListener);

		emojiImage10 = this.findViewById(R.id.image10);
		emojiImage10.setOnClickListener(pictureClickListener);

		emojiImage11 = this.findViewById(R.id.image11);
		emojiImage11.setOnClickListener(pictureClickListener);

		emojiImage12 = this.findViewById(R.id.image12);
		emojiImage12.setOnClickListener(pictureClickListener);

		/*
		 * LOADING BARS
		 */
		loadingBar01 = this.findViewById(R.id.progressBar01);
		loadingBar01.setVisibility(View.GONE);

		loadingBar02 = this.findViewById(R.id.progressBar02);
		loadingBar02.setVisibility(View.GONE);

		loadingBar03 = this.findViewById(R.id.progressBar03);
		loadingBar03.setVisibility(View.GONE);

		loadingBar04 = this.findViewById(R.id.progressBar04);
		loadingBar04.setVisibility(View.GONE);

		loadingBar05 = this.findViewById(R.id.progressBar05);
		loadingBar05.setVisibility(View.GONE);

		loadingBar06 = this.findViewById(R.id.progressBar06);
		loadingBar06.setVisibility(View.GONE);

		loadingBar07 = this.findViewById(R.id.progressBar07);
		loadingBar07.setVisibility(View.GONE);

		loadingBar08 = this.findViewById(R.id.progressBar08);
		loadingBar08.setVisibility(View.GONE);

		loadingBar09 = this.findViewById(R.id.progressBar09);
		loadingBar09.setVisibility(View.GONE);

		loadingBar10 = this.findViewById(R.id.progressBar10);
		loadingBar10.setVisibility(View.GONE);

		loadingBar11 = this.findViewById(R.id.progressBar11);
		loadingBar11.setVisibility(View.GONE);

		loadingBar12 = this.findViewById(R.id.progressBar12);
		loadingBar12.setVisibility(View.GONE);

		/*
		 * ARROW AND LOADING BAR COLORS
		 */
		applyThemeColors();

		/*
		 * INITIAL CATEGORY
		 */
		smiley_selected = false;
		// Places is the starting category; resetCategory(-2) then empties the state and shows its
		// first page.
		places_selected = true;
		objects_selected = false;
		symbols_selected = false;
		nature_selected = false;
		resetCategory(-2);
	}

	/**
	 * Both ends only ever set the arrows to white, since moving past an end goes to another
	 * category. With a single page, for example 8 items giving (8 - 1) / 12 = 0, both checks hold.
	 */
	private void updatePageArrows() {
		if (currentPage == (totalItems - 1) / pageSize) {
			activateNextArrow();
		}

		if (currentPage == 0) {
			activatePreviousArrow();
		}
	}

	/**
	 * Multiplying by a dark grey darkens the arrow; goToNextCategory calls this only when no
	 * category flag is set.
	 */
	private void dimNextArrow() {
		int color = Color.parseColor("#4D4D4D");
		next_img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * White in MULTIPLY mode leaves the image colors unchanged, which is the active look of the
	 * arrow.
	 */
	private void activateNextArrow() {
		int color = Color.parseColor("#FFFFFF");
		next_img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	private void dimPreviousArrow() {
		int color = Color.parseColor("#4D4D4D");
		previous_img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	private void activatePreviousArrow() {
		int color = Color.parseColor("#FFFFFF");
		previous_img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Clears every cell before a new page is drawn. The transparent drawable replaces the old
	 * image, the null tag makes a tap on an emptied cell only log, and cancelDisplayTask stops a
	 * pending load from landing in a cell that now shows another page. An exception is logged and
	 * skips the steps after it.
	 */
	private void resetPageViews() {
		try {
			/*
			 * RESETTING IMAGES
			 */
			if (emojiImage01 != null) {
				emojiImage01.invalidate();
				emojiImage01.setImageBitmap(null);
				emojiImage01.setImageResource(R.drawable.transperent_full);
				emojiImage01.setTag(null);
				imageLoader.cancelDisplayTask(emojiImage01);
			}

			if (emojiImage02 != null) {
				emojiImage02.invalidate();
				emojiImage02.setImageBitmap(null);
				emojiImage02.setImageResource(R.drawable.transperent_full);
				emojiImage02.setTag(null);
				imageLoader.cancelDisplayTask(emojiImage02);

			}

			if (emojiImage03 != null) {
				emojiImage03.invalidate();
				emojiImage03.setImageBitmap(null);
				emojiImage03.setImageResource(R.drawable.transperent_full);
				emojiImage03.setTag(null);
				imageLoader.cancelDisplayTask(emojiImage03);

			}

			if (emojiImage04 != null) {
				emojiImage04.invalidate();
				emojiImage04.setImageBitmap(null);
				emojiImage04.setImageResource(R.drawable.transperent_full);
				emojiImage04.setTag(null);
				imageLoader.cancelDisplayTask(emojiImage04);

			}

			if (emojiImage05 != null) {
				emojiImage05.invalidate();
				emojiImage05.setImageBitmap(null);
				emojiImage05.setImageResource(R.drawable.transperent_full);
				emojiImage05.setTag(null);
				imageLoader.cancelDisplayTask(emojiImage05);

			}

			if (emojiImage06 != null) {
				emojiImage06.invalidate();
				emojiImage06.setImageBitmap(null);
				emojiImage06.setImageResource(R.drawable.transperent_full);
				emojiImage06.setTag(null);
				imageLoader.cancelDisplayTask(emojiImage06);

			}

			if (emojiImage07 != null) {
				emojiImage07.invalidate();
				emojiImage07.setImageBitmap(null);
				emojiImage07.setImageResource(R.drawable.transperent_full);
				emojiImage07.setTag(null);
				imageLoader.cancelDisplayTask(emojiImage07);

			}

			if (emojiImage08 != null) {
				emojiImage08.invalidate();
				emojiImage08.setImageBitmap(null);
				emojiImage08.setImageResource(R.drawable.transperent_full);
				emojiImage08.setTag(null);
				imageLoader.cancelDisplayTask(emojiImage08);

			}

			if (emojiImage09 != null) {
				emojiImage09.invalidate();
				emojiImage09.setImageBitmap(null);
				emojiImage09.setImageResource(R.drawable.transperent_full);
				emojiImage09.setTag(null);
				imageLoader.cancelDisplayTask(emojiImage09);

			}

			if (emojiImage10 != null) {
				emojiImage10.invalidate();
				emojiImage10.setImageBitmap(null);
				emojiImage10.setImageResource(R.drawable.transperent_full);
				emojiImage10.setTag(null);
				imageLoader.cancelDisplayTask(emojiImage10);

			}

			if (emojiImage11 != null) {
				emojiImage11.invalidate();
				emojiImage11.setImageBitmap(null);
				emojiImage11.setImageResource(R.drawable.transperent_full);
				emojiImage11.setTag(null);
				imageLoader.cancelDisplayTask(emojiImage11);

			}

			if (emojiImage12 != null) {
				emojiImage12.invalidate();
				emojiImage12.setImageBitmap(null);
				emojiImage12.setImageResource(R.drawable.transperent_full);
				emojiImage12.setTag(null);
				imageLoader.cancelDisplayTask(emojiImage12);

			}

			/*
			 * RESETTING PROGRESS BARS
			 */
			if (loadingBar01 != null) {
				// Spinners are hidden here as well as in the load listeners, so none from the
				// previous page stays visible.
				setLoadingBar01Visible(false);
			}

			if (loadingBar02 != null) {
				setLoadingBar02Visible(false);
			}

			if (loadingBar03 != null) {
				setLoadingBar03Visible(false);
			}

			if (loadingBar04 != null) {
				setLoadingBar04Visible(false);
			}

			if (loadingBar05 != null) {
				setLoadingBar05Visible(false);
			}

			if (loadingBar06 != null) {
				setLoadingBar06Visible(false);
			}

			if (loadingBar07 != null) {
				setLoadingBar07Visible(false);
			}

			if (loadingBar08 != null) {
				setLoadingBar08Visible(false);
			}

			if (loadingBar09 != null) {
				setLoadingBar09Visible(false);
			}

			if (loadingBar10 != null) {
				setLoadingBar10Visible(false);
			}

			if (loadingBar11 != null) {
				setLoadingBar11Visible(false);
			}

			if (loadingBar12 != null) {
				setLoadingBar12Visible(false);
			}

		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Sends the full asset path to StikerEdit and closes this screen. With assetFolder
	 * "emoji/places/" and a tag "a.png" the extra is "/android_asset/emoji/places/a.png". If
	 * starting the activity throws, the error is logged and finish is not reached, so this screen
	 * stays open.
	 */
	private void openSticker(String stickerName) {

		try {
			Intent i = new Intent(getApplicationContext(), StikerEdit.class);
			i.putExtra("sticker_path", "/android_asset/" + assetFolder + stickerName);
			startActivity(i);
			finish();
		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

	/**
	 * Each select method sets exactly one flag and rebuilds the view through resetCategory;
	 * callers pass -2 to open the first page or -3 to open the last.
	 */
	private void selectSmileyCategory(int pageType) {
		smiley_selected = true;
		places_selected = false;
		objects_selected = false;
		symbols_selected = false;
		nature_selected = false;
		resetCategory(pageType);
	}

	private void selectNatureCategory(int pageType) {
		smiley_selected = false;
		places_selected = false;
		objects_selected = false;
		symbols_selected = false;
		nature_selected = true;
		resetCategory(pageType);
	}

	private void selectObjectsCategory(int pageType) {
		smiley_selected = false;
		places_selected = false;
		objects_selected = true;
		symbols_selected = false;
		nature_selected = false;
		resetCategory(pageType);
	}

	private void selectPlacesCategory(int pageType) {
		smiley_selected = false;
		places_selected = true;
		objects_selected = false;
		symbols_selected = false;
		nature_selected = false;
		resetCategory(pageType);
	}

	private void selectSymbolsCategory(int pageType) {
		smiley_selected = false;
		places_selected = false;
		objects_selected = false;
		symbols_selected = true;
		nature_selected = false;
		resetCategory(pageType);
	}

	/**
	 * Puts the newly selected category into an empty state: page 0, no items, an empty list, both
	 * arrows white and the category icons recolored. changePage then finds emojiSet empty and
	 * refills it from that category's listing.
	 */
	private void resetCategory(int pageType) {
		currentPage = 0;
		totalItems = 0;
		emojiSet.clear();
		activatePreviousArrow();
		activateNextArrow();
		applyCategoryIconColors();
		changePage(pageType);
	}


	/**
	 * Lists all five emoji folders on a background thread, not just the selected one, so later
	 * category switches find their arrays already filled.
	 */
	private void loadEmojiLists(final int pageType) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The loading view stays up until onPostExecute, which runs on the main thread.
				toggleLoadingView(true);
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// If one listing throws, the arrays assigned before it keep their new values
					// and the later ones keep their previous values.
					smileyFiles = getAssets().list("emoji/smiley");
					symbolsFiles = getAssets().list("emoji/symbols");
					placesFiles = getAssets().list("emoji/places");
					objectsFiles = getAssets().list("emoji/objects");
					natureFiles = getAssets().list("emoji/nature");
				} catch (IOException e) {
					LogUtils.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				toggleLoadingView(false);
				// Runs changePage again with the same pageType; it now takes the addAll branch for
				// the selected category and shows the page.
				changePage(pageType);
			}
		}.execute();
	}

	/**
	 * Draws one page from emojiSet and does nothing while the list is empty. Cells past the end of
	 * the list keep the cleared state from resetPageViews: 30 items on page 2 start at index 24
	 * and fill only the first six cells.
	 */
	private void showPage(int pageType) {

		if (emojiSet.size() > 0) {
			// -3 asks for the last page, which is only known once totalItems is set: 30 items
			// gives (30 - 1) / 12 = 2.
			if (pageType == -3) {
				currentPage = (totalItems - 1) / pageSize;
				LogUtils.log(logTag3, "page number:" + currentPage);
			}

			// Final so the load listeners below can still read it when they run later.
			final int startingPoint;
			startingPoint = currentPage * pageSize;
			updatePageArrows();

			// Each size check guards a partial last page; the same steps repeat for all twelve
			// cells with offsets 0 to 11.
			if (emojiSet.size() > startingPoint) {
				// The tag is set before loading starts, so a tap works even while the image is
				// still loading.
				emojiImage01.setTag(emojiSet.get(startingPoint));
				imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint)), emojiImage01, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setLoadingBar01Visible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setLoadingBar01Visible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setLoadingBar01Visible(false);
						// A failed load is requested once more without a listener, so a second
						// failure is not retried and the spinner stays hidden.
						imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint)), emojiImage01);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setLoadingBar01Visible(false);
					}
				});
			}

			if (emojiSet.size() > startingPoint + 1) {
				emojiImage02.setTag(emojiSet.get(startingPoint + 1));
				imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 1)), emojiImage02, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setLoadingBar02Visible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setLoadingBar02Visible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setLoadingBar02Visible(false);
						imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 1)), emojiImage02);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setLoadingBar02Visible(false);
					}
				});
			}

			if (emojiSet.size() > startingPoint + 2) {
				emojiImage03.setTag(emojiSet.get(startingPoint + 2));
				imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 2)), emojiImage03, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setLoadingBar03Visible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setLoadingBar03Visible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setLoadingBar03Visible(false);
						imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 2)), emojiImage03);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setLoadingBar03Visible(false);
					}
				});
			}

			if (emojiSet.size() > startingPoint + 3) {
				emojiImage04.setTag(emojiSet.get(startingPoint + 3));
				imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 3)), emojiImage04, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setLoadingBar04Visible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setLoadingBar04Visible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setLoadingBar04Visible(false);
						imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 3)), emojiImage04);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setLoadingBar04Visible(false);
					}
				});
			}

			if (emojiSet.size() > startingPoint + 4) {
				emojiImage05.setTag(emojiSet.get(startingPoint + 4));
				imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 4)), emojiImage05, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setLoadingBar05Visible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setLoadingBar05Visible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setLoadingBar05Visible(false);
						imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 4)), emojiImage05);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setLoadingBar05Visible(false);
					}
				});
			}

			if (emojiSet.size() > startingPoint + 5) {
				emojiImage06.setTag(emojiSet.get(startingPoint + 5));
				imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 5)), emojiImage06, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setLoadingBar06Visible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setLoadingBar06Visible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setLoadingBar06Visible(false);
						imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 5)), emojiImage06);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setLoadingBar06Visible(false);
					}
				});
			}

			if (emojiSet.size() > startingPoint + 6) {
				emojiImage07.setTag(emojiSet.get(startingPoint + 6));
				imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 6)), emojiImage07, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setLoadingBar07Visible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setLoadingBar07Visible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setLoadingBar07Visible(false);
						imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 6)), emojiImage07);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setLoadingBar07Visible(false);
					}
				});
			}

			if (emojiSet.size() > startingPoint + 7) {
				emojiImage08.setTag(emojiSet.get(startingPoint + 7));
				imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 7)), emojiImage08, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setLoadingBar08Visible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setLoadingBar08Visible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setLoadingBar08Visible(false);
						imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 7)), emojiImage08);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setLoadingBar08Visible(false);
					}
				});
			}

			if (emojiSet.size() > startingPoint + 8) {
				emojiImage09.setTag(emojiSet.get(startingPoint + 8));
				imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 8)), emojiImage09, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setLoadingBar09Visible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setLoadingBar09Visible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setLoadingBar09Visible(false);
						imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 8)), emojiImage09);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setLoadingBar09Visible(false);
					}
				});
			}

			if (emojiSet.size() > startingPoint + 9) {
				emojiImage10.setTag(emojiSet.get(startingPoint + 9));
				imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 9)), emojiImage10, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setLoadingBar10Visible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setLoadingBar10Visible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setLoadingBar10Visible(false);
						imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 9)), emojiImage10);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setLoadingBar10Visible(false);
					}
				});
			}

			if (emojiSet.size() > startingPoint + 10) {
				emojiImage11.setTag(emojiSet.get(startingPoint + 10));
				imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 10)), emojiImage11, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setLoadingBar11Visible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setLoadingBar11Visible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setLoadingBar11Visible(false);
						imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 10)), emojiImage11);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setLoadingBar11Visible(false);
					}
				});
			}

			if (emojiSet.size() > startingPoint + 11) {
				emojiImage12.setTag(emojiSet.get(startingPoint + 11));
				imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 11)), emojiImage12, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setLoadingBar12Visible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setLoadingBar12Visible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setLoadingBar12Visible(false);
						imageLoader.displayImage(ImageUriUtils.buildAssetUri(getActivityContext(), assetFolder, emojiSet.get(startingPoint + 11)), emojiImage12);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setLoadingBar12Visible(false);
					}
				});
			}
		}
	}

	/**
	 * Takes the library's shared ImageLoader instance; if that throws, the error is logged and
	 * imageLoader stays null.
	 */
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Moves to a page and shows it, filling emojiSet from the selected category first when needed.
	 * pageType 1 and -1 step one page, 0 goes to page 0, and -2 and -3 leave currentPage as it is,
	 * with -3 resolved to the last page inside showPage.
	 */
	public void changePage(int pageType) {

		try {
			resetPageViews();
			if (pageType == 1) {
				currentPage = currentPage + 1;
			} else if (pageType == -1) {
				currentPage = currentPage - 1;
			} else if (pageType == 0) {
				currentPage = 0;
			}

			// Count of items needed to fill the requested page: page 1 needs 24. A list of 30
			// passes this check for page 1 and shows a full page.
			final int displayedItems = (currentPage * pageSize) + pageSize;
			if (emojiSet.size() >= displayedItems) {
				showPage(pageType);

			} else if (totalItems != 0 && totalItems == emojiSet.size()) {
				showPage(pageType);

			} else {
				// Empty file lists are read from the assets first, in the background
				if (smiley_selected) {
					// The trailing slash lets openSticker and the asset URIs append a cell's file
					// name directly.
					assetFolder = "emoji/smiley/";
					// An empty array starts loadEmojiLists, which calls changePage again when
					// done; this call leaves emojiSet empty, so nothing is shown yet.
					if (smileyFiles != null && smileyFiles.length == 0) {
						loadEmojiLists(pageType);
					} else {
						// Collections.addAll appends the cached names, so emojiSet must be empty
						// here, which resetCategory ensures on every category change.
						Collections.addAll(emojiSet, smileyFiles);
					}

				} else if (places_selected) {
					assetFolder = "emoji/places/";
					if (placesFiles != null && placesFiles.length == 0) {
						loadEmojiLists(pageType);
					} else {
						Collections.addAll(emojiSet, placesFiles);
					}

				} else if (objects_selected) {
					assetFolder = "emoji/objects/";
					if (objectsFiles != null && objectsFiles.length == 0) {
						loadEmojiLists(pageType);
					} else {
						Collections.addAll(emojiSet, objectsFiles);
					}

				} else if (symbols_selected) {
					assetFolder = "emoji/symbols/";
					if (symbolsFiles != null && symbolsFiles.length == 0) {
						loadEmojiLists(pageType);
					} else {
						Collections.addAll(emojiSet, symbolsFiles);
					}

				} else if (nature_selected) {
					assetFolder = "emoji/nature/";
					if (natureFiles != null && natureFiles.length == 0) {
						loadEmojiLists(pageType);
					} else {
						Collections.addAll(emojiSet, natureFiles);
					}
				}

				// totalItems stays 0 while the background listing runs, so arrow taps in that time
				// only call changePage(0).
				totalItems = emojiSet.size();

				// As totalItems was just taken from emojiSet, this only checks that the category
				// is not empty.
				if (totalItems != 0 && totalItems == emojiSet.size()) {
					showPage(pageType);
				}
			}

		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Each setLoadingBarNNVisible switches one spinner between VISIBLE and GONE; the load
	 * listeners in showPage and resetPageViews are the callers.
	 */
	public void setLoadingBar01Visible(boolean visibility) {
		if (visibility) {
			loadingBar01.setVisibility(View.VISIBLE);
		} else {
			loadingBar01.setVisibility(View.GONE);
		}
	}

	public void setLoadingBar02Visible(boolean visible) {
		if (visible) {
			loadingBar02.setVisibility(View.VISIBLE);
		} else {
			loadingBar02.setVisibility(View.GONE);
		}
	}

	public void setLoadingBar03Visible(boolean visible) {

		if (visible) {
			loadingBar03.setVisibility(View.VISIBLE);
		} else {
			loadingBar03.setVisibility(View.GONE);
		}
	}

	public void setLoadingBar04Visible(boolean visible) {

		if (visible) {
			loadingBar04.setVisibility(View.VISIBLE);
		} else {
			loadingBar04.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the arrows white and tints every spinner with the theme color from the
	 * APP_COLOR_THEME preference, defaulting to #424242.
	 */
	public void applyThemeColors() {

		try {
			int color = Color.parseColor("#FFFFFF");
			next_img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			previous_img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			// A preference value that Color.parseColor rejects throws here; the catch logs it and
			// the spinners keep their own colors.
			color = Color.parseColor(AppUtils.getStringPref(getActivityContext(), "APP_COLOR_THEME", "#424242"));
			loadingBar01.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			loadingBar02.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			loadingBar03.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			loadingBar04.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			loadingBar05.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			loadingBar06.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			loadingBar07.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			loadingBar08.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			loadingBar09.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			loadingBar10.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			loadingBar11.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			loadingBar12.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		} catch (Exception e) {
			LogUtils.logException(e);

		}
	}

	public void setLoadingBar05Visible(boolean visible) {

		if (visible) {
			loadingBar05.setVisibility(View.VISIBLE);
		} else {
			loadingBar05.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets all five category icons to white, then tints only the selected one with the theme
	 * color. It has no try block of its own, so an exception from parseColor reaches the caller.
	 */
	public void applyCategoryIconColors() {
		int white = Color.parseColor("#FFFFFF");
		smiley_emoji_img.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
		symbols_emoji_img.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
		objects_emoji_img.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
		places_emoji_img.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
		nature_emoji_img.setColorFilter(white, PorterDuff.Mode.MULTIPLY);

		int color = Color.parseColor(AppUtils.getStringPref(getActivityContext(), "APP_COLOR_THEME", "#424242"));

		if (smiley_selected) {
			smiley_emoji_img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		} else if (places_selected) {
			places_emoji_img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		} else if (objects_selected) {
			objects_emoji_img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		} else if (symbols_selected) {
			symbols_emoji_img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		} else if (nature_selected) {
			nature_emoji_img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
	}

	public void setLoadingBar06Visible(boolean visible) {

		if (visible) {
			loadingBar06.setVisibility(View.VISIBLE);
		} else {
			loadingBar06.setVisibility(View.GONE);
		}
	}


	// Past the last page, moves on to the first page of the next category
	public void goToNextCategory() {

		// The forward order is places, objects, symbols, nature, smiley and back to places;
		// goToPreviousCategory walks the same ring backwards.
		if (places_selected) {
			LogUtils.log(logTag3, "places_emojis_loaded:");
			selectObjectsCategory(-2);
		} else if (objects_selected) {
			LogUtils.log(logTag3, "objects_emojis_loaded:");
			selectSymbolsCategory(-2);
		} else if (symbols_selected) {
			LogUtils.log(logTag3, "symbols_emojis_loaded:");
			selectNatureCategory(-2);
		} else if (nature_selected) {
			LogUtils.log(logTag3, "nature_emojis_loaded:");
			selectSmileyCategory(-2);
		} else if (smiley_selected) {
			LogUtils.log(logTag3, "smiley_emojis_loaded:");
			selectPlacesCategory(-2);
		} else {
			// Reached only when no category flag is set.
			dimNextArrow();
		}
	}

	public void setLoadingBar07Visible(boolean visible) {

		if (visible) {
			loadingBar07.setVisibility(View.VISIBLE);
		} else {
			loadingBar07.setVisibility(View.GONE);
		}
	}

	public void setLoadingBar08Visible(boolean visible) {

		if (visible) {
			loadingBar08.setVisibility(View.VISIBLE);
		} else {
			loadingBar08.setVisibility(View.GONE);
		}
	}

	public void setLoadingBar09Visible(boolean visible) {

		if (visible) {
			loadingBar09.setVisibility(View.VISIBLE);
		} else {
			loadingBar09.setVisibility(View.GONE);
		}
	}

	public void setLoadingBar10Visible(boolean visible) {

		if (visible) {
			loadingBar10.setVisibility(View.VISIBLE);
		} else {
			loadingBar10.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the inherited loading view whenever a started activity returns a result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		toggleLoadingView(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker);
		// initImageLoader has to run before initViews, because initViews already shows the first
		// page through resetPageViews and showPage, which both use imageLoader.
		initImageLoader();
		initViews();
		// The banner and interstitial are set up only when AppUtils.shouldShowAds allows it for
		// this context.
		if (AppUtils.shouldShowAds(getActivityContext())) {
			initAdView(R.id.adLayout);
			showInterstitialIfNeeded();
		}
	}

	@Override
	public void onDestroy() {
		// Removes the ad first, then cancels pending image loads and empties the cells before the
		// superclass teardown runs.
		hideAdView(true);
		resetPageViews();
		clearBitmaps();
		super.onDestroy();
	}

	public void setLoadingBar11Visible(boolean visible) {

		if (visible) {
			loadingBar11.setVisibility(View.VISIBLE);
		} else {
			loadingBar11.setVisibility(View.GONE);
		}
	}

	public void setLoadingBar12Visible(boolean visible) {

		if (visible) {
			loadingBar12.setVisibility(View.VISIBLE);
		} else {
			loadingBar12.setVisibility(View.GONE);
		}
	}

	// Before the first page, moves back to the last page of the previous category
	public void goToPreviousCategory() {
		// Passes -3 so the previous category opens on its last page, continuing backwards from
		// page 0 of the current one.
		if (places_selected) {
			LogUtils.log(logTag3, "places_emojis_loaded:");
			selectSmileyCategory(-3);
		} else if (objects_selected) {
			LogUtils.log(logTag3, "objects_emojis_loaded:");
			selectPlacesCategory(-3);
		} else if (symbols_selected) {
			LogUtils.log(logTag3, "symbols_emojis_loaded:");
			selectObjectsCategory(-3);
		} else if (nature_selected) {
			LogUtils.log(logTag3, "nature_emojis_loaded:");
			selectSymbolsCategory(-3);
		} else if (smiley_selected) {
			LogUtils.log(logTag3, "smiley_emojis_loaded:");
			selectNatureCategory(-3);
		} else {
			dimPreviousArrow();
		}
	}

	/**
	 * Releases cell images in three passes, each in its own try block so a failure in one pass
	 * does not skip the others; setImageResource(0) clears the resource image and
	 * setImageDrawable(null) clears any drawable left.
	 */
	public void clearBitmaps() {
		try {
			emojiImage01.setImageBitmap(null);
			emojiImage02.setImageBitmap(null);
			emojiImage03.setImageBitmap(null);
			emojiImage04.setImageBitmap(null);
			emojiImage05.setImageBitmap(null);
			emojiImage06.setImageBitmap(null);
			emojiImage07.setImageBitmap(null);
			emojiImage08.setImageBitmap(null);
			emojiImage09.setImageBitmap(null);
			emojiImage10.setImageBitmap(null);
			emojiImage11.setImageBitmap(null);
			emojiImage12.setImageBitmap(null);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		try {
			emojiImage01.setImageResource(0);
			emojiImage02.setImageResource(0);
			emojiImage03.setImageResource(0);
			emojiImage04.setImageResource(0);
			emojiImage05.setImageResource(0);
			emojiImage06.setImageResource(0);
			emojiImage07.setImageResource(0);
			emojiImage08.setImageResource(0);
			emojiImage09.setImageResource(0);
			emojiImage10.setImageResource(0);
			emojiImage11.setImageResource(0);
			emojiImage12.setImageResource(0);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		try {
			emojiImage01.setImageDrawable(null);
			emojiImage02.setImageDrawable(null);
			emojiImage03.setImageDrawable(null);
			emojiImage04.setImageDrawable(null);
			emojiImage05.setImageDrawable(null);
			emojiImage06.setImageDrawable(null);
			emojiImage07.setImageDrawable(null);
			emojiImage08.setImageDrawable(null);
			emojiImage09.setImageDrawable(null);
			emojiImage10.setImageDrawable(null);
			emojiImage11.setImageDrawable(null);
			emojiImage12.setImageDrawable(null);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
}
