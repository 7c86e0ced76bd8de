/*
 * Adds nothing to BaseCredential; the uid goes through its notEmpty check.
 */
package auth.model;

public class SecondaryCredential extends BaseCredential {

  public SecondaryCredential(String uid, String session) {
    super(uid, session);
  }
}
