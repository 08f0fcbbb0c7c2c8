package com.pelrorix.module_network.Dao;

/**
 * Request body for the profile; the screens fill it field by field before it is sent.
 */
public class BaseInfoPutDao {

    String name;
    String avatar;
    String birthday;
    String city;
    int sex;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
}
