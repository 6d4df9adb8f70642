/*
 * Strips whitespace characters from a string and maps null to an empty string.
 */
package com.dravevo.redcore.tools;

/**
 * 类描述：字符串处理工具。
 */
public class TextTool {

    /**
     * 去掉字符串中所有的空白字符（空格、制表符、换行等），null 返回空串。
     */
    public static String removeBlank(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("\\s", "");
    }
}
