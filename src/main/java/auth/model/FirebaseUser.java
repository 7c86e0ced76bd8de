/*
 * Abstract contract for a user that is parcelable and supplies an id token. Subclasses hold the
 * user id, email, name, provider lists and a stored zzadu response.
 */
package auth.model;

import com.google.android.gms.internal.firebase_auth_api.zzadu;

import java.util.List;

import serialization.ParcelableBase;

public abstract class FirebaseUser extends ParcelableBase implements IdTokenSupplier {

  public abstract UserInfoList getMetadata();

  public abstract boolean isAnonymous();

  public abstract void setProviders(List providerList);

  /**
   * LinkCallback and ReauthCallback call this with the server response before they hand the user
   * to FirebaseAuth.
   */
  public abstract void setProtoResponse(zzadu proto);

  public abstract String getUserId();

  /**
   * Returns a FirebaseUser, so callers should use the returned object rather than assume the
   * receiver was changed.
   */
  public abstract FirebaseUser withProviders(List providerList);

  public abstract FirebaseUser duplicate();

  public abstract zzadu getProtoResponse();

  public abstract List getProviderIds();

  public abstract String getEmailAddress();

  public abstract String getTokenValue();

  public abstract String getUserName();

  public abstract List<? extends IdTokenSupplier> getProviderDataList();
}
