/*
 * Builds a scrollable stop card on top of the audio stop screen. The card holds a header gallery,
 * cartel text fields, an HTML description, an optional inline audio transcription and lists of
 * linked stops. initStopActivity does the setup from stop, tour and theme properties and moves the
 * inherited pager views into the card header. onResume and onConfigurationChanged wait for a
 * layout pass before calling updateGalleryHeight, because it needs the root view's measured size.
 * Click handlers open the video player, the slideshow or linked stops, and onMediaCompletion may
 * open a follow-up stop before rewinding.
 */
package com.aldenor.orpheodroidui.stop.card;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.list.ListThumbnailFormat;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.StopIntentFactory;
import com.aldenor.orpheodroidui.stop.player.StopAudioActivity;
import com.aldenor.orpheodroidui.stop.player.StopVideoActivity;
import com.aldenor.orpheodroidui.stop.slideshow.StopSlideShowActivity;
import com.aldenor.orpheodroidutils.StringFormat;
import com.aldenor.orpheodroidutils.slideshow.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extends the audio stop screen, so mViewPager, mIndicator, the arrows, images, mediaController,
 * mediaPlayerController and mDescription are inherited state that this class rearranges and reads.
 */
public class StopCardActivity extends StopAudioActivity {

	/**
	 * Assigned at the end of initStopActivity; the layout listeners in onResume and
	 * onConfigurationChanged read its size, so they rely on that method having run.
	 */
	protected View rootView;
	/**
	 * Card header that ends up holding the pager, indicator and arrows; updateGalleryHeight sets
	 * its height.
	 */
	protected RelativeLayout stopAudioLayout;
	/*
	 =======================================================================================================================
	    ATTRIBUTES
	 =======================================================================================================================
	 */
	protected double slideshowHeightRatio = 0.6;

	/**
	 * The stop's "video_media" asset, or null. When non-null, the gallery may start with a
	 * thumbnail page that opens the video player instead of the slideshow.
	 */
	private Asset assetVideo;
	/**
	 * Loads bitmaps from assets and hands each one to a callback instead of returning it.
	 */
	private AssetPresenter assetPresenter = new AssetPresenter();
    /**
     * Raw "tour_color" string, passed to Integer.parseInt wherever it is used, so it must be a
     * decimal ARGB integer; for example "-16777216" gives opaque black, and a hex string such as
     * "#FF0000" would throw NumberFormatException.
     */
    protected String tourColor = null;

	/*
	 =======================================================================================================================
	    OVERRIDE
	 =======================================================================================================================
	 */

	@Override protected void initStopActivity(Bundle savedInstanceState) {
		// Parent setup runs first; the code below relies on mTour, mStop and the pager views it
		// prepares.
		super.initStopActivity(savedInstanceState);

		// Every findViewById call after this looks up ids in the stop_card layout.
		setContentView(R.layout.stop_card);

        tourColor = TourMLManager.getInstance().getProperty(mTour, "tour_color");

		ScrollView scrollView = findViewById(R.id.stop_card_scrollview);
		scrollView.setScrollbarFadingEnabled(false);
		LinearLayout mListLayout = findViewById(R.id.stop_card_scroll_layout);

		// Creates an empty adapter only when the parent left none.
		if (imagePagerAdapter == null) {
			imagePagerAdapter = new ImagePagerAdapter(new ArrayList<Bitmap>());
		}

		String isImageFullScreen = TourMLManager.getInstance().getProperty(mStop, "gallery_display_image_fullscreen");

		imagePagerAdapter.setImageFullScreen(true);
		// Only "true", in any letter case, turns full-screen images on; null or any other value
		// turns them off.
		if (isImageFullScreen != null && isImageFullScreen.toLowerCase().equals("true")) {
			imagePagerAdapter.setImageFullScreen(true);
		} else {
			imagePagerAdapter.setImageFullScreen(false);
		}

		String imageScalingType = TourMLManager.getInstance().getProperty(mStop, "gallery_image_scaling_type");
		// When the property is absent, the adapter's scaling type is left as is;
		// updateGalleryHeight later compares it to "crop".
		if (imageScalingType != null) {
			imagePagerAdapter.setImageScalingType(imageScalingType);
		}
		imagePagerAdapter.setOnSingleFlingListener(null);

		stopAudioLayout = findViewById(R.id.stop_card_stop_audio_layout);
		// Each view is detached from mLayout before being added to stopAudioLayout, because
		// Android throws IllegalStateException when a view that already has a parent is added
		// again.
		mLayout.removeView(mViewPager);
		mLayout.removeView(mIndicator);
		mLayout.removeView(arrowLeft);
		mLayout.removeView(arrowRight);
		//We add the elements into stopAudioLayout to keep them all in the layout part of the screen and we remove them from mLayout
		stopAudioLayout.addView(mViewPager);
		stopAudioLayout.addView(mIndicator);
		stopAudioLayout.addView(arrowLeft);
		stopAudioLayout.addView(arrowRight);

		switchImageRunning = true;

		//Setup the thumbnail of the video asset
		assetVideo = TourMLManager.getInstance().getAsset(mTour, mStop, "video_media");
		if (assetVideo != null) {

			// The thumbnail is looked up only for stops that have a video; without a thumbnail
			// asset no extra page is added.
			Asset videoThumbnail = TourMLManager.getInstance().getAsset(mTour, mStop, "video_thumbnail");
			if (videoThumbnail != null) {
				// The callback inserts the thumbnail at index 0 so it becomes the first page. It
				// then re-attaches the adapter and indicator so the pager and dots pick up the new
				// page count.
				assetPresenter.getBitmapFromAsset(StopCardActivity.this, videoThumbnail, bitmap -> {
					final List<Bitmap> bitmaps = imagePagerAdapter.getBitmaps();
					bitmaps.add(0, bitmap);
					imagePagerAdapter.setBitmaps(bitmaps);
					imagePagerAdapter.notifyDataSetChanged();
					mViewPager.setAdapter(imagePagerAdapter);
					mIndicator.setViewPager(mViewPager);
				});
			}
		}

		RelativeLayout mediaControllerRootLayout = findViewById(R.id.stop_card_mediacontroller);
		// With a media controller, it is anchored to the card's controller area and kept visible;
		// otherwise that area is hidden.
		if (mediaController != null) {
			mediaController.setAnchorView(mediaControllerRootLayout);
			mediaController.forceKeepDisplaying();
		} else {
			mediaControllerRootLayout.setVisibility(View.GONE);
		}

		// The video counts even without a thumbnail, so a stop with no images but a video asset
		// gives 1 and the header stays visible.
		int nbImages = images.size() + (assetVideo == null ? 0 : 1);
		stopAudioLayout.setVisibility(nbImages > 0 ? View.VISIBLE : View.GONE);

		imagePagerAdapter.setOnClickListener(view -> {
			int position = mViewPager.getCurrentItem();
			// Position 0 opens the video player only when the stop has a video asset and its
			// thumbnail page is in the gallery. Any other position opens the slideshow at that
			// image; pages before the images, such as the video thumbnail, don't count.
			if (assetVideo != null && position < imagePagerAdapter.getCount() - images.size()) {
                Intent intent = new Intent(StopCardActivity.this, StopVideoActivity.class);
                // NEW_TASK with CLEAR_TOP finishes any activities above an existing video player
                // in its task, instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("stop", mStop.getId());
				startActivity(intent);
			} else {
				final Intent stopIntent = new Intent(StopCardActivity.this, StopSlideShowActivity.class);
				stopIntent.putExtra("tour", mTour.getId());
				stopIntent.putExtra("stop", mStop.getId());
				stopIntent.putExtra("images_type", "image");
				// Converts the pager position to an image index by subtracting the leading pages.
				// For example, with a thumbnail and 3 images the count is 4 and the offset 1, so
				// tapping page 2 sends position 1.
				stopIntent.putExtra("position", position - (imagePagerAdapter.getCount() - images.size()));
				stopIntent.putExtra("display_only_one_image", true);
				stopIntent.putExtra("EXTRA_FORCE_IMAGE_TO_FIT", true);
				stopIntent.putExtra("stack", true);
				stopIntent.putExtra("EXTRA_STOP_PAUSE_AUDIO", false);

				startActivity(stopIntent);
			}
		});

		// The indicator is null-checked here, although it was already added to stopAudioLayout
		// above.
		if (mIndicator != null) {
			mIndicator.setBackgroundColor(Color.TRANSPARENT);
		}

		LinearLayout cartelLayout = findViewById(R.id.stop_card_cartel);
		TextView cartelTitle = findViewById(R.id.stop_card_cartel_title);
		TextView cartelAuthor = findViewById(R.id.stop_card_cartel_author);
		TextView cartelAuthorInfos = findViewById(R.id.stop_card_cartel_author_infos);
		TextView cartelDate = findViewById(R.id.stop_card_cartel_date);
		TextView cartelTechniques = findViewById(R.id.stop_card_cartel_techniques);
		TextView cartelDimensions = findViewById(R.id.stop_card_cartel_dimensions);
		TextView cartelCopyright = findViewById(R.id.stop_card_cartel_copyright);
		WebView description = findViewById(R.id.stop_card_description);
		RelativeLayout cartelSeparator = findViewById(R.id.stop_card_cartel_separator);
		RelativeLayout descriptionSeparator = findViewById(R.id.stop_card_description_separator);
		RelativeLayout transcriptionSeparator = findViewById(R.id.stop_card_audio_transcription_separator);
		WebView transcription = findViewById(R.id.stop_card_audio_transcription);

        if(tourColor != null) {
            // The same parsed tour color tints all three separators; the check only guards null,
            // not malformed strings.
            cartelSeparator.setBackgroundColor(Integer.parseInt(tourColor));
            descriptionSeparator.setBackgroundColor(Integer.parseInt(tourColor));
            transcriptionSeparator.setBackgroundColor(Integer.parseInt(tourColor));
        }

		// Each cartel field is rendered as HTML and shown, or hidden with GONE when its property
		// is missing.
		updateTextViewProperty(cartelTitle, "cartel_title");
		updateTextViewProperty(cartelAuthor, "cartel_author");
		updateTextViewProperty(cartelAuthorInfos, "cartel_author_infos");
		updateTextViewProperty(cartelDate, "cartel_date");
		updateTextViewProperty(cartelTechniques, "cartel_techniques");
		updateTextViewProperty(cartelDimensions, "cartel_dimensions");
		updateTextViewProperty(cartelCopyright, "cartel_copyright");

		String backgroundColor = TourMLManager.getInstance().getProperty(mStop, "poi_bg_color");
		// poi_bg_color is parsed the same way as tour_color and paints the scroll view behind the
		// whole card.
		if (backgroundColor != null) {
			int backgroundColorInt = Integer.parseInt(backgroundColor);
			scrollView.setBackgroundColor(backgroundColorInt);
		}


		String htmlCartel = TourMLManager.getInstance().getProperty(mStop, "html");
		if (htmlCartel == null) {
			description.setVisibility(View.GONE);
		} else {
			// Wraps the raw HTML in a page sized with the body text dimension and web view padding
			// before loading it.
			htmlCartel = StringFormat
					.embbedHTMLString(htmlCartel, this, R.dimen.textBody1,
							R.dimen.webviewPadding);
			description.getSettings().setBuiltInZoomControls(false);
			// A transparent web view lets the poi_bg_color of the scroll view show through.
			description.setBackgroundColor(Color.TRANSPARENT);
			description.loadData(htmlCartel, "text/html", "utf-8");
		}

		// Shows the transcription inline only when the theme does not put a transcription button
		// in the media controller. This mirrors hasDescription, so the transcription shows in one
		// place. mDescription is overwritten with its wrapped HTML form.
		if (!ThemeManager.getInstance().isProperty("theme_card_display_audiotranscription_button_in_mediacontroller") && mDescription != null) {
			mDescription = StringFormat.embbedHTMLString(mDescription, this, R.dimen.textBody1, R.dimen.webviewPadding);
			transcription.getSettings().setBuiltInZoomControls(false);
			transcription.setBackgroundColor(Color.TRANSPARENT);
			transcription.loadData(mDescription, "text/html", "utf-8");
		} else {
			transcription.setVisibility(View.GONE);
		}


		// Builds one block per "list" asset with a 0-based index; createList turns it into the
		// 1-based suffix of the card_listN_* properties.
		List<Asset> listElements = TourMLManager.getInstance().getAssets(mTour, mStop, "list");
		for (int i = 0; i < listElements.size(); i++) {
			mListLayout.addView(createList(listElements.get(i), i));
		}

		List<String> fields = Arrays.asList("cartel_title", "cartel_author",
				"cartel_author_infos", "cartel_date", "cartel_techniques",
				"cartel_dimensions", "cartel_copyright");
		// A null result for the combined lookup hides the whole cartel block.
		String cartelProperties = TourMLManager.getInstance().getProperty(mStop, fields);
		if (cartelProperties == null) {
			cartelLayout.setVisibility(View.GONE);
		}

		// The description separator is always hidden. The cartel separator needs both a cartel and
		// a description. The transcription separator needs a transcription and something above it.
		descriptionSeparator.setVisibility(View.GONE);
		if (cartelProperties == null || description.getVisibility() == View.GONE) {
			cartelSeparator.setVisibility(View.GONE);
		}
		if (transcription.getVisibility() == View.GONE || (cartelProperties == null && description
				.getVisibility() == View.GONE)) {
			transcriptionSeparator.setVisibility(View.GONE);
		}

		actionBar
				.initMenuPlus(TourMLManager.getInstance().getCurrentApplication(),
						mTour, mStop);

		// Assigned last, after setContentView, so onResume and onConfigurationChanged find the
		// root of the card layout.
		rootView = findViewById(R.id.stop_card_root_layout);
	}

    @Override
    protected void onResume() {
        // Sizing waits for the first global layout because view heights and widths are 0 until
        // measured; the listener removes itself, so it runs once per resume.
        super.onResume();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                updateGalleryHeight();
            }
        });


        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The same string is passed as the screen name and as the screen class override.
        mFirebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_screen_poi_card), getResources().getString(R.string.analytics_screen_poi_card));

    }

	/**
	 * Returns false unless the theme places the transcription button in the media controller; only
	 * then does the parent decide. When it returns false, initStopActivity shows the transcription
	 * inline instead.
	 */
	@Override public boolean hasDescription() {
		if (!ThemeManager.getInstance().isProperty("theme_card_display_audiotranscription_button_in_mediacontroller"))
			return false;

		return super.hasDescription();
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);


		// These are the sizes before the change. On the first layout pass where the height or the
		// width differs from these values, the listener resizes the gallery and removes itself.
		final int initialHeight = rootView.getHeight();
		final int initialWidth = rootView.getWidth();


		// If a configuration change leaves the root size unchanged, this listener stays registered
		// and repeats the size check on every later layout pass until a size change occurs.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				if (rootView.getHeight() != initialHeight || rootView.getWidth() != initialWidth) {
					rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					updateGalleryHeight();
				}
			}
		});

	}

	@Override public void onMediaCompletion() {

		// Looks up a follow-up stop id from the video or audio completion property; a missing
		// property, unknown id or null intent opens nothing.
		Stop followUpStop = null;

		List<String> properties = Arrays.asList("video_open_poi_when_media_finished", "audio_open_poi_when_media_finished");

		String poiref = TourMLManager.getInstance().getProperty(mStop, properties);
		if (poiref != null) {
			followUpStop = TourMLManager.getInstance().getStopById(mTour, poiref);
		}

		if (followUpStop != null) {
			Intent intent = StopIntentFactory.createStopActivityIntent(this, followUpStop);
			if (intent != null) {
				startActivity(intent);
			}
		}

		// The media is rewound to the start whether or not a follow-up stop was opened.
		seekTo(0);
	}

	/**
	 * Property text is parsed as HTML, so markup in the tour data is rendered; a missing property
	 * hides the view with GONE.
	 */
	private void updateTextViewProperty(final TextView textView, String propertyName) {
		String property = TourMLManager.getInstance().getProperty(mStop, propertyName);
		if (property != null) {
			textView.setText(Html.fromHtml(property));
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	private LinearLayout createList(Asset listElement, int cardIndex) {
		// Card index is used to display the corresponding card_listX_* property for
		// custom display
		cardIndex += 1;

		// For example, the third list asset arrives with index 2 and reads card_list3_*
		// properties.
		List<Property> properties = listElement.getPropertySet().getList();
		List<Stop> listStops = new ArrayList<>();
		String listTitle = null;


		// Property names match in any case. The last list_title wins, and poi_ref ids that do not
		// resolve to a stop are dropped while the others keep their order.
		for (Property property : properties) {
			if ((property.getName().equalsIgnoreCase("list_title"))) {
				listTitle = property.getProperty();
			} else if ((property.getName().equalsIgnoreCase("poi_ref"))) {
				Stop stop = TourMLManager.getInstance().getStopById(mTour, property.getProperty());
				if (stop != null) {
					listStops.add(stop);
				}
			}
		}

		// White unless the stop's own color, then the two theme property names in order, give one.
		int listTextColor = Color.WHITE;
		Integer property = TourMLManager.getInstance().getColorProperty(mStop, "card_list" + cardIndex + "_text_color");
		if (property != null) {
			listTextColor = property;
		} else if (ThemeManager.getInstance().getProperty("theme_list_item_text_color") != null) {
			listTextColor = ThemeManager.getInstance().getProperty("theme_list_item_text_color");
		} else if (ThemeManager.getInstance().getProperty("theme_listitem_text_color") != null) {
			listTextColor = ThemeManager.getInstance().getProperty("theme_listitem_text_color");
		}

		// Transparent is kept only if the stop, both theme names and tour_color are all absent.
		int background = Color.TRANSPARENT;
		Integer background_property = TourMLManager.getInstance().getColorProperty(mStop, "card_list" + cardIndex + "_bg_color");
		if (background_property != null) {
			background = background_property;
		} else if (ThemeManager.getInstance().getProperty("theme_list_item_bg_color") != null) {
			background = ThemeManager.getInstance().getProperty("theme_list_item_bg_color");
		} else if (ThemeManager.getInstance().getProperty("theme_listitem_bg_color") != null) {
			background = ThemeManager.getInstance().getProperty("theme_listitem_bg_color");
		} else if (tourColor != null) {
            background = Integer.parseInt(tourColor);
        }

		// The stop's card_listN_thumbnail_type overrides the theme's type. Both go through
		// valueOf, which throws IllegalArgumentException unless the string matches an enum
		// constant name exactly.
		ListThumbnailFormat format = null;
		if (ThemeManager.getInstance().getPropertyString("theme_list_thumbnail_type") != null) {
			format = ListThumbnailFormat.valueOf(ThemeManager.getInstance().getPropertyString("theme_list_thumbnail_type"));
		}
		String formatProperty = TourMLManager.getInstance().getProperty(mStop, "card_list" + cardIndex + "_thumbnail_type");
		if (formatProperty != null) {
			format = ListThumbnailFormat.valueOf(formatProperty);
		}

		// This per-list scaling type is replaced inside the loop whenever the format is LeftAlign,
		// FullWidthFixedHeight or FullWidthAutoHeight.
		String scalingTypeForList = TourMLManager.getInstance().getProperty(mStop, "card_list" + cardIndex + "_image_scaling_type");
		LinearLayout layoutMain = (LinearLayout) getLayoutInflater().inflate(R.layout.stop_card_list, null, false);
		LinearLayout listLayout = layoutMain.findViewById(R.id.stop_card_list_layout);
		TextView titleView = layoutMain.findViewById(R.id.stop_card_list_title);

		// A null or empty title hides the title view.
		if (listTitle == null || listTitle.isEmpty()) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(listTitle);
			titleView.setBackgroundColor(Color.TRANSPARENT);
		}

		// A list with no resolved stops still returns its inflated layout, but hidden with GONE.
		if (listStops.size() > 0) {
			for (int i = 0; i < listStops.size(); i++) {
				final Stop stop = listStops.get(i);
				View listItem;
				Asset vignetteAsset = TourMLManager.getInstance().getAsset(mTour, stop, "poi_thumbnail");
				// Left align type item
				if (vignetteAsset == null || format == ListThumbnailFormat.LeftAlign) {
					listItem = getLayoutInflater().inflate(R.layout.stop_list_item_left_align, listLayout, false);
					listItem.findViewById(R.id.list_item_webview).setVisibility(View.GONE);
					listItem.findViewById(R.id.list_item_layout).setBackgroundColor(background);

				} else {// Full card width item
					listItem = getLayoutInflater().inflate(R.layout.stop_list_item_full_width, listLayout, false);
					listItem.findViewById(R.id.list_item_text).setBackgroundColor(background);
					View itemGradient = listItem.findViewById(R.id.list_item_view_gradient);

					// The gradient appears only when the item background is fully transparent, for
					// example with the default.
					if (Color.alpha(background) <= 0) {
						itemGradient.setVisibility(View.VISIBLE);
					} else {
						itemGradient.setVisibility(View.GONE);
					}
				}

				// The progress bar is hidden for every item.
				listItem.findViewById(R.id.list_item_progressbar).setVisibility(View.GONE);

				// The format decides the scaling: center crop for left-aligned and fixed-height,
				// auto height for auto-height. Only a null format leaves the card_listN scaling
				// property in effect.
				if (format == ListThumbnailFormat.LeftAlign || format == ListThumbnailFormat.FullWidthFixedHeight) {
					scalingTypeForList = "center crop";
				} else if (format == ListThumbnailFormat.FullWidthAutoHeight) {
					scalingTypeForList = "auto height";
				}

				ImageView imageView = listItem.findViewById(R.id.list_item_vignette);
				imageView.setVisibility(View.VISIBLE);

				// Unrecognised scaling strings leave the layout's own scale type.
				if (scalingTypeForList != null) {
					if (scalingTypeForList.equalsIgnoreCase("fit xy")) {
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					} else if (scalingTypeForList.equalsIgnoreCase("fit center")) {
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					} else if (scalingTypeForList.equalsIgnoreCase("center crop")) {
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else if (scalingTypeForList.equalsIgnoreCase("auto height")) {
						// "auto height" stretches the image to full width and lets the view's
						// height wrap the content.
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						imageView.setLayoutParams(params);
					}
				}

				if (vignetteAsset != null) {
					// The bitmap is set whenever the asynchronous load calls back.
					assetPresenter.getBitmapFromAsset(this, vignetteAsset, imageView::setImageBitmap);
				} else {
					imageView.setVisibility(View.GONE);
				}

				TextView text = listItem.findViewById(R.id.list_item_text);
				text.setText(stop.getTitle());
				text.setTextColor(listTextColor);

				// An empty title becomes INVISIBLE rather than GONE, so it still takes its space
				// in the item.
				if (text.getText().length() == 0) {
					text.setVisibility(View.INVISIBLE);
				}

				// After starting the linked stop, the audio is paused and the controller
				// refreshed, but only when an intent exists.
				listItem.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						final Intent intent = StopIntentFactory.createStopActivityIntent(StopCardActivity.this, stop);
						// A stop whose view has no screen opens nothing.
						if (intent == null) {
							return;
						}
						startActivity(intent);

						if (mediaPlayerController != null) {
							mediaPlayerController.pause();
							if (mediaController != null) {
								mediaController.updateStates();
							}
						}
					}
				});

				// Every item except the last gets a bottom margin of the divider height, so no gap
				// follows the final item.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i < listStops.size() - 1) {
					params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_item_divider_height));
				}
				listLayout.addView(listItem, params);
			}
		} else {
			layoutMain.setVisibility(View.GONE);
		}
		return layoutMain;
	}

	/*
	 =======================================================================================================================
	    METHODS
	 =======================================================================================================================
	 */

	protected void updateGalleryHeight() {
		// Applies only when the resource flag is set and the gallery has exactly one page. In that
		// case the first bitmap must already be loaded, since its size is read below.
		boolean adjustGalleryHeightIfOneImage = getResources().getBoolean(R.bool.card_adjust_gallery_height_if_one_item) && imagePagerAdapter.getCount() == 1;
		String scalingType = imagePagerAdapter.getImageScalingType();

		// Replacing null with "" lets the equalsIgnoreCase call below run without a
		// NullPointerException.
		if (scalingType == null) {
			scalingType = "";
		}

		if (adjustGalleryHeightIfOneImage && !scalingType.equalsIgnoreCase("crop")) {
			// Height follows the image's aspect ratio. For example, an 800x600 bitmap gives 0.75,
			// so a 1080-pixel-wide header becomes 810 high.
			float imageRatio = ((float) imagePagerAdapter.getBitmaps().get(0).getHeight()) / imagePagerAdapter.getBitmaps().get(0).getWidth();

			ViewGroup.LayoutParams params = stopAudioLayout.getLayoutParams();
			params.height = (int) (imageRatio * stopAudioLayout.getWidth());
			stopAudioLayout.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = stopAudioLayout.getLayoutParams();
			// Otherwise the header takes a fixed share of the root height; with 0.6 and a
			// 1920-pixel root it becomes 1152.
			params.height = (int) (rootView.getHeight() * slideshowHeightRatio);
			stopAudioLayout.setLayoutParams(params);

		}

		// Reset the scrollView position
		final ScrollView scrollView = findViewById(R.id.stop_card_scrollview);
		// Scrolls back to the top after the header height changes.
		scrollView.scrollTo(0, 0);
	}

}
