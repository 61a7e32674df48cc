/*
 * Resolves the launcher activity through the package manager rather than by its class name. It
 * then checks that this is DrawerRootActivity_, that the display reads 0.00, that the drawer holds
 * the easy-modes entry, and that the "LicenseFail" dialog is showing. The output is printed before
 * the assertions, so it appears even when one of them fails.
 */
package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README: mvn -B test -Dtest=StartTest): starts the manifest's MAIN/LAUNCHER activity in
 * Robolectric, prints what the screen shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartTest {
    @Test
    public void startsTheLauncherWithCalculatorAndLicenceDialog() throws Exception {
        // reset comes before the build so the start does not carry state from earlier tests.
        TestApp.reset();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits resolution to this app's own launcher entry.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Idling runs posted work, such as showing the licence dialog, before the screen is read.
        ShadowLooper.idleMainLooper();

        String display = TestApp.display(activity);
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.leftDrawerList)).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < drawer.getCount(); i++) {
            // Enabled drawer items are indented by two spaces in the printout, and disabled ones
            // are not.
            titles.append(drawer.isEnabled(i) ? "  " : "").append(drawer.getItem(i)).append('\n');
        }
        DialogFragment licence = (DialogFragment) ((DrawerRootActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("LicenseFail");
        AlertDialog dialog = (AlertDialog) licence.getDialog();
        // The title view is found by the platform id name "alertTitle" in the android package.
        String dialogTitle = ((android.widget.TextView) dialog.findViewById(
                activity.getResources().getIdentifier("alertTitle", "id", "android"))).getText().toString();

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        // Translucent black dims the screen underneath, as behind a dialog. Drawing depends on the
        // class's native graphics mode.
        canvas.drawColor(0x99000000);
        View dialogView = dialog.getWindow().getDecorView();
        // Centres the dialog. For example, a 1000 px wide dialog on a 1233 px wide screen is
        // shifted (1233 - 1000)/2 = 116.5 px.
        canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
        dialogView.draw(canvas);
        File png = new File("target/start.png");
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Started " + launcher.activityInfo.name + "\nDisplay: " + display
                + "\nDrawer:\n" + titles + "Dialog: " + dialogTitle + "\nPicture: " + png.getAbsolutePath());
        assertEquals(DrawerRootActivity_.class.getName(), launcher.activityInfo.name);
        assertEquals("0.00", display);
        assertTrue(titles.toString().contains(activity.getString(R.string.drawer_easymodes)));
        assertTrue(dialog.isShowing());
    }
}
