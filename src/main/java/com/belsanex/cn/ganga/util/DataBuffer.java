package com.belsanex.cn.ganga.util;

import java.io.ByteArrayOutputStream;

/**
 * The buffer an HTTP task writes the downloaded body into.
 */
public class DataBuffer extends ByteArrayOutputStream {
}
