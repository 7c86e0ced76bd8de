/*
 * Adds nothing to BaseCredential; the uid goes through its notEmpty check.
 */
package auth.model;

public final class PhoneCredential extends BaseCredential {

  public PhoneCredential(String uid, String session) {
    super(uid, session);
  }
}
