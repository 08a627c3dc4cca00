/*
 * Runs a swipeable welcome pager: onCreate first writes false under the first-run key in
 * preferences, then binds one indicator image per SwitchLayout page. The current page's indicator
 * is disabled and all others enabled; both page swipes and indicator taps go through setCurPoint,
 * and taps also snap the pager to that page. The start button opens the main tab screen on "home"
 * and closes this one, while the back key is swallowed so the pager cannot be left any other way.
 */
package com.midatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantafen.model.DatabaseModel;
import com.lantafen.switchLayout.OnViewChangeListener;
import com.lantafen.switchLayout.SwitchLayout;

/**
 * 欢迎界面
 */
public class FirstWelcomeActivity extends Activity {

	LinearLayout linearLayout;
	SwitchLayout switchLayout;
	int mViewCount;
	int mCurSel;
	ImageView[] mImageView;
	private Animation inAnim;
	private Animation outAnim;
	// 数据库连接
	private DatabaseModel database = new DatabaseModel();
	// 配置存储
	private SharedPreferences share;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstwelcome);

		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		// The first-run flag is cleared as soon as this screen is created, before the user reaches
		// the last page.
		share.edit().putBoolean(database.returnFirst(), false).commit();

		init();
	}

	private void init() {

		switchLayout = (SwitchLayout) findViewById(R.id.switchLayoutID);
		linearLayout = (LinearLayout) findViewById(R.id.linerLayoutID);
		inAnim = AnimationUtils.loadAnimation(this, R.anim.in_uc_alpha);
		outAnim = AnimationUtils.loadAnimation(this, R.anim.out_uc_alpha);
		
		switchLayout.setAnimation(inAnim);

		// One indicator is read from linearLayout for each pager child, so linearLayout needs at
		// least that many ImageView children.
		mViewCount = switchLayout.getChildCount();
		mImageView = new ImageView[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			mImageView[i] = (ImageView) linearLayout.getChildAt(i);
			mImageView[i].setEnabled(true);
			mImageView[i].setOnClickListener(new MOnClickListener());
			// The tag stores the page index that MOnClickListener reads back to select and snap to
			// that page.
			mImageView[i].setTag(i);
		}
		mCurSel = 0;
		mImageView[mCurSel].setEnabled(false);

		switchLayout.setOnViewChangeListener(new MOnViewChangeListener());
	}

	private class MOnViewChangeListener implements OnViewChangeListener {
		public void onViewChange(int view) {
			// Negative indices and the page already selected are ignored.
			if (view >= 0 && mCurSel != view) {
				setCurPoint(view);
			}
		}
	}

	private class MOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			int pos = (Integer) (v.getTag());
			setCurPoint(pos);
			switchLayout.snapToScreen(pos);
		}
	}
	
	private void setCurPoint(int pos) {
		// Out-of-range or repeated positions are ignored; with 3 pages, pos 3 returns without
		// changing anything.
		if (pos < 0 || pos > mViewCount - 1 || mCurSel == pos) {
			return;
		}
		mImageView[mCurSel].setEnabled(true);
		mImageView[pos].setEnabled(false);

		mCurSel = pos;
	}
	
	// 最后一页的开始按钮（布局 android:onClick）
	public void start(View v) {
		// finish removes the welcome screen so back from the main screen does not return to it.
		startActivity(new Intent(this, MainTabUCActivity.class).putExtra("maintype", "home"));
		finish();
	}

	  @Override 
	  public boolean onKeyDown(int keyCode, KeyEvent event) { 
	        // Returning true consumes the back key, so the only way out is the start button.
	        if (keyCode == KeyEvent.KEYCODE_BACK) { 
	                return true; 
	        } 
	        return super.onKeyDown(keyCode, event); 
	  }

}
