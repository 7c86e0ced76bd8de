/*
 * Adds nothing to BaseCredential; the uid goes through its notEmpty check.
 */
package auth.model;

public final class SimpleCredential extends BaseCredential {

  public SimpleCredential(String uid, String session) {
    super(uid, session);
  }
}
