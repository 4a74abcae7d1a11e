/*
 * Runs the app under Robolectric with native graphics so a screen can be inspected by hand. Each
 * entry point builds a real activity from the intent the engine started, lets the main looper
 * settle, prints the visible view tree with sizes and texts, and saves the rendered window as a
 * PNG. It asserts nothing, so its output is what matters.
 */
package fox.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.yongpay.PayApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.DefaultActivity;
import tech.belnevex.core.EngineStageTest;
import tech.belnevex.core.WeexActivity;

/**
 * Runs the app under Robolectric and shows a screen (README):
 * {@code -Dtest=AppRunner#start} starts the app: its launcher screen, then the entry stage's screen;
 * {@code -Dtest=AppRunner#pay -Dmerchant=NO} calls beginStartPay and opens the screen it launches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

  @Test
  public void start() throws Exception {
    // The launcher is shown before its posted startup work runs, so this screenshot shows the
    // launcher itself.
    show(Robolectric.buildActivity(DefaultActivity.class).setup().get(), "launcher");
    // The launcher's startup opens the entry stage that the central config names.
    Intent entry = EngineStageTest.awaitScreen();
    // The entry stage may open any activity class, so the class named in the intent is loaded and
    // narrowed to Activity for the builder.
    Activity screen = Robolectric.buildActivity(Class.forName(entry.getComponent().getClassName())
        .asSubclass(Activity.class), entry).setup().get();
    // The path shows which stage file the entry screen resolved to.
    System.out.println("stage " + ContextPool.sharedPool().get(screen).getPath());
    show(screen, "start");
  }

  @Test
  public void pay() throws Exception {
    // The caller's part: from a screen of the started app, it asks to pay a merchant.
    EngineStageTest.startApp();
    PayApplication.INSTANCE.beginStartPay(RuntimeEnvironment.getApplication(),
        System.getProperty("merchant", ""));
    Activity screen = Robolectric.buildActivity(WeexActivity.class, EngineStageTest.awaitScreen())
        .setup().get();
    System.out.println("stage " + ContextPool.sharedPool().get(screen).getPath()
        + "\ndata " + ContextPool.sharedPool().get(screen).getParam("data"));
    show(screen, "pay");
  }

  /**
   * Idles the main looper fifty times with 10 ms pauses, about half a second, so posted and
   * background work can reach the views before they are measured and drawn.
   */
  private static void show(Activity screen, String name) throws Exception {
    for (int i = 0; i < 50; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    View decor = screen.getWindow().getDecorView();
    System.out.println("screen " + screen.getClass().getName());
    dump(decor, "  ");
    // A window that was never laid out has zero size, and a zero-sized bitmap cannot be created,
    // so each side is at least one pixel.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1),
        Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    // The file goes under target relative to the working directory; mkdirs creates that folder on
    // the first run.
    File png = new File("target", "screen-" + name + ".png").getAbsoluteFile();
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot " + png);
  }

  /**
   * Prints one line per visible view, indented by depth; an invisible or gone view is skipped
   * together with all its children.
   */
  private static void dump(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x"
        + view.getHeight() + (view instanceof TextView ? " \"" + ((TextView) view).getText()
        + "\"" : ""));
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        dump(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
