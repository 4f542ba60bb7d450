/*
 * Compares strings in natural order: runs of digits compare by numeric value, and other characters
 * compare by raw code point. Both half-width ASCII digits and full-width digits (U+FF10 to U+FF19)
 * are recognized. A run is treated as a number only when both strings have a digit of the same
 * width at the current position.
 */
package com.prisatra.aldiov2engine.util;

/**
 * 数字部分を数値として比較する文字列比較クラス。
 * （半角も全角も正しい値でソートする）
 */
public class NumberComparator {
    /**
     * 比較演算メソッド
     *
     * @param text1 文字列1
     * @param text2 文字列2
     * @return 比較結果。{@code text1}が{@code text2}より小さい場合は{@code -1}、
     * 大きい場合は{@code 1}、等しい場合は{@code 0}を返す。
     */
    public int compare(String text1, String text2) {
        int text1Length = text1.length();
        int text2Length = text2.length();

        int text1Index = 0;
        int text2Index = 0;
        // The two indexes move separately, because equal numbers may be written with different
        // digit counts and supplementary characters take two chars.
        while (text1Index < text1Length && text2Index < text2Length) {
            // 文字コードを調べる
            int text1CodePoint = text1.codePointAt(text1Index);
            int text2CodePoint = text2.codePointAt(text2Index);

            // 数字かどうか調べる
            int text1Number = isNumber(text1CodePoint);
            int text2Number = isNumber(text2CodePoint);
            // Mixed widths fall to the code point branch, where any ASCII digit sorts before any
            // full-width digit, since '9' is U+0039 and '０' is U+FF10.
            if (0 < text1Number && text1Number == text2Number) {
                // 両方数字の場合・・・数字を取り出す
                NumberResult text1NumberResult;
                if (text1Number == 1) {
                    text1NumberResult = getHalfWidthNumber(text1, text1Index);
                } else {
                    text1NumberResult = getFullWidthNumber(text1, text1Index);
                }
                NumberResult text2NumberResult;
                if (text2Number == 1) {
                    text2NumberResult = getHalfWidthNumber(text2, text2Index);
                } else {
                    text2NumberResult = getFullWidthNumber(text2, text2Index);
                }

                // 数値の比較
                int numberCompare = compareDigits(text1, text1Index, text1NumberResult.index,
                        text2, text2Index, text2NumberResult.index);
                // compareDigits works on the character ranges, not on the parsed long, so runs
                // longer than a long can hold still compare by value.
                if (numberCompare != 0) {
                    return numberCompare;
                }

                // 同じ数値の場合は、桁数の長い方が小さい
                int text1NumberLength = text1NumberResult.index - text1Index;
                int text2NumberLength = text2NumberResult.index - text2Index;
                // Equal values with more leading zeros sort first: 007 comes before 7 because 3
                // digits are more than 1.
                if (text1NumberLength > text2NumberLength) {
                    return -1;
                }
                if (text1NumberLength < text2NumberLength) {
                    return 1;
                }

                // 索引を更新
                text1Index = text1NumberResult.index;
                text2Index = text2NumberResult.index;
            } else {
                // 少なくとも一方がが数字以外の場合・・・文字コードの大小でソートする
                if (text1CodePoint < text2CodePoint) {
                    return -1;
                }
                if (text1CodePoint > text2CodePoint) {
                    return 1;
                }

                // 同じ文字の場合は索引を更新
                text1Index += Character.charCount(text1CodePoint);
                // Equal code points advance both indexes by charCount, so a surrogate pair is
                // stepped over as one character.
                text2Index += Character.charCount(text2CodePoint);
            }
        }

        // 文字列の長さを比較する
        if (text1Index >= text1Length && text2Index >= text2Length) {
            // When both strings are used up they are equal. If only text1 ran out it sorts first,
            // as in a vs ab giving -1; otherwise text2 ran out and the result is 1.
            return 0;
        } else if (text1Index >= text1Length) {
            return -1;
        }
        return 1;
    }

    /**
     * 半角数字列を数値に変換
     *
     * @param text  対象の文字列
     * @param start 開始索引位置
     * @return 数値
     */
    private NumberResult getHalfWidthNumber(String text, int start) {
        // Scans from start and returns the index of the first non-digit, or the text length.
        // compare uses only that end index.
        long value = 0;
        int length = text.length();
        for (; start < length; start++) {
            int codePoint = text.codePointAt(start);
            if ('0' <= codePoint && codePoint <= '9') {
                value = value * 10 + (codePoint - '0');
            } else {
                break;
            }
        }

        return new NumberResult(value, start);
    }

    /**
     * 全角数字列を数値に変換
     *
     * @param text  対象の文字列
     * @param start 開始索引位置
     * @return 数値
     */
    private NumberResult getFullWidthNumber(String text, int start) {
        long value = 0;
        int length = text.length();
        for (; start < length; start++) {
            int codePoint = text.codePointAt(start);
            if ('０' <= codePoint && codePoint <= '９') {
                value = value * 10 + (codePoint - '０');
            } else {
                break;
            }
        }

        return new NumberResult(value, start);
    }

    /**
     * 同じ幅の数字列を桁数に制限なく数値として比較
     *
     * @return 比較結果（{@code -1}、{@code 0}、{@code 1}）
     */
    private int compareDigits(String text1, int start1, int end1, String text2, int start2, int end2) {
        // Leading zeros of either width are stripped first, and then the longer remaining run is
        // the larger number: 12 vs 9 gives 1, while 0 and 000 both become empty and compare equal
        // here.
        while (start1 < end1 && (text1.charAt(start1) == '0' || text1.charAt(start1) == '０')) {
            start1++;
        }
        while (start2 < end2 && (text2.charAt(start2) == '0' || text2.charAt(start2) == '０')) {
            start2++;
        }
        int length1 = end1 - start1;
        int length2 = end2 - start2;
        if (length1 != length2) {
            return length1 < length2 ? -1 : 1;
        }
        // The runs have the same length and, as the caller ensures, the same width, so comparing
        // chars gives digit order.
        for (int i = 0; i < length1; i++) {
            char c1 = text1.charAt(start1 + i);
            char c2 = text2.charAt(start2 + i);
            if (c1 != c2) {
                return c1 < c2 ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * 数字かどうかチェック
     *
     * @param codePoint 文字コード
     * @return 戻り値は3種類、半角数字の場合は{@code 1}を、全角数字の場合は{@code 2}を、
     * それ以外の場合は{@code 0}を返す
     */
    private int isNumber(int codePoint) {
        if ('0' <= codePoint && codePoint <= '9') {
            return 1;
        }
        if ('０' <= codePoint && codePoint <= '９') {
            return 2;
        }
        return 0;
    }

    /**
     * 数字列の変換状態
     */
    class NumberResult {
        /**
         * Parsed value of the digit run; compare does not read it.
         */
        public long number;
        /**
         * Index just past the last digit, the exclusive end of the run.
         */
        public int index;

        /**
         * コンストラクタ
         *
         * @param number 数値
         * @param index  終了索引位置
         */
        NumberResult(long number, int index) {
            super();
            this.number = number;
            this.index = index;
        }
    }
}
