/*
 * BaseCredential that also holds a CredentialMetadata fixed at construction. No check is made on
 * that metadata argument.
 */
package auth.model;

public class CredentialWithInfo extends BaseCredential {
  public final CredentialMetadata credentialInfo;

  public CredentialWithInfo(String uid, String session, CredentialMetadata credentialInfo) {
    super(uid, session);
    this.credentialInfo = credentialInfo;
  }
}
