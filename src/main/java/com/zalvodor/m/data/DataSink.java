package com.zalvodor.m.data;

import java.io.ByteArrayOutputStream;

/**
 * Holds the bytes of an archive
 */
public class DataSink extends ByteArrayOutputStream {
}
