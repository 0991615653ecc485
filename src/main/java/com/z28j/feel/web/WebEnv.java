/*
 * Holds one shared static string, null until some code assigns it.
 */
package com.z28j.feel.web;

/**
 * The page environment in force for every web view; while one is set, pages load without images.
 */
public class WebEnv {
    /**
     * Static and public, so every reader sees the last assignment.
     */
    public static String current = null;
}
