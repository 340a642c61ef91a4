/*
 * Settings for one round. The difficulty fixes the word length and the countdown, and the secret
 * word is kept both as given and without accents. The countdown is recomputed from the difficulty
 * on each call.
 */
package fr.velvonia.game.motus.model;

import android.util.Log;

import fr.velvonia.game.motus.util.Common;
import fr.velvonia.game.motus.util.Tools;

import java.io.Serializable;

public class GameSettings implements Serializable {

  public enum Difficulty {
    EASY(5),
    MEDIUM(6),
    HARD(7);

    private int wordLength;

    private Difficulty(int wordLength) {
      this.wordLength = wordLength;
    }

    public int getValue() {
      return wordLength;
    }
  }


  private String word;
  private String originalWord;
  private int wordLength;
  private Difficulty difficulty;
  /**
   * Defaults to 7 tries; LetterGridHandler builds one grid row per try.
   */
  private int nbTry = 7;

  public GameSettings(Difficulty difficulty) {
    this.difficulty = difficulty;
    // The length is copied once here; setDifficulty does not update it, while getCountDownMillis
    // reads the difficulty, so the two can differ.
    this.wordLength = difficulty.getValue();
  }

  public String getWord() {
    return word;
  }

  public String getOriginalWord() {
    return originalWord;
  }

  public void setOriginalWord(String originalWord) {
    this.originalWord = originalWord;
    // This is the only place word is assigned; it becomes the Tools.removeAccents result of the
    // given word.
    this.word = Tools.removeAccents(originalWord);
  }

  public int getWordLength() {
    return wordLength;
  }

  public void setWordLength(int wordLength) {
    this.wordLength = wordLength;
  }

  public Difficulty getDifficulty() {
    return difficulty;
  }

  public void setDifficulty(Difficulty difficulty) {
    this.difficulty = difficulty;
  }

  public long getCountDownMillis() {
    // One minute per letter of the difficulty: EASY gives 5 × 60000 = 300000, MEDIUM 360000, HARD
    // 420000.
    int millis = 60 * 1000;
    switch (difficulty) {
      case EASY:
        millis = millis * 5;
        break;
      case MEDIUM:
        millis = millis * 6;
        break;
      case HARD:
        millis = millis * 7;
        break;
      default:
        break;
    }
    Common.log(Log.DEBUG, "timer millis : " + millis);
    return millis;
  }

  public int getNbTry() {
    return nbTry;
  }

  public void setNbTry(int nbTry) {
    this.nbTry = nbTry;
  }

  @Override
  public String toString() {
    return "GameSettings{" +
        "word='" + word + '\'' +
        ", originalWord='" + originalWord + '\'' +
        ", wordLength=" + wordLength +
        ", difficulty=" + difficulty +
        ", nbTry=" + nbTry +
        '}';
  }
}
