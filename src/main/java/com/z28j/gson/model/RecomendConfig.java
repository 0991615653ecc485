/*
 * JSON model of two limits: a refresh interval and a maximum count.
 */
package com.z28j.gson.model;

/**
 * How often the home grid takes new recommended web apps (ms) and how many at most.
 */
public class RecomendConfig {

    public long refresh_time;

    public int max_num;
}
