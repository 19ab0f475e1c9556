package draritor.security.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;

public class AccessDecisionTest {

    private final Authentication alice = new UsernamePasswordAuthenticationToken("alice", "pass",
            AuthorityUtils.createAuthorityList("manager", "privilege-1"));

    private final DefaultAffirmativeBased decisionManager = new DefaultAffirmativeBased();

    private void assertGranted(String... attributes) {
        decisionManager.decide(alice, null, SecurityConfig.createList(attributes));
    }

    private void assertDenied(String... attributes) {
        try {
            assertGranted(attributes);
            fail("granted " + attributes[0]);
        } catch (AccessDeniedException expected) {
        }
    }

    @Test
    public void grantsOnAuthorityOrTrueExpression() {
        assertGranted("manager");
        assertGranted("other", "hasRole('privilege-1')");
        assertGranted("hasAnyRole('other','manager')");
        assertGranted("isAuthenticated()");
        assertGranted("principal.equals('alice')");
    }

    @Test
    public void deniesOnNeither() {
        assertDenied("privilege-2");
        assertDenied("Manager");
        assertDenied("hasRole('privilege-2')", "privilege-3");
        assertDenied("principal.equals('bob')");
    }

    @Test
    public void voterAbstainsOnUnsupportedAttributes() {
        DefaultAccessVoter voter = new DefaultAccessVoter();
        assertEquals(AccessDecisionVoter.ACCESS_ABSTAIN, voter.vote(alice, null, SecurityConfig.createList("(x)", "a)b(c)")));
        assertEquals(AccessDecisionVoter.ACCESS_DENIED, voter.vote(alice, null, SecurityConfig.createList("(x)", "other")));
    }
}
