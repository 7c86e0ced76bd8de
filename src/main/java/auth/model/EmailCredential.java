/*
 * Adds nothing to BaseCredential; the id goes through its notEmpty check.
 */
package auth.model;

public class EmailCredential extends BaseCredential {

  public EmailCredential(String id, String session) {
    super(id, session);
  }
}
