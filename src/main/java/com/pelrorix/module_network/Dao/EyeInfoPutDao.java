/*
 * Collects twenty-three eye-measurement strings in one object. Callers create it with the default
 * no-argument constructor and fill fields through setters, and any field left unset stays null.
 * The field names match the base-info fields that Data reads back, so values can pass between the
 * two classes as plain text.
 */
package com.pelrorix.module_network.Dao;

public class EyeInfoPutDao {


    /**
     * kchmLeft : 0
     * kchmRight : 0
     * axlLeft : 0
     * axlRight : 0
     * pd : 0
     * pn : 0
     * ac : 0
     * bcc : 0
     * pra : 0
     * nra : 0
     * senLeft : 0
     * senRight : 0
     * senDouble : 0
     * diopLeft : 0
     * diopRight : 0
     * pupil : 0
     * ucvaLeft : 0
     * ucvaRight : 0
     * spectLeft : 0
     * spectRight : 0
     * bscvaLeft : 0
     * bscvaRight : 0
     * eyeHealth : 0
     */

    String kchmLeft;
    String kchmRight;
    String axlLeft;
    String axlRight;
    /**
     * pd and pn, like every field here, are plain strings; the class keeps no numeric form and
     * checks no range.
     */
    String pd;
    String pn;
    String ac;
    String bcc;
    String pra;
    String nra;
    String senLeft;
    String senRight;
    String senDouble;
    String diopLeft;
    String diopRight;
    String pupil;
    String ucvaLeft;
    String ucvaRight;
    String spectLeft;
    String spectRight;
    String bscvaLeft;
    String bscvaRight;
    String eyeHealth;

    /**
     * Setters do no validation or trimming, so an empty string or null is stored exactly as given.
     */
    public void setKchmLeft(String kchmLeft) {
        this.kchmLeft = kchmLeft;
    }

    public void setKchmRight(String kchmRight) {
        this.kchmRight = kchmRight;
    }

    public void setAxlLeft(String axlLeft) {
        this.axlLeft = axlLeft;
    }

    public void setAxlRight(String axlRight) {
        this.axlRight = axlRight;
    }

    public void setPd(String pd) {
        this.pd = pd;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public void setPra(String pra) {
        this.pra = pra;
    }

    public void setNra(String nra) {
        this.nra = nra;
    }

    public void setSenLeft(String senLeft) {
        this.senLeft = senLeft;
    }

    public void setSenRight(String senRight) {
        this.senRight = senRight;
    }

    public void setSenDouble(String senDouble) {
        this.senDouble = senDouble;
    }

    public void setDiopLeft(String diopLeft) {
        this.diopLeft = diopLeft;
    }

    public void setDiopRight(String diopRight) {
        this.diopRight = diopRight;
    }

    public void setPupil(String pupil) {
        this.pupil = pupil;
    }

    /**
     * From here on, fields have setters but no getters, so Kotlin cannot treat ucvaLeft through
     * eyeHealth as properties and must call these setters as methods.
     */
    public void setUcvaLeft(String ucvaLeft) {
        this.ucvaLeft = ucvaLeft;
    }

    public void setUcvaRight(String ucvaRight) {
        this.ucvaRight = ucvaRight;
    }

    public void setSpectLeft(String spectLeft) {
        this.spectLeft = spectLeft;
    }

    public void setSpectRight(String spectRight) {
        this.spectRight = spectRight;
    }

    public void setBscvaLeft(String bscvaLeft) {
        this.bscvaLeft = bscvaLeft;
    }

    public void setBscvaRight(String bscvaRight) {
        this.bscvaRight = bscvaRight;
    }

    /**
     * eyeHealth is the last setter-only field; reading it back needs the value kept elsewhere or
     * reflection.
     */
    public void setEyeHealth(String eyeHealth) {
        this.eyeHealth = eyeHealth;
    }

    // Getters for the fields the Kotlin screens assign as properties (a Java setter alone is not one).
    public String getKchmLeft() { return kchmLeft; }
    /**
     * Each getter returns the stored string unchanged, or null if its setter was never called.
     */
    public String getKchmRight() { return kchmRight; }
    public String getAxlLeft() { return axlLeft; }
    public String getAxlRight() { return axlRight; }
    public String getPd() { return pd; }
    public String getPn() { return pn; }
    public String getAc() { return ac; }
    public String getBcc() { return bcc; }
    public String getPra() { return pra; }
    public String getNra() { return nra; }
    public String getSenLeft() { return senLeft; }
    public String getSenRight() { return senRight; }
    public String getSenDouble() { return senDouble; }
    public String getDiopLeft() { return diopLeft; }
    public String getDiopRight() { return diopRight; }
    public String getPupil() { return pupil; }
}
