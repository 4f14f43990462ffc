package com.dornemex.eas.eclite.b;

/**
 * Characters of a T9 search: a digit key stands for the letters printed on it, and each letter is
 * keyed in the trie by its lower-case code.
 */
public class SearchCharUtils {

    private static final String[] KEYS = {
            "", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"
    };

    /**
     * The letters a typed character may stand for: for '2' the digit itself and "abc"; any other
     * character stands only for itself, in lower case.
     */
    public static char[] getLetters(char c) {
        if (c >= '0' && c <= '9') {
            return (c + KEYS[c - '0']).toCharArray();
        }
        return new char[]{Character.toLowerCase(c)};
    }

    public static int getCode(char c) {
        return Character.toLowerCase(c);
    }

    /**
     * 1 when there are no matched segments to record (null, empty or a zero-length one), else 0.
     */
    public static int checkPositions(Integer[] positions) {
        if (positions == null || positions.length == 0) {
            return 1;
        }
        for (Integer length : positions) {
            if (length == null || length <= 0) {
                return 1;
            }
        }
        return 0;
    }
}
