/*
 * Wraps a uid and a provider-data map. It finds the sign-in provider by looking up the nested
 * "firebase" map.
 */
package auth.model;

import java.util.Map;

public class UserData {
  public String uid;
  public Map<String, Object> providerData;

  public String getSignInProvider() {
    // providerData must be non-null. A missing "firebase" entry gives null, and a value of another
    // type fails the Map or String cast.
    Map<String, Object> firebase = (Map) providerData.get("firebase");
    return firebase != null ? (String) firebase.get("sign_in_provider") : null;
  }

  public UserData(String uid, Map<String, Object> providerData) {
    this.uid = uid;
    this.providerData = providerData;
  }

  public Map<String, Object> getProviderData() {
    return providerData;
  }

  public String getUid() {
    return uid;
  }
}
