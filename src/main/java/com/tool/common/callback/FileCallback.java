package com.tool.common.callback;

import java.io.File;

/**
 * 文件返回回调
 *
 */
public interface FileCallback {

    /**
     * 文件保存成功
     *
     * @param file
     */
    void onFileSaved(final File file);

    /**
     * 请求失败
     */
    void onError(final Exception e);

    /**
     * 文件保存失败
     *
     * @param err_string 错误
     */
    void onFailure(final String err_string);
}
