/*
 * Pair returned by LetterGridHandler: index and letter from getPressedLetter or getPreviousLetter,
 * or the suggested word and length flag from isLetterLengthOk. Fields the chosen constructor does
 * not set keep their defaults: 0, null or false.
 */
package fr.velvonia.game.motus.model;

/**
 * Holder for multiple values
 */
public class LetterGridHolder {

  /**
   * Position within the row. When the row has no empty cell, getPressedLetter returns the word
   * length here, with the row's last cell as the letter.
   */
  private int index;
  private Letter letter;
  private boolean isLengthOk;
  private String wordSuggested;

  public LetterGridHolder(int index, Letter letter) {
    this.index = index;
    this.letter = letter;
  }

  public LetterGridHolder(String wordSuggested, boolean isLengthOk) {
    this.wordSuggested = wordSuggested;
    this.isLengthOk = isLengthOk;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public Letter getLetter() {
    return letter;
  }

  public void setLetter(Letter letter) {
    this.letter = letter;
  }

  public boolean isLengthOk() {
    return isLengthOk;
  }

  public void setLengthOk(boolean isLengthOk) {
    this.isLengthOk = isLengthOk;
  }

  public String getWordSuggested() {
    return wordSuggested;
  }

  public void setWordSuggested(String wordSuggested) {
    this.wordSuggested = wordSuggested;
  }
}
