/*
 * Abstract source of a list of ProviderUserInfo entries.
 */
package auth.model;

import java.util.List;

public abstract class UserInfoList {

  public abstract List<ProviderUserInfo> getProviders();
}
