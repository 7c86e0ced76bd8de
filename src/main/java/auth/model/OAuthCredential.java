/*
 * Adds nothing to BaseCredential; the uid goes through its notEmpty check.
 */
package auth.model;

public final class OAuthCredential extends BaseCredential {

  public OAuthCredential(String uid, String session) {
    super(uid, session);
  }
}
