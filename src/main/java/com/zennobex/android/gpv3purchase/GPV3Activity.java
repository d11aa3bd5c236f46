package com.zennobex.android.gpv3purchase;

import android.os.Bundle;

import com.zennobex.android.jgxcore.SimpleActivity;

/**
 * Activity that owns the Google Play purchase platform. MainActivity reads mGPV3Platform by name.
 */
public class GPV3Activity extends SimpleActivity {

	private GPV3Purchase mGPV3Platform = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGPV3Platform = new GPV3Purchase();
	}
}
