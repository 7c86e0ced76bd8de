/*
 * EmailCredential that also holds a session token, set once and not checked.
 */
package auth.model;

public final class CredentialWithToken extends EmailCredential {
  public final String sessionToken;

  public CredentialWithToken(String id, String session, String token) {
    super(id, session);
    this.sessionToken = token;
  }
}
