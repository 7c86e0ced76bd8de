package auth.model;

import core.MessageBase;
import util.Checks;

/** Holds a non-empty identifier next to the message handed to the base class. */
public class BaseCredential extends MessageBase {
  public final String providerId;

  /**
   * The session goes to MessageBase first because Java requires the super call before the id
   * check.
   */
  public BaseCredential(String uid, String session) {
    super(session);
    // An empty uid is rejected, and this value is what getProviderId returns.
    this.providerId = Checks.notEmpty(uid);
  }

  public String getProviderId() {
    return this.providerId;
  }
}
