/*
 * Stand-in for Firebase's FirebaseUser (see FirebaseAuth). Its ids and name are derived from the Facebook token,
 * so one token is always one user. Provider data: index 0 the Firebase account, index 1 the Facebook one.
 */
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class FirebaseUser implements UserInfo {

    private final String uid;
    private final String displayName;
    private final List<UserInfo> providerData;

    FirebaseUser(String facebookToken) {
        uid = UUID.nameUUIDFromBytes(("firebase:" + facebookToken).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        String facebookId = String.valueOf(UUID.nameUUIDFromBytes(
                ("facebook:" + facebookToken).getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        displayName = "Player " + facebookId;
        // Only a uid; Firebase's UserInfo also gives provider id and name.
        UserInfo facebook = () -> facebookId;
        providerData = Arrays.asList(this, facebook);
    }

    @Override
    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }
}
