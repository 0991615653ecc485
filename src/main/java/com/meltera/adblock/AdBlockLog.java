/*
 * Collects display lines for blocked items in memory. addLog prefixes each line with a label
 * chosen by type, and getLogs hands out the live list itself rather than a copy.
 */
package com.meltera.adblock;

import com.garralia.feel.R;
import com.z28j.mango.util.ResourceUtil;

import java.util.ArrayList;

public class AdBlockLog {

    private ArrayList<String> logs = new ArrayList<>();

    public void clearLogs() {
        logs.clear();
    }

    public void addLog(int type, String category, String log, long millies) {
        // Only types 0 and 1 are recorded. Any other type is dropped, and the category and time
        // arguments are ignored.
        switch (type) {
            case 0:
                logs.add("[" + ResourceUtil.getString2(R.string.jr) + "] " + log);
                break;
            case 1:
                logs.add("[" + ResourceUtil.getString2(R.string.hg) + "] " + log);
                break;
        }
    }

    public int getLogCount() {
        return logs.size();
    }

    public ArrayList<String> getLogs() {
        return logs;
    }
}
