/*
 * Forwards login requests to one static UserAPIAdapter shared by all callers and returns its
 * LoginBody result unchanged.
 */
package io.zalvilix.pro.swarchakra.model;

import io.zalvilix.pro.swarchakra.api.adapter.UserAPIAdapter;
import io.zalvilix.pro.swarchakra.entity.api.result.LoginBody;

public class UserModel {

    static UserAPIAdapter userAPIAdapter = new UserAPIAdapter();


    public UserModel() {

    }

    public static LoginBody login(String userName, String password, boolean withEmail) {
        return userAPIAdapter.login(userName, password, withEmail);
    }


}
