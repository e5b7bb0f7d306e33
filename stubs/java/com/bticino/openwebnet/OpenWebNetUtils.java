/*
 * Stand-in for the outside library com.bticino.openwebnet (OpenWebNetUtils), written for this
 * project: the OpenWebNet "OPEN" password answer that a client sends back to the gateway's nonce.
 * Plain Java, no Android dependency, so the gateway stand-in checks answers with the same method.
 */
package com.bticino.openwebnet;

public final class OpenWebNetUtils {

    private static final long MASK = 0xFFFFFFFFL;

    private OpenWebNetUtils() {
    }

    /**
     * The answer to the nonce {@code seed} (the digits between "*#" and "##") for the numeric
     * plant password. Each nonce digit turns the 32-bit value: 1-3 rotate right by 7, 4, 3 bits,
     * 4-6 rotate left by 1, 5, 12 bits, 7 and 8 reorder its bytes, 9 inverts it, 0 keeps it.
     * The value starts as the password at the first digit other than 0. The caller wraps the
     * result as "*#result##".
     */
    public static long passwordFromSeed(long seed, int password) {
        long pass = password & MASK;
        long num1 = 0;
        long num2 = 0;
        boolean started = false;
        for (char c : Long.toString(seed).toCharArray()) {
            if (c != '0' && !started) {
                num2 = pass;
                started = true;
            }
            switch (c) {
                case '1':
                    num1 = (num2 & 0xFFFFFF80L) >>> 7;
                    num2 = num2 << 25;
                    break;
                case '2':
                    num1 = (num2 & 0xFFFFFFF0L) >>> 4;
                    num2 = num2 << 28;
                    break;
                case '3':
                    num1 = (num2 & 0xFFFFFFF8L) >>> 3;
                    num2 = num2 << 29;
                    break;
                case '4':
                    num1 = num2 << 1;
                    num2 = num2 >>> 31;
                    break;
                case '5':
                    num1 = num2 << 5;
                    num2 = num2 >>> 27;
                    break;
                case '6':
                    num1 = num2 << 12;
                    num2 = num2 >>> 20;
                    break;
                case '7':
                    num1 = (num2 & 0x0000FF00L) | ((num2 & 0x000000FFL) << 24) | ((num2 & 0x00FF0000L) >>> 16);
                    num2 = (num2 & 0xFF000000L) >>> 8;
                    break;
                case '8':
                    num1 = ((num2 & 0x0000FFFFL) << 16) | (num2 >>> 24);
                    num2 = (num2 & 0x00FF0000L) >>> 8;
                    break;
                case '9':
                    num1 = ~num2;
                    break;
                default:
                    num1 = num2;
                    break;
            }
            num1 &= MASK;
            num2 &= MASK;
            if (c != '0' && c != '9') {
                num1 |= num2;
            }
            num2 = num1;
        }
        return num1;
    }
}
