/*
 * Anything that can hand out a token string.
 */
package auth.model;

public interface TokenProvider {
  String getToken();
}
