/*
 * Runs the activity the manifest names as launcher for package com.dorlator.lirr and prints in
 * brackets the label of each view beside its first button. It then draws the whole window into a
 * PNG file. It asserts nothing, so it fails only where a step throws.
 */
package com.dorlator;


import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher activity that the manifest declares, prints its buttons' texts and
 * writes a picture of its screen to target/main.png. Run it with: mvn test -Dtest=ShowMainScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMainScreen {

  @Test
  public void show() throws Exception {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.dorlator.lirr");
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    // Every child of the first button's parent is cast to Button, so a non-button there throws.
    ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.button1).getParent();
    for (int i = 0; i < buttons.getChildCount(); i++) {
      System.out.println("[" + ((Button) buttons.getChildAt(i)).getText() + "]");
    }
    View screen = activity.getWindow().getDecorView();
    // The bitmap takes the decor view's size as laid out by setup().
    Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(picture));
    // The path is relative to the working directory, so target/ is the Maven build folder when run
    // from the project root; PNG is lossless, so quality 100 has no effect.
    try (FileOutputStream out = new FileOutputStream("target/main.png")) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen written to target/main.png");
  }
}
