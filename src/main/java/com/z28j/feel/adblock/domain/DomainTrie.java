/*
 * Holds domain names as a tree of labels read from the right: add and contains both cut off the
 * last dot-separated label, look it up among the children and recurse on the rest. A "*" child
 * marks where an added name ends, and a node holding it matches that name and all its subdomains,
 * so add stores nothing deeper there.
 */
package com.z28j.feel.adblock.domain;

import java.util.HashMap;
import java.util.Map;

public class DomainTrie {
  private Map<String, DomainTrie> children;

  public DomainTrie() {
    children = new HashMap<>();
  }

  public void add(String domain) {
    if (domain == null) {
      return;
    }

    if (children.containsKey("*") && !domain.equals("*")) {
      return;
    }

    String top;
    String sub;
    int i = domain.lastIndexOf('.');
    if (i >= 0) {
      top = domain.substring(i + 1);
      sub = domain.substring(0, i);
    } else {
      top = domain;
      // With no dot left, recursion goes on once with "*", which plants the end marker:
      // add("example.com") builds com, then example, then *.
      sub = "*";
    }

    DomainTrie triet = children.get(top);
    if (triet == null) {
      triet = new DomainTrie();
      children.put(top, triet);
    }

    if (!top.equals("*")) {
      triet.add(sub);
    }
  }

  public boolean contains(String domain) {
    if (domain == null) {
      return false;
    }

    if (children.containsKey("*") && !domain.equals("*")) {
      return true;
    }

    String top;
    String sub;
    int i = domain.lastIndexOf('.');
    if (i >= 0) {
      top = domain.substring(i + 1);
      sub = domain.substring(0, i);
    } else {
      top = domain;
      sub = "*";
    }

    DomainTrie triet = children.get(top);
    if (triet == null) {
      return false;
    }

    if (!top.equals("*")) {
      return triet.contains(sub);
    } else {
      return true;
    }
  }
}
