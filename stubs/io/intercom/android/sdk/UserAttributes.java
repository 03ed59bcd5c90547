// Stand-in for Intercom's io.intercom.android.sdk.UserAttributes (Intercom Android SDK, not served
// by any registry): a set of user attributes built with UserAttributes.Builder. Custom attributes
// are kept as given (null values too); the standard ones (name, email, phone) are not kept.
package io.intercom.android.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserAttributes {

    private final Map<String, Object> customAttributes;

    private UserAttributes(Builder builder) {
        this.customAttributes = Collections.unmodifiableMap(new LinkedHashMap<>(builder.customAttributes));
    }

    public Map<String, Object> getCustomAttributes() {
        return customAttributes;
    }

    public static class Builder {

        private final Map<String, Object> customAttributes = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder withName(String name) {
            return this;
        }

        public Builder withEmail(String email) {
            return this;
        }

        public Builder withPhone(String phone) {
            return this;
        }

        public Builder withCustomAttribute(String key, Object value) {
            customAttributes.put(key, value);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(this);
        }
    }
}
