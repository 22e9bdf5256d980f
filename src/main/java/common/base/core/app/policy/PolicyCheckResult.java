package common.base.core.app.policy;

import java.io.Serializable;

/** Result of a policy check handed to the policy screen: the address of the policy page to show. */
public class PolicyCheckResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String text;

    public PolicyCheckResult(String text) {
        this.text = text;
    }
}
