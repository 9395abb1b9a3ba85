/*
 * Horizontal scroll view that also passes each touch to an attached vertical ScrollView, so the
 * content can scroll in both directions.
 */
package de.miderel.hltv2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class WScrollView extends HorizontalScrollView{

	public ScrollView scrollView;

	public WScrollView(Context context) {
		super(context);
	}
	
	public WScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public WScrollView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev){
		// The non-short-circuit | means both views always receive the event. scrollView must be
		// set before the first touch.
		return super.onTouchEvent(ev) | scrollView.onTouchEvent(ev);
    }

    /**
     * react to vertical scrolling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts the gesture whenever either view would.
        return super.onInterceptTouchEvent(ev) | scrollView.onInterceptTouchEvent(ev);
    }
	
	
}
