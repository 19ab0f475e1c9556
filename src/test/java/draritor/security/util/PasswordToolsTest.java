package draritor.security.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import draritor.security.authentication.SaltProvider;
import draritor.security.encoding.DraritorPasswordEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;

public class PasswordToolsTest {

    private static final byte[] SALT = "s3cret".getBytes();

    private final DraritorPasswordEncoder encoder = new DraritorPasswordEncoder();

    /** Output and exit status of a main run in a child JVM. */
    private static class Run {
        String output;
        int status;
    }

    private static Run run(Class<?> main, String input) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), main.getName())
                .redirectErrorStream(true).start();
        OutputStream stdin = process.getOutputStream();
        stdin.write(input.getBytes("UTF-8"));
        stdin.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream stdout = process.getInputStream();
        for (int b; (b = stdout.read()) != -1;) {
            out.write(b);
        }
        Run run = new Run();
        run.status = process.waitFor();
        run.output = out.toString("UTF-8");
        return run;
    }

    @Test
    public void encoderProgramOutputIsAcceptedByVerifierProgram() throws Exception {
        Run encoded = run(ManualPasswordEncoder.class, "s3cret\npass1\n");
        assertEquals(encoded.output, 0, encoded.status);
        String[] lines = encoded.output.split("\n");
        assertEquals("Valid? true", lines[2].trim());
        String encodedPassword = lines[1].trim();

        Run right = run(ManualPasswordVerifier.class, "s3cret\n" + encodedPassword + "\npass1\n");
        assertTrue(right.output, right.output.endsWith("Correct plain password? true\n"));
        assertEquals(0, right.status);

        Run wrong = run(ManualPasswordVerifier.class, "s3cret\n" + encodedPassword + "\npass2\n");
        assertTrue(wrong.output, wrong.output.endsWith("Correct plain password? false\n"));
        assertEquals(1, wrong.status);

        Run empty = run(ManualPasswordVerifier.class, "s3cret\n\npass1\n");
        assertTrue(empty.output, empty.output.endsWith("Correct plain password? false\n"));
        assertEquals(1, empty.status);
    }

    @Test
    public void saltIsStaticSaltFollowedByEightRandomBytes() {
        byte[] salt = SaltProvider.getNewSalt(SALT);
        assertEquals(SALT.length + 8, salt.length);
        assertArrayEquals(SALT, Arrays.copyOf(salt, SALT.length));
        assertFalse(Arrays.equals(salt, SaltProvider.getNewSalt(SALT)));
    }

    @Test
    public void encodingVerifiesOnlyTheSamePasswordAndStaticSalt() {
        String first = encoder.encodePassword("pass1", SaltProvider.getNewSalt(SALT));
        String second = encoder.encodePassword("pass1", SaltProvider.getNewSalt(SALT));
        assertNotEquals(first, second);
        assertTrue(encoder.isPasswordValid(first, "pass1", SALT));
        assertTrue(encoder.isPasswordValid(second, "pass1", SALT));

        assertFalse(encoder.isPasswordValid(first, "pass2", SALT));
        assertFalse(encoder.isPasswordValid(first, "pass1", "other".getBytes()));
        assertFalse(encoder.isPasswordValid("", "pass1", SALT));
        assertFalse(encoder.isPasswordValid(null, "pass1", SALT));
    }
}
