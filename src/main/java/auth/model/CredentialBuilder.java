/*
 * BaseCredential that carries an optional email, password and AuthProvider, all null until set.
 * Each setter returns this, so calls can be chained, for example setEmail(e).setPassword(p).
 */
package auth.model;

public final class CredentialBuilder extends BaseCredential {
  public String email;
  public String password;
  public AuthProvider provider;

  public CredentialBuilder(String id, String session) {
    super(id, session);
  }

  public final CredentialBuilder setProvider(AuthProvider provider) {
    this.provider = provider;
    return this;
  }

  public final CredentialBuilder setEmail(String email) {
    this.email = email;
    return this;
  }

  public final CredentialBuilder setPassword(String password) {
    this.password = password;
    return this;
  }
}
