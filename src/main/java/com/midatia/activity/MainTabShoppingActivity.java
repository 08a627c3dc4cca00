/*
 * Hosts four child activities as tabs in a TabHost and switches between them with four radio
 * buttons from the activity_maintabs layout. onCreate builds the intents, registers this class as
 * the checked-change listener of each button, adds tabs A_TAB to D_TAB through setupIntent, and
 * then picks the starting tab from the "maintype" extra: "shopping" selects B_TAB, "ucenter"
 * selects D_TAB, and any other value leaves the first tab added, A_TAB, showing.
 */
package com.midatia.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

public class MainTabShoppingActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	private TabHost mTabHost;
	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	private Intent mDIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maintabs);

		// Each intent becomes the content of one tab, so these must exist before setupIntent
		// builds the tab specs.
		mAIntent = new Intent(this, HomeNewActivity.class);
		mBIntent = new Intent(this, ShoppingTopActivity.class);
		mCIntent = new Intent(this, NewPingActivity.class);
		mDIntent = new Intent(this, UCenterActivity.class);
		
		final RadioButton rd0 = (RadioButton) findViewById(R.id.radio_button0);
		rd0.setOnCheckedChangeListener(this);
		final RadioButton rd1 = (RadioButton)findViewById(R.id.radio_button1);
		rd1.setOnCheckedChangeListener(this);
		final RadioButton rd2 = (RadioButton)findViewById(R.id.radio_button2);
		rd2.setOnCheckedChangeListener(this);
		final RadioButton rd3 = (RadioButton)findViewById(R.id.radio_button3);
		rd3.setOnCheckedChangeListener(this);
		

        // Must run before the tab selection below, because setupIntent is where mTabHost is
        // assigned and where the tags it looks up are created.
        setupIntent();
        // The launching intent must carry a "maintype" extra, because equals is called on the
        // value directly.
        String maintype=this.getIntent().getStringExtra("maintype");
        if(maintype.equals("shopping")){
        	
        	mTabHost.setCurrentTabByTag("B_TAB");
        }
        if(maintype.equals("ucenter")){
        	
        	mTabHost.setCurrentTabByTag("D_TAB");
        }
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so a tab switches only when a button becomes checked.
		if(isChecked)
		{
			switch(buttonView.getId())
			{
				case R.id.radio_button0:
					mTabHost.setCurrentTabByTag("A_TAB");
					break;
				case R.id.radio_button1:
					mTabHost.setCurrentTabByTag("B_TAB");
					break;
				case R.id.radio_button2:
					mTabHost.setCurrentTabByTag("C_TAB");
					break;
				case R.id.radio_button3:
					mTabHost.setCurrentTabByTag("D_TAB");
					break;
			}
		}
	}
	
	/**
	 * The order of addTab calls fixes the tab indices, 0 to 3, and the tag strings here must match
	 * the ones used in onCreate and onCheckedChanged.
	 */
	private void setupIntent() {
        this.mTabHost = getTabHost();
        mTabHost.addTab(buildTabSpec("A_TAB", R.string.main_home, R.drawable.daohang_1, this.mAIntent));
        mTabHost.addTab(buildTabSpec("B_TAB", R.string.main_shopping, R.drawable.daohang_2, this.mBIntent));
        mTabHost.addTab(buildTabSpec("C_TAB", R.string.main_ping, R.drawable.daohang_3, this.mCIntent));
        mTabHost.addTab(buildTabSpec("D_TAB", R.string.main_ucenter, R.drawable.daohang_4, this.mDIntent));
    }
    
    /**
     * Builds one tab from a tag, a label resource, an icon resource and the activity intent shown
     * as its content.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
        return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), 
                          getResources().getDrawable(resIcon)).setContent(content);
    }
    
	
}
