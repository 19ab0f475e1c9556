package draritor.security.userdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import draritor.security.authentication.DraritorAuthenticationProvider;
import draritor.security.util.example.CredentialExample;
import draritor.security.util.example.CredentialManagerExample;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.SystemWideSaltSource;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class UserDetailsServiceTest {

    private final FileSystemXmlApplicationContext context =
            new FileSystemXmlApplicationContext("classpath:draritor/security/util/example/security-example.xml");

    private final DraritorUserDetailsService service = context.getBean(DraritorUserDetailsService.class);

    @After
    public void close() {
        context.close();
    }

    @Test
    public void loadsUserWithManagersPrivileges() {
        DraritorUserDetails user = (DraritorUserDetails) service.loadUserByUsername("alice");
        assertEquals("example", user.getDomain());
        assertEquals(AuthorityUtils.createAuthorityList("manager", "privilege-1"),
                new ArrayList<GrantedAuthority>(user.getAuthorities()));
        assertTrue(user.isCredentialsNonExpired());
    }

    @Test
    public void domainBeforeBackslashReplacesDefaultDomain() {
        assertEquals("bob", service.loadUserByUsername("example\\bob").getUsername());
        try {
            service.getCredentialOnly("other\\bob");
            fail();
        } catch (UsernameNotFoundException e) {
            assertEquals("the manager's own exception", "No credential other\\bob", e.getCause().getMessage());
        }
    }

    @Test
    public void lazyAuthoritiesLoadOnlyAfterAuthentication() {
        service.setLazyAuthFetch(true);
        Collection<GrantedAuthority> before = service.loadUserByUsername("alice").getAuthorities();
        assertEquals(Collections.singletonList(DraritorUserDetailsService.EMPTY_AUTHORITY),
                new ArrayList<GrantedAuthority>(before));

        Object principal = context.getBean(AuthenticationManager.class)
                .authenticate(new UsernamePasswordAuthenticationToken("alice", "alice-pass")).getPrincipal();
        assertTrue(principal instanceof DraritorUserDetailsLazy);
        assertEquals(AuthorityUtils.createAuthorityList("manager", "privilege-1"),
                new ArrayList<GrantedAuthority>(((DraritorUserDetailsLazy) principal).getAuthorities()));
    }

    @Test
    public void notExpiredFalseGivesExpiredCredentials() {
        assertFalse(service.loadUserByUsername("alice", false).isCredentialsNonExpired());
    }

    @Test
    public void needsDefaultDomainAndCredentialManager() throws Exception {
        DraritorUserDetailsService incomplete = new DraritorUserDetailsService();
        incomplete.setCredentialManager(new CredentialManagerExample());
        try {
            incomplete.afterPropertiesSet();
            fail("no default domain");
        } catch (IllegalArgumentException expected) {
        }
        incomplete = new DraritorUserDetailsService();
        incomplete.setDefaultDomain("example");
        try {
            incomplete.afterPropertiesSet();
            fail("no credential manager");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void exampleManagerServesAnyUser() {
        DraritorUserDetailsService exampleService = new DraritorUserDetailsService();
        exampleService.setDefaultDomain("example");
        exampleService.setCredentialManager(new CredentialManagerExample());
        assertEquals(AuthorityUtils.createAuthorityList("manager", "privilege-1", "privilege-2"),
                new ArrayList<GrantedAuthority>(exampleService.loadUserByUsername("anyone").getAuthorities()));

        DraritorAuthenticationProvider provider = new DraritorAuthenticationProvider();
        provider.setUserDetailsService(exampleService);
        SystemWideSaltSource salt = new SystemWideSaltSource();
        salt.setSystemWideSalt("example-salt");
        provider.setSalt(salt);
        try {
            provider.authenticate(new UsernamePasswordAuthenticationToken("anyone", "wrong"));
            fail();
        } catch (BadCredentialsException expected) {
        }
    }

    @Test
    public void exampleCredentialsBuiltConcurrentlyKeepTheirAccessWindow() throws Exception {
        final CredentialExample first = new CredentialExample();
        final AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 2000; i++) {
                    CredentialExample credential = new CredentialExample();
                    if (!first.getAccessTimeMonStart().equals(credential.getAccessTimeMonStart())
                            || !first.getAccessTimeMonEnd().equals(credential.getAccessTimeMonEnd())) {
                        wrong.incrementAndGet();
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(0, wrong.get());
    }
}
