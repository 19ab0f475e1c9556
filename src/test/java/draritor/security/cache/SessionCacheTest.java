package draritor.security.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;

public class SessionCacheTest {

    private static final long HOUR = 3600 * 1000L;

    private final UserCache users = UserCache.getInstance();

    private final AddressCache addresses = AddressCache.getInstance();

    @After
    public void clear() {
        users.releaseAllUsers();
        addresses.releaseAllAddresses();
    }

    @Test
    public void userCacheAllowsOneSessionPerUserUntilTimeout() throws Exception {
        UUID user = UUID.randomUUID();
        assertTrue(users.checkAvailability(user, "s1", HOUR));
        assertTrue(users.addUser(user, "s1"));
        assertFalse(users.addUser(user, "s2"));
        assertFalse(users.checkAvailability(user, "s2", HOUR));

        Thread.sleep(60);
        users.updateUser(user, "s2");
        assertTrue("not updated by another session", users.checkAvailability(user, "s2", 50));
        assertTrue("released by the timeout", users.addUser(user, "s1"));

        Thread.sleep(60);
        users.updateUser(user, "s1");
        assertFalse("updated", users.checkAvailability(user, "s2", 50));
    }

    @Test
    public void userCacheRemovesOnlyMatchingSessionAndReleases() {
        UUID user = UUID.randomUUID();
        UUID other = UUID.randomUUID();
        users.addUser(user, "s1");
        assertFalse(users.removeUser(user, "s2"));
        assertTrue(users.removeUser(user, "s1"));
        assertTrue(users.addUser(user, "s1"));
        assertTrue(users.releaseUser(user));
        assertFalse(users.releaseUser(user));

        users.addUser(user, "s1");
        users.addUser(other, "s2");
        users.releaseAllUsers();
        assertTrue(users.checkAvailability(user, "s3", HOUR));
        assertTrue(users.checkAvailability(other, "s3", HOUR));
    }

    @Test
    public void addressCacheAllowsOneSessionPerAddressUntilTimeout() throws Exception {
        String address = "192.0.2.1";
        assertTrue(addresses.checkAvailability(address, "s1", HOUR));
        assertTrue(addresses.addAddress(address, "s1"));
        assertFalse(addresses.addAddress(address, "s2"));
        assertFalse(addresses.checkAvailability(address, "s2", HOUR));

        Thread.sleep(60);
        addresses.updateAddress(address, "s2");
        assertTrue("not updated by another session", addresses.checkAvailability(address, "s2", 50));
        assertTrue("released by the timeout", addresses.addAddress(address, "s1"));

        Thread.sleep(60);
        addresses.updateAddress(address, "s1");
        assertFalse("updated", addresses.checkAvailability(address, "s2", 50));
    }

    @Test
    public void addressCacheRemovesOnlyMatchingSessionAndReleases() {
        String address = "192.0.2.1";
        addresses.addAddress(address, "s1");
        assertFalse(addresses.removeAddress(address, "s2"));
        assertTrue(addresses.removeAddress(address, "s1"));
        assertTrue(addresses.addAddress(address, "s1"));
        assertTrue(addresses.releaseAddress(address));
        assertFalse(addresses.releaseAddress(address));

        addresses.addAddress(address, "s1");
        addresses.addAddress("192.0.2.2", "s2");
        addresses.releaseAllAddresses();
        assertTrue(addresses.checkAvailability(address, "s3", HOUR));
        assertTrue(addresses.checkAvailability("192.0.2.2", "s3", HOUR));
    }

    @Test
    public void concurrentAddsKeepEveryUserAndAddress() throws Exception {
        final UUID[][] ids = new UUID[4][5000];
        Thread[] threads = new Thread[ids.length];
        for (int t = 0; t < threads.length; t++) {
            final UUID[] own = ids[t];
            threads[t] = new Thread(() -> {
                for (int i = 0; i < own.length; i++) {
                    own[i] = UUID.randomUUID();
                    users.addUser(own[i], "s1");
                    addresses.addAddress(own[i].toString(), "s1");
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        int lost = 0;
        for (UUID[] own : ids) {
            for (UUID id : own) {
                lost += (users.releaseUser(id) ? 0 : 1) + (addresses.releaseAddress(id.toString()) ? 0 : 1);
            }
        }
        assertEquals(0, lost);
    }
}
