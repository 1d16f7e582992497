package com.lanrenia.sdk.delegate;

/**
 * @description: 模块输出接口
 */

public interface ModuleCallback {
}
