/*
 * Mutable name-and-flag pair; the constructor fills both public fields, which callers may
 * overwrite.
 */
package com.nornevik.life.editor.model;

public class NamedSetting {
  public NamedSetting(String name, boolean enabled) {
    this.name = name;
    this.enabled = enabled;
  }

  public String name;
  public boolean enabled;
}
