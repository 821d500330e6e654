/*
 * Shows a string as a horizontal row of ImageView children, one per character, using the digit
 * images and a minus image for "-". The constructor reads the initial string from the first MyView
 * attribute and builds the row. setStore replaces the string and rebuilds the row. updateImg
 * removes every child before adding new ones, so the row always matches the current string.
 */
package com.jalvonex.quickwork.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvonex.quickwork.R;

/**
 * 读取图片实现数字计数器
 * 
 */
public class ImgCounterView extends LinearLayout {

	private Context context;
	int unitWith,height;  //图片大小
	
	String store = "0";
	

	public ImgCounterView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		this.context=context;
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyView);
		store = typedArray.getString(0);
		typedArray.recycle();
		updateImg();
	}

	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
	}
	
	private void updateImg(){
		removeAllViews();
		// A null or empty string is shown as a single 0.
		if (store == null || "".equals(store)) {
			store = "0";
		}
		int length = store.length();
		for (int i = 0; i < length; i++) {
			setImg(store.substring(i, i + 1));
		}
	}
	
	private void setImg(String num){
		ImageView image = new ImageView(context);
		// Each image wraps its content, so the row's width follows the drawables' own sizes.
		LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT,  
                LayoutParams.WRAP_CONTENT);  
		image.setLayoutParams(lps);
		image.setImageResource(getImgId(num));
		addView(image);
	}
	
	private int getImgId(String str){
		int id=R.drawable.nl0;
		if(str.equals("-")){
			id = R.drawable.negative;
		}else{
			// Any character other than "-" goes through parseInt: 1 to 9 get their own image, 0
			// takes the default, and a non-digit throws NumberFormatException.
			switch(Integer.parseInt(str)){
			case 1:id=R.drawable.nl1;break;
			case 2:id=R.drawable.nl2;break;
			case 3:id=R.drawable.nl3;break;
			case 4:id=R.drawable.nl4;break;
			case 5:id=R.drawable.nl5;break;
			case 6:id=R.drawable.nl6;break;
			case 7:id=R.drawable.nl7;break;
			case 8:id=R.drawable.nl8;break;
			case 9:id=R.drawable.nl9;break;
			default:id=R.drawable.nl0;break;
			
			}	
		}
		
		return id;
	}
	
	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
		updateImg();
	}
}
