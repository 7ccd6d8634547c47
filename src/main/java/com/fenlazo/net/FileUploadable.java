/*
 * Contract for requests sent as multipart bodies: file parts keyed by field name, plus text
 * fields.
 */
package com.fenlazo.net;

import java.io.File;
import java.util.Map;

/**
 * 带文件的请求，要实现此接口
 */
public interface FileUploadable {

    public Map<String, File> getFileParams();

    public Map<String, String> getStringParams();

}
