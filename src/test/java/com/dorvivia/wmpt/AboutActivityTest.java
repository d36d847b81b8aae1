/*
 * Starts AboutActivity and checks that its version TextView holds the expected label.
 */
package com.dorvivia.wmpt;

import android.widget.TextView;

import com.dorvivia.wmpt.activity.AboutActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AboutActivityTest extends TestBase {

    /** Job 23: the app's version name is shown. */
    @Test
    public void showsVersion() {
        TextView version = (TextView) start(AboutActivity.class).findViewById(R.id.tv_version);
        // This is an exact string match, so a change to the label wording or to the version name
        // fails the test.
        assertEquals("版本 1.0", version.getText().toString());
    }
}
