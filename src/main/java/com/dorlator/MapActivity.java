/*
 * Shows the bundled map.png full screen as a pannable window onto the larger image. The bitmap is
 * decoded once into a static field and reused by later instances. Touch events reach a
 * GestureDetector. A drag moves the window through doScroll. A fling starts a Scroller, and
 * computeScroll reads its positions each frame, turns them into deltas and passes them to
 * doScroll. swapImage clamps the offset and sets srcRect, the part of the bitmap that onDraw
 * paints.
 */
package com.dorlator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Scroller;

import info.timmyd.DialogHelper;

import java.io.IOException;
import java.io.InputStream;

public class MapActivity extends Activity 
{

	public static final String TAG = "MapActivity";
	
	ScrollableImageView scrollImageView;
	/**
	 * Static, so once decoded the map is not loaded from assets again while the process lives.
	 */
	private static Bitmap mapBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    WindowManager w = getWindowManager();
	    Display d = w.getDefaultDisplay();
	    
	    try
	    {
		    if (mapBitmap == null)
		    {
		    	InputStream in = getAssets().open("map.png");
		    	mapBitmap = BitmapFactory.decodeStream(in);
		    	in.close();
		    }
		    
		    scrollImageView = new ScrollableImageView(this, mapBitmap, d.getWidth(), d.getHeight(), null);
		    
		    setContentView(scrollImageView);
	    }
	    catch (IOException e)
	    {
	    	DialogHelper.showErrorMessage(this, e.getMessage(), getString(R.string.closeError));	
	    }
	}
	
	/**
	 * Passes every touch on the activity to the view's gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
	    return scrollImageView.getGestureScanner().onTouchEvent(event);
	}
	
	/**
	 * currentX/currentY are the top-left corner of the visible window in bitmap pixels.
	 * maxWidth/maxHeight are the window size.
	 */
	class ScrollableImageView extends View 
	{

        int pictureWidth;
        int pictureHeight;
        
        Bitmap image;
        Paint paint;

        Scroller scroller;

        Rect srcRect;
        Rect destRect;
        
        private boolean scrolledLastFrame = false;
        
        private int lastX;
        private int lastY;
        int currentX;
        int currentY;

        int maxWidth;
        int maxHeight;

        GestureDetector gestureScanner;
	
        public ScrollableImageView(Context context, Bitmap image, int width, int height, Paint paint) 
        {
            super(context);

            this.image = image;
            this.paint = paint;

            this.srcRect = new Rect(0, 0, 1, 1);

            calculateSize(width, height);
            createGestureListener();

            scroller = new Scroller(context);
        }

        /**
         * The window is the screen size, capped by the image size. For example, a 2000x1500 map on
         * a 480x800 display gives a 480x800 window starting at 0,0.
         */
        protected void calculateSize(int width, int height) 
        {
            pictureWidth = image.getWidth();
            pictureHeight = image.getHeight();

            maxWidth = Math.min(pictureWidth, width);
            maxHeight = Math.min(pictureHeight, height);
            
            setLayoutParams(new ViewGroup.LayoutParams(pictureWidth, pictureHeight));
            destRect = new Rect(0, 0, maxWidth, maxHeight);
            srcRect = new Rect(0, 0, maxWidth, maxHeight);
        }
        
        /**
         * Only starts the scroller; invalidate triggers a redraw, and during that redraw
         * computeScroll applies the fling positions.
         */
        public void doFling(int startX, int startY, int velocityX, int velocityY, int min_X, int max_X, int min_Y, int max_Y) 
        {
            scroller.fling(startX, startY, velocityX, velocityY, min_X, max_X, min_Y, max_Y);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) 
        {
            // The destination is widened to the whole canvas on every draw, so the source window
            // is scaled to fill the view.
            destRect.right = canvas.getWidth();
            destRect.bottom = canvas.getHeight();

            canvas.drawBitmap(image, srcRect, destRect, paint);
            Log.i(TAG, "onDraw: bitmap " + srcRect + "->" + destRect);
        }
        
        /**
         * Offsets accumulate, and swapImage then pulls them back within the image.
         * GestureDetector's distance is the previous position minus the current one, so dragging
         * the finger left increases currentX.
         */
        public void doScroll(int distanceX, int distanceY) 
        {
            currentX += distanceX;
            currentY += distanceY;
            
            swapImage();
   
            invalidate();
        }
        
        /**
         * Runs on each draw while the fling is active. On the first frame the baseline is reset to
         * the scroller's start, so a leftover lastX from an earlier fling is not counted as
         * movement.
         */
        @Override
        public void computeScroll() 
        {
            if (scroller.computeScrollOffset()) 
            {
                if (!scrolledLastFrame) 
                {
                    lastX = scroller.getStartX();
                    lastY = scroller.getStartY();
                }

                // doScroll adds its arguments to the current offset, so relative moves are passed
                // instead of the scroller's absolute position.
                int dX = scroller.getCurrX() - lastX;
                int dY = scroller.getCurrY() - lastY;

                lastX = scroller.getCurrX();
                lastY = scroller.getCurrY();

                doScroll(dX, dY);

                scrolledLastFrame = true;
            } 
            else 
            {
                scrolledLastFrame = false;
            }
        }
       
        /**
         * Upper bounds are applied before the lower bounds. For example, with pictureWidth 2000
         * and maxWidth 480, currentX 1700 becomes 1520, the last column that still fills the
         * window.
         */
        protected void swapImage() 
        {

            //defensive programming to prevent image being removed from screen

            if (currentX + maxWidth > pictureWidth) 
            {
                currentX = pictureWidth - maxWidth;
            }

            if (currentY + maxHeight > pictureHeight) 
            {
                currentY = pictureHeight - maxHeight;
            }

            if (currentX < 0) 
            {
                currentX = 0;
            }

            if (currentY < 0) 
            {
                currentY = 0;
            }

            srcRect.left = currentX;
            srcRect.top = currentY;

            srcRect.bottom = currentY + maxHeight;
            srcRect.right = currentX + maxWidth;
        }


        protected void createGestureListener() 
        {
        	setGestureScanner(new GestureDetector(new GestureDetector.OnGestureListener() {

                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
                {
                    doScroll((int) distanceX, (int) distanceY);
                    return true;
                }

                // Returning true lets the detector go on to report scroll and fling. A touch also
                // stops any fling still running.
                public boolean onDown(MotionEvent e) 
                {
                    if (!scroller.isFinished()) 
                    {
                        scroller.forceFinished(true);
                    }
                    return true;
                }

                // Velocities are negated because the window offset moves opposite to the finger.
                // The scroller may go up to the full image size; swapImage trims any overshoot.
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
                {
                    int min_X = 0;
                    int max_X = pictureWidth;
                    int min_Y = 0;
                    int max_Y = pictureHeight;

                    int startX = currentX;
                    int startY = currentY;

                    doFling(startX, startY, (int) -velocityX, (int) -velocityY, min_X, max_X, min_Y, max_Y);

                    return true;
                }

                public void onLongPress(MotionEvent e) 
                {
                }

                public void onShowPress(MotionEvent e) 
                {
                }

                public boolean onSingleTapUp(MotionEvent e) 
                {
                    return true;
                }
            }));
        }

        public GestureDetector getGestureScanner() 
        {
            return gestureScanner;
        }

        public void setGestureScanner(GestureDetector gestureScanner) 
        {
            this.gestureScanner = gestureScanner;
        }

	}
}
