/*
 * Loads pages of system messages from SystemMessageManager and checks read-state tracking and the
 * new-message flag. load stores each callback's message list and more-flag as two consecutive
 * entries in pages, then pumps until both arrive. So pages.get(0) is the list and pages.get(1) the
 * flag, and pages must be cleared between loads.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** System messages come a page at a time; read state and the new-message flag stay. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessagePagingTest {

    private final List<Object> pages = new ArrayList<Object>();

    /** Lets the server's reply arrive on the main looper. */
    private static void pump() {
        // Runs the posted callbacks, then sleeps so background replies can be posted for the next
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void load(SystemMessageManager manager, int page) {
        manager.loadMessages(page, new SystemMessageManager.MessagesCallback() {
            @Override
            public void onLoaded(List<SystemMessage> messages, boolean more) {
                pages.add(messages);
                pages.add(more);
            }
        });
        for (int i = 0; i < 100 && pages.size() < 2; i++) {
            pump();
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void pagesAndReadState() {
        Context context = RuntimeEnvironment.getApplication();
        SystemMessageManager manager = SystemMessageManager.getInstance(context);
        // Pages are zero-based here: page 0 gives 10 messages with more set, and page 2 gives the
        // last 3 and ends the list.
        load(manager, 0);
        List<SystemMessage> first = (List<SystemMessage>) pages.get(0);
        assertEquals(10, first.size());
        assertEquals("m1", first.get(0).id);
        assertEquals(true, pages.get(1));
        pages.clear();
        load(manager, 2);
        assertEquals(3, ((List<SystemMessage>) pages.get(0)).size());
        assertEquals(false, pages.get(1));

        assertEquals("7", first.get(3).getExtra("slot"));
        assertFalse(manager.isRead("m2"));
        manager.markRead(Collections.singleton("m2"));
        assertTrue(manager.isRead("m2"));

        // checkNewMessages answers asynchronously, so the flag is polled until it turns true.
        manager.checkNewMessages();
        for (int i = 0; i < 100 && !manager.hasUnreadMessage(); i++) {
            pump();
        }
        assertTrue(manager.hasUnreadMessage());
    }
}
