package com.ixmeno.bettingtipspro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (run only with -Dtest=AppStart): a first start of the app against the API
 * stand-in, printing what its screens show, and a screenshot of the main menu.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch(false);
        System.out.println("API: " + System.getProperty("api.url"));
        print("First screen", top().getView());
        click(top().getView().findViewById(R.id.accept));
        waitFor(() -> top() != null && top().getClass().getSimpleName().equals("MainMenuFragment"));
        print("Main menu", top().getView());
        ViewGroup drawer = (ViewGroup) activity.findViewById(R.id.menu_login).getParent();
        for (int i = 0; i < drawer.getChildCount(); i++) print("Side menu item", drawer.getChildAt(i));
        try {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/main-menu.png");
        } catch (Throwable t) {
            System.out.println("No screenshot: " + t);
        }
    }

    private static void print(String title, View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        System.out.println("== " + title + " ==" + text);
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
