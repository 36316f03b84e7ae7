package com.tallano.location.toolkit.json2;

/**
 * One lexer token. type: 0 value, 1 '{', 2 '}', 3 '[', 4 ']', 5 ',', 6 ':', -1 end of input.
 * value holds the String, Long, Double, Boolean or null of a value token.
 */
public class JsonToken {
    public int type;
    public Object value;

    public JsonToken(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return type == 0 ? "VALUE(" + value + ")" : "TOKEN(" + type + ")";
    }
}
