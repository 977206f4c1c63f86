/*
 * Holds one static, mutable list of strings shared across the whole process.
 */
package com.evvivan.ruc.childadapter;

import java.util.ArrayList;

public class SharedStrings {
    public static ArrayList <String>strings=new ArrayList<>();
}
