/*
 * Mutable holder pairing a text label with a selection flag that starts false.
 */
package com.nornevik.life.editor.model;

public class LabelledToggle {
  public String label;
  public boolean selected = false;
}
