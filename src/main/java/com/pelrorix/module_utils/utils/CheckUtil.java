/*
 * Input checks for form fields, each returning -1 when the value is empty, 1 when it breaks a rule
 * and 0 when it passes.
 */
package com.pelrorix.module_utils.utils;

import android.text.TextUtils;

//信息验证工具
public class CheckUtil {
  private static final int RETURN_NULL = -1;
  private static final int RETURN_SUCESS = 0;
  private static final int RETURN_ERROR = 1;
  /**
   * 验证用户合理性
   * @param username
   * @return
   */
  public static int checkUsername(String username){
    int msg = RETURN_SUCESS;
    // Trims before the empty test, so a string of only spaces counts as empty and returns -1.
    username = username.trim();

    if (username == null || "".equals(username)) {
      msg = RETURN_NULL;
    } else if (!isMobileNO(username)) {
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
  public static int checkPassword(String password) {
    int msg = RETURN_SUCESS;
    password = password.trim();
    if (password == null || "".equals(password)) {
      msg = RETURN_NULL;
    } else if (password.length() < 6 || password.length() > 12) {
      msg = RETURN_ERROR;
    }
    return msg;
  }

  public static int checkPasswordAgain(String password,String passwordAgain){
    int msg = RETURN_SUCESS;
    password = password.trim();
    passwordAgain = passwordAgain.trim();
    if (passwordAgain == null || "".equals(passwordAgain)) {
      msg = RETURN_NULL;
    } else if (!password.equals(passwordAgain)) {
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
