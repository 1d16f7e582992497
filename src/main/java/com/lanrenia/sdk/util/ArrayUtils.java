/*
 * Returns true only for a non-empty array whose elements are all zero; an empty array returns
 * false.
 */
package com.lanrenia.sdk.util;

public class ArrayUtils {
    public static boolean isAllZero(int []arr){
        if (arr.length<1){
            return false;
        }
        for (int i : arr){
            if (i != 0){
                return false;
            }
        }
        return true;
    }
}
