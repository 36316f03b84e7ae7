/*
 * Reads characters one at a time through a single look-ahead slot and skips whitespace. The first
 * character of each token selects its type, and helpers read strings, literals and numbers to
 * their end. position counts consumed characters, so tokenStart and the exception offsets are
 * zero-based offsets into the input. setInput resets all of this state, which lets one lexer be
 * reused for new input.
 */
package com.tallano.location.toolkit.json2;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits JSON text into JsonTokens for JsonParser. Strings are unescaped, numbers without a
 * fraction or exponent become Long (Double when too large), others Double. nextToken returns null
 * at the end of input. An unexpected character raises JsonParseException with error type 0.
 */
public class JsonLexer {

    private Reader in;
    private int next = -2;      // one character of look-ahead; -2 means none read yet
    private int position = 0;   // characters consumed so far
    private int tokenStart = 0;

    public JsonLexer(Reader in) {
        setInput(in);
    }

    public void setInput(Reader in) {
        this.in = in;
        this.next = -2;
        this.position = 0;
        this.tokenStart = 0;
    }

    /** Offset of the first character of the last token read. */
    public int getPosition() {
        return tokenStart;
    }

    /**
     * Reads from the stream only when the slot is empty (-2); a null reader behaves as empty input
     * and yields -1.
     */
    private int peek() throws IOException {
        if (next == -2) {
            next = in == null ? -1 : in.read();
        }
        return next;
    }

    /**
     * At end of input the slot keeps -1 and position does not grow, so repeated reads keep
     * returning -1.
     */
    private int read() throws IOException {
        int c = peek();
        if (c != -1) {
            position++;
            next = -2;
        }
        return c;
    }

    public JsonToken nextToken() throws IOException, JsonParseException {
        int c = read();
        while (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f') {
            c = read();
        }
        // position is already one past the character just read. Example: for input "  {", reading
        // '{' makes position 3, so tokenStart is 2.
        tokenStart = position - 1;
        switch (c) {
            case -1:
                // Nothing was consumed at end of input, so the offset is position itself.
                tokenStart = position;
                return null;
            case '{':
                return new JsonToken(1, null);
            case '}':
                return new JsonToken(2, null);
            case '[':
                return new JsonToken(3, null);
            case ']':
                return new JsonToken(4, null);
            case ',':
                return new JsonToken(5, null);
            case ':':
                return new JsonToken(6, null);
            case '"':
                return new JsonToken(0, readString());
            case 't':
                // The first letter fixes which rest must follow; for "tru" at end of input the
                // error carries a null character.
                expect("rue");
                return new JsonToken(0, Boolean.TRUE);
            case 'f':
                expect("alse");
                return new JsonToken(0, Boolean.FALSE);
            case 'n':
                expect("ull");
                return new JsonToken(0, null);
            default:
                if (c == '-' || (c >= '0' && c <= '9')) {
                    return new JsonToken(0, readNumber((char) c));
                }
                // Any other start character, such as a single quote, ends lexing with this error
                // at tokenStart.
                throw new JsonParseException(tokenStart, 0, Character.valueOf((char) c));
        }
    }

    private void expect(String rest) throws IOException, JsonParseException {
        for (int i = 0; i < rest.length(); i++) {
            int c = read();
            if (c != rest.charAt(i)) {
                throw new JsonParseException(position - 1, 0, c == -1 ? null : Character.valueOf((char) c));
            }
        }
    }

    /**
     * A raw newline, carriage return or end of input inside the quotes raises an error carrying
     * the text read so far.
     */
    private String readString() throws IOException, JsonParseException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int c = read();
            if (c == -1 || c == '\n' || c == '\r') {
                throw new JsonParseException(position, 0, sb.toString());
            }
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append((char) c);
                continue;
            }
            c = read();
            switch (c) {
                case '"': sb.append('"'); break;
                case '\\': sb.append('\\'); break;
                case '/': sb.append('/'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    int code = 0;
                    for (int i = 0; i < 4; i++) {
                        int d = Character.digit(read(), 16);
                        if (d < 0) {
                            throw new JsonParseException(position - 1, 0, sb.toString());
                        }
                        code = code * 16 + d;
                    }
                    sb.append((char) code);
                    break;
                default:
                    throw new JsonParseException(position - 1, 0, c == -1 ? null : Character.valueOf((char) c));
            }
        }
    }

    /**
     * Uses peek, so the character that ends the number is left for the next token. Characters are
     * gathered greedily without checking their order, and Long.valueOf or Double.valueOf rejects
     * bad forms such as "1-2". Examples: "12" gives Long 12, "1.5e3" gives Double 1500.0, and
     * "99999999999999999999" overflows long and gives Double 1.0E20.
     */
    private Object readNumber(char first) throws IOException, JsonParseException {
        StringBuilder sb = new StringBuilder().append(first);
        boolean decimal = false;
        int c = peek();
        while ((c >= '0' && c <= '9') || c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-') {
            if (c == '.' || c == 'e' || c == 'E') {
                decimal = true;
            }
            sb.append((char) read());
            c = peek();
        }
        String text = sb.toString();
        try {
            if (!decimal) {
                try {
                    return Long.valueOf(text);
                } catch (NumberFormatException tooLarge) {
                    // digits only, but beyond long: read as a double below
                }
            }
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            // The error offset is the start of the number, not the place where parsing failed.
            throw new JsonParseException(tokenStart, 0, text);
        }
    }
}
