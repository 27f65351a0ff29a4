/*
 * A grid view measured at the full height of all its rows, for use inside a scrolling parent.
 */
package com.mivalia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PhotoGridView extends GridView {
    public PhotoGridView( Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    public PhotoGridView( Context context ) {
        super(context);
    }

    public PhotoGridView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        // 展开全部内容，不在内部滚动
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting by two keeps the size within the 30 bits a MeasureSpec leaves beside its mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
