/*
 * Packs twelve family-history strings into one object, a left and a right value for each of six
 * relatives. The values are set once through the constructor, and the class has no getters or
 * setters. The field names match Data's family-history fields, so values read there can be passed
 * here in the same order.
 */
package com.pelrorix.module_network.Dao;

public class GeneticInfoDao {

    /**
     * fathDiopLeft : 0
     * fathDiopRight : 0
     * mothDiopLeft : 0
     * mothDiopRight : 0
     * grandpaDiopLeft : 0
     * grandpaDiopRight : 0
     * grandmaDiopLeft : 0
     * grandmaDiopRight : 0
     * mGrandmaDiopLeft : 0
     * mGrandmaDiopRight : 0
     * mGrandpaDiopLeft : 0
     * mGrandpaDiopRight : 0
     */

    String fathDiopLeft;
    String fathDiopRight;
    String mothDiopLeft;
    String mothDiopRight;
    String grandpaDiopLeft;
    String grandpaDiopRight;
    String grandmaDiopLeft;
    String grandmaDiopRight;
    String mGrandmaDiopLeft;
    String mGrandmaDiopRight;
    String mGrandpaDiopLeft;
    String mGrandpaDiopRight;

    /**
     * All twelve parameters are Strings in field-declaration order, so swapping two arguments,
     * such as mothDiopLeft for fathDiopLeft, still compiles and stores the values under the wrong
     * relative; nulls are stored as given.
     */
    public GeneticInfoDao(String fathDiopLeft, String fathDiopRight, String mothDiopLeft, String mothDiopRight, String grandpaDiopLeft,
                          String grandpaDiopRight, String grandmaDiopLeft, String grandmaDiopRight, String mGrandmaDiopLeft,
                          String mGrandmaDiopRight, String mGrandpaDiopLeft, String mGrandpaDiopRight) {
        this.fathDiopLeft = fathDiopLeft;
        this.fathDiopRight = fathDiopRight;
        this.mothDiopLeft = mothDiopLeft;
        this.mothDiopRight = mothDiopRight;
        this.grandpaDiopLeft = grandpaDiopLeft;
        this.grandpaDiopRight = grandpaDiopRight;
        this.grandmaDiopLeft = grandmaDiopLeft;
        this.grandmaDiopRight = grandmaDiopRight;
        this.mGrandmaDiopLeft = mGrandmaDiopLeft;
        this.mGrandmaDiopRight = mGrandmaDiopRight;
        this.mGrandpaDiopLeft = mGrandpaDiopLeft;
        this.mGrandpaDiopRight = mGrandpaDiopRight;
    }
}
