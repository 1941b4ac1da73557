/*
 * GridView that measures itself tall enough for all its rows, so it never scrolls by itself and
 * can sit inside a ScrollView that scrolls it as one block.
 */
package com.drarinor.applib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * description：继承自GridView的自定义View，使用NonScrollGridView替换GridView可以使其高度不变，里面的子元素都能完全显示
 */
public class NonScrollGridView extends GridView {
	  public NonScrollGridView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public NonScrollGridView(Context context) {
	        super(context);
	    }

	    public NonScrollGridView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }

	    @Override
	    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        // 设置一个大数，让ScrollView能计算出高度
	        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
	                            MeasureSpec.AT_MOST);
	        // The size fits the 30 bits a MeasureSpec leaves for size, its top two bits holding
	        // the mode; AT_MOST with it lets the grid report its full content height.
	        super.onMeasure(widthMeasureSpec, expandSpec);
	    }
}
