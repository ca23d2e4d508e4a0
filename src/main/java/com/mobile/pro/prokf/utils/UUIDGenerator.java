/*
 * Returns a random version-4 UUID as 32 hex characters without dashes.
 */
package com.mobile.pro.prokf.utils;

import java.util.UUID;

/**
 * 生成32位十六进制的唯一id（不含“-”）
 */
public class UUIDGenerator {

    public String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
