package com.pelrorix.module_utils.utils;

import android.text.TextUtils;

//信息验证工具
public class CheckUtil {
  private static final int RETURN_NULL = -1;
  private static final int RETURN_SUCESS = 0;
  private static final int RETURN_ERROR = 1;
  /**
   * 验证用户合理性
   * @param Username
   * @return
   */
  public static int checkUsername(String Username){
    int msg = RETURN_SUCESS;
    Username = Username.trim();

    if (Username == null || "".equals(Username)) {
      msg = RETURN_NULL;
    } else if (!isMobileNO(Username)) {
      msg = RETURN_ERROR;
    }
    return msg;
  }

  public static boolean isMobileNO(String mobiles) {
    boolean flag = false;
    if(TextUtils.isEmpty(mobiles)){
      flag=false;
    }else{
      flag=true;
    }
    return flag;
  }

  public static int checkCode(String code ){
    int msg = RETURN_SUCESS;
    if (code == null || "".equals(code)) {
      msg = RETURN_NULL;
    }
    return msg;
  }
  public static int checkPassword(String passwordl) {
    int msg = RETURN_SUCESS;
    passwordl = passwordl.trim();
    if (passwordl == null || "".equals(passwordl)) {
      msg = RETURN_NULL;
    } else if (passwordl.length() < 6 || passwordl.length() > 12) {
      msg = RETURN_ERROR;
    }
    return msg;
  }

  public static int checkPasswordAgain(String passwordl,String passwords){
    int msg = RETURN_SUCESS;
    passwordl = passwordl.trim();
    passwords = passwords.trim();
    if (passwords == null || "".equals(passwords)) {
      msg = RETURN_NULL;
    } else if (!passwordl.equals(passwords)) {
      msg = RETURN_ERROR;
    }
    return msg;
  }

  public static int checkSex(String usersex) {
    int msg = RETURN_SUCESS;
    usersex = usersex.trim();
    if (usersex == null || "".equals(usersex)) {
      msg = RETURN_NULL;
    } else if(usersex != "女" && !("女").equals(usersex) &&  usersex != "男" && !("男").equals(usersex))  {
      msg = RETURN_ERROR;
    }
    return msg;
  }
}
