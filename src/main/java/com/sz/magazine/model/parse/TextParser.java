/*
 * Declares only a public logging tag string and no parsing methods.
 */
package com.sz.magazine.model.parse;

public class TextParser {
    
    public static String TAG = "TextParser";

}
