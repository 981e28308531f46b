/*
 * Activity built on fragments that loads shared settings on creation when none are loaded yet and
 * shows CMS banner views in the adView container; it does no music handling.
 */
package com.ralmelor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralmelor.helpers.Constants;
import com.ralmelor.parsers.SettingsParser;
import com.kovacnicaCmsLibrary.CMSFragmentActivity;
import com.kovacnicaCmsLibrary.CMSMain;

public class MasterFragmentActivity extends CMSFragmentActivity{

	RelativeLayout adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseData();
	}

	public void parseData() {
		// Parses only while Constants has no settings; a failure is printed and ignored.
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
		ViewGroup v = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));
		if (v != null) {
			adView = (RelativeLayout) findViewById(R.id.adView);
			// Clearing the container before adding keeps a single banner in it, and a null banner
			// view leaves the container unchanged.
			adView.removeAllViews();
			adView.setVisibility(View.VISIBLE);
			adView.addView(v);
			adView.requestFocus();
		}
		super.bannerAvaiableForActionID(actionID);
	}

	@Override
	public void startInterstitialAvaiableForActionID(String actionID){
		// Both interstitial callbacks only delegate to the superclass.
		super.startInterstitialAvaiableForActionID(actionID);
	}

	@Override
	public void startInterstitialUnavaiableForActionID(String actionID){
		super.startInterstitialUnavaiableForActionID(actionID);
	}
}
