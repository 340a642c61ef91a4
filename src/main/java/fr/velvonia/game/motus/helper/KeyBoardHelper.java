/*
 * Builds an on-screen letter keyboard inside a given LinearLayout, in AZERTY or QWERTY order as
 * stored in the shared GameData. The constructor picks a layout from the device language when
 * GameData has none. buildKeyboard sizes every key from the container's current width and height,
 * then lays the 26 letters out in three rows with extra keys. shuffleKeyboard swaps the layout
 * type, clears the container and builds again.
 */
package fr.velvonia.game.motus.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import fr.velvonia.game.motus.component.KeyView;
import fr.velvonia.game.motus.model.GameData;
import fr.velvonia.game.motus.model.GameData.KeyboardType;
import fr.velvonia.game.motus.util.Tools;

import java.util.Locale;

public class KeyBoardHelper {
    /**
     * Both arrays hold 26 letters, and buildKeyboard cuts them into rows by index, so changing
     * their length moves letters between rows.
     */
    private final String[] frKeys = new String[]{"a", "z", "e", "r", "t", "y", "u", "i", "o", "p", "q", "s", "d", "f", "g", "h", "j", "k", "l", "m", "w", "x", "c", "v", "b", "n"};
    private final String[] enKeys = new String[]{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m"};

	/**
	 * Sets the key count of the first two rows and, with KEY_ROW, the divisor for key size.
	 */
	private final int KEY_COLUMN = 10;
	private final int KEY_ROW = 3;

    private LinearLayout keyboardView;

    private final Context context;

    private GameData gameData;
    private int keyWidth;
    private int keyHeight;

    private boolean isShuffleKeyboard = false;


    public KeyBoardHelper(Context context, GameData gameData, View view) {
        this.keyboardView = (LinearLayout) view;
        this.context = context;
        this.gameData = gameData;

        // The layout is only chosen here when GameData has none yet, so a type stored earlier is
        // kept.
        if (gameData.getKeyboardType() == null) {
            Locale current = Locale.getDefault();
            String currentLang = current.getLanguage();
            if (currentLang.equals(Locale.FRENCH.getLanguage())) {
                gameData.setKeyboardType(KeyboardType.AZERTY);
            } else {
                gameData.setKeyboardType(KeyboardType.QWERTY);
            }
        }
    }

    public void buildKeyboard(final OnClickListener keyListener) {

        // A keyboard already in the container is kept, unless shuffleKeyboard has set the flag to
        // force a rebuild.
        if (!isKeyboardBuilt() || isShuffleKeyboard) {
            // The fractional extra is added to the column count so keys leave spare room across
            // the row; landscape reserves far more.
            double width = 1.45;
            if (Configuration.ORIENTATION_PORTRAIT == gameData.getOrientation()) {
                width = 1.45;
            } else {
                width = 4.5;
            }

            double height = 0.35;
            if (Configuration.ORIENTATION_PORTRAIT == gameData.getOrientation()) {
                height = 0.35;
            } else {
                height = 0.6;
            }

            // For example, a 1080-pixel-wide portrait container gives 1080 / 11.45 = 94.3, cast to
            // 94 pixels per key; a container not yet laid out reports 0 and gives 0-sized keys.
            keyWidth = (int) (keyboardView.getWidth() / (KEY_COLUMN + width));
            keyHeight = (int) (keyboardView.getHeight() / (KEY_ROW + height));

            LinearLayout kb = Tools.getLinearLayout(context, LinearLayout.VERTICAL, Gravity.BOTTOM);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.topMargin = Tools.getDpToPixel(context, 5);
            kb.setLayoutParams(params);
            LinearLayout kb_row_1 = Tools.getLinearLayout(context, LinearLayout.HORIZONTAL, Gravity.CENTER);
            LinearLayout kb_row_2 = Tools.getLinearLayout(context, LinearLayout.HORIZONTAL, Gravity.CENTER);
            LinearLayout kb_row_3 = Tools.getLinearLayout(context, LinearLayout.HORIZONTAL, Gravity.CENTER);

            String[] keys = null;

            if (gameData.getKeyboardType() == KeyboardType.AZERTY) {
                keys = frKeys;
            } else {
                keys = enKeys;
            }

            // Indices 0 to 9 go to row one and 10 to 19 to row two, and the remaining six letters
            // go to row three.
            for (int i = 0; i < keys.length; i++) {
                View key = getNewKey(keys[i].toUpperCase(), keyListener);
                if (i < KEY_COLUMN) {
                    kb_row_1.addView(key);
                } else if (i >= KEY_COLUMN && i < 20) {
                    kb_row_2.addView(key);
                } else {
                    // The "$" key is added once, just before the first letter of row three.
                    if (i == 20) {
                        kb_row_3.addView(getNewKey("$", keyListener));
                    }
                    kb_row_3.addView(key);
                }
            }

            //3 last keys of the game
            kb_row_3.addView(getNewKey("<", keyListener));
            // Row three ends up with nine keys: "$", six letters, "<" and "OK".
            kb_row_3.addView(getNewKey("OK", keyListener));


            kb.addView(kb_row_1);
            kb.addView(kb_row_2);
            kb.addView(kb_row_3);

            keyboardView.addView(kb);
        }
    }

    private View getNewKey(String key, OnClickListener keyListener) {
        return new KeyView(context, keyWidth, keyHeight, key, keyListener);
    }

    private boolean isKeyboardBuilt() {
        return keyboardView.getChildCount() > 0;
    }

    /**
     * The flag stays true only during this rebuild, so later buildKeyboard calls are skipped again
     * while keys exist.
     */
    public void shuffleKeyboard(OnClickListener keyListener) {
        isShuffleKeyboard = true;

        if (gameData.getKeyboardType() == KeyboardType.AZERTY) {
            gameData.setKeyboardType(KeyboardType.QWERTY);
        } else {
            gameData.setKeyboardType(KeyboardType.AZERTY);
        }

        keyboardView.removeAllViews();

        buildKeyboard(keyListener);

        isShuffleKeyboard = false;
    }
}
