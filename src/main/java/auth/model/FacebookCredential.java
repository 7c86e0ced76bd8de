/*
 * Adds nothing to BaseCredential; the uid goes through its notEmpty check.
 */
package auth.model;

public final class FacebookCredential extends BaseCredential {

  public FacebookCredential(String uid, String session) {
    super(uid, session);
  }
}
