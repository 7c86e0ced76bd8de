/*
 * Anything that can hand out an id token string.
 */
package auth.model;

public interface IdTokenSupplier {
  String getIdToken();
}
