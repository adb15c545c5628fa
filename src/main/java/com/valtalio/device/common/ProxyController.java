/*
 * Wraps the OpenHelper calls that initialise, switch and close the proxy, logging each raw result.
 * Its lookup methods turn result codes into Chinese messages for display. initProxy cuts its
 * result down to the first character before initResultMessage looks it up, while closeProxy and
 * changeIp return the raw string. extractPrefix cuts a string such as "9:..." down to its code.
 * Every lookup takes the code as a string and falls back to a generic unknown-error message for
 * any value it does not list.
 */
package com.valtalio.device.common;

import android.content.Context;

import com.valtalio.device.util.LogUtil;

import org.pelrevan.OpenHelper;

/**
 * @function: 代理初始化
 */
public class ProxyController {

    /**
     * 关闭代理授权
     *
     * @param context 上下文
     * @return 错误代码
     */
    public static String closeProxy(Context context) {
        String result = OpenHelper.close(context);
        LogUtil.i("@@@", "closeip result=>" + result);
        return result;
    }

    /**
     * 内核初始化
     *
     * @param context 上下文
     * @return 错误代码（结果的第一个字符）
     */
    public static String initProxy(Context context) {
        String result = OpenHelper.init(context);
        LogUtil.i("@@@", "init wj result=>" + result);
        // Only the first character is kept, so "3xyz" yields "3". A code with two digits would
        // lose its second digit, and an empty result throws StringIndexOutOfBoundsException.
        return String.valueOf(result.charAt(0));
    }

    public static String closeResultMessage(String result) {
        switch (result) {
            case "0":
                return "关闭代理成功";
            case "1":
                return "获取包名失败";
            case "2":
                return "获取执行命令失败";
            case "3":
                return "获取获取系统值失败";
        }
        return "Close未知错误";
    }

    /**
     * 代理初始化失败原因
     *
     * @param result 错误代码
     * @return 错误信息
     */
    public static String initResultMessage(String result) {
        // Code "4" is not listed and, like any other unknown value, falls through to the generic
        // initialisation-failure message.
        switch (result) {
            case "0":
                return "初始化成功";
            case "1":
                return "没有 root 权限";
            case "2":
                return "赋予安装文件夹最高权限 失败";
            case "3":
                return "内核正在运行 不能重复初始化";
            case "5":
                return "执行清除命令失败";
            case "6":
                return "获取系统组件失败";
            case "7":
                return "获取系统路径失败";
            case "8":
                return "获取包名失败";
            case "9":
                return "获取系统参数失败";
            default:
                return "内核初始化失败";
        }
    }

    /**
     * 切换代理
     *
     * @param context  上下文
     * @param username 用户名
     * @param password 密码
     * @param type     渠道类型
     * @param fun      返回值类型
     * @return 错误代码
     */
    public static String changeIp(Context context, String username, String password, int type, int fun) {
        String result = OpenHelper.changeIp(context, username, password, type, fun);
        LogUtil.i("@@@", "changeip result=>" + result);
        return result;
    }

    /**
     * 获取切换代理错误原因
     *
     * @param result 错误代码
     * @return 错误信息
     */
    public static String changeIpResultMessage(String result) {
        // Unlike the init lookup, codes here can be two characters long, as "10" shows, so the
        // full code string must be passed.
        switch (result) {
            case "0":
                return "切换IP成功";
            case "1":
                return "用户名密码 数据 找不到";
            case "2":
                return "正处理上一次的切换 IP 操作";
            case "3":
                return "切换IP中，请勿操作太快";
            case "4":
                return "获取系统数据失败";
            case "5":
                return "返回 ip 已经在运行当中，在不关闭 IP 的情况下，不能再申请";
            case "6":
                return "操作失败";
            case "7":
                return "丢失文件";
            case "8":
                return "启动 ip 失败";
            case "9":
                return "9:连接服务器异常";
            case "10":
                return "服务器返回的错误消息";
        }
        return "ChangeIp未知错误";
    }

    /**
     * 取第一个冒号之前的部分
     */
    public static String extractPrefix(String result){
        // "9:timeout" gives "9". A string without a colon makes indexOf return -1, and substring
        // then throws StringIndexOutOfBoundsException.
        return result.substring(0, result.indexOf(':'));
    }
}
