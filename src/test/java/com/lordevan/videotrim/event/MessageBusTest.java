/*
 * Checks under Robolectric that the running application is App, that App.getContext() returns that
 * same application, and that the static handler list in MessageBus ends with the two app handlers.
 */
package com.lordevan.videotrim.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordevan.video.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {
    @Test
    public void appRegistersTheHandlersAndErrorsReachThem() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals(RuntimeEnvironment.getApplication(), App.getContext());
        Field field = MessageBus.class.getDeclaredField("handlers");
        field.setAccessible(true);
        // get(null) works because handlers is a static field; the list needs at least two entries,
        // or get(size - 2) throws.
        List<?> handlers = (List<?>) field.get(null);
        // Only the last two positions are checked, in this order, so any handlers registered
        // earlier are ignored.
        assertTrue(handlers.get(handlers.size() - 2) instanceof PrimaryEventHandler);
        assertTrue(handlers.get(handlers.size() - 1) instanceof SecondaryEventHandler);
        // No assertion follows, so this only shows that report() completes without throwing once
        // the handlers are registered.
        ErrorReporter.report();
    }
}
