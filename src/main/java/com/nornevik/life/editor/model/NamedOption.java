/*
 * Mutable holder of a name and enabled flag, set by the constructor, reassignable later.
 */
package com.nornevik.life.editor.model;

public class NamedOption {
  public NamedOption(String name, boolean enabled) {
    this.name = name;
    this.enabled = enabled;
  }

  public String name;
  public boolean enabled;
}
