/*
 * Provides Android InputFilter arrays and validation checks for mail-address, password and
 * free-text input. Each InputFilter lambda checks only the first code point of the inserted text
 * against a private code-point test and either keeps the whole insertion or replaces it with "".
 * The boolean checks are independent full-string regex matches that compile a new Pattern on each
 * call.
 */
package jp.co.torsavex.util;

import android.text.InputFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterUtil {

    private static final String SYMBOLS[] = new String[]{"_", "%", "+", "-"};

    public static final InputFilter[] getMailAddles() {
        return new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> {
                    if (!source.toString().matches("[^ -~\uFF61-\uFF9F]*")) {
                        int c = Character.codePointAt(source, 0);
                        if (isMailCodePoint(c))
                            return source;
                    }
                    return "";
                }
        };
    }

    public static final InputFilter[] getMessage() {
        return new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> {
                    // Empty source (a deletion) passes through unchanged; without this check
                    // codePointAt would throw on an empty sequence.
                    if (source.length() == 0)
                        return source;
                    int c = Character.codePointAt(source, 0);
                    // An insertion starting with a code point in one of the listed ranges is
                    // dropped entirely. Later code points in the same insertion are not examined.
                    if (isEmojiCodePoint(c))
                        return "";
                    return source;
                }
        };
    }

    public static final boolean isEffectivenessMail(String mailAddles) {
        String regex = "[A-Z0-9a-z._+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(mailAddles);
        return matcher.matches();
    }

    public static final boolean isEffectivenessPassword(String password) {
        // The possessive {1,}+ needs at least one character, so an empty password fails here.
        String regex = "[A-Za-z0-9]{1,}+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        // 英数字以外のものをはじく ex) 「あ」や「+」や「_」など
        if (!matcher.matches()) {
            return false;
        }
        // 数字を存在させる
        regex = "[A-Za-z]{1,}+";
        pattern = Pattern.compile(regex);
        matcher = pattern.matcher(password);
        if (matcher.matches()) {
            return false;
        }
        // 小文字を存在させる
        regex = "[A-Z0-9]{1,}+";
        pattern = Pattern.compile(regex);
        matcher = pattern.matcher(password);
        if (matcher.matches()) {
            return false;
        }
        // 大文字を存在させる
        regex = "[a-z0-9]{1,}+";
        pattern = Pattern.compile(regex);
        matcher = pattern.matcher(password);
        if (matcher.matches()) {
            return false;
        }

        // Reached only when the password is alphanumeric and contains a digit, a lowercase letter
        // and an uppercase letter. "Abc123" returns true, while "abc123" fails the uppercase check
        // because it fully matches [a-z0-9].
        return true;
    }


    public static final boolean isSymbolMail(String mail) {
        for (int i = 0; i < SYMBOLS.length; i++) {
            if (mail.indexOf(SYMBOLS[i]) > 0) {
                return true;
            }
        }
        return true;
    }

    public static final boolean isSpace(String string) {
        // The pattern accepts regular spaces, the full-width space and newlines, and zero
        // characters, so "" returns true. A tab or carriage return makes it false.
        String regex = "[ 　\n]*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(string);
        return matcher.matches();
    }

    private static final boolean isMailCodePoint(int codePoint) {

        // Every code point up to 0x7E passes, control characters included, plus the two single
        // values below.
        if (codePoint <= 0x7E) {
            return true;
        } else if (codePoint == 0xA5) {
            return true;
        } else if (codePoint == 0x203E) {
            return true;
        }
        return false;
    }

    private static final boolean isEmojiCodePoint(int codePoint) {

        // Six fixed ranges are tested in turn. Anything outside all of them, including all of
        // ASCII, returns false.
        if (codePoint >= 0x1F300 && codePoint <= 0x1F5FF) {
            return true;
        }

        if (codePoint >= 0x1F900 && codePoint <= 0x1F9FF) {
            return true;
        }

        if (codePoint >= 0x1F600 && codePoint <= 0x1F64F) {
            return true;
        }

        if (codePoint >= 0x1F680 && codePoint <= 0x1F6FF) {
            return true;
        }

        if (codePoint >= 0x2600 && codePoint <= 0x26FF) {
            return true;
        }

        if (codePoint >= 0x2700 && codePoint <= 0x27BF) {
            return true;
        }

        return false;
    }
}
