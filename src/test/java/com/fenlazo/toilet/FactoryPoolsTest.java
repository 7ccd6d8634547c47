/*
 * Checks Glide's object pools: a simple pool creates through its factory when empty, keeps
 * released objects up to its size and marks them recycled until acquired again, and a list pool
 * empties lists on release.
 */
package com.fenlazo.toilet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.util.Pools;

import com.bumptech.glide.util.pool.FactoryPools;
import com.bumptech.glide.util.pool.StateVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 19: the object pools Glide takes its jobs and lists from. */
@RunWith(RobolectricTestRunner.class)
public class FactoryPoolsTest {

    static final class Job implements FactoryPools.Poolable {
        final StateVerifier verifier = StateVerifier.newInstance();

        @Override
        public StateVerifier getVerifier() {
            return verifier;
        }
    }

    @Test
    public void acquireCreatesWhenEmptyAndReleaseMarksRecycledAndKeeps() {
        // An array so the lambda can count factory calls.
        int[] created = {0};
        Pools.Pool<Job> pool = FactoryPools.simple(1, () -> {
            created[0]++;
            return new Job();
        });
        Job first = pool.acquire();
        Job second = pool.acquire();
        assertNotSame(first, second);
        // Both acquires found the pool empty, so the factory ran twice.
        assertEquals(2, created[0]);

        assertTrue(pool.release(first));
        // Size 1 is already taken by first, so second is refused.
        assertFalse(pool.release(second));
        try {
            // Release marked the verifier recycled, so this must throw IllegalStateException.
            first.verifier.throwIfRecycled();
            fail("a released job is recycled");
        } catch (IllegalStateException expected) {
        }
        assertSame(first, pool.acquire());
        // Acquire cleared the mark, and no new object was made.
        first.verifier.throwIfRecycled();
        assertEquals(2, created[0]);

        Pools.Pool<Job> shared = FactoryPools.threadSafe(2, Job::new);
        Job job = shared.acquire();
        // The thread-safe pool of size 2 gives back the same object too.
        assertTrue(shared.release(job));
        assertSame(job, shared.acquire());
    }

    @Test
    public void listsAreResetOnRelease() {
        Pools.Pool<List<String>> lists = FactoryPools.threadSafeList();
        List<String> list = lists.acquire();
        list.add("a");
        lists.release(list);
        List<String> again = lists.acquire();
        assertSame(list, again);
        // Same list, emptied by release, so old contents never reach the next user.
        assertTrue(again.isEmpty());
    }
}
