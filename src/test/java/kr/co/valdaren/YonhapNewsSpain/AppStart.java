package kr.co.valdaren.YonhapNewsSpain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.valdaren.YonhapNewsSpain.activity.IntroActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.MainActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.WelcomeActivity;

/**
 * The app's start (not a test): Robolectric is its host, so IntroActivity is launched as the
 * launcher would, with the server stand-in running. It answers the notification prompt and the
 * consent popup as a user taps them, goes through start-up to MainActivity (and the tutorial a
 * first run shows), saves a picture of each screen under target/screens and prints where it is.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    /**
     * Numbers the saved pictures so file names sort in the order they were taken:
     * 01-intro-consent, 02-intro, and so on.
     */
    private int screen;

    @Test
    public void start() throws IOException {
        ActivityController<IntroActivity> intro = launch(new Intent(app, IntroActivity.class));
        save(intro.get(), latestDialog(), "intro-consent");
        // The right button gives consent. Start-up then continues on other threads and starts
        // MainActivity later.
        click(latestDialog(), R.id.bt_right);
        waitFor(() -> shadowOf(intro.get()).peekNextStartedActivity() != null);
        save(intro.get(), null, "intro");

        MainActivity main = next(intro.get(), MainActivity.class);
        save(main, null, "main");
        // This run leaves WELCOME unset, so MainActivity opens the tutorial as a first run does.
        WelcomeActivity welcome = next(main, WelcomeActivity.class);
        save(welcome, null, "welcome");
        welcome.findViewById(R.id.btn_close).performClick();
        // Closing the tutorial starts MainActivity again as a new instance.
        main = next(welcome, MainActivity.class);
        save(main, null, "main-after-tutorial");
        System.out.println("The app is on " + main.getClass().getSimpleName() + ", showing " + main.getString(R.string.app_name)
                + "; its screens are in " + new File("target/screens").getAbsolutePath());
    }

    private void save(Activity activity, Dialog dialog, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // setup() has laid the views out. Without layout, width and height are 0 and createBitmap
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Darkens the screen with translucent black, then draws the dialog window centred on
            // it.
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // ++screen makes numbering start at 01. mkdirs is needed because FileOutputStream does not
        // create folders.
        File file = new File("target/screens", String.format("%02d-%s.png", ++screen, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + file);
    }
}
