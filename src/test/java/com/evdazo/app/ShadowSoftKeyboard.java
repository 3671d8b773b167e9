package com.evdazo.app;

import android.graphics.Rect;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The device's part in the soft keyboard: the window's visible frame leaves out the pixels that
 * a test says the keyboard covers (none unless it says so).
 */
@Implements(ViewGroup.class)
public class ShadowSoftKeyboard extends ShadowViewGroup {
    public static int covered;

    @Implementation
    @Override
    protected void getWindowVisibleDisplayFrame(Rect frame) {
        super.getWindowVisibleDisplayFrame(frame);
        frame.bottom -= covered;
    }
}
