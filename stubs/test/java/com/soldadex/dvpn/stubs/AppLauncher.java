/*
 * Start command of the app: runs BackendReplacement (standing in for the backend and the IP
 * lookup) and launches MainActivity under Robolectric, then prints the texts on screen and saves
 * a picture of the home screen to target/app-home.png.
 */
package com.soldadex.dvpn.stubs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldadex.dvpn.MainActivity;
import com.soldadex.dvpn.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class AppLauncher {

    public static void main(String[] args) throws Exception {
        BackendReplacement backend = BackendReplacement.start(Paths.get(args.length > 0 ? args[0] : "stubs/app_data.json"));
        backend.verbose = true;
        Result result = JUnitCore.runClasses(LaunchRun.class);
        for (Failure failure : result.getFailures())
            System.out.println("Launch failed: " + failure.getTrace());
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = MainApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class LaunchRun {

        @Test
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(context, "com.soldadex.dvpn.MainActivity");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            Fragment home = null;
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end && (home == null || home.getView() == null || !home.getView().isAttachedToWindow())) {
                step();
                home = activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
            }
            // a little more time for layout and the flag and banner images
            for (int i = 0; i < 10; i++)
                step();
            View decor = activity.getWindow().getDecorView();
            System.out.println("Texts on screen:");
            printTexts(decor);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("Texts in dialog:");
                    printTexts(dialog.getWindow().getDecorView());
                }
            }
            if (decor.getWidth() == 0) {
                decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 1080, 1920);
            }
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/app-home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/app-home.png");
            Assert.assertNotNull("HomeFragment was not shown within 30 s", home);
        }

        private static void step() throws InterruptedException {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        private static void printTexts(View view) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
                System.out.println("  " + ((TextView) view).getText());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
