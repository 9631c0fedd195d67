/*
 * Mutable holder pairing a name with an on/off flag, both given at construction.
 */
package com.nornevik.life.editor.model;

public class NamedFlag {
  public NamedFlag(String name, boolean enabled) {
    this.name = name;
    this.enabled = enabled;
  }

  public String name;
  public boolean enabled;
}
