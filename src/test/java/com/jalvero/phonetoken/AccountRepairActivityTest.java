/*
 * Robolectric smoke test that AccountRepairActivity starts and puts a layout into its content
 * frame.
 */
package com.jalvero.phonetoken;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountRepairActivityTest {

    @Test
    public void opensWithItsOwnLayout() {
        AccountRepairActivity activity = Robolectric.setupActivity(AccountRepairActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNotNull(content);
        // A child under android.R.id.content shows that setContentView ran with some layout.
        assertTrue(content.getChildCount() > 0);
    }
}
