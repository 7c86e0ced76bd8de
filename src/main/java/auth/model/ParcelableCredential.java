/*
 * Adds no members to SafeParcelable; it gives credential types one shared type.
 */
package auth.model;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public interface ParcelableCredential extends SafeParcelable {}
