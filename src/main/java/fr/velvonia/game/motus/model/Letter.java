/*
 * One grid or keyboard cell: a string value plus a status. The constants mark hidden and empty
 * cells and the special keys. Being Serializable lets a Letter travel in a Bundle, and clone lets
 * result checks work on copies.
 */
package fr.velvonia.game.motus.model;

import android.os.Parcel;

import fr.velvonia.game.motus.util.Common;

import java.io.Serializable;
import java.util.Arrays;

public class Letter implements Serializable, Cloneable {

  public enum Status {
    SHOWN,
    FOUND,
    WRONG,
    MISPLACED,
    EMPTY,
    SUGGESTED
  }

  public static final String HIDDEN_LETTER = ".";
  public static final String EMPTY_LETTER = "";
  public static final String LETTER_ERASE = "<";
  public static final String LETTER_OK = "OK";
  public static final String SHUFFLE_KEYBOARD = "$";

  public static final String[] SPECIAL_LETTERS = {LETTER_ERASE, LETTER_OK, SHUFFLE_KEYBOARD};

  private String value;
  private Status status;

  public Letter(String value, Status status) {
    this.value = value;
    this.status = status;
  }

  /**
   * Status stays null until set.
   */
  public Letter(String value) {
    this.value = value;
  }

  public Letter(Parcel in) {
    this.value = in.readString();
    // Reads the string, then the status ordinal; the writer must use the same order, and
    // reordering Status changes what each ordinal means.
    this.status = Status.values()[in.readInt()];
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setValue(String value, Status status) {
    setValue(value);
    setStatus(status);
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public static boolean isSpecialLetter(String key) {
    // "." and "" are not in the list, so they count as ordinary keys.
    return Arrays.asList(Letter.SPECIAL_LETTERS).contains(key);
  }

  @Override
  public String toString() {
    return "Letter{" +
        "value='" + value + '\'' +
        ", status=" + status +
        '}';
  }

  @Override
  public Object clone() {
    Object o = null;
    try {
      // Shallow copy. Value is an immutable String and status an enum, so setStatus on the copy
      // leaves the original untouched, as checkLetterFound relies on.
      o = super.clone();
    } catch (CloneNotSupportedException e) {
      Common.printError(e);
    }
    return o;
  }
}
