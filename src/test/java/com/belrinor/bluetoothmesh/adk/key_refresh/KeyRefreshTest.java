/*
 * Runs a key refresh on the fixture's subnet and group and checks, through the subnet, the group
 * and ExportKeys, which keys the stack holds afterwards. The refresh helper builds each procedure
 * from the same subnet, group set and empty blacklist, and Result counts successes and keeps the
 * last error. One test lets the procedure finish. The other suspends it, checks that the old and
 * the new net key are both exported, shows that a second start is refused with code 5 while the
 * first is suspended, then resumes and expects exactly one success.
 */
package com.belrinor.bluetoothmesh.adk.key_refresh;

import static com.belrinor.bluetoothmesh.adk.MeshImportTestFixture.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.MeshImportTestFixture;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.export_data.ExportKeys;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Key refresh: KeyRefresh, KeyRefreshAdapter, adk_low KeyRefresh and the stand-in's
 * phases, back to KeyRefreshCallback; the subnet's and the group's keys are read from the stack.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyRefreshTest {
    private MeshImportTestFixture fx;

    @Before
    public void setUp() throws Exception {
        // A new fixture for each test, so each refresh starts from the fixture's original keys.
        fx = new MeshImportTestFixture(2);
    }

    @After
    public void tearDown() throws Exception {
        // Removes the fixture after each test.
        fx.remove();
    }

    /**
     * successes is a count rather than a flag, so a test can check that completion was reported
     * exactly once.
     */
    static final class Result implements KeyRefreshCallback {
        int successes;
        ErrorType error;

        @Override
        public void success() {
            successes++;
        }

        @Override
        public void error(ErrorType errorType) {
            error = errorType;
        }
    }

    /**
     * The group set holds only fx.group, whose app key is the one checked after the refresh; the
     * blacklist is empty.
     */
    private KeyRefresh refresh(Result result) {
        return new KeyRefresh.Builder(fx.subnet, result)
                .setGroups(Collections.<Group>singleton(fx.group))
                .setBlacklist(Collections.<Node>emptySet())
                .build();
    }

    @Test
    public void refreshReplacesTheNetworkAndApplicationKeys() {
        // Precondition: before the refresh, the subnet still holds the fixture's own net key.
        assertArrayEquals(fx.netKey, fx.subnet.getNetKey().getKey());
        Result result = new Result();
        refresh(result).start();
        idle();

        assertEquals(1, result.successes);
        assertNull(result.error);
        byte[] netKey = fx.subnet.getNetKey().getKey();
        byte[] appKey = fx.group.getAppKey().getKey();
        assertEquals(16, netKey.length);
        // The new net key is 16 bytes and differs from the original; the app key must also differ.
        assertFalse(Arrays.equals(fx.netKey, netKey));
        assertFalse(Arrays.equals(fx.appKey, appKey));
        // Phase 3 revokes the old keys.
        assertNull(fx.subnet.getNetKey().getOldKey());
        assertNull(fx.group.getAppKey().getOldKey());
    }

    @Test
    public void suspendedRefreshRefusesANewStartAndCompletesOnResume() throws Exception {
        Result first = new Result();
        KeyRefresh refresh = refresh(first);
        refresh.start();
        // Suspended before idle() lets the procedure run, so no success is reported yet.
        refresh.suspend();
        idle();
        assertEquals(0, first.successes);
        // Until the procedure completes, both keys are held, and exported.
        JSONObject net = new JSONObject(new ExportKeys(Collections.singleton(fx.network)).export())
                .getJSONArray("netKeys").getJSONObject(0);
        assertEquals(Utils.convertByteToNoSpacesHex(fx.netKey), net.getString("oldValue"));
        assertEquals(Utils.convertByteToNoSpacesHex(fx.subnet.getNetKey().getKey()), net.getString("value"));

        // The stack still holds the suspended procedure: a new start is in the wrong state (5).
        Result second = new Result();
        // A second procedure on the same subnet, started while the first is suspended.
        refresh(second).start();
        idle();
        assertEquals(ErrorType.TYPE.API_ERROR, second.error.getType());
        assertEquals(Integer.valueOf(5), second.error.getErrorCode());
        assertEquals(0, second.successes);

        // Resuming completes the first procedure: one success, and the export no longer has
        // oldValue.
        refresh.resume();
        idle();
        assertEquals(1, first.successes);
        assertFalse(new JSONObject(new ExportKeys(Collections.singleton(fx.network)).export())
                .getJSONArray("netKeys").getJSONObject(0).has("oldValue"));
    }
}
