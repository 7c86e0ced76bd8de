/*
 * Mutable holder that adds a token source, a name and a phone to BaseAuthResult. The getters only
 * return the public fields.
 */
package auth.model;

public class AuthResult extends BaseAuthResult {
  public TokenProvider tokenSource;
  public String name;
  public String phone;

  public final TokenProvider getTokenSource() {
    return tokenSource;
  }

  public final String getName() {
    return name;
  }

  public final String getPhone() {
    return phone;
  }
}
