package draritor.security.authorization;

import java.util.ArrayList;

import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.vote.AffirmativeBased;

/**
 * Description: Wrapper class that will replace the current default AffirmativeBased configuration, replacing it
 * with {@link DefaultAccessVoter}.
 */

public class DefaultAffirmativeBased extends AffirmativeBased {

    public DefaultAffirmativeBased() {
        super();

        // Only DefaultAccessVoter votes. A later call to setDecisionVoters replaces this list
        // entirely.
        ArrayList<AccessDecisionVoter> voters = new ArrayList<AccessDecisionVoter>(1);
        voters.add(new DefaultAccessVoter());

        this.setDecisionVoters(voters);
    }
}
