/*
 * JSON model holding one set of host strings; the Set keeps no duplicates.
 */
package com.z28j.gson.model;

import java.util.Set;

/**
 * The hosts on which the swipe back/forward gesture is switched off (saved as JSON in Prefs).
 */
public class NavConfig {

    public Set<String> forbids;
}
