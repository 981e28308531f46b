/*
 * Runs the home screen: a horizontal pager that shows either category cards or colouring-book
 * cards, a logo area that a native ad can take over, and a privacy-policy link. onCreate reads the
 * shared Constants singleton (categories, colorBooks, config values) to choose the first adapter
 * and stores which one is live in type, where 1 means categories and 2 means colour books. The
 * page listener and the back handling both depend on that value. Ad callbacks from the base
 * activity switch between ads inside the list and the logo ad according to the
 * nativesColorbookList and nativesLogo flags, and nativeListAdsAdded and nativeLogoAdded stop
 * repeated rebuilds. Lifecycle methods pause and resume music through MusicController, coordinated
 * with stored preference flags.
 */
package com.ralmelor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmelor.adapters.CategoriesAdapter;
import com.ralmelor.adapters.ColorBooksAdapter;
import com.ralmelor.customComponents.AutoResizeTextView;
import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.LoadingManager;
import com.ralmelor.helpers.MusicController;
import com.ralmelor.helpers.PreferencesManager;
import com.ralmelor.helpers.RecycleViewHelpers.RecycleViewController;
import com.ralmelor.helpers.ShareManager;
import com.ralmelor.helpers.Utilities;
import com.ralmelor.parsers.PalettesParser;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.helpers.CMSHelperFunctions;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.kpn.KPNMain;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

/**
 * The share-status callback is empty, so share results cause no change on this screen.
 */
public class MainActivity extends MasterFragmentActivity implements ShareManager.IShareTaskStatus {

	/**
	 * Shows whichever adapter is current; showColorBooksForCategoryOrCategory swaps it.
	 */
	private RecyclerViewPager coloringBook;

	private RelativeLayout adView;

	private ImageView back;

	CategoriesAdapter categoryAdapter;

	ColorBooksAdapter colorBooksAdapter;

	public AVLoadingIndicatorView progressBar;

	/**
	 * Parent of the pager; it is slid down and back by translationY while the adapters are
	 * swapped.
	 */
	private RelativeLayout coloringBookContainer;

	/**
	 * Static, so the position outlives this activity instance within the process; used to scroll
	 * back after returning to the category list.
	 */
	public static int lastCategory = 0;

	/**
	 * Reset to 0 whenever the category page changes, so a newly chosen category opens at its first
	 * book.
	 */
	public static int lastColorBook = 0;

	LayoutInflater inflater;

	public AutoResizeTextView categoryName;

	private ImageView imgLogo;

	private TextView txtPrivacyPolicy;

	private RelativeLayout rlNativeItemRoot;

	/**
	 * 1 while categoryAdapter is on the pager, 2 while colorBooksAdapter is; the page-change
	 * listener branches on it.
	 */
	public int type;

	private ProgressBar pbLoading;

	private ImageView imgNativeAd;

	private TextView txtNativeAdButtonTitle;

	private TextView txtNativeAdTitle;

	private RelativeLayout rlNativeItemHolder;

	private LinearLayout llMustViewAdTextHolder;

	private RelativeLayout rlMustViewHolder;

	/**
	 * Must run after setContentView; it also calls setupNativeAd, so the ad views are bound before
	 * onCreate styles and uses them.
	 */
	private void findViews() {
		adView = (RelativeLayout) findViewById(R.id.adView);
		coloringBookContainer = (RelativeLayout) findViewById(R.id.coloringBookContainer);
		coloringBook = (RecyclerViewPager) findViewById(R.id.coloringBook);
		back = (ImageView) findViewById(R.id.back);
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
		categoryName = (AutoResizeTextView) findViewById(R.id.categoryName);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		txtPrivacyPolicy = (TextView) findViewById(R.id.txtPrivacyPolicy);
		setupNativeAd();
	}

	private void setupNativeAd() {
		imgNativeAd = (ImageView) findViewById(R.id.imgNativeAd);
		txtNativeAdButtonTitle = (TextView) findViewById(R.id.txtNativeAdButtonTitle);
		txtNativeAdTitle = (TextView) findViewById(R.id.txtNativeAdTitle);
		llMustViewAdTextHolder = (LinearLayout) findViewById(R.id.llMustViewAdTextHolder);
		rlNativeItemRoot = (RelativeLayout) findViewById(R.id.rlNativeItemRoot);
		rlNativeItemHolder = (RelativeLayout) findViewById(R.id.rlNativeItemHolder);
		rlMustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
		pbLoading = (ProgressBar) findViewById(R.id.pgLoading);
		Utilities.setRadiusCTAShape(txtNativeAdButtonTitle, "nativesLogoCtaTextColor", "nativesLogoCtaBgdColor", "nativesLogoCtaStroke", "nativesLogoCtaStrokeColor", "nativesLogoCtaRadius", 5, 3);
		// Config colours are stored without '#', so one is prefixed; a missing key gives "#null",
		// which Color.parseColor rejects with IllegalArgumentException.
		txtNativeAdTitle.setTextColor(Color.parseColor('#' + Constants.getInstance().getValue("nativesLogoTitleColor")));
		rlNativeItemRoot.setBackgroundColor(Color.parseColor('#' + Constants.getInstance().getValue("nativesLogoBgdColor")));
		// INVISIBLE rather than GONE keeps the space in the layout; refreshLogoNativeAd makes it
		// visible.
		rlNativeItemRoot.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared here because onStop only pauses the music while this flag is false.
		Constants.isDrawActivityOpen = false;
		setContentView(R.layout.activity_main);

		findViews();
		categoryName.setTextColor(Color.parseColor('#' + Constants.getInstance().getValue("categoryNameColor")));
		// Requires at least one category; an empty list throws IndexOutOfBoundsException.
		categoryName.setText(Constants.getInstance().categories.get(0));
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
		initImageLoader();

		coloringBook.setLayoutManager(new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
		coloringBook.setSinglePageFling(true);
		// With several categories the pager starts on the category list (type 1); with exactly one
		// it goes straight to that category's colour books (type 2) and hides back, since there is
		// no list to return to.
		if (Constants.getInstance().categories.size() > 1) {
			categoryAdapter = new CategoriesAdapter(this);
			type = 1;
			coloringBook.setAdapter(categoryAdapter);
		} else {
			colorBooksAdapter = new ColorBooksAdapter(this);
			type = 2;
			back.setVisibility(View.GONE);
			coloringBook.setAdapter(colorBooksAdapter);
		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showColorBooksForCategoryOrCategory(false);
			}
		});

		// Replaces the visibility set above: any loaded colour books make the button INVISIBLE, an
		// empty list makes it VISIBLE.
		back.setVisibility(Constants.getInstance().colorBooks.size() > 0 ? View.INVISIBLE : View.VISIBLE);
		// initialize for separate music play
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// May show a warning dialog when the category and colour-book counts disagree.
		checkGraphicks();

		LoadingManager.getInstance().onCreate(this, getString(R.string.cms_app_start));
		new RecycleViewController(coloringBook, this);

		coloringBook.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
			@Override
			public void OnPageChanged(int vOldPosition, int vNewPosition) {

				// Category pages store their position and reset the book position; colour-book
				// pages store only the book position.
				if (type == 1 || type == 2) {
					if (type == 1) {
						lastCategory = vNewPosition;
						lastColorBook = 0;

						// When ads are mixed into the category list, pager positions no longer
						// match category indexes, so getRealPosition maps them back; -1 marks an
						// ad cell, whose title is left blank.
						if (Constants.getInstance().getValue("nativesColorbookList") != null && Constants.getInstance().getValue("nativesColorbookList").equals("YES")) {
							int position = categoryAdapter.getRealPosition(vNewPosition);
							if (position == -1){
								categoryName.setText("");

							} else categoryName.setText(Constants.getInstance().categories.get(position));
						} else {
							categoryName.setText(Constants.getInstance().categories.get(vNewPosition));
						}

					} else {
						lastColorBook = vNewPosition;
					}
				}
			}
		});

		// ORs in the underline flag so the paint flags already set are kept.
		txtPrivacyPolicy.setPaintFlags(txtPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		txtPrivacyPolicy.setTextColor(Color.parseColor('#' + Constants.getInstance().getValue("privacyPolicyTextColorHome")));
		txtPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = Constants.getInstance().getValue("privacyPolicyUrl");
				// A null or empty URL does nothing; an exception from starting the browser, such
				// as no app handling the intent, is swallowed.
				if ((url != null) && (url.length() > 0)) {
					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Set once an ad is placed, so nativeAvaiableForActionID does not rebuild it on every
	 * availability callback.
	 */
	private boolean nativeLogoAdded;
	private boolean nativeListAdsAdded = false;

	/**
	 * Puts the logo back and clears the flag, so the next availability callback can place a fresh
	 * logo ad.
	 */
	private void removeLogoNativeAd() {

		nativeLogoAdded = false;

		rlNativeItemRoot.setVisibility(View.INVISIBLE);

		imgLogo.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns list cells back into plain cells when list ads are enabled; the work is posted 100 ms
	 * later on the Handler's looper, and clearing nativeListAdsAdded lets the next availability
	 * callback add ads again.
	 */
	private void fillWithEmptyCellElements() {

		if (Constants.getInstance().getValue("nativesColorbookList") != null && Constants.getInstance().getValue("nativesColorbookList").equals("YES")) {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						if (categoryAdapter != null) {

							categoryAdapter.getItemsTypes(CategoriesAdapter.EMPTY);

							categoryAdapter.notifyDataSetChanged();

							nativeListAdsAdded = false;
						}

						if (colorBooksAdapter != null) {
							colorBooksAdapter.getItemsTypes(0);

							colorBooksAdapter.notifyDataSetChanged();

							nativeListAdsAdded = false;
						}
					} catch (Exception ex) {
					}

				}
			}, 100);

		}
	}

	/**
	 * Runs at once, switching the adapters to their ad item types and marking the ads as added;
	 * exceptions are only printed.
	 */
	private void refreshListNativeAds() {

		if (Constants.getInstance().getValue("nativesColorbookList") != null && Constants.getInstance().getValue("nativesColorbookList").equals("YES")) {

			try {

				if (categoryAdapter != null) {

					categoryAdapter.getItemsTypes(CategoriesAdapter.NATIVE);

					categoryAdapter.notifyDataSetChanged();

					nativeListAdsAdded = true;
				}

				if (colorBooksAdapter != null) {

					colorBooksAdapter.getItemsTypes(2);

					colorBooksAdapter.notifyDataSetChanged();

					nativeListAdsAdded = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	public ArrayList<CMSAd> nativeAds;

	/**
	 * Shows the ad container in place of the logo before fetching; with no ad, or no horizontal
	 * image link, removeLogoNativeAd undoes that and returns.
	 */
	private void refreshLogoNativeAd() {

		rlNativeItemRoot.setVisibility(View.VISIBLE);

		imgLogo.setVisibility(View.INVISIBLE);

		CMSAd nativeAd = CMSMain.getNativeAdForActionID(this, getString(R.string.cms_native));

		if ((nativeAd == null) || (nativeAd.splashHorizontalLink() == null)) {

			removeLogoNativeAd();

			return;
		}
		txtNativeAdTitle.setText(Utilities.formatTitleText(nativeAd.getName()));

		txtNativeAdButtonTitle.setText(nativeAd.getCallToAction());

		// The content stays hidden behind the spinner until the image has loaded.
		rlNativeItemHolder.setVisibility(View.INVISIBLE);

		pbLoading.setVisibility(View.VISIBLE);

		ImageLoader.getInstance().displayImage(nativeAd.splashHorizontalLink(), imgNativeAd, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				pbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only when the image has arrived are the ad content and its text holder revealed,
				// with a 3 dp right margin on the text holder.
				if (pbLoading != null && rlNativeItemRoot != null) {

					pbLoading.setVisibility(View.INVISIBLE);

					rlNativeItemHolder.setVisibility(View.VISIBLE);

					((RelativeLayout.LayoutParams) llMustViewAdTextHolder.getLayoutParams()).rightMargin = Utilities.dipToPixels(MainActivity.this, 3f);
					llMustViewAdTextHolder.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

		// Image, title and button are registered as the clickable parts, with rlNativeItemRoot as
		// the container.
		ArrayList<View> listOfViewsToRegister = new ArrayList<View>();

		listOfViewsToRegister.add(imgNativeAd);

		listOfViewsToRegister.add(txtNativeAdTitle);

		listOfViewsToRegister.add(txtNativeAdButtonTitle);

		nativeAd.registerViewForInteraction(MainActivity.this, rlNativeItemRoot, listOfViewsToRegister);

		View mustView = nativeAd.mustIncludeView(MainActivity.this);

		// Clears the view added by a previous refresh so repeated refreshes do not stack them.
		if (rlMustViewHolder != null) {
			if (rlMustViewHolder.getChildCount() > 0)
				rlMustViewHolder.removeAllViews();
		}

		if (mustView != null) {
			rlMustViewHolder.addView(mustView);
		}

		// Reports the ad as used; the flag then blocks further refreshes until removeLogoNativeAd
		// clears it.
		CMSMain.nativeAdUsed(this, nativeAd.getAdID());

		nativeLogoAdded = true;
	}

	@Override
	public void cmsStarted() {
		super.cmsStarted();
		LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_app_start), Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
		fillWithEmptyCellElements();
		removeLogoNativeAd();
	}

	@Override
	public void startInterstitialAvaiableForActionID(String vActionID) {
		super.startInterstitialAvaiableForActionID(vActionID);
		LoadingManager.getInstance().startInterstitialAvaiableForActionID();
		KPNMain.INSTANCE.start( this );
	}

	@Override
	public void startInterstitialUnavaiableForActionID(String vActionID) {
		super.startInterstitialUnavaiableForActionID(vActionID);
		LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
		KPNMain.INSTANCE.start( this );
	}

	boolean firstInit = true;

	/**
	 * Warns only when both lists are non-empty, their sizes differ and checkFromGooglePlay returns
	 * false; for example 3 categories with 2 colour books shows the dialog, while 0 colour books
	 * does not.
	 */
	private void checkGraphicks() {
		if ((Constants.getInstance().categories != null) && (Constants.getInstance().categories.size() > 0)) {
			if ((Constants.getInstance().colorBooks != null) && (Constants.getInstance().colorBooks.size() > 0) && (Constants.getInstance().colorBooks.size() != Constants.getInstance().categories.size())) {
				if (!CMSHelperFunctions.checkFromGooglePlay(getApplicationContext())) {
					// dialog
					new AlertDialog.Builder(this).setMessage("Broj kategorija u XML-u se ne podudara sa brojem pronadjenih kategorija !!!").setNeutralButton("OK", dialogClickListener).show();
				}
			}
		}
	}

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The inflater is created only on the first focus change.
		if (firstInit) {
			firstInit = false;
			inflater = LayoutInflater.from(getApplicationContext());
		}
	}

	@Override
	public void parseData() {
		super.parseData();
		Constants.getInstance().palettes.clear();
		PalettesParser pp = new PalettesParser(getApplicationContext());
		try {
			pp.loadPalettes();
			Constants.getInstance().currentPalette = Constants.getInstance().palettes.get(PreferencesManager.getInstance(getApplicationContext()).getIntValue("paletteValue", 0));
			Constants.getInstance().currentColor = Color.parseColor("#" + Constants.getInstance().currentPalette.colors.get(PreferencesManager.getInstance(getApplicationContext()).getIntValue("colorValue", 0)));
			Constants.getInstance().loadMySongs(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Constants.getInstance().getColorBooksAndCategories(getApplicationContext());

	}

	boolean isColorBook = false;

	/**
	 * true shows the current category's colour books, false returns to the categories. The state
	 * is kept in isColorBook because the animation listeners read it later.
	 */
	public void showColorBooksForCategoryOrCategory(boolean vIsColorBook) {
		isColorBook = vIsColorBook;
		if (isColorBook) {
			categoryName.setText(Constants.getInstance().categories.get(Constants.getInstance().currentCategory));
		}
		// Slides the container down by its own height over 250 ms; the adapter swap waits for the
		// end of this animation.
		ObjectAnimator animate = ObjectAnimator.ofFloat(coloringBookContainer, "translationY", coloringBookContainer.getHeight());
		animate.setDuration(250);
		animate.start();
		animate.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (isColorBook) {
					// Back is shown only when colorBooks has more than one entry.
					if (Constants.getInstance().colorBooks.size() > 1) {
						back.setVisibility(View.VISIBLE);
					} else {
						back.setVisibility(View.INVISIBLE);
					}
					colorBooksAdapter = new ColorBooksAdapter(MainActivity.this);
					coloringBook.setAdapter(colorBooksAdapter);
					type = 2;
				} else {
					back.setVisibility(View.INVISIBLE);
					categoryAdapter = new CategoriesAdapter(MainActivity.this);
					type = 1;
					coloringBook.setAdapter(categoryAdapter);

				}
				// Slides the new content from below back to its resting position.
				ObjectAnimator animate = ObjectAnimator.ofFloat(coloringBookContainer, "translationY", coloringBookContainer.getHeight(), 0);
				animate.setDuration(250);
				animate.start();
				animate.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (isColorBook) {
							// Scrolls after the container is back in place, restoring the
							// remembered page.
							coloringBook.scrollToPosition(lastColorBook);
						} else {
							coloringBook.scrollToPosition(lastCategory);
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

	}

	@Override
	public void onBackPressed() {
		if ((back.getVisibility() == View.VISIBLE) && (Constants.getInstance().colorBooks.size() > 1)) {
			showColorBooksForCategoryOrCategory(false);
		} else {
			if (!CMSMain.showExitInterstitialForActionID(this, getString(R.string.cms_app_exit))) {
				finish();
			}
		}
	}

	@Override
	public void takeoverADhiddenForActionID(String vActionID) {
		// Only the exit action ID finishes the activity; other takeovers closing leave it open.
		if (vActionID.equalsIgnoreCase(getString(R.string.cms_app_exit))) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebinds the current cards whenever another activity returns a result.
		if (coloringBook.getAdapter() != null)
			coloringBook.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onShareTaskFinished(boolean vStart, String vMessage) {
	}

	/**
	 * Sets up the global ImageLoader: disk cache, exact scaling, RGB_565 bitmaps at 2 bytes per
	 * pixel, a weak memory cache and one size per image in memory. It must run before
	 * refreshLogoNativeAd displays images.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory();
		ImageLoaderConfiguration config = builder.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void nativeAvaiableForActionID(String vActionID) {

		if (Constants.getInstance().getValue("nativesColorbookList") != null && Constants.getInstance().getValue("nativesColorbookList").equals("YES")) {

			if (!nativeListAdsAdded) {

				refreshListNativeAds();
			}

		} else if (Constants.getInstance().getValue("nativesLogo") != null && Constants.getInstance().getValue("nativesLogo").equals("YES")) {

			if (!nativeLogoAdded) {
				refreshLogoNativeAd();
			}

		} else
		removeLogoNativeAd();
	}

	@Override
	public void nativeUnavaiableForActionID(String vActionID) {
		super.nativeUnavaiableForActionID(vActionID);
	}

	@Override
	public void nativeDidClick(String vAdID) {
		super.nativeDidClick(vAdID);

		if (Constants.getInstance().getValue("nativesColorbookList") != null && Constants.getInstance().getValue("nativesColorbookList").equals("YES")) {

			refreshListNativeAds();

		} else if (Constants.getInstance().getValue("nativesLogo") != null && Constants.getInstance().getValue("nativesLogo").equals("YES")) {

			refreshLogoNativeAd();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		musicOnResume();
	}

	/**
	 * The last song index is resumed only when playMusicOnResumeValue is set, which musicOnPause
	 * does; isMusicPlayedValue records whether music is now playing.
	 */
	private void musicOnResume() {
		if (PreferencesManager.getInstance(this.getApplicationContext()).getBooleanValue("playMusicOnResumeValue", false)) {
			MusicController.getInstance().setCurrentSongIndex(PreferencesManager.getInstance(this.getApplicationContext()).getIntValue("lastSongIndexValue", 0));
			MusicController.getInstance().resumeMusic();
			PreferencesManager.getInstance(this.getApplicationContext()).setBooleanValue("isMusicPlayedValue", true);
		} else {
			PreferencesManager.getInstance(this.getApplicationContext()).setBooleanValue("isMusicPlayedValue", false);
		}
	}

	@Override
	public void onPause() {
		// Music is handled before the superclass pause.
		musicOnPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		// While the drawing screen is open the music keeps playing; otherwise it is paused and
		// isPause is set.
		if (!Constants.isDrawActivityOpen) {
			MusicController.isPause = true;
			MusicController.getInstance().pauseMusic();
		}
		super.onStop();
		// When the activity is only going to the background and CMSMain says so, the ads are
		// cleared so they are replaced on return.
		if (!isFinishing())
			if (CMSMain.shouldRemoveNativeAd()) {
				fillWithEmptyCellElements();
				removeLogoNativeAd();
			}
	}

	private void musicOnPause() {
		// If isPause is set and music was playing, it pauses and marks the music for resuming in
		// musicOnResume. If isPause is not set, it only sets it, so this pause leaves the music
		// running.
		if (MusicController.isPause) {
			if (PreferencesManager.getInstance(this.getApplicationContext()).getBooleanValue("isMusicPlayedValue", false)) {
				MusicController.getInstance().pauseMusic();
				PreferencesManager.getInstance(this.getApplicationContext()).setBooleanValue("isMusicPlayedValue", false);
				PreferencesManager.getInstance(this.getApplicationContext()).setBooleanValue("playMusicOnResumeValue", true);
			}

		} else {
			MusicController.isPause = true;
		}
	}

	@Override
	public void takeoverADdisplayedForActionID(String vActionID) {
		super.takeoverADdisplayedForActionID(vActionID);
	}

	boolean bannerFirstIn = true;

	@Override
	public void bannerAvaiableForActionID(String vActionID) {
		super.bannerAvaiableForActionID(vActionID);
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
			if (bannerFirstIn) {
				bannerFirstIn = false;
				if (categoryAdapter != null) {
					categoryAdapter.notifyDataSetChanged();
				}
				if (colorBooksAdapter != null) {
					colorBooksAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
