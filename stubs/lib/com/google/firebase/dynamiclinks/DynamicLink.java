// Stand-in for Firebase Dynamic Links' DynamicLink and its parameter builders (see FirebaseDynamicLinks.java).
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private String domain = "";
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder setLink(Uri link) { params.put("link", String.valueOf(link)); return this; }
        public Builder setDomainUriPrefix(String prefix) { domain = prefix == null ? "" : prefix; return this; }
        public String getDomainUriPrefix() { return domain; }
        public Builder setAndroidParameters(AndroidParameters p) { params.putAll(p.params); return this; }
        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters p) { params.putAll(p.params); return this; }
        public Builder setSocialMetaTagParameters(SocialMetaTagParameters p) { params.putAll(p.params); return this; }
        public Builder setNavigationInfoParameters(NavigationInfoParameters p) { params.putAll(p.params); return this; }
        public Builder setIosParameters(IosParameters p) { params.putAll(p.params); return this; }

        public DynamicLink buildDynamicLink() {
            Uri.Builder b = Uri.parse(domain.endsWith("/") ? domain : domain + "/").buildUpon();
            for (Map.Entry<String, String> e : params.entrySet()) b.appendQueryParameter(e.getKey(), e.getValue());
            return new DynamicLink(b.build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri uri = buildDynamicLink().getUri();
            ShortDynamicLink link = () -> uri;
            return Tasks.forResult(link);
        }
    }

    /** Parameters kept as the query keys of the long link. */
    abstract static class Params {
        final Map<String, String> params = new LinkedHashMap<>();
    }

    public static final class AndroidParameters extends Params {
        public static final class Builder {
            private final AndroidParameters p = new AndroidParameters();
            /**
             * The no-argument builder adds no apn parameter here, unlike Firebase, where it uses
             * the calling app's own package name.
             */
            public Builder() { }
            public Builder(String packageName) { p.params.put("apn", packageName); }
            public AndroidParameters build() { return p; }
        }
    }

    public static final class GoogleAnalyticsParameters extends Params {
        public static final class Builder {
            private final GoogleAnalyticsParameters p = new GoogleAnalyticsParameters();
            public Builder setSource(String v) { p.params.put("utm_source", v); return this; }
            public Builder setMedium(String v) { p.params.put("utm_medium", v); return this; }
            public Builder setCampaign(String v) { p.params.put("utm_campaign", v); return this; }
            public Builder setContent(String v) { p.params.put("utm_content", v); return this; }
            public GoogleAnalyticsParameters build() { return p; }
        }
    }

    public static final class SocialMetaTagParameters extends Params {
        public static final class Builder {
            private final SocialMetaTagParameters p = new SocialMetaTagParameters();
            public Builder setTitle(String v) { p.params.put("st", v); return this; }
            public Builder setDescription(String v) { p.params.put("sd", v); return this; }
            public Builder setImageUrl(Uri v) { p.params.put("si", String.valueOf(v)); return this; }
            public SocialMetaTagParameters build() { return p; }
        }
    }

    public static final class NavigationInfoParameters extends Params {
        public static final class Builder {
            private final NavigationInfoParameters p = new NavigationInfoParameters();
            public Builder setForcedRedirectEnabled(boolean v) { p.params.put("efr", v ? "1" : "0"); return this; }
            public NavigationInfoParameters build() { return p; }
        }
    }

    public static final class IosParameters extends Params {
        public static final class Builder {
            private final IosParameters p = new IosParameters();
            public Builder(String bundleId) { p.params.put("ibi", bundleId); }
            public Builder setAppStoreId(String v) { p.params.put("isi", v); return this; }
            public Builder setCustomScheme(String v) { p.params.put("ius", v); return this; }
            public Builder setMinimumVersion(String v) { p.params.put("imv", v); return this; }
            public IosParameters build() { return p; }
        }
    }
}
