/*
 * Sorts a fling into horizontal directions and stores the answer in a static field for other code
 * to read. Other gestures are ignored: every other callback returns false or does nothing. Because
 * the field is static, all instances share it and the most recent fling wins.
 */
package kr.elbeza.minime.activity.dialog;

import android.view.GestureDetector;
import android.view.MotionEvent;

class CustomGestureDetector implements GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener{
    
	// 0 = no horizontal fling, 1 = left to right, 2 = right to left
	public static int isLeftToRight = 0;
	
	/**
	 * Minimum horizontal travel in pixels: moving from x 300 to 450 (150) sets 1, while moving
	 * from 300 to 250 (50) leaves 0.
	 */
	private static final int MIN_DISTANCE = 100;

	@Override  
    public boolean onDoubleTap(MotionEvent e) {
     return false;
    }  

    @Override  
    public boolean onDoubleTapEvent(MotionEvent e) {
     return false;
    }  

    @Override  
    public boolean onDown(MotionEvent e) {
    	return false;
    }  

    @Override  
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	isLeftToRight = 0;
    	if ((e2.getX() - e1.getX()) > MIN_DISTANCE) {
    		isLeftToRight = 1;
    		return true;
    	}
    	else if ((e1.getX() - e2.getX()) > MIN_DISTANCE) {
    		isLeftToRight = 2;
    		return true;
    	}
    	// Vertical travel never sets the field, and every path from here returns false.
    	if ((e2.getY() - e1.getY()) > MIN_DISTANCE) {
    		return false;
    	}
    	else if ((e1.getY() - e2.getY()) > MIN_DISTANCE) {
    		return false;
    	}
    	return false;
    }  

    @Override  
    public void onLongPress(MotionEvent e) {
    }  

    @Override  
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
     return false;
    }  

    @Override  
    public void onShowPress(MotionEvent e) {
    }  

    @Override  
    public boolean onSingleTapConfirmed(MotionEvent e) {
     return false;
    }


    @Override  
    public boolean onSingleTapUp(MotionEvent e) {
     return false;
    }

   }
