/*
 * Runs MetaDataTask with no reachable server and waits until its listener is called with null.
 */
package com.selrania.doron.nirvana;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetaDataTaskTest {

    @Test
    public void theListenerHearsTheStoryVersionOrNullWhenTheServerIsOutOfReach() throws Exception {
        // The slot starts non-null, so the wait ends only once the listener has really written
        // null.
        String[] heard = {"nothing yet"};
        new MetaDataTask(RuntimeEnvironment.getApplication(), version -> heard[0] = version).execute();
        Waits.until(() -> heard[0] == null);
    }
}
