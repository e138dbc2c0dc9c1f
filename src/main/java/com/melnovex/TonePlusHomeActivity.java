package com.melnovex;

import android.support.v4.app.Fragment;

import com.melnovex.screens.PlusHomeFragment;
import com.melnovex.util.CommonUtils;

/**
 * The Tone Plus home: the Tone Excel home with PlusHomeFragment at its root.
 */
public class TonePlusHomeActivity extends ToneExcelHomeActivity {

	/**
	 * Must return a fragment that isHomeFragment below accepts.
	 */
	@Override
	protected BaseFragment newHomeFragment() {
		return PlusHomeFragment.newInstance();
	}

	@Override
	protected boolean isHomeFragment(Fragment frag) {
		return frag instanceof PlusHomeFragment;
	}

	@Override
	protected String getHomeTitle() {
		return "TONE PLUS";
	}

	@Override
	protected String getMemberIdPrefix() {
		// The label is "ID " followed by the prefix CommonUtils gives for the brand "plus".
		return "ID " + CommonUtils.getMemberIdPrefix("plus");
	}

	// Refreshes the balance with the SOAP AgentLogin.
	public void sendAgentLogin() {
		loginAgent();
	}
}
