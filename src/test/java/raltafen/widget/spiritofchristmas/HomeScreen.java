/*
 * Renders the settings screen and one freshly placed widget of each provider with native graphics,
 * then saves each render as a PNG. start opens the launcher activity and moves the tab labels to
 * where Android draws them. It then hands each root view to write, which forces a size, lays the
 * view out, draws it into a bitmap and compresses that bitmap to a file.
 */
package raltafen.widget.spiritofchristmas;

import android.app.Activity;
import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a home screen would: opens the launcher activity, places one widget of each
 * kind, and writes what each shows to target/*.png.
 * Run: mvn test -Dtest=HomeScreen -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.buildActivity(SpiritofChristmasWidgetConfigure.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        // Robolectric's TabHost puts the tab labels on the TabHost itself; Android puts them in the TabWidget.
        TabHost host = ((TabActivity) screen).getTabHost();
        // The first child stays in place. Removing a child shifts the rest down, so index 1 is
        // read again until only one child remains.
        while (host.getChildCount() > 1) {
            View label = host.getChildAt(1);
            host.removeView(label);
            host.getTabWidget().addView(label);
        }
        // Selects the first tab only after the labels sit in the TabWidget, so the saved image
        // shows it as the current tab.
        host.getTabWidget().setCurrentTab(0);
        write(screen.getWindow().getDecorView(), "settings");
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        write(shadowOf(manager).getViewFor(shadowOf(manager).createWidget(
                SpiritOfChristmasWidget.class, R.layout.app_widget_static)), "christmas-widget");
        write(shadowOf(manager).getViewFor(shadowOf(manager).createWidget(
                SpiritOfNewYearWidget.class, R.layout.app_widget_static)), "newyear-widget");
    }

    private static void write(View view, String name) throws Exception {
        // A view that was never laid out reports zero width, so 300 pixels is used, and a zero
        // height takes that width. A widget is therefore drawn 300 by 300.
        int size = view.getWidth() == 0 ? 300 : view.getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight() == 0 ? size : view.getHeight(), View.MeasureSpec.EXACTLY));
        // The bitmap takes its size from this layout, so measure and layout must come first;
        // createBitmap rejects a zero width or height.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream creates no missing
        // parent directories, so target must already exist.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
