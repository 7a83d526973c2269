/*
 * Validates form input strings; each method answers whether a string fits a pattern or a length
 * limit. String.matches checks the whole string, so ^ and $ anchors add nothing. Methods taking a
 * Context also show a short message when they reject non-null input, through Toast or, in
 * CheckMobileNo, AppUtils.showTextToast. All of them except checkQQ return false silently on null.
 * The Context-free checks that call String methods directly throw NullPointerException on null,
 * while isNull and isMoreThanLength handle it. Several checks accept an empty string, either
 * explicitly or through a zero-length pattern bound.
 */
package com.norletia.picqas.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.norletia.util.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidUtil {
  
  
  /**
   * 检查用户名是否合法（当前始终返回 false）
   * 
   * @param sUserName
   * @return
   */
  public static boolean checkLoginUser(String sUserName) 
  {
    return false;
  }

  /**
   * 检查密码是否合法（当前始终返回 false）
   * 
   * @param sPassword
   * @return
   */
  public static boolean checkLoginPassword(String sPassword) 
  {
    return false;
  }
  
  /**
   * 判断是否是合法的邮箱地址
   * @param strE
   * @return
   */
  public static boolean isEmail(String strE)
  {
      String checkEAddr = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";  
    
      return strE.matches(checkEAddr);  
  }

  public static boolean isTelephone(String strTel){  
      // The third alternative \d{0,20} also accepts an empty string or up to 20 bare digits, so
      // "", "12345" and "010-1234567" all return true.
      String  checkTelAddr = "\\d{4}-\\d{7,8}|\\d{3}-\\d{7,8}|\\d{0,20}";  
      return strTel.matches(checkTelAddr);  
  }  
  
  public static boolean isMobileNo(String strTel){
      // [^4\D] means any digit other than 4, so "15012345678" passes here, while "15412345678"
      // fails both this and the 13-prefix retry.
      boolean isValid = strTel.matches("^[1][58][^4\\D]\\d{8}");//验证手机号=15,18,187,188
      if(!isValid){
          isValid  = strTel.matches("^[1][3]\\d{9}");//验证手机号   13
      }
      return isValid;
  }  
  
  /**
   *  验证手机号码
   * @param context
   * @param strTel
   * @return
   */
  public static boolean CheckMobileNo(Context context, String strTel){
      // Null returns false with no message; only a non-null string failing both mobile patterns is
      // reported.
      boolean isValid  = false;
      if(strTel != null){
          isValid = strTel.matches("^[1][58][^4\\D]\\d{8}");//验证手机 =15,18,187,188
          if(!isValid){
              isValid = strTel.matches("^[1][3]\\d{9}");//验证手机    13
          }
          if(!isValid){
              AppUtils.showTextToast(context, "手机号输入不合法，请重新输入");
          }
          
      }
      return isValid;
  }  
  
  public static boolean CheckMobileNo2(Context context, String strTel){
      boolean isValid  = false;
      if(strTel != null){
          // Unlike CheckMobileNo, an empty string counts as valid and shows nothing.
          if (strTel.equals("")) {
              isValid = true;
          }else{
              isValid = strTel.matches("^[1][58][^4\\D]\\d{8}");//验证手机=15,18,187,188
              if(!isValid){
                  isValid = strTel.matches("^[1][3]\\d{9}");//验证手机   13
              }
              if(!isValid){
                  Toast.makeText(context, "手机号输入不合法，请重新输入", Toast.LENGTH_SHORT).show();
                  return isValid;
              }
          }
          
      }
      return isValid;
  }  
  
  /**
   * 验证电话号码
   * @param strTel
   * @return
   */
  public static boolean CheckTelephone(Context context, String strTel){  
      boolean isValid  = false;
      if (strTel != null) {
          // Same pattern as isTelephone, so an empty string passes without a Toast.
          isValid = strTel.matches("\\d{4}-\\d{7,8}|\\d{3}-\\d{7,8}|\\d{0,20}");
          if(!isValid){
              Toast.makeText(context, "电话号码输入不合法，请重新输入", Toast.LENGTH_SHORT).show();
          }
      }
      return isValid;
  } 
  
  /**
   * 验证电子邮箱
   * @param strTel
   * @return
   */
  public static boolean CheckEmail(Context context, String strTel){  
      boolean isValid  = false;
      if (strTel != null) {
          isValid = strTel.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");  
          if(!isValid){
              Toast.makeText(context, "电子邮箱地址输入不合法，请重新输入", Toast.LENGTH_SHORT).show();
          }
      }
      return isValid;
  } 
  
  /**
   * 检查MSN地址是否合法
   * @param strTel
   * @return
   */
  public static boolean CheckMSN(Context context, String strTel){  
      // Starts true so an empty string passes silently; null becomes false in the else branch, and
      // a non-empty string failing the e-mail pattern shows a Toast and returns false.
      boolean isValid  = true;
      if (strTel != null) {
          if (!strTel.equals("")) {
              isValid = strTel.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");  
              if(!isValid){
                  if (!strTel.equals("")) {
                      Toast.makeText(context, "MSN输入不合法，请重新输入", Toast.LENGTH_SHORT).show();
                      return false;
                  }
              }
          }
      }else {
          isValid = false;
      }
      return isValid;
  } 
  
  /**
   * 检查微博地址是否合法:是否以http://weibo.com/或weibo.com/开头
   * @param strTel
   * @return
   */
  public static boolean CheckWeibo(Context context, String strTel){  
      boolean isValid  = false;
      if (strTel != null) {
          if (strTel.startsWith("http://weibo.com/") || strTel.startsWith("weibo.com/")) {
              isValid = true;
          }else{
              Toast.makeText(context, "微博输入不合法，请重新输入", Toast.LENGTH_SHORT).show();
          }
      }
      return isValid;
  } 
  
  /**
   * 身份证验证，空字符串视为合法
   * @param strTel
   * @return
   */
  public static boolean CheckIdCard(Context context, String strTel){  
      boolean isValid  = false;
      if (strTel != null) {
          // Accepts 18 digits, 15 digits, or 17 digits then x or X, e.g. "12345678901234567X".
          isValid = strTel.matches("\\d{18,18}|\\d{15,15}|\\d{17,17}[xX]");  
          if (!isValid) {
              // An empty string skips the Toast and reaches isValid = true, so blank input counts
              // as valid.
              if (!strTel.equals("")) {
                  Toast.makeText(context, "身份证输入不合法，请重新输入", Toast.LENGTH_SHORT).show();
                  return false;
              }
              isValid = true;
          }
      }
      return isValid;
  } 
  
  /**
   * 资格证正则
   * @param strTel
   * @return
   */
  public static boolean CheckQualifyId(Context context, String strTel){  
      boolean isValid  = false;
      if (strTel != null) {
          // Up to 50 letters or digits; the zero lower bound lets "" pass, and "AB-123" fails with
          // a Toast.
          isValid = strTel.matches("^[a-zA-Z0-9]{0,50}$");  
          if (!isValid) {
            Toast.makeText(context, "资格证输入不合法，请重新输入", Toast.LENGTH_SHORT).show();
          }
      }
      return isValid;
  } 
  
  /**
   * 展业证正则
   * @param strTel
   * @return
   */
  public static boolean CheckAgencyId(Context context, String strTel){  
      boolean isValid  = false;
      if (strTel != null) {
          isValid = strTel.matches("^[a-zA-Z0-9]{0,50}$");  
          if (!isValid) {
              Toast.makeText(context, "展业证输入不合法，请重新输入", Toast.LENGTH_SHORT).show();
          }
      }
      return isValid;
  } 
  
  /**
   * 博客正则
   * @param strTel
   * @return
   */
  public static boolean CheckBlog(Context context, String strTel){  
      boolean isValid  = false;
      if (strTel != null) {
          isValid = strTel.matches("[a-zA-Z0-9._/:]{0,50}");  
          if (!isValid) {
              Toast.makeText(context, "博客输入不合法，请重新输入", Toast.LENGTH_SHORT).show();
          }
      }
      return isValid;
  } 
  
  /**
   * 验证验证码（当前始终返回 false）
   * @param sVerify
   * @return
   */
  public static boolean isVerifyCode(String sVerify)
  {
    return false;
  }
  
  public static boolean isNumlic(String str)
  {   
      // '+' requires at least one digit, so "" returns false and "007" true.
      String checkNumlic = "[0-9]+";  
    
      return str.matches(checkNumlic);  
  }
  
  public static boolean isNumlic7(String str)
  {   
    // Compiled on every call; "1234567" passes, "12345678" fails.
    Pattern pattern = Pattern.compile("[0-9]{1,7}");     
    Matcher matcher = pattern.matcher(str);  
    boolean isValidName = matcher.matches();
    
    return isValidName;  
  }
  
  public static boolean isNumlic2(String str)
  {   
      // "5" and "42" pass, "123" fails.
      String checkNumlic = "[0-9]{1,2}";  
    
      return str.matches(checkNumlic);  
  }

  /**
   * 检查用户姓名格式, 只能输入中英文字母，字数为 2~validLength
   * @return
   */
  public static boolean isUserNameValid(String name, int validLength)
  {
    boolean isValid = false;
    
    if (name.matches("^[a-zA-Z\u4e00-\u9fa5]{2,9999}$")
        && (name.length() <= validLength))
    {
      isValid = true;
    }
    
    return isValid;
  }
  
  /**
   * 判断是否为空白字符
   * @return
   */
  public static boolean isBlank(String name)
  {
    boolean isValid = false;
    // Either alternative must cover the whole string, so "", "  " and "\t" return true and " a "
    // false.
    if (name.matches("^\\s*|\\s*$"))
    {
      isValid = true;
    }
    return isValid;
  }

  /**
   * 检查中文姓名，字数为 2~validLength
   * @return
   */
  public static boolean isChineseName(String name, int validLength)
  {
    boolean isValid = false;
    
    // Only CJK ideographs count here, so mixed input such as "中a" fails.
    if (name.matches("^[\u4e00-\u9fa5]{2,9999}$")
        && (name.length() <= validLength))
    {
      isValid = true;
    }
    
    return isValid;
  }

  /**
   * 检查反馈内容是否合法
   * @return
   */
  public static boolean isFeedBack(String name)
  {
    boolean isValid = false;

    // Counts UTF-16 chars: "" passes, a 201-char text fails.
    if (name.length() <= 200)
    {
      isValid = true;
    }

    return isValid;
  }
  
  public static boolean isHtmlTag(String regEx){     
      // The \1 back-reference needs a closing tag with the opening tag's name, as in "<b>hi</b>";
      // the other branch takes "<br />". Since . skips line breaks, "<b>a\nb</b>" fails, as does
      // "<b>x</b>y".
      String regex2=  "<(\\S*?)[^>]*>.*?</\\1>|<.*? />";    
      return regEx.matches(regex2);  
  }   
  
  public static boolean isURL(String url){     
      String regex=  "[a-zA-Z]+://[^\\s]*";    
    
      return url.matches(regex);  
  }   
  
  public static boolean isIP(String ip){     
        String regexIP = "\\d{1,3}+\\.\\d{1,3}+\\.\\d{1,3}+\\.\\d{1,3}"; 
        return ip.matches(regexIP);
  }
  public static boolean isQQ(String qqNo)
  {   
      // 5 to 14 digits without a leading zero: "10001" passes, "01234" and "1234" fail; checkQQ
      // uses a different range.
      String checkNumlic = "[1-9][0-9]{4,13}";  
    
      return qqNo.matches(checkNumlic);  
  }
  
  public static boolean isCertNo(String certNo)
  {   
      String checkNumlic = "[0-9]{20}";  
    
      return certNo.matches(checkNumlic);  
  }
  
  public static boolean isPraticeNo(String praticeNo)
  {   
      String checkNumlic = "[0-9]{26}";  
    
      return praticeNo.matches(checkNumlic);  
  }

  public static boolean isDepartmentName(String departmentName)
  {
    // Accepts every input, including null, as do isPositionName, isCompanyName, isName and
    // isPosition.
    return true;
  }
  
  public static boolean checkDepartment(Context context, String departmentName)
  {
    boolean isValid = false;
    
    if (departmentName != null) {
        // getTrimmedLength ignores leading and trailing characters at or below space, so "  sales
        // " counts as 5.
        if (TextUtils.getTrimmedLength(departmentName) > 10) {
            Toast.makeText(context, "部门长度不可超过10个字符，请重新输入", Toast.LENGTH_SHORT).show();
        }else {
            isValid = true;
        }
    }
    
    return isValid;
  }
  
  public static boolean checkPosition(Context context,String positionName)
  {
    boolean isValid = false;
    if (positionName != null) {
        if (TextUtils.getTrimmedLength(positionName) > 10) {
            Toast.makeText(context, "职位长度不可超过10个字符，请重新输入", Toast.LENGTH_SHORT).show();
        }else {
            isValid = true;
        }
    }
    
    return isValid;
  }
  
  public static boolean checkQQ(Context context, String QQ)
  {
    boolean isValid = true;
    
    // Empty passes silently; otherwise 1 to 13 digits without a leading zero, so "0123" fails;
    // null throws because equals is called on QQ.
    if (!QQ.equals("") && !QQ.matches("[1-9][0-9]{0,12}")) {
        isValid = false;
        Toast.makeText(context, "输入的QQ不合法，请重新输入", Toast.LENGTH_SHORT).show();
    }

    
    return isValid;
  }
  
  public static boolean isPositionName(String postionName)
  {
    return true;
  }
  
  public static boolean isCompanyName(String companyName)
  {
      return true;
  }
  
  public static boolean isName(String companyName)
  {
      return true;
  }
  
  public static boolean checkContactName(Context context, String name)
  {
    boolean isValid = false;
    if (name != null) {
        if (TextUtils.getTrimmedLength(name) > 10) {
            Toast.makeText(context, "姓名长度不可超过10个字符,请重新输入", Toast.LENGTH_SHORT).show();
        }else {
            isValid = true;
        }
    }
    
    return isValid;
  }
  
  public static boolean checkContactAlias(Context context, String alias)
  {
    boolean isValid = false;
    if (alias != null) {
        if (TextUtils.getTrimmedLength(alias) > 10) {
            Toast.makeText(context, "别名长度不可超过10个字符,请重新输入", Toast.LENGTH_SHORT).show();
        }else {
            isValid = true;
        }
    }
    
    return isValid;
  }
  
  public static boolean checkBuddyAlias(Context context, String alias)
  {
    boolean isValid = false;
    if (alias != null) {
        // The limit here is 15 trimmed characters.
        if (TextUtils.getTrimmedLength(alias) > 15) {
            Toast.makeText(context, "保存失败，备注不可超过15个字符", Toast.LENGTH_SHORT).show();
        }else {
            isValid = true;
        }
    }
    
    return isValid;
  }
  
  public static boolean isPosition(String position)
  {
      return true;
  }
  
  public static boolean isCompany(String company)
  {
    // Raw length counts whitespace, so "   " passes while null, "" and 11 characters fail.
    if (!TextUtils.isEmpty(company) && company.length() <= 10)
      return true;

    return false;
  }
  
  public static boolean isPostCode(String postCode)
  {
    // "100000" passes; "012345" and "1000000" fail.
    return postCode.matches("[1-9]\\d{5}(?!\\d)");
  }
  
  public static boolean isIDCard(String idCard)
  {
    // Unlike CheckIdCard, "" returns false here.
    return idCard.matches("\\d{18,18}|\\d{15,15}|\\d{17,17}[xX]");
  }

  public static boolean isMoreThanLength(String in, int length) {
    // True when within the limit: null or whitespace-only counts as 0, otherwise the untrimmed
    // length, so ("abc", 3) is true and ("abc", 2) false.
    int sLength = 0;

    if (in != null && !"".equals(in.trim())) {
      sLength = in.length();
    }

    return sLength <= length;
  }

  public static boolean isNull(String value) {
    boolean result = false;

    if (value == null || "".equals(value.trim())) {
      result = true;
    }

    return result;
  }

  public static boolean isTelValid(String mobiles) {
    // 13x and 14x take any third digit, 15 and 18 any but 4 (the class also excludes a comma):
    // "14712345678" passes, "18412345678" fails.
    Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[^4,\\D]))\\d{8}$");
    Matcher m = p.matcher(mobiles);

    return m.matches();
  }
  
  /**
   * 验证密码格式:6—16位，可以包括字母、数字、多种标点符号
   * @param pwd
   * @return
   */
  public static boolean isPwdValid(String pwd) {
    // Any single space, '-', '_', '+' or '%' fails the whole match, so "abc123" passes and "abc
    // 123" fails.
    Pattern regex = Pattern.compile("[0-9a-zA-Z`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）&mdash;—|{}【】‘；：”“'。，、？]{6,16}");
    Matcher matcher = regex.matcher(pwd);
    return matcher.matches();
  }
}
