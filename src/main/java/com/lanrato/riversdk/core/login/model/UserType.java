package com.lanrato.riversdk.core.login.model;

/**
 * 用户类型
 */
public enum UserType {
    /** 没有登录类型 */
    NULL_TYPE
}
