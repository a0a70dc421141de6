/*
 * Loads the two app typefaces from assets once at startup and hands them out through getters, and
 * gates one interstitial ad by state and time. initializeInterstitial records the load time,
 * clears the shown flag and starts loading an ad. canShowInterstitial returns true only when that
 * ad is loaded, has not been shown, and more than 300000 ms (five minutes) have passed since
 * initializeInterstitial. showInterstitial displays the ad and sets the flag, so the ad stays
 * blocked until the next initializeInterstitial call.
 */
package torremex.sudoku;

import android.app.Application;
import android.graphics.Typeface;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class SudokuApplication extends Application {

	private Typeface font;
	private Typeface promoFont;
	
	private InterstitialAd mInterstitial = new InterstitialAd(this);
	private long loadTime = 0;
	/**
	 * Starts true so that canShowInterstitial stays false until initializeInterstitial has run at
	 * least once.
	 */
	private boolean interstitialShown = true;
	private static final int FIVE_MIN_MILLISECONDS = 300000;
	
	@Override
    public void onCreate() {
        super.onCreate();
        
        loadFont();
	}

	public void loadFont() {
		promoFont = Typeface.createFromAsset(getAssets(), "pistara.otf");
		font = Typeface.createFromAsset(getAssets(), "antiqua.ttf");
	}
	
	public Typeface getFont() {
		return font;
	}

	public Typeface getPromoFont() {
		return promoFont;
	}
	
	public void initializeInterstitial() {
		interstitialShown = false;
		// Start of the five-minute wait that canShowInterstitial measures against.
		loadTime = Calendar.getInstance().getTimeInMillis();
		
		// Create the interstitial
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest request = new AdRequest.Builder().build();
		mInterstitial.loadAd(request);
	}
	
	public boolean canShowInterstitial() {
		boolean show = false;
		long actual = Calendar.getInstance().getTimeInMillis();
		
		try {
			if (mInterstitial != null && mInterstitial.isLoaded() && !interstitialShown && actual - loadTime > FIVE_MIN_MILLISECONDS) {
				show = true;
			}
		} catch (Exception e) {
			show = false;
		}
		return show;
	}
	
	public void showInterstitial() {
		mInterstitial.show();
		interstitialShown = true;
	}
}
