// Stand-in for Intercom's io.intercom.android.sdk.UserAttributes (Intercom Android SDK, not served
// by any registry): a set of user attributes built with UserAttributes.Builder. Standard attributes
// ("name", "email", "phone") and custom attributes are kept apart, as given (null values too).
package io.intercom.android.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserAttributes {

    private final Map<String, Object> attributes;
    private final Map<String, Object> customAttributes;

    private UserAttributes(Builder builder) {
        this.attributes = Collections.unmodifiableMap(new LinkedHashMap<>(builder.attributes));
        this.customAttributes = Collections.unmodifiableMap(new LinkedHashMap<>(builder.customAttributes));
    }

    /** The standard attributes set on the builder, keyed "name", "email", "phone". */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Map<String, Object> getCustomAttributes() {
        return customAttributes;
    }

    public static class Builder {

        private final Map<String, Object> attributes = new LinkedHashMap<>();
        private final Map<String, Object> customAttributes = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder withName(String name) {
            attributes.put("name", name);
            return this;
        }

        public Builder withEmail(String email) {
            attributes.put("email", email);
            return this;
        }

        public Builder withPhone(String phone) {
            attributes.put("phone", phone);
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
