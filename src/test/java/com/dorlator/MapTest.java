/*
 * Exercises the map screen. Its content view is a ScrollableImageView holding a 1200 by 1600
 * image. Dragging moves the visible source rectangle opposite to the finger and clamps it to the
 * image edges. A fast swipe flings the rectangle back to the top-left corner as frames are drawn.
 */
package com.dorlator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class MapTest extends Screens {

  void drag(Activity map, float fromX, float fromY, float toX, float toY) {
    // Event times are 0, 10 and 2000 ms, so the finger rests almost two seconds before lifting;
    // the exact rectangles asserted after each drag show no fling follows.
    map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
    map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
    map.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, toX, toY, 0));
    idle();
  }

  @Test
  public void theMapShowsThePictureAndScrollsWithinItsEdges() {
    Activity menu = mainMenu();
    click(menu, R.id.viewMapButton);
    MapActivity map = (MapActivity) start(shadowOf(menu).getNextStartedActivity());
    MapActivity.ScrollableImageView view = map.scrollImageView;
    assertSame(view, ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0));
    assertEquals(1200, view.image.getWidth());
    assertEquals(1600, view.image.getHeight());
    int width = view.maxWidth;
    int height = view.maxHeight;

    // Moving the finger left and up shows more of the picture to the right and below.
    drag(map, 200, 300, 100, 150);
    // The finger moved by (-100, -150), so the window moves by (+100, +150) from its top-left
    // start.
    assertEquals(new Rect(100, 150, 100 + width, 150 + height), view.srcRect);
    drag(map, 100, 100, 300, 400);
    // Moving the finger by (+200, +300) from (100, 150) would put the window at (-100, -150); it
    // is clamped at (0, 0) instead.
    assertEquals(new Rect(0, 0, width, height), view.srcRect);
    // Twenty drags of (-300, -400) move far beyond 1200 by 1600, so the window ends pinned at the
    // bottom-right edge.
    for (int i = 0; i < 20; i++) {
      drag(map, 300, 400, 0, 0);
    }
    assertEquals(new Rect(1200 - width, 1600 - height, 1200, 1600), view.srcRect);

    // A quick swipe right and down from the middle flings the window back to the top-left corner.
    drag(map, 0, 0, 500, 700);
    // Four events 10 ms apart, each 20 px further right and down, make a fast move that ends in a
    // fling.
    for (int i = 0; i <= 3; i++) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      map.dispatchTouchEvent(MotionEvent.obtain(3000, 3000 + 10 * i, action, 20 * i, 20 * i, 0));
    }
    Canvas screen = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    // Advances the clock 16 ms before each of 200 draws, 3.2 s in all, so the fling can run its
    // course before the rectangle is checked.
    for (int frame = 0; frame < 200; frame++) {
      ShadowSystemClock.advanceBy(Duration.ofMillis(16));
      map.getWindow().getDecorView().draw(screen);
    }
    assertEquals(new Rect(0, 0, width, height), view.srcRect);
  }
}
