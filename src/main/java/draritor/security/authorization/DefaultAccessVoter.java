package draritor.security.authorization;

import java.util.Collection;

import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.expression.SecurityExpressionRoot;
import org.springframework.security.authentication.AuthenticationTrustResolverImpl;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

/**
 * Description: Provide expression handling to calculate role restriction.
 */

public class DefaultAccessVoter implements AccessDecisionVoter {

    /**
     * @see org.springframework.security.access.AccessDecisionVoter#supports(org.springframework.security.access.ConfigAttribute)
     */
    @Override
    public boolean supports(ConfigAttribute attribute) {
        // An attribute counts as an expression either by its toString() form or by getAttribute().
        // One whose getAttribute() is null is supported only through its toString() form.
        return isExpression(attribute) || isExpression(attribute.getAttribute()) || isPlain(attribute.getAttribute());
    }

    /**
     * @see org.springframework.security.access.AccessDecisionVoter#supports(java.lang.Class)
     */
    @Override
    public boolean supports(Class<?> clazz) {
        // Votes on every kind of secured object.
        return true;
    }

    /**
     * @see org.springframework.security.access.AccessDecisionVoter#vote(org.springframework.security.core.Authentication, java.lang.Object, java.util.Collection)
     */
    @Override
    public int vote(Authentication authentication, Object object, Collection<ConfigAttribute> attributes) {
        SpelExpressionParser parser = new SpelExpressionParser();
        SecurityExpressionRoot expressionRoot = new DefaultSecurityExpressionRoot(authentication);

        int result = AccessDecisionVoter.ACCESS_ABSTAIN;

        for (ConfigAttribute attribute : attributes) {
            if (this.supports(attribute)) {
                // Once any supported attribute is seen, the default becomes DENIED. The first
                // granting attribute returns at once, and a list with only unsupported attributes
                // abstains.
                result = ACCESS_DENIED;
                if (isExpression(attribute)) {
                    // Evaluates the toString() form, not getAttribute(), against the expression
                    // root.
                    if (parser.parseExpression(String.valueOf(attribute)).getValue(expressionRoot, boolean.class)) {
                        return ACCESS_GRANTED;
                    }
                } else {
                    String value = attribute.getAttribute();
                    if (isExpression(value)) {
                        if (parser.parseExpression(value).getValue(expressionRoot, boolean.class)) {
                            return ACCESS_GRANTED;
                        }
                    } else {
                        Collection<GrantedAuthority> authorities = authentication.getAuthorities();
                        for (GrantedAuthority authority : authorities) {
                            // Exact, case-sensitive match on the untrimmed value, although isPlain
                            // trims before deciding. For example, " sa_admin" does not match
                            // "sa_admin".
                            if (attribute.getAttribute().equals(authority.getAuthority())) {
                                return ACCESS_GRANTED;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /** This class is used to allow to get principal in expression. */
    public static class DefaultSecurityExpressionRoot extends SecurityExpressionRoot {
        public DefaultSecurityExpressionRoot(Authentication authentication) {
            super(authentication);
            // Needed so expressions such as isAnonymous() or isRememberMe() can classify the
            // token.
            this.setTrustResolver(new AuthenticationTrustResolverImpl());
        }
    }

    /**
     * Simple check for role-like expression.
     *
     * @param ca the config attribute.
     * @return true if the attribute is in role-like expression, i.e. "role(sa_admin)"
     */
    protected boolean isExpression(ConfigAttribute ca) {
        return isExpression(String.valueOf(ca));
    }

    /**
     * Simple check for role-like expression.
     *
     * @param attribute the config attribute.
     * @return true if the attribute is in role-like expression, i.e. "role(sa_admin)"
     */
    protected boolean isExpression(String attribute) {
        if (attribute == null) {
            return false;
        }

        attribute = attribute.trim();

        if (attribute.length() == 0) {
            return false;
        }

        int openP = attribute.indexOf('(');
        int closeP = attribute.indexOf(')');

        // A name must come before '(' so "(x)" is rejected. Only the first '(' and first ')' are
        // compared, so "a)b(c)" is rejected too.
        return openP > 0 && closeP > openP;
    }

    /**
     * Simple check for plain attribute.
     *
     * @param attribute the config attribute.
     * @return true if the attribute is not empty and contains no parentheses, i.e. "sa_admin"
     */
    protected boolean isPlain(String attribute) {
        if (attribute == null) {
            return false;
        }

        attribute = attribute.trim();

        if (attribute.length() == 0) {
            return false;
        }

        // Any parenthesis makes a value non-plain. For example, "(x)" is neither plain nor an
        // expression, so it is not supported.
        return attribute.indexOf('(') == -1 && attribute.indexOf(')') == -1;
    }

}
