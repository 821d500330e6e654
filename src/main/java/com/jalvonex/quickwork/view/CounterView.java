/*
 * Draws a string of digits as a row of bitmaps, one drawable per character, placed side by side.
 * The constructor reads the initial string from the styled attributes and takes the size of the
 * nl0 drawable as the size of one character. onMeasure and setWidth size the view as the character
 * count times that unit width. onDraw walks the string and calls setImg for each character; setImg
 * draws at the shared left offset and then moves it right. setStore replaces the string, resets
 * the offset, requests a redraw and updates the layout width.
 */
package com.jalvonex.quickwork.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalvonex.quickwork.R;

/**
 * 自定义View实现数字计数器
 * 
 */
public class CounterView extends View {

	private Paint paint;
	/**
	 * Shared by all instances and by the static countStr, so it must be set back to 0 before each
	 * count, which setWidth does.
	 */
	private static int counter = 0;
	private Context context;
	int unitWith,height;  //图片大小
	int left=0;
	String store = "0";
	

	public CounterView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		this.context=context;
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyView);
		// getString returns null when the attribute is not set; onDraw turns null into "0" and
		// onMeasure counts it as one character.
		store = typedArray.getString(0);
		typedArray.recycle();
		
		// Only the dimensions of nl0 are kept; they become the per-character unit that onMeasure
		// and setWidth use.
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.nl0);
		height= b.getHeight();
		unitWith=b.getWidth();	
	}

	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
		if (store == null || "".equals(store)) {
			store = "0";
		}
		int length = store.length();
		// left is put back to 0 at the start of every draw. Each character is
		// drawn where the previous one ended.
		left = 0;
		for (int i = 0; i < length; i++) {
			setImg(canvas,store.substring(i, i + 1));
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Width is character count times unit width, e.g. "305" with 20-pixel digits gives 60; a
		// null store counts as one character.
		setMeasuredDimension((store == null ? 1 : store.length())*unitWith, height);
	}
	private void setImg(Canvas canvas,String num){
		
				Bitmap bitmap=BitmapFactory.decodeResource(getResources(),getImgId(num));
				//draw the bitmap one by one
				
				//向画布上绘制图片
				canvas.drawBitmap(bitmap,left, 0, paint);
				
				// The next character starts where this bitmap ends; height is left as the height
				// of the last bitmap drawn.
				left=left+bitmap.getWidth();
				height = bitmap.getHeight();
	}
	private int getImgId(String str){
		int id=R.drawable.nl0;
		// Characters 1 to 9 get their own image and "0" takes the default; a character that is not
		// a digit makes parseInt throw NumberFormatException.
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
		return id;
	}
	
	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
		left=0;
		invalidate();
		setWidth(store);
	}
	
	public void setWidth(String store){
		counter=0;
		ViewGroup.LayoutParams lps = this.getLayoutParams();
		int ynum=store.length()*unitWith;
		int cnums=CounterView.countStr(store, "1");
		if(cnums>0){
			int ds=(unitWith/3)*cnums;
			ynum=ynum-ds;
		}
		// The width is recomputed from the new length and applied through setLayoutParams, which
		// requests a new layout pass.
		lps.width = store.length()*unitWith;
		this.setLayoutParams(lps);     
	}
	
	/**
	 * Counts non-overlapping matches by recursing on the text after each match, e.g. "112" with
	 * "1" increments counter twice and returns 2; no match returns 0 and leaves counter unchanged.
	 */
	public static int countStr(String parent,String str){
		if(parent.indexOf(str)!=-1&&parent.indexOf(str)!=-1)
		{
			counter++;
			countStr(parent.substring(parent.indexOf(str)+str.length()), str);

			return counter;
		}
		return 0;
	}
	

}
