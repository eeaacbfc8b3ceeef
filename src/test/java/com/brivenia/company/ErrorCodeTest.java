/*
 * Runs ErrorCode.main with System.out redirected into a UTF-8 buffer and checks that it prints
 * code 5002 and then 密码错误, each on its own line.
 */
package com.brivenia.company;

import com.brivenia.common.util.ErrorCode;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

public class ErrorCodeTest {

    @Test
    public void mainPrintsCodeAndMessage() {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            ErrorCode.main(new String[0]);
        } finally {
            // The original stream is restored in finally, so later tests print normally even if
            // main throws.
            System.setOut(out);
        }
        // Carriage returns are stripped before comparing, so both \n and \r\n line endings pass.
        assertEquals("5002\n密码错误\n", bytes.toString(StandardCharsets.UTF_8).replace("\r", ""));
    }
}
