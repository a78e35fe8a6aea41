package com.belsanex.cn.ganga.task;

/**
 * Settings of an HTTP task; the handler holds the defaults.
 */
public class HttpConfig {
}
