package com.garvatro.citibike;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start command: launches the app as a new user would (stand-in server up, a device
 * location near Union Square, the manifest's application and launcher activity), prints what the
 * first screen shows and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHarness.prepare();
        // A device location is set before launch, so the first screen can centre on it.
        AppHarness.setLocation(AppHarness.UNION_SQUARE_LAT, AppHarness.UNION_SQUARE_LNG);
        MainActivity activity = AppHarness.launch();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== The first screen shows ==");
        print(decor);
        // Uses the decor view's laid-out size; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing real pixels relies on the class's native graphics mode.
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory; opening the stream fails if target does not exist.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved " + file.getAbsolutePath() + " ==");
    }

    private static void print(View view) {
        // isShown also checks ancestors, so a hidden group's children are skipped too.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
