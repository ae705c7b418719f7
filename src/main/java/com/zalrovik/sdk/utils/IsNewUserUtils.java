/*
 * Decides from two stored values whether the user counts as new: any stored isNewUser other than
 * 1, including the default 0, means new, and a stored 1 still means new when loginType is
 * "create".
 */
package com.zalrovik.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zalrovik.sdk.SharedPreferencesSingleton;

/**
 * 是否是新用户
 * */
public class IsNewUserUtils {
    private static IsNewUserUtils instance;
    private IsNewUserUtils(){}
    public static IsNewUserUtils getInstance(){
        if (instance==null){
            instance=new  IsNewUserUtils();
        }
        return instance;
    }

    public boolean isNewUser(Context activity){
        int isNewUser= SharedPreferencesSingleton.getInstance(activity).getInt("isNewUser",0);
        String logintype= SharedPreferencesSingleton.getInstance(activity).getString("loginType","");

        if(isNewUser==1) {//不是新用户
            // With isNewUser 1 and an empty or other loginType, the result is false.
            if(!TextUtils.isEmpty(logintype) && logintype.equals("create")){//注册用户
                return true;
            }

            return false;

        }
        return true;
    }
}
