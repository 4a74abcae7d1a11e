package cn.lansatec.libproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.live.CwBaseLiveFragment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotLiveTest {
    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test
    public void shots() throws Exception {
        Builder.setCwLiveConfig(new CwLiveConfig().licence("x").prepareStageTimeout(5));
        shot(Robolectric.buildActivity(LiveStartActivity.class).setup().get(), "face_start");
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        shot(live, "face_live");
        Intent i = new Intent().putExtra("result_code", 714).putExtra("hack_mode", false);
        shot(Robolectric.buildActivity(LiveResultActivity.class, i).setup().get(), "face_result");
        i = new Intent().putExtra("result_code", 618).putExtra("hack_mode", true);
        shot(Robolectric.buildActivity(LiveResultActivity.class, i).setup().get(), "face_result_ok");
    }
}
