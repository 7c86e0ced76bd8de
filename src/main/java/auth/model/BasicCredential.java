/*
 * Adds nothing to BaseCredential; the uid still goes through its notEmpty check.
 */
package auth.model;

public final class BasicCredential extends BaseCredential {

  public BasicCredential(String uid, String session) {
    super(uid, session);
  }
}
