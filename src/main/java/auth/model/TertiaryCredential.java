/*
 * Adds nothing to BaseCredential; the uid goes through its notEmpty check.
 */
package auth.model;

public class TertiaryCredential extends BaseCredential {

  public TertiaryCredential(String uid, String session) {
    super(uid, session);
  }
}
