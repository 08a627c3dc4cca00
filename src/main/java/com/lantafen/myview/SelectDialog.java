/*
 * A small popup dialog with two buttons, placed at given window offsets. Tapping either button
 * sends a fixed label for that button to the registered listener and then closes the dialog. The
 * buttons are looked up and wired in onCreate, which runs when the dialog is first shown.
 * setOnDialogListener must be called before any tap, because the click handlers call the listener
 * without a null check.
 */
package com.lantafen.myview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.midatia.activity.R;

public class SelectDialog extends AlertDialog {

	private Window window;
    private Button type_tb;
    private Button type_sc;
    private onDialogListener listener;
	public SelectDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public SelectDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slt_cnt_type);
	    type_tb=(Button) findViewById(R.id.type_tb);
	    type_sc=(Button) findViewById(R.id.type_sc);
	    setClick();
	}
	
	/**
	 * The position is written to the window before show(), and a touch outside the dialog cancels
	 * it.
	 */
	public void showDialog(int x,int y) {
		windowDeploy(x,y);
		this.setCanceledOnTouchOutside(true);
		show();
	}
	
	// 设置窗口显示  
    public void windowDeploy(int x, int y) {  
        window = getWindow(); // 得到对话框  
        window.setWindowAnimations(R.style.Animation_dropdown); // 设置窗口弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();  
        wl.x = x;
        wl.y = y;
        window.setAttributes(wl);  
    } 
    
    
    /**
     * Called from onCreate, after both buttons have been found, so neither reference is null here.
     */
    private void setClick() {
    	type_tb.setOnClickListener(new tbClick());
    	type_sc.setOnClickListener(new scClick());
	}
    
    
    /**
     * setTag is called before selectTag, both with the same label, and only then does the dialog
     * dismiss itself.
     */
    class tbClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			listener.setTag("逛淘宝");
			listener.selectTag("逛淘宝");
			SelectDialog.this.dismiss();
		}
	}
    class scClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			listener.setTag("逛商城");
			listener.selectTag("逛商城");
			SelectDialog.this.dismiss();
		}
	}
	
    public void setOnDialogListener(onDialogListener od) {
		listener=od;
	}

	/**
	 * On each tap both methods receive the identical label string.
	 */
	public interface onDialogListener{
    	public void selectTag(String tag);
    	public void setTag(String tag);
    }
}
