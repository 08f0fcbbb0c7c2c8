/*
 * Holds authCode, phoneNumber and password as strings set once through the constructor; there are
 * no getters or setters.
 */
package com.pelrorix.module_network.Dao;

public class UserPostDao {

    /**
     * authCode : 0
     * phoneNumber : 0
     * password : 0
     */

    String authCode;
    String phoneNumber;
    String password;

    public UserPostDao(String authCode, String phoneNumber, String password) {
        this.authCode = authCode;
        this.phoneNumber = phoneNumber;
        this.password = password;
    }
}
