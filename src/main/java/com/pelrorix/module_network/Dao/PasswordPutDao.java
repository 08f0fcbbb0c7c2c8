/*
 * Holds an authCode and a password as strings, set only through the constructor.
 */
package com.pelrorix.module_network.Dao;

public class PasswordPutDao {

    /**
     * authCode : 0
     * password : 0
     */

    String authCode;
    String password;

    public PasswordPutDao(String authCode, String password) {
        this.authCode = authCode;
        this.password = password;
    }
}
