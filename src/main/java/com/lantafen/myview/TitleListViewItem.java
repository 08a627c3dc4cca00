/*
 * A tappable row that inflates a layout holding a text label and an icon. The string passed to
 * setText is both displayed and kept as the tag reported on a tap. A tap calls the listener's
 * onClick, then setTag with that string, then applies the "on" background, and finally calls
 * freshGridview. The row never clears its own highlight; only setDefault restores the "off"
 * colour.
 */
package com.lantafen.myview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatia.activity.R;

public class TitleListViewItem extends RelativeLayout {
	
	private TextView titleText;
	private ImageView titleImage;
	private String Tag;
	private onTitleItemListener listener;
	
	public TitleListViewItem(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.shop_list_item, this);
		titleText=(TextView) findViewById(R.id.shop_tag_text);
		titleImage=(ImageView) findViewById(R.id.shop_tag_img);
		// onClick runs before the highlight is applied, so a setDefault call on this row from
		// inside that callback is overridden by the highlight.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.onClick();
				// Tag is still null if setText was never called.
				listener.setTag(Tag);
				setBackgroundResource(R.color.shop_tag_on);
				listener.freshGridview();
			}
		});
	}
	
	/**
	 * Must be set before the first tap, because the click handler uses the listener without a null
	 * check.
	 */
	public void setOnTitleItemListener(onTitleItemListener ot) {
		listener=ot;
	}
	
	public void setDefault() {
		setBackgroundResource(R.color.shop_tag_off);
	}
	public void setText(String s) {
		titleText.setText(s);
		Tag=s;
	}
	
	public void setImage(int resId) {
		titleImage.setImageResource(resId);
	}
	
	public interface onTitleItemListener{
		public void onClick();
		public void setTag(String tag);
		public void freshGridview();
	}

}
