/*
 * Starts the app without consent stored, accepts consent on the first screen and waits for the
 * main menu, printing the visible text of each screen and of every side menu item to standard
 * output. It then saves PNG screenshots of the main menu and of the list that rl_1 opens. print
 * and collect walk the view tree depth-first, and screenshot renders the activity's decor view
 * into a bitmap. Each step reads top(), the fragment in the container at that moment, so the steps
 * must run in screen order.
 */
package com.ixmeno.bettingtipspro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (run only with -Dtest=AppStart): a first start of the app against the API
 * stand-in, printing what its screens show, and screenshots of the main menu and a tips list.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // No consent is stored beforehand, so the first screen is the one holding the accept
        // button clicked next.
        launch(false);
        System.out.println("API: " + System.getProperty("api.url"));
        print("First screen", top().getView());
        click(top().getView().findViewById(R.id.accept));
        // top() can be null between fragment transactions, so it is checked before reading the
        // class name.
        waitFor(() -> top() != null && top().getClass().getSimpleName().equals("MainMenuFragment"));
        print("Main menu", top().getView());
        // The side menu items are taken as the siblings of menu_login, that is, the children of
        // its parent.
        ViewGroup drawer = (ViewGroup) activity.findViewById(R.id.menu_login).getParent();
        for (int i = 0; i < drawer.getChildCount(); i++) print("Side menu item", drawer.getChildAt(i));
        screenshot("target/main-menu.png");
        click(top().getView().findViewById(R.id.rl_1));
        waitFor(() -> top().getClass().getSimpleName().equals("GamesListFragment"));
        screenshot("target/tips-list.png");
    }

    private void screenshot(String file) {
        try {
            View root = activity.getWindow().getDecorView();
            // The view is measured EXACTLY at its current size and laid out again so the tree is
            // ready to draw; a zero width or height makes createBitmap throw.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file);
        } catch (Throwable t) {
            // Catching Throwable means a failed screenshot is only printed and never fails the
            // start.
            System.out.println("No screenshot: " + t);
        }
    }

    private static void print(String title, View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        System.out.println("== " + title + " ==" + text);
    }

    private static void collect(View view, StringBuilder text) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, and each other text gets its own indented line under the "==
        // title ==" heading.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
