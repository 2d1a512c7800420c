package com.taltazo.manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TmpSmokeTest {
    @Test
    public void resources() {
        assertEquals("Router Manager", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        new android.support.v7.widget.AppCompatTextView(RuntimeEnvironment.getApplication());
    }
}
