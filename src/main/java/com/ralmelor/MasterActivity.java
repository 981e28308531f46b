/*
 * Base activity that loads shared settings when it is created, shows CMS banner views in the
 * layout's adView container, and pauses or resumes music around full-screen takeover ads. Music
 * state is kept in two preference flags. isMusicPlayedValue means music is playing now, and
 * playMusicOnResumeValue means this code paused it and it may be resumed. A pause clears the first
 * flag and sets the second; a resume reads the second and then records in the first whether
 * MusicController really restarted. Subclasses can override changePlayButtonsIcons to redraw their
 * play buttons.
 */
package com.ralmelor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.MusicController;
import com.ralmelor.helpers.PreferencesManager;
import com.ralmelor.parsers.SettingsParser;
import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;

public class MasterActivity extends CMSActivity{

	/**
	 * Looked up only when a banner arrives, so it stays null until the first banner has been
	 * shown.
	 */
	RelativeLayout adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// parseData can be overridden, so a subclass version runs here, before the subclass's own
		// onCreate body has set its layout.
		parseData();
	}

	public void parseData() {
		// Settings are parsed only while Constants holds none, so later activities reuse what is
		// already loaded; a parse failure is printed and the activity carries on.
		if (Constants.getInstance().settings.size() == 0) {
			SettingsParser sp = new SettingsParser(this);
			try {
				sp.loadSettings();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void bannerAvaiableForActionID(String actionID) {
		// The banner is fetched for the cms_banner resource id, not for the passed actionID; a
		// null view leaves the container untouched.
		ViewGroup v = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));
		if (v != null) {
			adView = (RelativeLayout) findViewById(R.id.adView);
			// Clearing the container first keeps a single banner in it when banners arrive
			// repeatedly.
			adView.removeAllViews();
			adView.setVisibility(View.VISIBLE);
			adView.addView(v);
			adView.requestFocus();
		}
		super.bannerAvaiableForActionID(actionID);
	}

	@Override
	public void bannerUnavaibleForActionID(String actionId) {
		// The null check covers the case where no banner has been shown yet.
		if (adView != null)
			adView.setVisibility(View.GONE);
	}


	@Override
	public void takeoverADdisplayedForActionID(String actionID) {
		// A takeover ad covers the screen, so music is paused through musicOnPause and restored by
		// musicOnResume when the ad hides.
		musicOnPause();
	}

	@Override
	public void takeoverADhiddenForActionID(String actionID) {
		musicOnResume();
	}

	/**
	 * Empty here, so the icon changes that the music methods request have no effect unless a
	 * subclass overrides this.
	 */
	public void changePlayButtonsIcons(int i){

	}

	@Override
	public void startInterstitialAvaiableForActionID(String actionID){
		super.startInterstitialAvaiableForActionID(actionID);
	}

	@Override
	public void startInterstitialUnavaiableForActionID(String actionID){
		super.startInterstitialUnavaiableForActionID(actionID);
	}

	public void pauseMusic(){
		// Pauses only when the flag says music is playing, and then marks it for resuming; unlike
		// musicOnPause, it ignores MusicController.isPause.
		if(PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("isMusicPlayedValue", false)){
			MusicController.getInstance().pauseMusic();
			changePlayButtonsIcons(R.drawable.play_btn);
			PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isMusicPlayedValue", false);
			PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("playMusicOnResumeValue", true);
		}
	}

	public void resumeMusic(){
		if(PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("playMusicOnResumeValue", false)){
			// resumeMusic reports whether playback really restarted, and the icon and flag follow
			// that result.
			if(MusicController.getInstance().resumeMusic()){
				changePlayButtonsIcons(R.drawable.pause_btn);
				PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isMusicPlayedValue", true);
			}else{
				changePlayButtonsIcons(R.drawable.play_btn);
				PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isMusicPlayedValue", false);
			}
		}else{
			changePlayButtonsIcons(R.drawable.play_btn);
			PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isMusicPlayedValue", false);
		}
	}


	public void musicOnPause(){
		// When isPause is false, the call only sets it back to true and leaves the music playing,
		// so clearing the flag skips exactly one pause.
		if(MusicController.isPause){
			if(PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("isMusicPlayedValue", false)){
				MusicController.getInstance().pauseMusic();
				changePlayButtonsIcons(R.drawable.play_btn);
				PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isMusicPlayedValue", false);
				PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("playMusicOnResumeValue", true);
			}
		}else{
			MusicController.isPause=true;
		}
	}

	public void musicOnResume(){
		// Resumes only music that this code paused; otherwise the button shows play and the
		// playing flag is cleared.
		if(PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("playMusicOnResumeValue", false)){
			if(MusicController.getInstance().resumeMusic()){
				changePlayButtonsIcons(R.drawable.pause_btn);
				PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isMusicPlayedValue", true);
			}else{
				changePlayButtonsIcons(R.drawable.play_btn);
				PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isMusicPlayedValue", false);
			}
		}else{
			changePlayButtonsIcons(R.drawable.play_btn);
			PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isMusicPlayedValue", false);
		}
	}
}
