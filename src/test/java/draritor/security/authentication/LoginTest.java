package draritor.security.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import draritor.entity.api.manager.CredentialManager;
import draritor.security.userdetails.DraritorUserDetails;
import draritor.security.userdetails.DraritorUserDetailsService;

import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.SystemWideSaltSource;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * Logins through the example's context: a ProviderManager with DraritorAuthenticationProvider, whose
 * user details service reaches the entity API's credential manager through the proxy.
 */
public class LoginTest {

    private final FileSystemXmlApplicationContext context =
            new FileSystemXmlApplicationContext("classpath:draritor/security/util/example/security-example.xml");

    private final AuthenticationManager manager = context.getBean("authenticationManager", AuthenticationManager.class);

    private final CredentialManager entities = context.getBean(CredentialManager.class);

    @After
    public void close() {
        context.close();
    }

    private Authentication login(String username, String password) {
        return manager.authenticate(new UsernamePasswordAuthenticationToken(username, password));
    }

    private AuthenticationException refused(String username, String password) {
        try {
            login(username, password);
        } catch (AuthenticationException e) {
            return e;
        }
        throw new AssertionError(username + " logged in");
    }

    private int lockoutCount(String username) throws Exception {
        return entities.getLockoutCount(entities.getCredential("example", username).getNodeId());
    }

    @Test
    public void rightPasswordGetsTheCredentialsPrivileges() {
        Authentication authentication = login("alice", "alice-pass");
        assertEquals("alice", authentication.getName());
        assertEquals(AuthorityUtils.createAuthorityList("manager", "privilege-1"), authentication.getAuthorities());
        assertEquals("example", ((DraritorUserDetails) authentication.getPrincipal()).getDomain());
    }

    @Test
    public void wrongPasswordsCountUpToLockoutAndRightOneResets() throws Exception {
        assertTrue(refused("bob", "wrong") instanceof BadCredentialsException);
        assertEquals(1, lockoutCount("bob"));
        assertNotNull(entities.getCredential("example", "bob").getLastAuthFailure());
        login("bob", "bob-pass");
        assertEquals(0, lockoutCount("bob"));

        for (int i = 0; i < 3; i++) {
            assertTrue(refused("bob", "wrong") instanceof BadCredentialsException);
        }
        assertEquals(3, lockoutCount("bob"));
        assertTrue(refused("bob", "bob-pass") instanceof LockedException);
    }

    @Test
    public void unknownUserIsRefused() {
        assertTrue(refused("nobody", "alice-pass") instanceof BadCredentialsException);
    }

    @Test
    public void loginOutsideAccessWindowIsRefusedAfterLockoutReset() throws Exception {
        refused("carol", "wrong");
        assertEquals(1, lockoutCount("carol"));
        AuthenticationException e = refused("carol", "carol-pass");
        assertTrue(e instanceof BadCredentialsException);
        assertEquals("Access is not allowed at this time.", e.getMessage());
        assertEquals(0, lockoutCount("carol"));
    }

    @Test
    public void expiredPasswordIsRefused() throws Exception {
        entities.getCredential("example", "alice").setPasswordExpiry(new Date(System.currentTimeMillis() - 1000));
        assertTrue(refused("alice", "alice-pass") instanceof CredentialsExpiredException);
    }

    @Test
    public void tokenWithoutCredentialsIsRefusedWithoutLockoutReset() throws Exception {
        DraritorAuthenticationProvider provider = context.getBean(DraritorAuthenticationProvider.class);
        UUID bob = entities.getCredential("example", "bob").getNodeId();
        entities.incrementLockoutCount(bob);
        DraritorUserDetails user = (DraritorUserDetails) provider.getUserDetailsService().loadUserByUsername("bob");
        try {
            provider.additionalAuthenticationChecks(user, new UsernamePasswordAuthenticationToken("bob", null));
            fail();
        } catch (BadCredentialsException expected) {
            assertEquals(1, entities.getLockoutCount(bob));
        }
    }

    @Test
    public void providerNeedsSaltAndUserDetailsService() throws Exception {
        DraritorAuthenticationProvider provider = new DraritorAuthenticationProvider();
        provider.setUserDetailsService(new DraritorUserDetailsService());
        try {
            provider.afterPropertiesSet();
            fail("no salt");
        } catch (IllegalArgumentException expected) {
        }
        provider = new DraritorAuthenticationProvider();
        SystemWideSaltSource salt = new SystemWideSaltSource();
        salt.setSystemWideSalt("salt");
        provider.setSalt(salt);
        try {
            provider.afterPropertiesSet();
            fail("no user details service");
        } catch (IllegalArgumentException expected) {
        }
    }
}
