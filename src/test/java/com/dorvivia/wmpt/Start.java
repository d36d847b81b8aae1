/*
 * Launches MainActivity and polls until the home screen's FlowLayout has at least one child. It
 * then prints the server's base URL and walks the window's view tree depth-first, printing every
 * visible TextView that has text.
 */
package com.dorvivia.wmpt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.MainActivity;
import com.dorvivia.wmpt.view.FlowLayout;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * The README's start command: launches MainActivity against the stand-in server and prints the
 * texts that the home screen shows once its categories have loaded.
 */
public class Start extends TestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = start(MainActivity.class);
        final FlowLayout entrances = (FlowLayout) activity.findViewById(R.id.index_flow_layout);
        // The flow layout is filled by an asynchronous request, so printing at once would show the
        // screen before its entries arrive. waitFor fails after 10 s if no entry ever comes.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return entrances.getChildCount() > 0;
            }
        });
        System.out.println("wmpt is running against " + server.baseUrl() + "; the home screen shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here skips the view's children too, matching how a hidden parent hides its
        // whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
