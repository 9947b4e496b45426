package com.pack.web.basic.beans;

/**
 * 这个类 的作用：
 *      暂时定义为一个标志类，标识 接口请求返回的数据bean
 *
 *      然后会有一个统一处理比如 展示什么提示信息 或者界面  etc..
 */

public interface IBean {
}
